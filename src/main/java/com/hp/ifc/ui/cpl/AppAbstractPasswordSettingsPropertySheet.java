/*
 * Property sheet with a single page for editing the password policy: minimum length, the uppercase
 * and digit requirements, and an optional validity restriction with validity and warning periods.
 * The setting keys come from the IAppPasswordSettings methods. The constructor initializes
 * AppGeneralSettings before any page runs. createPage builds the fields, init loads the stored
 * values into them, and apply writes them back through the current session. init and apply
 * dereference the fields, so createPage must run first.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract property sheet base class useful when building custom Password Policy
 * property sheets. This is the user interface components to the {@link AppGeneralSettings}
 * framework code supporting the Password Policy settings.
 */
@SuppressWarnings( { "nls" })
abstract class AppAbstractPasswordSettingsPropertySheet extends AppPropertySheet implements IAppPasswordSettings {
    public static final String REVISION = "$Revision: 6 $";

    // The title comes from a label id. Settings are initialized here so that init can read them,
    // and help context 52 is attached to the sheet.
    public AppAbstractPasswordSettingsPropertySheet(Shell parent) {
        super(parent, AppUIManager.getLabelText(281483750408194L));
        AppGeneralSettings.initialize(true);
        setHelpContextID(52);
    }

    protected IAppPropertyPage[] getInitialPages() {
        // The sheet has exactly one page.
        return new IAppPropertyPage[] { new GeneralPage() };
    }

    // Every field below stays null until createPage runs.
    final class GeneralPage implements IAppPropertyPage {
        private AppNumberField    oPWMinLength;
        private AppBooleanField    oPWOneUpper;
        private AppBooleanField    oPWOneNumber;
        private AppPropertyGroup    oPWRestriction;
        private AppNumberField    oPWValidityPeriod;
        private AppNumberField    oPWWarningPeriod;

        public void createPage(Composite parent) {
            AppSession session = AppUIManager.getSession();

            oPWMinLength = new AppNumberField(session, parent, SWT.NONE);
            oPWMinLength.setLabelText(AppUIManager.getLabelText(281483750408201L));
            // The length is limited to 1 to 15, and a two-character input is enough for 15.
            oPWMinLength.setMinValue(1);
            oPWMinLength.setMaxValue(15);
            oPWMinLength.setRequired(true);
            oPWMinLength.setMaxLength(2);
            oPWMinLength.setSuffixText(281483674189827L);
            oPWMinLength.setWhatsThisHelpID(oPWMinLength, 281483892031490L);
            oPWMinLength.setLayoutData(new RowData(300, SWT.DEFAULT));

            oPWOneUpper = new AppBooleanField(session, parent, SWT.NONE);
            oPWOneUpper.setLabelText(AppUIManager.getLabelText(281483750408203L));
            oPWOneUpper.setRequired(true);
            oPWOneUpper.setWhatsThisHelpID(oPWOneUpper, 281483892031491L);

            oPWOneNumber = new AppBooleanField(session, parent, SWT.NONE);
            oPWOneNumber.setLabelText(AppUIManager.getLabelText(281483750408202L));
            oPWOneNumber.setRequired(true);
            oPWOneNumber.setWhatsThisHelpID(oPWOneNumber, 281483892031492L);

            // The checkbox state of this group is stored as the restrict-validity flag; the two
            // period fields live inside its control panel.
            oPWRestriction = new AppPropertyGroup(parent, SWT.CHECK, AppUIManager.getLabelText(281483750408204L), AppUIManager
                    .getImageProvider().getImage("Timedate", 32));
            Composite container = oPWRestriction.getControlPanel();
            container.setLayout(new RowLayout());

            // The validity period is limited to 1 to 999, and three characters fit 999.
            oPWValidityPeriod = new AppNumberField(session, container, SWT.NONE);
            oPWValidityPeriod.setLabelText(AppUIManager.getLabelText(281483750408205L));
            oPWValidityPeriod.setMinValue(1);
            oPWValidityPeriod.setMaxValue(999);
            oPWValidityPeriod.setRequired(true);
            oPWValidityPeriod.setMaxLength(3);
            oPWValidityPeriod.setSuffixText(281483674189826L);
            oPWValidityPeriod.setWhatsThisHelpID(oPWValidityPeriod, 281483892031494L);
            oPWValidityPeriod.setLayoutData(new RowData(300, SWT.DEFAULT));

            oPWWarningPeriod = new AppNumberField(session, container, SWT.NONE);
            oPWWarningPeriod.setLabelText(AppUIManager.getLabelText(281483750408206L));
            // The minimum of 0 allows a warning period of zero.
            oPWWarningPeriod.setMinValue(0);
            oPWWarningPeriod.setMaxValue(999);
            oPWWarningPeriod.setRequired(true);
            oPWWarningPeriod.setMaxLength(3);
            oPWWarningPeriod.setSuffixText(281483674189826L);
            oPWWarningPeriod.setWhatsThisHelpID(oPWWarningPeriod, 281483892031495L);
            oPWWarningPeriod.setLayoutData(new RowData(300, SWT.DEFAULT));

            // Both labels get the width of the wider one plus 2 pixels so their inputs line up;
            // for example, label widths of 120 and 95 give 122.
            int labelWidth = Math.max(
                    SWTUtils.getTextSize(oPWValidityPeriod.getLabel(), oPWValidityPeriod.getLabelText()).x, 
                    SWTUtils.getTextSize(oPWWarningPeriod.getLabel(), oPWWarningPeriod.getLabelText()).x)
                    + 2;
            oPWValidityPeriod.setLabelWidth(labelWidth);
            oPWWarningPeriod.setLabelWidth(labelWidth);
        }

        public boolean apply() {
            try {

                // Each setting is saved by its own call. If one throws, the settings saved before
                // it stay saved, the error is shown, and apply returns false.
                AppGeneralSettings.saveIntSetting(AppUIManager.getSession(), getPWMinLength(), oPWMinLength.getValueAsInt());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), getPWOneUppercase(), oPWOneUpper
                        .getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), getPWOneNumber(), oPWOneNumber
                        .getValueAsBoolean());
                // The validity and warning periods are saved even when the restriction group is
                // unchecked.
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), getPWRestrictValidity(), oPWRestriction
                        .getChecked());
                AppGeneralSettings.saveIntSetting(AppUIManager.getSession(), getPWValidityPeriod(), oPWValidityPeriod
                        .getValueAsInt());
                AppGeneralSettings.saveIntSetting(AppUIManager.getSession(), getPWWarningPeriod(), oPWWarningPeriod
                        .getValueAsInt());

                return true;
            } catch (Throwable t) {
                AppMessageBox.showError(t);
                return false;
            }
        }

        public void init() {
            // Values are read through AppGeneralSettings, which the constructor initialized; this
            // requires createPage to have built the fields.
            int size = AppGeneralSettings.getValueAsInt(getPWMinLength());
            oPWMinLength.setValue(new Integer(size));

            boolean oneUpper = AppGeneralSettings.getValueAsBoolean(getPWOneUppercase());
            boolean oneNumber = AppGeneralSettings.getValueAsBoolean(getPWOneNumber());
            oPWOneUpper.setValue(new Boolean(oneUpper));
            oPWOneNumber.setValue(new Boolean(oneNumber));

            boolean restrict = AppGeneralSettings.getValueAsBoolean(getPWRestrictValidity());
            oPWRestriction.setChecked(restrict);

            int validity = AppGeneralSettings.getValueAsInt(getPWValidityPeriod());
            oPWValidityPeriod.setValue(new Integer(validity));

            int warning = AppGeneralSettings.getValueAsInt(getPWWarningPeriod());
            oPWWarningPeriod.setValue(new Integer(warning));
        }

        public String getText() {
            // The page title uses label 244514824, the same id that AdminConsoleTreeIcon maps to
            // the "General" icon.
            return AppUIManager.getLabelText(244514824L);
        }
    }
}
