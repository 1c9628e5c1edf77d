/*
 * Builds a regional settings dialog with three built-in pages (languages, time zones, currency)
 * plus any pages that installed cartridges register, and stores each page's values when the sheet
 * is applied. The sheet calls getInitialPages, then each page's createPage to build its widgets,
 * init to load stored values, and apply to write them back. Each built-in apply catches its own
 * errors, shows them, and returns false on failure. The language page saves the edited language
 * set inside a progress job and writes one summary audit line. The currency page stores two sign
 * names, a conversion method flag and three function/factor pairs. The time zone page loads every
 * time zone record into two combos and a checkable list, edits or deletes records through data
 * windows, and on apply writes only the settings that differ from what it loaded before asking the
 * server to reinitialise its time zone data.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppCalendarEnum;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDouble;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppProgressBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppRemoveErrorDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.AppRadioButtonField;
import com.hp.ifc.ui.fld.AppRadioButtonFieldGroup;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is responsible for the Regional Settings property sheet
 */
public class AppRegionalSettingsPropertySheet
extends AppPropertySheet
implements IAppExtendable
{
    /**
     * $Revision: 15 $
     */
    public static final String REVISION = "$Revision: 15 $";
    /**
     * Pages contributed by cartridges, keyed by their getText label. LinkedHashMap keeps
     * registration order, so these pages appear after the built-in ones in the order the
     * cartridges added them.
     */
    private Map<String, IAppPropertyPage> extendedPages = new LinkedHashMap<String, IAppPropertyPage>();
	
    /**
     * Creates a new AppRegionalSettingsPropertySheet.
     */
    public AppRegionalSettingsPropertySheet(Shell shParent)
    {
        // AppGeneralSettings is initialised here in the constructor, so this runs before any
        // page's init reads a setting through the AppGeneralSettings getters.
        super(shParent, AppUIManager.getLabelText(1000117L /* Regional Settings */));
        AppGeneralSettings.initialize(true);
        setHelpContextID(9);
    }

    /**
     * Get the IAppPropertyPages, which will be shown by this AppPropertySheet
     *
     * @return array with the IAppPropertyPages
     */
    @Override
    protected IAppPropertyPage[] getInitialPages()
    {
        // Each cartridge gets the chance to call addPropertyPage on this sheet. This loop must run
        // before the page list is assembled, or the contributed pages would be missing. A null
        // cartridge array just means there are no extension pages.
        IAppCartridge cartridges[] = AppCartridgeManager.getAllCartridges();
        
        if (cartridges != null) {
        	for (int i=0; i<cartridges.length; i++) {
        		cartridges[i].addExtensions(this);
        	}
        }
        
        // The built-in pages come first in a fixed order (Languages, Time Zones, Currency),
        // followed by the extension pages in registration order.
        List<IAppPropertyPage> pages = new ArrayList<IAppPropertyPage>();
        pages.add(new LanguagePage());
        pages.add(new TimeZonesPage());
        pages.add(new CurrencyPage());
        
        pages.addAll(extendedPages.values());
        
        return pages.toArray(new IAppPropertyPage[pages.size()]);
    }

    /**
     * Add an object to this IAppPropertyPage
     *
     * @param ap add an object to this IAppPropertyPage
     */
	public void addPropertyPage(IAppPropertyPage ap)
    {
        // When two pages share a label, the first one registered wins and the later one is dropped
        // without notice, so each label appears at most once.
        if (!extendedPages.containsKey(ap.getText())) {
        	extendedPages.put(ap.getText(), ap);
        }
    }

    /**
     * Supplies the audit setting identifier that the base property sheet asks for.
     */
    @Override
    protected AppOID getAuditSetting() {
    	return AppAudit.RegionalSettingsSetting;
    }

    /**
     * This class is responsible for the 'Languages' page
     */
    final class LanguagePage 
         implements IAppPropertyPage
    {


        /**
         * Required combo holding the default language. apply stores its OID as a general setting
         * and also passes it to the dictionary as the default locale.
         */
        private AppComboBoxField oDefaultLanguage;

        /**
         * The grid shows esLanguages. init hands the grid this same set object, and apply later
         * checks and saves that object, so the grid and the save work on one set.
         */
        private AppGridPaneField oLanguages;
        private IAppEntitySet esLanguages;
        
        /**
         * Comma-separated values of attribute 2042 for the languages loaded in init. LanguageJob
         * builds the same kind of string after saving and compares the two to choose the audit
         * wording.
         */
        private String initLanguages = "";
        

        /**
         * Creates the widgets for the this IAppPropertyPage
         *
         * @param composite the parent
         */
        public void createPage(Composite composite)
        {
            // Both widgets are bound to the entity info of OID 204. The combo is marked required,
            // while the grid only shows the buttons enabled by the seven flags.
            final AppSession session = AppUIManager.getSession();
            
            // Creation of the input facilities
            oDefaultLanguage = new AppComboBoxField(session, composite, SWT.NONE);
            oDefaultLanguage.setLabelText(AppUIManager.getCaptionText(366263L /* Default Language */, false));
            oDefaultLanguage.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(204L)));
            oDefaultLanguage.setRequired(true);

            oLanguages = new AppGridPaneField(session, composite, SWT.NONE);
            oLanguages.setLabelText(AppUIManager.getCaptionText(422498L /* Available Languages */, false));
            AppEntityInfo eiLanguage = AppObjectModel.getEntityInfo(new AppOID(204L));
            oLanguages.setEntityInfo(eiLanguage);
            oLanguages.setAllowPreview(false);
            oLanguages.setButtonVisible(true, false, false, true, false, false, false);
            oLanguages.setLayoutData(new RowData(true));
		}

        /**
         * This method will handle the actions, which should happen when optionsbar is getting applied.
         *
         * @return true if the settings were saved successfully, otherwise false
         */
        public boolean apply()
        {
            // pb stays null whenever no progress box is open, so the catch block only closes a box
            // that is still showing.
            AppProgressBox pb = null;

            try {
            	// The progress job runs only when the language set has pending changes. The
            	// default language below is saved in either case.
            	if (esLanguages.isChanged()) {
            		long labelID;
            		// The message depends on whether the set holds new records: with new records
            		// it is "Saving new languages...", otherwise "Saving languages...".
            		// LanguageJob repeats the same choice for the monitor's task name.
            		if (esLanguages.getNewRecords() != null && esLanguages.getNewRecords().length > 0) {
            			labelID = 281478547767297L /* Saving new languages... */;
            		} else {
            			labelID = 281479806652815L /* Saving languages... */;
            		}

            		pb =new AppProgressBox(getParentShell(), AppUIManager.getLabelText(labelID));
            		// Runs LanguageJob under the progress box. On success the box is closed and pb
            		// is set back to null, so the catch block cannot close it a second time.
            		pb.run(true, false, new LanguageJob());
            		pb.close();
            		pb = null;
            	}
            	
                // The default language OID is saved as a setting, then narrowed from long to int
                // for AppDictionary.setDefaultLocale.
                AppOID oValueDefaultLanguage = oDefaultLanguage.getValueAsOID();
                AppGeneralSettings.saveAppOIDSetting(AppUIManager.getSession(), 366265L /* Default Language */, oValueDefaultLanguage);
                AppDictionary.setDefaultLocale(oValueDefaultLanguage.toLong().intValue());
                return true;
            } catch (Throwable t) {
            	if  (pb != null) {
            		pb.close();
            	}
                AppMessageBox.showError(t);
            }

            return false;
        }

        /**
         * Saves the language set with per-record audit lines switched off, then writes one audit
         * line that compares the language list before and after the save.
         */
        private class LanguageJob implements IRunnableWithProgress {
        	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        		long labelID;
				if (esLanguages.getNewRecords() != null && esLanguages.getNewRecords().length > 0) {
					labelID = 281478547767297L /* Saving new languages... */;
				} else {
					labelID = 281479806652815L /* Saving languages... */;
				}
        		monitor.beginTask(AppUIManager.getLabelText(labelID), IProgressMonitor.UNKNOWN);
        		// suppress the audit lines of the single records ...
        		AppAudit.setIgnoreFollowingAuditLines(true);
        		// The finally block turns auditing back on even if saveChanges throws. Without it,
        		// every later save in the session would skip its audit lines.
        		try {
        			esLanguages.saveChanges();
        		} finally {
        			AppAudit.setIgnoreFollowingAuditLines(false);
        		}
        		
        		// now do general auditing for this setting.
            	String auditLine = "Field '" + oLanguages.getLabelText() + "' of " + AppAudit.PROPERTYSHEET_CONTEXT;
            	// The after-list is read from the grid's current value rather than from
            	// esLanguages. Attribute 2042 values are joined with ", ", so records A and B
            	// first give "A, B, ".
            	String languages = "";
            	// The cast assumes the grid's value is an IAppEntitySet, which init guarantees by
            	// calling setValue with one.
            	IAppEntitySet esCurrent = (IAppEntitySet) oLanguages.getValue();
            	AppOID[] languageIDs = esCurrent.getIdList();
            	for (int i=0; i<languageIDs.length; i++) {
            		languages += esCurrent.getAttributeValue(languageIDs[i], 2042L) + ", ";
            	}
            	// Removes the trailing ", " so the string matches the format of initLanguages. For
            	// example, "A, B, " becomes "A, B". An empty list stays empty.
            	if (languages.length() > 0) {
            		languages = languages.substring(0, languages.length() - 2);
            	}
            	
            	// There are three outcomes. Empty before and non-empty after gives "set to";
            	// non-empty before and empty after gives "cleared from"; both non-empty but
            	// different gives "changed from ... to". For example, "A" becoming "A, B" yields "
            	// changed from 'A' to 'A, B'." Equal lists, or two empty lists, produce no audit
            	// line.
            	boolean shouldAudit = false;
            	if ((initLanguages == null || initLanguages.length() == 0) && languages != null && languages.length() > 0) {
            		auditLine += " set to '" + languages + "'.";
            		shouldAudit = true;
            	} else if (initLanguages != null && initLanguages.length() > 0 && (languages == null || languages.length() == 0)) {
            		auditLine += " cleared from '" + initLanguages + "'.";
            		shouldAudit = true;
            	} else if (initLanguages != null && initLanguages.length() > 0 && languages != null && languages.length() > 0
            			&& !initLanguages.equals(languages)) {
            		auditLine += " changed from '" + initLanguages + "' to '" + languages + "'.";
            		shouldAudit = true;
            	}
            	
            	if (shouldAudit) {
            		// Reached only when one of the three cases above set shouldAudit. The line is
            		// written under the current session with fixed identifiers.
            		AppAudit.audit(AppUIManager.getSession(), new AppOID(155814L), AppAudit.EMPTYID, 633318752190542L, auditLine);
            	}
        		
        		// If saveChanges throws, the exception leaves run before this call, and apply's
        		// catch block handles it.
        		monitor.done();
        	}
        }
        

        /**
         * This method initializes all editable input facilities.
         */
        public void init()
        {
            // The default language is read from the general settings first. The language set is
            // then found using the attribute selection of the entity's default view and a new,
            // empty AppWhere.
            oDefaultLanguage.setValue(AppGeneralSettings.getValueAsOID(366265L /* Default Language */));
            IAppViewInfo vi = AppUIManager.getDataViewManager().getDefaultView(oLanguages.getEntityInfo());
            AppEntityHome home = AppUIManager.getSession().getEntityHome(oLanguages.getEntityInfo().getID());
            esLanguages = home.find(vi.toAttributeSelection(), new AppWhere());
            oLanguages.setValue(esLanguages);            
            // initLanguages is built with the same join-and-trim steps that LanguageJob uses, so
            // the two strings can be compared directly.
            AppOID[] languages = esLanguages.getIdList();
            for (int i=0; i<languages.length; i++) {
            	initLanguages += esLanguages.getAttributeValue(languages[i], 2042L) + ", ";
            }
            if (initLanguages.length() > 0) {
            	initLanguages = initLanguages.substring(0, initLanguages.length() - 2);
            }
        }

        /**
         * Returns the label of this IAppPropertyPage
         *
         * @return label
         */
        public String getText()
        {
            // Uses the same label id as the Available Languages grid caption.
            return AppDictionary.getInstance().getLabelText(422498L /* Languages */);
        }

    }

    /**
     * Edits the currency settings: sign names for the primary and secondary currency, and how to
     * convert from the primary currency. Conversion is either direct, with one function/factor
     * pair, or by triangulation, with two pairs.
     */
    final class CurrencyPage implements IAppPropertyPage
    {
        private AppEditField ePCSignName;
        private AppEditField eSCSignName;
        
        private AppRadioButtonField rbDirect;
        private AppRadioButtonField rbTriangulation;
        
        /**
         * Factor widgets. The direct factor has no title; the two triangulation factors are titled
         * and placed side by side.
         */
        private Factor fDirect;
        private Factor fTriangulation1;
        private Factor fTriangulation2;
        
        /**
         * Links the two radio buttons so that selecting one deselects the other and notifies
         * conversionMethodChanged.
         */
        private AppRadioButtonFieldGroup group;

        public void createPage(Composite composite)
        {
        	final AppSession session = AppUIManager.getSession();

            // The two sign name fields share one what's-this help id, and each separator gets its
            // own.
            AppSeparator sPrimaryCurrency = new AppSeparator(session, composite, SWT.LEFT);
            sPrimaryCurrency.setLabelText(281484014256131L /* Primary Currency */);
            setWhatsThisHelpID(sPrimaryCurrency, 281484022055645L);
            
            ePCSignName =  new AppEditField(session, composite, SWT.NONE);
            ePCSignName.setLabelText(281484014256132L /* Sign Name */);
            setWhatsThisHelpID(ePCSignName, 281484022186718L);

            AppSeparator sSecundaryCurrency = new AppSeparator(session, composite, SWT.LEFT);
            sSecundaryCurrency.setLabelText(281484014256133L /* Secundary Currency */);
            setWhatsThisHelpID(sSecundaryCurrency, 281484022186717L);
            
            eSCSignName =  new AppEditField(session, composite, SWT.NONE);
            eSCSignName.setLabelText(281484014256132L /* Sign Name */);
            setWhatsThisHelpID(eSCSignName, 281484022186718L);

            AppSeparator sConversionFromPrim = new AppSeparator(session, composite, SWT.LEFT);
            sConversionFromPrim.setLabelText(281484014256134L /* Conversion From Primary Currency */);
            
            rbDirect = new AppRadioButtonField(session, composite, SWT.NONE);
            rbDirect.setLabelText(281484014256135L /* Direct */);
            setWhatsThisHelpID(rbDirect, 281484022186719L);
            
            // A title of 0 tells Factor to create no title label.
            fDirect = new Factor(composite, 0L);
            setWhatsThisHelpID(fDirect, 281484022186719L);
            
            rbTriangulation = new AppRadioButtonField(session, composite, SWT.NONE);
            rbTriangulation.setLabelText(281484014256136L /* Triangulation */);
            setWhatsThisHelpID(rbTriangulation, 281484022186720L);
            
            // A two-column grid with equal widths holds the two triangulation factors, and each
            // factor fills its column horizontally.
            Composite triangulationContainer = new Composite(composite, SWT.NONE);
            triangulationContainer.setLayout(new GridLayout(2, true));
            fTriangulation1 = new Factor(triangulationContainer, 281484014256137L);
            fTriangulation1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            setWhatsThisHelpID(fTriangulation1, 281484022186720L);
            
            fTriangulation2 = new Factor(triangulationContainer, 281484014256138L);
            fTriangulation2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            setWhatsThisHelpID(fTriangulation2, 281484022186720L);
            
            // Any change of radio selection updates which factors are enabled.
            group = new AppRadioButtonFieldGroup(rbDirect, rbTriangulation);
            group.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					conversionMethodChanged();
				}
            });
            // Direct is the initial selection. init later overwrites it from the stored setting
            // and calls conversionMethodChanged itself.
            group.setSelectedIndex(0);
        }

        /**
         * Returns the label of this IAppPropertyPage
         *
         * @return label
         */
        public String getText()
        {
            return AppDictionary.getInstance().getLabelText(244322L /* Currency */);
        }

        /**
         * Enables only the factor widgets of the chosen method. The other method's values remain
         * visible but cannot be edited.
         */
        private void conversionMethodChanged() {
        	boolean bDirect = rbDirect.getValueAsBoolean();
        	fDirect.setEnabled(bDirect);
        	fTriangulation1.setEnabled(!bDirect);
        	fTriangulation2.setEnabled(!bDirect);
        }
        
        /**
         * This method will handle the actions, which should happen when optionsbar is getting applied.
         *
         * @return true if the settings were saved successfully, otherwise false
         */
        public boolean apply()
        {
            // All nine settings are saved whatever method is selected, so the inactive method
            // keeps its values. The saves run in order, and any that finished before an exception
            // stay saved.
            try {
                AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 244321L, ePCSignName.getValueAsString()); // Primary Currency Sign Name
                AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281484022448861L, eSCSignName.getValueAsString()); // Secundary Currency Sign Name
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281484022448880L, rbDirect.getValueAsBoolean()); // Conversion Method
                // getFunction returns the OID value of the chosen combo item: 1 for Multiply By
                // and 2 for Divide By, as defined in the Factor constructor.
                AppGeneralSettings.saveLongSetting(AppUIManager.getSession(), 281484022448862L, fDirect.getFunction()); // Direct OID Conversion Function
                AppGeneralSettings.saveDoubleSetting(AppUIManager.getSession(), 281484022448865L, fDirect.getFactor()); // Direct Conversion Factor
                AppGeneralSettings.saveLongSetting(AppUIManager.getSession(), 281484022448868L, fTriangulation1.getFunction()); // Triangulation 1 OID Conversion Function
                AppGeneralSettings.saveDoubleSetting(AppUIManager.getSession(), 281484022448871L, fTriangulation1.getFactor()); // Triangulation 1 Conversion Factor
                AppGeneralSettings.saveLongSetting(AppUIManager.getSession(), 281484022448874L, fTriangulation2.getFunction()); // Triangulation 2 OID Conversion Function
                AppGeneralSettings.saveDoubleSetting(AppUIManager.getSession(), 281484022448877L, fTriangulation2.getFactor()); // Triangulation 2 Conversion Factor

                return true;
            } catch (Throwable t) {
                AppMessageBox.showError(t);
            }

            return false;
        }

        /**
         * Sets the default values for all editable input facilities.
         */
        public void init()
        {

            // Each stored value is read with the getter that matches the type apply used to save
            // it.
            String sValue = AppGeneralSettings.getValueAsString(244321L);
            ePCSignName.setValue(sValue);

            String sSCValue = AppGeneralSettings.getValueAsString(281484022448861L);
            eSCSignName.setValue(sSCValue);
            
            boolean bDirect = AppGeneralSettings.getValueAsBoolean(281484022448880L);
            // Both radio buttons are set explicitly, then conversionMethodChanged is called so the
            // enabled factors match the stored method.
            rbDirect.setValue(new Boolean(bDirect));
            rbTriangulation.setValue(new Boolean(!bDirect));
            conversionMethodChanged();
            
            // Stored function values 1 or 2 select the matching combo item through setFunction.
            fDirect.setFunction(AppGeneralSettings.getValueAsLong(281484022448862L));
            fDirect.setFactor(AppGeneralSettings.getValueAsDouble(281484022448865L));
            fTriangulation1.setFunction(AppGeneralSettings.getValueAsLong(281484022448868L));
            fTriangulation1.setFactor(AppGeneralSettings.getValueAsDouble(281484022448871L));
            fTriangulation2.setFunction(AppGeneralSettings.getValueAsLong(281484022448874L));
            fTriangulation2.setFactor(AppGeneralSettings.getValueAsDouble(281484022448877L));
        }
        
        /**
         * A composite that stacks an optional title label, a required function combo (divide or
         * multiply) and a double-valued number field.
         */
        private class Factor extends Composite {
        	private AppComboBoxField cbFunction;
        	private AppNumberField cbValue;
        	private Label titleLabel;
        	
            public Factor(Composite parent, long title) {
            	super(parent, SWT.NONE);
            	
            	// Uses the framework RowLayout imported with this file.
            	setLayout(new RowLayout());

            	// Only a non-zero title id creates a label, so titleLabel stays null for the
            	// direct factor and must be null-checked later.
            	if (title != 0L) {
                	titleLabel = new Label(this, SWT.LEFT);
                	titleLabel.setText(AppUIManager.getLabelProvider().getLabelText(title));
            	}
            
                cbFunction = new AppComboBoxField(AppUIManager.getSession(), this, Integer.MIN_VALUE);
                cbFunction.setRequired(true);
            
                cbValue = new AppNumberField(AppUIManager.getSession(), this, Integer.MIN_VALUE);
                cbValue.setDataType(AppDataTypes.get(AppDouble.class));
                
            	// Divide By maps to OID 2 and Multiply By to OID 1. Divide is listed first and
            	// becomes the default selection.
            	AppComboBoxField.ListItem lDivideBy = new AppComboBoxField.ListItem(AppUIManager.getLabelText(281484014256140L /* Divide By */), new AppOID(2L));
            	AppComboBoxField.ListItem lMultiplyBy = new AppComboBoxField.ListItem(AppUIManager.getLabelText(281484014256139L /* Multiply By */), new AppOID(1L));
            
            	cbFunction.setItems(new AppComboBoxField.ListItem[] {lDivideBy, lMultiplyBy});
            	cbFunction.setSelectedIndex(0);
            }
            
            /**
             * Enables or disables each child widget separately. The composite's own enabled state
             * stays as it is, because super.setEnabled is never called.
             */
            @Override
            public void setEnabled(boolean enabled) {
            	cbFunction.setEnabled(enabled);
                cbValue.setEnabled(enabled);if (titleLabel != null) {
                	titleLabel.setEnabled(enabled);
                }
            }
            
            /**
             * Wraps the stored long in an AppOID so the combo can select the list item carrying
             * that OID.
             */
            public void setFunction(long function) {
            	cbFunction.setValue(new AppOID(function));
            }
            
            /**
             * Returns the long value of the selected item's OID.
             */
            public long getFunction() {
            	return cbFunction.getValueAsOID().longValue();
            }
            
            public void setFactor(double value) {
            	cbValue.setValue(new Double(value));
            }
            
            /**
             * An empty number field is read as 0.0, so apply always has a double to store.
             */
            public double getFactor() {
            	Double d = (Double)cbValue.getValueAsDouble();
            	return (d==null) ? 0.0 :  d.doubleValue();
            }
            
            /**
             * The preferred height is twice the function combo's height plus 4, plus the title's
             * height and another 4 when a title exists. For example, a 24-pixel combo gives 52,
             * and a 15-pixel title raises it to 71. The preferred width is the combo's width.
             */
            @Override
            public Point computeSize (int wHint, int hHint, boolean changed) {
            	Point sz = cbFunction.computeSize(wHint, hHint, changed);
            
            	Point newSize = new Point(sz.x, sz.y*2+4);
            	if (titleLabel != null) {
                    sz = titleLabel.computeSize(wHint, hHint, changed);
            		newSize.y += sz.y + 4;
            	}
            	return newSize;
            }
        }
    }
    
    /**
     * Edits the primary time zone, an optional custom server time zone, and which time zones are
     * shown as additional zones. The two combos and the checkable list all hold the same TimeZone
     * objects in the same order, so one index refers to the same zone in all three.
     */
    final class TimeZonesPage implements IAppPropertyPage
    {
    	private AppPropertyGroup pgServerTimeZone;
    	/**
    	 * Group with a check box, whose checked state is stored as a setting. It contains the
    	 * checkable list and the Add, Modify and Remove buttons.
    	 */
    	AppPropertyGroup pgAdditional;
    	private AppComboBoxField fItems;
    	private AppComboBoxField fItemsUsedAsServerTimeZone;
    	
    	private CheckableList clBox;
        private Button bRemove;
        private Button bModify;

        /**
         * primaryTimeZone and primaryTimeZoneIndex follow the combo's selection.
         * storedPrimaryTimeZone holds the OID last read from or written to the setting, and
         * saveChanges writes only when the two differ.
         */
        private Object primaryTimeZone;
		private int primaryTimeZoneIndex;
		private AppOID storedPrimaryTimeZone;
        private boolean showAdditionalTimeZones;
        /**
         * When false, primaryTimeZoneChanged ignores combo changes. fillTimeZones clears it while
         * it selects the stored zone programmatically.
         */
        private boolean updateAdditionalTimeZones;

        /**
         * Server zone state: the current selection and its index, plus the stored OID and a
         * TimeZone snapshot. dataWindowClose compares the snapshot against edits to the shared
         * object.
         */
        private Object	serverTimeZone;
        private int		serverTimeZoneIndex;
        private AppOID	storedCustomServerTimeZoneOID;
        private TimeZone storedCustomServerTimeZone;
        /**
         * Value of the custom server flag as last loaded or saved. saveChanges compares the
         * group's check state against it.
         */
        private boolean useCustomServerTimeZone;
        private boolean updateServerTimeZones;
        
        /**
         * After a successful delete, removeRow removes a list row only if the zone's id is greater
         * than this constant.
         */
        private final long UTC_TMZ_OID	= 281485037142932L;
        /**
         * Index of the stored custom server zone. auditServerTimeZone restores it when the group
         * is checked again.
         */
        private int serverTimeZoneBackup;

        public void createPage(Composite composite)
        {
        	final AppSession session = AppUIManager.getSession();
        	
        	// Sorting is turned off on both combos so their item order stays the offset order set
        	// by sortTZArray. The index-based code that links the combos with the list depends on
        	// that order.
        	AppPropertyGroup gbPrimary = new AppPropertyGroup(composite, SWT.NONE, 2649620484L /*Primary Time Zone*/, null);
            fItems = new AppComboBoxField(session, gbPrimary.getControlPanel(), Integer.MIN_VALUE);
            fItems.addChangeListener(new ChangeListener()
            {
                public void valueChanged(ChangeEvent e)
                {
                	primaryTimeZoneChanged();
                }
            });
            fItems.setRequired(true);
            fItems.setSorting(false);
        	
        	// Toggling this check group calls auditServerTimeZone. It starts unchecked, and init
        	// sets it from the stored flag.
        	pgServerTimeZone = new AppPropertyGroup(composite, SWT.CHECK, 281476946395245L /*Custom Server Time Zone*/, null);
        	pgServerTimeZone.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e)
        		{
        			auditServerTimeZone();
        		}
        	});
        	fItemsUsedAsServerTimeZone = new AppComboBoxField(session, pgServerTimeZone.getControlPanel(), Integer.MIN_VALUE);
        	fItemsUsedAsServerTimeZone.addChangeListener(new ChangeListener()
            {
                public void valueChanged(ChangeEvent e)
                {
                	serverTimeZoneChanged();
                }
            });
        	fItemsUsedAsServerTimeZone.setSorting(false);
            fItemsUsedAsServerTimeZone.setRequired(true);
        	pgServerTimeZone.setChecked(false);
        	
        	// The control panel uses a FormLayout so the list can fill the space above the row of
        	// buttons.
        	pgAdditional = new AppPropertyGroup(composite, SWT.CHECK, 2648113160L /*Display Additional Time Zones*/, null);
        	pgAdditional.setLayoutData(new RowData(true));
            pgAdditional.getControlPanel().setLayout(new FormLayout());
        	
            clBox = new CheckableList(pgAdditional.getControlPanel(), SWT.BORDER|SWT.SINGLE);
            // When the user checks the primary zone in the list, the check is undone, so the
            // primary zone is never also an additional zone. Any other check marks the page dirty.
            // Any selection enables Modify and Remove.
            clBox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (clBox.isCheckEvent(e)) {
						if (primaryTimeZoneChecked()) {
							int index = clBox.getSelectionIndex();
							clBox.check(index, false);
						} else {
							setDirty(true);
						}
					}
					bModify.setEnabled(true);
					bRemove.setEnabled(true);
				}
            });
        	
        	Button bAdd = new Button(pgAdditional.getControlPanel(), SWT.PUSH);
            bAdd.setText(AppUIManager.getLabelProvider().getLabelText(1000036L /* Add */) + "...");
            bAdd.setEnabled(true);
            bAdd.addSelectionListener(new SelectionAdapter()
            {
				public void widgetSelected(SelectionEvent e)
                {
                    addRow();
                }
            });
            
            bModify = new Button(pgAdditional.getControlPanel(), SWT.PUSH);
            bModify.setText(AppUIManager.getLabelProvider().getLabelText(2245L /* Modify */) + "...");
            bModify.addSelectionListener(new SelectionAdapter()
            {
				public void widgetSelected(SelectionEvent e)
                {
                    modifyRow();
                }
            });
            
            bRemove = new Button(pgAdditional.getControlPanel(), SWT.PUSH);
            bRemove.setText(AppUIManager.getLabelProvider().getLabelText(1000037L /* Remove */) + "...");
            bRemove.addSelectionListener(new SelectionAdapter()
            {
				public void widgetSelected(SelectionEvent e)
                {
                    removeRow();
                }
            });
            
            // All three buttons get the width of the widest one, so they line up evenly.
            int width = SWTUtils.getMaximumWidth(new Control[] {
            	bAdd,
            	bRemove,
            	bModify
            });
            
            FormData fd;
            
            // The buttons sit along the bottom edge, left to right, with 5-pixel gaps. The list
            // spans the full width from the top down to 5 pixels above Add.
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.width = width;
            fd.bottom = new FormAttachment(100, 0);
            bAdd.setLayoutData(fd);
            
            fd = new FormData();
            fd.left = new FormAttachment(bAdd, 5);
            fd.bottom = new FormAttachment(100, 0);
            fd.width = width;
            bModify.setLayoutData(fd);

            fd = new FormData();
            fd.left = new FormAttachment(bModify, 5);
            fd.bottom = new FormAttachment(100, 0);
            fd.width = width;
            bRemove.setLayoutData(fd);
            
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.right = new FormAttachment(100, 0);
            fd.top = new FormAttachment(0, 0);
            fd.bottom = new FormAttachment(bAdd, -5);
            clBox.setLayoutData(fd);
            
        }
        
        /**
         * Returns the label of this IAppPropertyPage
         *
         * @return label
         */
        public String getText()
        {
            return AppDictionary.getInstance().getLabelText(2648113158L /* Time Zones */);
        }

        /**
         * This method will handle the actions, which should happen when optionsbar is getting applied.
         *
         * @return true if the settings were saved successfully, otherwise false
         */
        public boolean apply()
        {
            // saveChanges catches and shows its own errors, so this normally returns true even
            // when one of its save steps showed an error.
            try
            {
                saveChanges();
                return true;
            }
            catch (Throwable t)
            {
                AppMessageBox.showError(t);
            }

            return false;
        }

        /**
         * Sets the default values for all editable input facilities.
         */
        public void init()
        {
        	// The stored primary and server OIDs must be loaded before fillTimeZones, which
        	// matches them against the loaded records to pick the combo selections.
        	getPrimaryTimeZone();
        	getCustomServerTimeZoneOID();
        	fillTimeZones();
        	
        	showAdditionalTimeZones = AppGeneralSettings.getValueAsBoolean(2836463706L);
        	pgAdditional.setChecked(showAdditionalTimeZones);
        	// Whenever the additional group is toggled on with no list row selected, Modify and
        	// Remove are disabled.
        	pgAdditional.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e)
        		{
        			if (pgAdditional.getChecked()) {
        				if (clBox.getSelectionCount() == 0) {
        					bRemove.setEnabled(false);
        					bModify.setEnabled(false);
        				}
        			}
        		}
        	});
        	// Modify and Remove stay disabled until a list row is selected, because both act on
        	// the selection.
        	bRemove.setEnabled(false);
        	bModify.setEnabled(false);
        	
        	// The server zone combo is editable only when the stored custom server flag is true.
        	useCustomServerTimeZone = AppGeneralSettings.getValueAsBoolean(281476946395248L);
        	pgServerTimeZone.setChecked(useCustomServerTimeZone);
        	fItemsUsedAsServerTimeZone.setEnabled(useCustomServerTimeZone);
        }
        
        /**
         * On failure the error is shown and the previous value is kept. On a first load that value
         * is null, which fillTimeZones treats as nothing stored.
         */
        private void getCustomServerTimeZoneOID() {
        	try {
        		storedCustomServerTimeZoneOID = AppGeneralSettings.getValueAsOID(281476946395247L);
        	} catch(Throwable t) {
        		AppMessageBox.showError(t);
        	}
        }
        
        /**
         * Same pattern as getCustomServerTimeZoneOID: an error leaves storedPrimaryTimeZone
         * unchanged.
         */
        private void getPrimaryTimeZone() {
        	try
        	{
        		storedPrimaryTimeZone = AppGeneralSettings.getValueAsOID(2735931395L);
        	}
        	catch (Throwable t)
        	{
        		AppMessageBox.showError(t);
        	}
        }
        
        /**
         * Loads every time zone record with 18 attributes and builds one TimeZone per record.
         * Returns null when the recordset is null or empty.
         */
        private TimeZone[] reloadAllTimeZones() {
        	TimeZone[] allZones = (TimeZone[])null;
        	
        	// read name and objectid of all time zones
			AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(2690908176L));
			// The order of the putValue calls fixes the field order in the recordset, so the
			// indices 0 to 17 used below must follow this list.
			AppAttributeSelection sel = new AppAttributeSelection();
			sel.putValue(21L);
			sel.putValue(2690908180L);
			sel.putValue(2690908179L);		// Search Code
			sel.putValue(2730885129L);    	// Display Additional Time Zone
			sel.putValue(2690908184L);    	// Time Zone Offset
			sel.putValue(281476946395249L);	// DST Usable
			sel.putValue(281476946395250L);	// DST Start Month
			sel.putValue(281476946395251L);	// DST Start Week Of Month
			sel.putValue(281476946395252L);	// DST Start Week Of Month - Reverse
			sel.putValue(281476946395253L);	// DST Start Day of Week
			sel.putValue(281476946395254L);	// DST Start Hour
			sel.putValue(281476946395255L);	// DST Start Minute
			sel.putValue(281476946395256L);	// DST End Month
			sel.putValue(281476946395257L);	// DST End Week Of Month
			sel.putValue(281476946395258L);	// DST End Week Of Month - Reverse
			sel.putValue(281476946395259L);	// DST End Day of Week
			sel.putValue(281476946395260L);	// DST End Hour
			sel.putValue(281476946395261L);	// DST End Minute
			// A null filter is passed, so every record of the entity is requested.
			AppRecordset rs = home.load(sel, null);
			// iterate recordset and build the time zone array
			if (rs != null && rs.getRecordCount() > 0) {
				rs.moveFirst();
				// The field positions mirror the attribute selection above: object id, name,
				// search code, additional flag, offset, then the twelve daylight saving time
				// values.
				AppField[] fs = rs.getFields();
				AppField fObjectId = fs[0];
				AppField fName = fs[1];
				AppField fSearchcode = fs[2];
				AppField fAdd = fs[3];
				AppField fOffset = fs[4];
				AppField fDSTUsable = fs[5];
				AppField fDSTStartMonth = fs[6];
				AppField fDSTStartWeekOfMonth = fs[7];
				AppField fDSTStartWeekOfMonthReverse = fs[8];
				AppField fDSTStartDayOfWeek = fs[9];
				AppField fDSTStartHour = fs[10];
				AppField fDSTStartMinute = fs[11];
				AppField fDSTEndMonth = fs[12];
				AppField fDSTEndWeekOfMonth = fs[13];
				AppField fDSTEndWeekOfMonthReverse = fs[14];
				AppField fDSTEndDayOfWeek = fs[15];
				AppField fDSTEndHour = fs[16];
				AppField fDSTEndMinute = fs[17];

				// The array is sized from the record count, and the cursor walks the records until
				// EOF, filling one slot per record.
				allZones = new TimeZone[rs.getRecordCount()];
				int i = 0;
				while (!rs.getEOF()) {
					// Months and weekdays are stored as OIDs and converted to int with
					// AppCalendarEnum before being stored in TimeZone.
					TimeZone timeZone = new TimeZone(fObjectId.getLong(), fName.getString(), fSearchcode.getString(), fAdd.getBoolean(), fOffset.getDouble(),
							fDSTUsable.getBoolean(),
							AppCalendarEnum.MonthEnum.getMonth(fDSTStartMonth.getLong()),
							fDSTStartWeekOfMonth.getInt(),
							fDSTStartWeekOfMonthReverse.getBoolean(),
							AppCalendarEnum.WeekDayEnum.getWeekDay(fDSTStartDayOfWeek.getLong()),
							fDSTStartHour.getInt(),
							fDSTStartMinute.getInt(),
							AppCalendarEnum.MonthEnum.getMonth(fDSTEndMonth.getLong()),
							fDSTEndWeekOfMonth.getInt(),
							fDSTEndWeekOfMonthReverse.getBoolean(),
							AppCalendarEnum.WeekDayEnum.getWeekDay(fDSTEndDayOfWeek.getLong()),
							fDSTEndHour.getInt(),
							fDSTEndMinute.getInt());
					allZones[i] = timeZone;
					rs.moveNext();
					i++;
				}
				return allZones;
			}
			return allZones;
        }
        
        /**
         * Sorts in place by ascending offset, swapping only when a later offset is strictly
         * smaller. For example, offsets [2, -5, 0] become [-5, 2, 0], then [-5, 0, 2]. A null or
         * empty array is returned untouched.
         */
        private void sortTZArray(TimeZone[] allZones) {
        	if (allZones == null || allZones.length <= 0) {
        		return;
        	}
        	
        	TimeZone temp = null;
        	for (int index1=0; index1< allZones.length; index1++) {
    			for (int index2=index1+1; index2<allZones.length; index2++) {
    				if (allZones[index2].offset < allZones[index1].offset) {
    					temp = allZones[index1];
    					allZones[index1] = allZones[index2];
    					allZones[index2] = temp;
    				}
    			}
    		}
        }
        
        /**
         * Reloads and sorts all zones, then puts the same array into both combos and the list, so
         * index i means the same zone everywhere. The zones that match the stored primary and
         * server OIDs become the selections.
         */
        private void fillTimeZones() {
        	clBox.clear();
        	TimeZone[] allZones = reloadAllTimeZones();
			if (allZones != null && allZones.length > 0) {
				sortTZArray(allZones);
				fItems.setItems(allZones);
				fItemsUsedAsServerTimeZone.setItems(allZones);
			
				for (int index1=0; index1<allZones.length; index1++) {
					TimeZone timeZone = allZones[index1];
					// The initial check state of each row is the zone's add attribute. The zone
					// object is attached as item data so later code can read it back from the
					// list.
					int index = clBox.add(timeZone.toString(), timeZone.add);
					clBox.setItemData(index, timeZone);
					if (storedPrimaryTimeZone != null){
						if (storedPrimaryTimeZone.longValue() == timeZone.id) {
							// keep primaryTimeZoneChanged() from reacting to this programmatic change
							updateAdditionalTimeZones = false;
							fItems.setValue(timeZone);
							primaryTimeZone = timeZone;
							primaryTimeZoneIndex=index1;
							updateAdditionalTimeZones = true;
						}
					}
					if (storedCustomServerTimeZoneOID != null) {
						if (storedCustomServerTimeZoneOID.longValue() == timeZone.id) {
							// Mirrors the primary handling. The index is also kept in
							// serverTimeZoneBackup, and a copy of the zone becomes the snapshot
							// that later edits are compared against.
							updateServerTimeZones = false;
							fItemsUsedAsServerTimeZone.setValue(timeZone);
							serverTimeZone = timeZone;
							serverTimeZoneIndex=index1;
							serverTimeZoneBackup = serverTimeZoneIndex;
							storedCustomServerTimeZone = new TimeZone(timeZone);
							updateServerTimeZones = true;
						}
					}
					
				}
			}

        	((Combo)fItems.getDelegate()).setVisibleItemCount(12);
   			((Combo)fItemsUsedAsServerTimeZone.getDelegate()).setVisibleItemCount(12);
        	
        	// Selects the primary zone by index in the combo and unchecks it in the list, keeping
        	// the rule that the primary zone is not an additional zone.
        	if (primaryTimeZoneIndex != -1) {
        		fItems.setSelectedIndex(primaryTimeZoneIndex);
				clBox.check(primaryTimeZoneIndex, false);
        	}
        	
        	
        	if(serverTimeZoneIndex != -1)
        	{
        	fItemsUsedAsServerTimeZone.setSelectedIndex(serverTimeZoneIndex);
        	}
        	// A reload counts as unmodified. dataWindowClose4NewForm restores the previous dirty
        	// state afterwards.
        	updateAdditionalTimeZones = true;
			setDirty(false);
        	
        }
        
        /**
         * Returns the TimeZone attached to the selected list row, or null when no row is selected.
         */
        private TimeZone getSelectedTimeZone()
        {
        	int sel = clBox.getSelectionIndex();
            if (sel == -1) return null;
            
        	return (TimeZone)clBox.getItemData(sel);
        }
        
        // updates the server time zone combo when the custom server time zone group is toggled
        private void auditServerTimeZone()
        {
        	// There are three cases. Checked with nothing stored copies the primary combo's
        	// selection index, which works because both combos share one order. Checked with a
        	// stored zone restores the backed-up index. Unchecked clears the server selection and
        	// its fields.
        	Combo comboxUseCustomServerTimeZone = (Combo)fItemsUsedAsServerTimeZone.getDelegate();
        	
        	if (pgServerTimeZone.getChecked() && storedCustomServerTimeZoneOID == null) {
        		Combo cbPrimaryTimeZone = (Combo)fItems.getDelegate();        		
        		
        		// nothing stored yet: use the primary setting.
        		comboxUseCustomServerTimeZone.select(cbPrimaryTimeZone.getSelectionIndex());
        	}
        	else if(pgServerTimeZone.getChecked() && storedCustomServerTimeZoneOID != null)
        	{
        		fItemsUsedAsServerTimeZone.setSelectedIndex(serverTimeZoneBackup);
        	}
        	else if (!pgServerTimeZone.getChecked()) {
        		serverTimeZone = null;
        		serverTimeZoneIndex = -1;
        		comboxUseCustomServerTimeZone.deselectAll();
        	}
        }

        /**
         * Runs only when the guard is set. It tracks the new primary selection and unchecks that
         * row in the list. The row of the previous primary zone keeps whatever check state it had.
         */
        private void primaryTimeZoneChanged() {
        	if (updateAdditionalTimeZones) {
        		primaryTimeZone = fItems.getSelectedItem();
        		primaryTimeZoneIndex = fItems.getSelectedIndex();
        		if (primaryTimeZoneIndex > -1) {
        			clBox.check(primaryTimeZoneIndex, false);
        		}
        	}
        }
        
        /**
         * Opens a data window on the selected zone's record. Its closing listener copies the saved
         * values back into the shared TimeZone object. The wait cursor is closed in finally on
         * every path.
         */
        private void modifyRow() {
        	try {
                AppCursor.openWaitCursor(getShell());
            	IAppDataWindow dlg = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(2690908176L)));
            	if (dlg != null) {
            		dlg.setOnlyTransferChangesWhenSave(false);
	            	TimeZone oSelected = getSelectedTimeZone();
	            	if (oSelected != null) {
	            		// The closing listener is added only when the record opened successfully,
	            		// so dataWindowClose runs only for windows that actually showed a record.
	            		if (dlg.open(new AppOID(oSelected.id), false)) {
            				dlg.addOnClosing(new Listener() {
            					public void handleEvent(Event event) {
            						dataWindowClose(event);
            					}
            				});
            				dlg.show();
	            		}
	            	}
            	}
            } catch (Throwable t) {
            	AppMessageBox.showError(getText(),t);
            } finally {
                AppCursor.closeWaitCursor(getShell());
            }
        }
        
        /**
         * Opens an empty form for a new record and shows it. Its closing listener reloads all
         * zones after a save. Errors, including a missing form, are shown here, and null is
         * returned if the window could not be created.
         */
        public IAppDataWindow openNewForm(AppOID oid)
	    {
	        IAppDataWindow dw = null;
	        try {
	        	AppFormInfo fi = AppForms.getFormInfo(oid);
	        	if (fi == null) {
	        		throw AppMsg.create(281479793344520L, "Time Zones" );
	        	}
	            dw = AppDataFormManager.get(getShell(), fi, null);
	            if (dw != null) {
	            	dw.openNew();
	                dw.show();
	                dw.addOnClosing(new Listener() {
						public void handleEvent(Event event) {
							dataWindowClose4NewForm(event);
						}
	                });
	            }
	        } catch (Throwable t) {
	            AppMessageBox.showError(t);
	        }
	        return dw;
	    }
        
        /**
         * Uses a fixed form OID for new time zone records. openNewForm already shows its own
         * errors, so this catch only handles failures outside that call.
         */
        private void addRow() {
        	try {
                AppCursor.openWaitCursor(getShell());
            	openNewForm(new AppOID(2701393924L));
            } catch (Throwable t) {
            	AppMessageBox.showError(getText(), t);
            } finally {
                AppCursor.closeWaitCursor(getShell());
            }
        }

        /**
         * Deletes the selected zone after confirmation. Deletion is refused with a warning if the
         * zone is the primary zone, or the custom server zone while that option is on. The list
         * row is removed only after a successful delete of a zone whose id is greater than
         * UTC_TMZ_OID.
         */
        private void removeRow()
        {
        	try {
                AppCursor.openWaitCursor(getShell());
	        	int sel = clBox.getSelectionIndex();
	        	Object oSelected = clBox.getItemData(sel);
	        	
	        	if (!(oSelected instanceof TimeZone)) return;
	        	
	        	// equals compares every field, and the list, combos and tracked fields all hold
	        	// the same objects, so the current primary or server zone always matches here.
	        	if (oSelected.equals(primaryTimeZone) || (pgServerTimeZone.getChecked() && oSelected.equals(serverTimeZone))) {
	        		AppMessageBox.showWarning(1000037L /* Remove */, 281476947771472L, new String[0]);
	        		return;
	        	}
	
	        	boolean bRemoved = removeItems(true);
	        	if (bRemoved && ((TimeZone)oSelected).id > UTC_TMZ_OID) {
	        		clBox.remove(sel);
	        	}
        	} catch (Throwable t) {
        		AppMessageBox.showError(getText(),t);
            } finally {
                AppCursor.closeWaitCursor(getShell());
            }
        }
        
        /**
    	 * Removes the selected entity from database.
    	 */
    	private boolean removeItems(boolean askAllowDelete) {

    		// ret starts at 3, the value the code treats as confirmation. With askAllowDelete
    		// false, no dialog is shown and the delete goes ahead.
    		boolean bReturn = false;
    		
    		try
    		{
    			TimeZone oSelected = getSelectedTimeZone();
    			AppOID oid = new AppOID(oSelected.id);
    			
    				if (oid != null)
    				{
    					int ret = 3;
    					if (askAllowDelete) {
    						ret = AppMessageBox.showConfirm(1000037L /* Remove */, 17L, new Object[] { oSelected.name });
    					}

    					if (ret == 3)
    					{
    								try
    								{
    									IAppEntity oEntity = null;
    									// Opens the entity with an empty attribute selection just
    									// to check deletion rights. If deletion is not allowed, a
    									// message carrying the entity id is thrown, and the inner
    									// catch shows it.
    									oEntity = AppUIManager.getEntityHome( 2690908176L ).open(oid, new AppAttributeSelection());

    									if (!oEntity.getProperties().deleteAllowed())
    									{
    										throw AppMsg.create(1011417089L, oEntity.getEntityInfo().getID());
    									}

    									bReturn = removeEntity(oEntity);
    									// The entity's cache is marked stale after every delete
    									// attempt that gets this far, whether or not removeEntity
    									// succeeded.
    									if (oEntity.getEntityInfo() != null && oEntity.getEntityInfo().getID() != null) {
    										AppCacheManager.setAsUnFresh(oEntity.getEntityInfo().getID());
    									}
    									oEntity = null;
    								}
    								catch (Throwable exep) {
    									AppMessageBox.showError(exep);
    								}
    					}
    					else
    					{
    						bReturn = false;
    					}
    				}
    		}
    		catch (Throwable exep) {
    			AppMessageBox.showError("Time Zone", exep);
    		}
    		return bReturn;
    	}
    	
    	/**
    	 * Remove an entity.
    	 */
    	private boolean removeEntity(IAppEntity oEntity) {

    		// Tries to destroy the entity. For an AppException with id 14 and a message, it shows
    		// the dependency dialog if dependencies exist, and destroys again on OK. Otherwise it
    		// shows the exception's first parameter when that is a String. Other AppExceptions are
    		// shown as errors. Any other Throwable leaves bDeleted false and shows no message.
    		boolean bDeleted = false;
    		try
    		{
    			oEntity.destroy();
    			bDeleted = true;
    		}
    		catch (Throwable exep)
    		{
    			if (exep instanceof AppException)
    			{
    				AppException appex = (AppException)exep;
    				String mess = appex.getMessage();

    				if ((mess != null) && (appex.getId() == 14L))
    				{
    					IAppEntitySet dependencies = oEntity.getDependencies();
    					if (dependencies != null)
    					{
    						AppRemoveErrorDialog oDialog = new AppRemoveErrorDialog(getShell(), dependencies, mess, oEntity.getEntityInfo().getText());
    						if (oDialog.open() == Window.OK)
    						{
    							// If this second destroy throws, the exception leaves removeEntity
    							// and is shown by removeItems' inner catch.
    							oEntity.destroy();
    							bDeleted = true;
    						}
    					}
    					else
    					{
    						if (appex.getParameter(0) instanceof String)
    						{
    							AppMessageBox.showInformation(1000037L, (String)appex.getParameter(0));
    						}
    					}
    				}
    				else
    				{
    					AppMessageBox.showError(1000037L, appex);
    				}
    			}
    		}
    		return bDeleted;
    	}
    	
        /**
         * Runs when a modify window closes. Only a saved window that has an entity updates
         * anything. The edited values are copied into the selected TimeZone, which is the object
         * the combos and the list share.
         */
        private void dataWindowClose(Event event) {
        	Object sender = event.data;
        	if (sender instanceof IAppDataWindow) {
        		IAppDataWindow dw = (IAppDataWindow)sender;
        		if (dw.isSaved()) {
        			if (dw.getEntity() != null) {
	        			IAppEntity entity = dw.getEntity();
	        			
	        			// read the attribute values out of entity object of form
	        			String name= (String)entity.getValue(2690908180L);
	        			// Month and weekday are read as sub-OIDs and become -1 when unset. The
	        			// other Integer values are null-checked below and become 0.
	        			String searchcode= (String)entity.getValue(2690908179L);
	        			Double offset= (Double)entity.getValue(2690908184L);
	        			Boolean add = (Boolean)entity.getValue(2730885129L);
	        			Boolean dstUsable = (Boolean)entity.getValue(281476946395249L);
	        			AppOID startMonthOID = entity.getSubOID(281476946395250L);
	        			Integer dstStartMonth = (startMonthOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.MonthEnum.getMonth(startMonthOID.longValue()));
	        			Integer dstStartWeekOfMonth = (Integer)entity.getValue(281476946395251L);
	        			Boolean dstStartWeekOfMonthReverse = (Boolean)entity.getValue(281476946395252L);
	        			AppOID startWeekDayOID = entity.getSubOID(281476946395253L);
	        			Integer dstStartDayOfWeek = (startWeekDayOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.WeekDayEnum.getWeekDay(startWeekDayOID.longValue()));
	        			Integer dstStartHour = (Integer)entity.getValue(281476946395254L);
	        			Integer dstStartMinute = (Integer)entity.getValue(281476946395255L);
	        			AppOID endMonthOID = entity.getSubOID(281476946395256L);
	        			Integer dstEndMonth = endMonthOID == null ? new Integer(-1) : new Integer(AppCalendarEnum.MonthEnum.getMonth(endMonthOID.longValue()));
	        			Integer dstEndWeekOfMonth = (Integer)entity.getValue(281476946395257L);
	        			Boolean dstEndWeekOfMonthReverse = (Boolean)entity.getValue(281476946395258L);
	        			AppOID endWeekDayOID = entity.getSubOID(281476946395259L);
	        			Integer dstEndDayOfWeek = (endWeekDayOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.WeekDayEnum.getWeekDay(endWeekDayOID.longValue()));
	        			Integer dstEndHour = (Integer)entity.getValue(281476946395260L);
	        			Integer dstEndMinute = (Integer)entity.getValue(281476946395261L);
	        			
	        			// update the selected entry of the CheckableList
	        			try {
	        				// Assumes the list selection is still the row that was opened for
	        				// modification.
	        				TimeZone oSelected = getSelectedTimeZone();
	
	        				oSelected.name = name;
	        				oSelected.searchcode = searchcode;
	        				oSelected.offset = offset;
	        				oSelected.add = add;
	        				// The list check and text are refreshed at once, because the
	        				// additional flag and the display text may both have changed.
	        				clBox.check(clBox.getSelectionIndex(), add);
	        				clBox.setItemText(clBox.getSelectionIndex(), oSelected.toString());
	        				
	        				oSelected.dstUsable = dstUsable;
	        				oSelected.dstStartMonth = (dstStartMonth == null) ? 0 : dstStartMonth.intValue();
	        				oSelected.dstStartWeekOfMonth = (dstStartWeekOfMonth == null) ? 0 : dstStartWeekOfMonth.intValue();
	        				oSelected.dstStartWeekOfMonthReverse = dstStartWeekOfMonthReverse;
	        				oSelected.dstStartDayOfWeek = (dstStartDayOfWeek == null) ? 0 : dstStartDayOfWeek.intValue();
	        				oSelected.dstStartHour = (dstStartHour == null) ? 0 : dstStartHour.intValue();
	        				oSelected.dstStartMinute = (dstStartMinute == null) ? 0 : dstStartMinute.intValue();
	        				oSelected.dstEndMonth = (dstEndMonth == null) ? 0 : dstEndMonth.intValue();
	        				oSelected.dstEndWeekOfMonth = (dstEndWeekOfMonth == null) ? 0 : dstEndWeekOfMonth.intValue();
	        				oSelected.dstEndWeekOfMonthReverse = dstEndWeekOfMonthReverse;
	        				oSelected.dstEndDayOfWeek = (dstEndDayOfWeek == null) ? 0 : dstEndDayOfWeek.intValue();
	        				oSelected.dstEndHour = (dstEndHour == null) ? 0 : dstEndHour.intValue();
	        				oSelected.dstEndMinute = (dstEndMinute == null) ? 0 : dstEndMinute.intValue();
	        				
	        				// Applies only while the custom server option is on and the edited
	        				// zone is the stored server zone. If its values now differ from the
	        				// snapshot, the snapshot is replaced and the server is asked by
	        				// reflective static call to initialise its time zone info again.
	        				if (pgServerTimeZone.getChecked()) {
	        					if (storedCustomServerTimeZone != null && oSelected.id == storedCustomServerTimeZone.id) {
		        					if (!oSelected.equals(storedCustomServerTimeZone)) {
		        						storedCustomServerTimeZoneOID = new AppOID(storedCustomServerTimeZone.id);
		        						storedCustomServerTimeZone = new TimeZone(oSelected);
		        						
		        						IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
		        						dispatcher.invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "initialize", new Object[0]);
		        					}
	        					}
	        				}
	        				
	        				// setItem and setItemData are applied to the row again, so it shows
	        				// the final text and still carries the updated object.
	        				int sel = clBox.getSelectionIndex();
	        				clBox.setItem(sel, oSelected.toString());
	        				clBox.setItemData(sel, oSelected);
	        			} catch (Throwable t){
	        				AppMessageBox.showError(t);
	        			}
        			}
        		}
        	}
        }
        
        /**
         * After a new record is saved, every zone is reloaded so the new one appears in both
         * combos and the list. The dirty flag is saved before the reload and restored after it,
         * because fillTimeZones clears it. The server is then asked to refresh its time zone info.
         */
        private void dataWindowClose4NewForm(Event event) {
			if (event.data instanceof IAppDataWindow) {
				IAppDataWindow dw = (IAppDataWindow)event.data;
				if (dw.isSaved()) {
					if (dw.getEntity() != null) {
	        			try {
		        			boolean dirty = getDirty();
		        			fillTimeZones();
		        			setDirty(dirty);
		        			IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
		        			dispatcher.invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "refreshByClient", new Object[0]);
	        			} catch (Throwable t){
	        				AppMessageBox.showError(t);
	        			}
					}
				}
			}
        }
        
        /**
         * Tracks the server combo's selection. saveChanges reads these fields to decide what to
         * store.
         */
        private void serverTimeZoneChanged() {
        	serverTimeZone = fItemsUsedAsServerTimeZone.getSelectedItem();
    		serverTimeZoneIndex = fItemsUsedAsServerTimeZone.getSelectedIndex();
        }

        /**
         * Compares the selected list row with the primary zone by id, wrapped in AppOIDs. Returns
         * false when no primary zone is set.
         */
        private boolean primaryTimeZoneChecked() {
        	if (primaryTimeZone instanceof TimeZone) {
        		AppOID a = new AppOID(getSelectedTimeZone().id);
        		AppOID b = new AppOID(((TimeZone)primaryTimeZone).id);
        		return Utils.equals(a, b);
        	}
        	
        	return false;
        }

        /**
         * Saves the primary zone, the custom server settings, the additional check states and the
         * display flag. These are grouped into three separate try blocks, so a failure in one
         * group is shown and the later groups still run.
         */
        private void saveChanges()
        {
        	try {
                AppCursor.openWaitCursor(getShell());

                // primary
                if (primaryTimeZone != null) {
                	// The primary zone is written only when it differs from storedPrimaryTimeZone.
                	// The zone's id is written as a string into attribute 155826 of record
                	// 2735931395, the same id that getPrimaryTimeZone reads as a general setting.
                	if (primaryTimeZone instanceof TimeZone) {  // check class type
	                	if (storedPrimaryTimeZone == null || storedPrimaryTimeZone.longValue() != ((TimeZone)primaryTimeZone).id) {
	                		 // save into store
	                		AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
	                		AppAttributeSelection sel = new AppAttributeSelection();
	                		sel.putValue(155826L);
	                		IAppEntity entity = (IAppEntity)home.open(new AppOID(2735931395L), sel);
	                		entity.beginEdit();
	                		entity.setValue(155826L, new Long(((TimeZone)primaryTimeZone).id).toString(), false);
	                		entity.saveEdit();
	        				storedPrimaryTimeZone = new AppOID(((TimeZone)primaryTimeZone).id);
	        				setDirty(false);
	                	}
                	}
                }

                // custom server time zone
                boolean checked2 = pgServerTimeZone.getChecked();
            	// The flag is written as "1" or "0" to the same setting id that init reads.
            	// Turning it off clears the server's current custom zone with an empty string.
            	// Turning it on stores the selected zone if it changed, then reinitialises the
            	// server's time zone info.
            	if (checked2 != useCustomServerTimeZone) {
            		// save into store, about the time zone flag
            		AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
                    AppAttributeSelection sel = new AppAttributeSelection();
                    sel.putValue(155826L);
                    IAppEntity entity = (IAppEntity)home.open(new AppOID(281476946395248L), sel);
                    entity.beginEdit();
                    int checkState = (pgServerTimeZone.getChecked()) ? 1 : 0;
                    entity.setValue(155826L, Integer.toString(checkState), false);
                    entity.saveEdit();
                    setDirty(false);
                    
                    if (!checked2) {
                		IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
                        dispatcher.invokeStatic("com.hp.ifc.sys.AppTimeZone", "setCurrentCustomServerTimeZone", new String[] {""});
                    } else {
                    	// save the selected time zone into store if it has changed
                    	if (storedCustomServerTimeZoneOID == null || storedCustomServerTimeZoneOID.longValue() != ((TimeZone)serverTimeZone).id)  { 
		                    home = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
		                    sel = new AppAttributeSelection();
		                    sel.putValue(155826L);
                            entity = (IAppEntity)home.open(new AppOID(281476946395247L), sel);
                            entity.beginEdit();
                            entity.setValue(155826L, new Long(((TimeZone)serverTimeZone).id).toString(), false);
                            entity.saveEdit();
                            setDirty(false);
                            storedCustomServerTimeZoneOID = new AppOID(((TimeZone)serverTimeZone).id);
                            storedCustomServerTimeZone = new TimeZone((TimeZone)serverTimeZone);
                    	}
                    	
                    	IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
						dispatcher.invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "initialize", new Object[0]);
                    }
                    // Records the saved flag so the next apply only writes again if it changes.
                    useCustomServerTimeZone = checked2;
            	} else if (checked2 == useCustomServerTimeZone && checked2) {
            		// time zone flag has not changed (true), check if the selected time zone has changed
                	if (storedCustomServerTimeZoneOID.longValue() != ((TimeZone)serverTimeZone).id)  { 
                		// save into store
	                    AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
	                    // Flag unchanged and on: the selected zone is written, the snapshot is
	                    // replaced, and the server is reinitialised, but only when the selection
	                    // differs from the stored OID.
	                    AppAttributeSelection sel = new AppAttributeSelection();
	                    sel.putValue(155826L);
	                    IAppEntity entity = (IAppEntity)home.open(new AppOID(281476946395247L), sel);
	                    entity.beginEdit();
	                    entity.setValue(155826L, new Long(((TimeZone)serverTimeZone).id).toString(), false);
	                    entity.saveEdit();
	                    setDirty(false);
                        storedCustomServerTimeZoneOID = new AppOID(((TimeZone)serverTimeZone).id);
                        storedCustomServerTimeZone = new TimeZone((TimeZone)serverTimeZone);
                        
                        IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
						dispatcher.invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "initialize", new Object[0]);
                	}
            	}
        	} catch (Throwable t) {
        		AppMessageBox.showError(t);
        	} finally {
        		AppCursor.closeWaitCursor(getShell());
        	}
            
            // additional
        	try {
                AppCursor.openWaitCursor(getShell());

                // checked flag of lines
        		AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(2690908176L));
        		AppAttributeSelection sel = new AppAttributeSelection();
        		IAppEntitySet set = home.find(sel, new AppWhere());
        		for (int j=0; j<clBox.getItemCount(); j++) {
        			boolean checked = clBox.isChecked(j);
        			TimeZone tz = (TimeZone)clBox.getItemData(j);
        			if (tz.add != checked) {
        				IAppEntity entity = (IAppEntity)set.open(new AppOID(tz.id), sel);
        				entity.beginEdit();
        				entity.setValue(2730885129L, new Boolean(checked), false);
        				entity.saveEdit();
        			}
        		}
        	} catch (Throwable t) {
        		AppMessageBox.showError(t);
        	} finally {
        		AppCursor.closeWaitCursor(getShell());
        	}
        	
        	try {
                AppCursor.openWaitCursor(getShell());
                
                // display additional time zones or not
                boolean checked = pgAdditional.getChecked();
            	// The display-additional flag is written as "1" or "0", and only when it differs
            	// from the value loaded in init.
            	if (checked != showAdditionalTimeZones) {
            		// save into store
            		AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
                    AppAttributeSelection sel = new AppAttributeSelection();
                    sel.putValue(155826L);
                    IAppEntity entity = (IAppEntity)home.open(new AppOID(2836463706L), sel);
                    entity.beginEdit();
                    int checkState = (pgAdditional.getChecked()) ? 1 : 0;
                    entity.setValue(155826L, Integer.toString(checkState), false);
                    entity.saveEdit();
                    showAdditionalTimeZones = checked;
            	}
        	} catch (Throwable t) {
        		AppMessageBox.showError(t);
        	} finally {
        		AppCursor.closeWaitCursor(getShell());
        	}
        }
        
        /**
         * Value holder for one time zone record. Its fields are package-visible and are changed in
         * place by dataWindowClose. Because the combos and the list hold the same instance, those
         * changes appear everywhere once the list text is refreshed.
         */
        class TimeZone {
        	double offset;
        	String name;
        	String searchcode;
        	long id;
        	boolean add;
        	boolean dstUsable;
        	int dstStartMonth;
        	int dstStartWeekOfMonth;
        	boolean dstStartWeekOfMonthReverse;
        	int dstStartDayOfWeek;
        	int dstStartHour;
        	int dstStartMinute;
        	int dstEndMonth;
        	int dstEndWeekOfMonth;
        	boolean dstEndWeekOfMonthReverse;
        	int dstEndDayOfWeek;
        	int dstEndHour;
        	int dstEndMinute;
        	
        	/**
        	 * Stores all eighteen values unchanged. Month and weekday fields hold the ints
        	 * produced by AppCalendarEnum, or -1 where dataWindowClose found no value.
        	 */
        	TimeZone( long id, String name, String searchcode, boolean add, double offset,
        			boolean dstUsable,
            		int dstStartMonth,
            		int dstStartWeekOfMonth,
            		boolean dstStartWeekOfMonthReverse,
            		int dstStartDayOfWeek,
            		int dstStartHour,
            		int dstStartMinute,
            		int dstEndMonth,
            		int dstEndWeekOfMonth,
            		boolean dstEndWeekOfMonthReverse,
            		int dstEndDayOfWeek,
            		int dstEndHour,
            		int dstEndMinute) {
        		this.name = name;
        		this.id = id;
        		this.offset = offset;
        		this.searchcode = searchcode;
        		this.add = add;
        		this.dstUsable = dstUsable;
        		this.dstStartMonth = dstStartMonth;
            	this.dstStartWeekOfMonth = dstStartWeekOfMonth;
            	this.dstStartWeekOfMonthReverse = dstStartWeekOfMonthReverse;
            	this.dstStartDayOfWeek = dstStartDayOfWeek;
            	this.dstStartHour = dstStartHour;
            	this.dstStartMinute = dstStartMinute;
            	this.dstEndMonth = dstEndMonth;
            	this.dstEndWeekOfMonth = dstEndWeekOfMonth;
            	this.dstEndWeekOfMonthReverse = dstEndWeekOfMonthReverse;
            	this.dstEndDayOfWeek = dstEndDayOfWeek;
            	this.dstEndHour = dstEndHour;
            	this.dstEndMinute = dstEndMinute;
        	}
        	
        	/**
        	 * Copy constructor. saveChanges and fillTimeZones use it to take snapshots that edits
        	 * to the shared object cannot alter.
        	 */
        	TimeZone( TimeZone tz) {
        		this(tz.id, tz.name, tz.searchcode, tz.add, tz.offset,
            			tz.dstUsable,
                		tz.dstStartMonth,
                		tz.dstStartWeekOfMonth,
                		tz.dstStartWeekOfMonthReverse,
                		tz.dstStartDayOfWeek,
                		tz.dstStartHour,
                		tz.dstStartMinute,
                		tz.dstEndMonth,
                		tz.dstEndWeekOfMonth,
                		tz.dstEndWeekOfMonthReverse,
                		tz.dstEndDayOfWeek,
                		tz.dstEndHour,
                		tz.dstEndMinute
        				);
        	}
        	
        	/**
        	 * Compares all eighteen fields. dataWindowClose uses it to tell whether an edited zone
        	 * differs from the stored snapshot, and removeRow uses it to recognise the primary and
        	 * server zones.
        	 */
        	@Override
        	 public boolean equals(Object obj) {
        		if (obj == null) {
        			return false;
        		}
        		
        		if (!(obj instanceof TimeZone)) {
        			return false;
        		}
        		
        		if (id == ((TimeZone)obj).id && 
        				searchcode.equals( ((TimeZone)obj).searchcode) &&
        				name.equals( ((TimeZone)obj).name) &&
        				add == ((TimeZone)obj).add &&
        				offset == ((TimeZone)obj).offset &&
        				dstUsable == ((TimeZone)obj).dstUsable &&
        				dstStartMonth == ((TimeZone)obj).dstStartMonth &&
        				dstStartWeekOfMonth == ((TimeZone)obj).dstStartWeekOfMonth &&
        				dstStartWeekOfMonthReverse == ((TimeZone)obj).dstStartWeekOfMonthReverse &&
        				dstStartDayOfWeek == ((TimeZone)obj).dstStartDayOfWeek &&
        				dstStartHour == ((TimeZone)obj).dstStartHour &&
        				dstStartMinute == ((TimeZone)obj).dstStartMinute &&
        				dstEndMonth == ((TimeZone)obj).dstEndMonth &&
        				dstEndWeekOfMonth == ((TimeZone)obj).dstEndWeekOfMonth &&
        				dstEndWeekOfMonthReverse == ((TimeZone)obj).dstEndWeekOfMonthReverse &&
        				dstEndDayOfWeek == ((TimeZone)obj).dstEndDayOfWeek &&
        				dstEndHour == ((TimeZone)obj).dstEndHour &&
        				dstEndMinute == ((TimeZone)obj).dstEndMinute
        				) {
        			return true;
        		}
        		
        		return false;
        	}
        	
        	@Override
        	public String toString() {
        		// Hours are the offset truncated toward zero, and minutes are the remaining
        		// fraction times 60. For example, -3.5 gives -3 and 30, so "-03:30"; 5.75 gives 5
        		// and 45, so "+05:45"; 0 gives "+00:00".
        		Double dHours = new Double((offset > 0) ? Math.floor(offset) : Math.ceil(offset));
                double dDiff  = Math.abs(offset - dHours.doubleValue());
                Double dMinutes    = new Double(60.0 * (new Double(dDiff)).doubleValue());

                int iHours = dHours.intValue();
                int iMinutes = dMinutes.intValue();
                
                String sHours;
                if(iHours >= 0)
                {
                	sHours = new StringBuilder().append("+").append((iHours > 9 ? "" : "0")).append(iHours).toString();
                }
                else
                {
                	sHours = new StringBuilder().append("-").append((iHours < -9 ? "" : "0")).append(iHours*-1).toString();
                }
                String sMinutes = String.format("%02d", iMinutes);
                StringBuffer sb = new StringBuffer(sHours);
                sb.append(":");
                sb.append(sMinutes);
                
                String sResult = sb.toString();
                
                // With daylight saving time the label gets " DST)". Without it, the closing
                // parenthesis is padded with spaces, roughly aligning the names that follow.
                // Negative offsets get one more space.
                StringBuffer sbDST = new StringBuffer("") ;
                boolean useDST = dstUsable;
                if( !useDST){
                	// Creates a GC on Display.getCurrent(), so this must run on the SWT UI thread.
                	// The GC is disposed right after measuring.
                	GC gc = new GC(Display.getCurrent());
                	// The padding count is half the pixel width of " DST" minus 10. If that is
                	// zero or negative, no spaces are added.
                	int l = SWTUtils.getTextSize(gc," DST").x / 2 - 10;
                	sbDST.append(")");
                	for(int i = 0; i < l; i++){
                		sbDST.append(" ");
                	}
                	gc.dispose();
                }else{
                	sbDST.append(" DST)");
                }
                if(offset < 0)
                {
                	sbDST.append(" ");
                }
                // The final text has the form "(UTC+05:45 DST)   name   searchcode", with three
                // spaces between the parts.
                String sReturn = new StringBuilder().append("(UTC").append(sResult).append(sbDST.toString()).append("   ").append(name).append("   ").append(searchcode).toString();
                return sReturn;
           	}
        }
        
    }
}
