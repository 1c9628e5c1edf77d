package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.DataFieldFactory;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * This is the form used for specifying the localized texts in the IDK.
 * 
 * @version $Revision: 11 $
 */
public class AppApplicationTextForm extends AppDataForm
{
	/***
	 * Revision Info
	 */
	public static final String REVISION = "$Revision: 11 $";

	/** field for the display text attribute */
	private IAppDataField dTextField;

	/**
	 * Creation constructor.
	 * 
	 * @param p parent
	 */
	public AppApplicationTextForm(Shell p)
	{
		super(p, AppObjectModel.getEntityInfo(new AppOID(
			281478465716315L)), new AppAttributeSelection(),
			AppObjectModel.getEntityInfo(new AppOID(281478465716315L)).getText());

		// Register for events
		addOnFormEvent(new Listener()
		{
			public void handleEvent(Event e)
			{
				formEvent((FormEvent)e);
			}
		});

	}

	/**
	 * @see com.hp.ifc.ui.AppDataForm#createDataPane(Composite, AppDataBinder)
	 */
	protected Control createDataPane(Composite p, final AppDataBinder binder)
	{
		// The base selection is built before any field is added, since addToSelection below
		// extends it.
		createBaseSelection(getAttributeSelection(), getEntityInfo());

		AppDataPane dPane = new AppDataPane(p);
		dPane.setLayout(new FillLayout());

		SashForm container = new SashForm(dPane, SWT.HORIZONTAL);

		Composite left = new Composite(container, SWT.NONE);
		left.setLayout(new FillLayout());
		// One layout instance is shared by the main and tab content composites.
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 4;

		ScrolledComposite mainPage = new ScrolledComposite(left, SWT.V_SCROLL);
		mainPage.setExpandVertical(true);
		mainPage.setExpandHorizontal(true);
		// Both scrolled pages use a scroll range of 100 with page steps of 30 and line steps of
		// 10.
		mainPage.getVerticalBar().setMaximum(100);
		mainPage.getVerticalBar().setPageIncrement(30);
		mainPage.getVerticalBar().setIncrement(10);

		Composite content = new Composite(mainPage, SWT.NONE);
		content.setLayout(layout);

		mainPage.setContent(content);

		AppOID aOrgText = new AppOID(281478465716323L);
		Control cOrgText = new OrgTextField(AppUIManager.getSession(), content, 0);
		// The original text field is bound to attribute 281478465716323, the same attribute the
		// localizable item field on the tab uses.
		binder.addBinding(aOrgText, (IAppDataField)cOrgText);
		((IAppDataField)cOrgText).setLabelText(AppUIManager.getLabelText(
			281478447890526L) + ":");
		addToSelection(cOrgText, aOrgText.longValue());

		AppOID aLocale = new AppOID(281478465716321L);
		// The locale field hides its combo delegate and shows the value only as its label.
		IAppDataField cLocale = new LocaleField(AppUIManager.getSession(), content, 0);
		binder.addBinding(aLocale, cLocale);
		addToSelection((Control)cLocale, aLocale.longValue());

		// The display text field is kept in dTextField because addSample and the open event
		// handler use its delegate control.
		IAppDataField cText = DataFieldFactory.createDataField(content,
			281478465716320L, binder, Integer.MIN_VALUE);
		dTextField = cText;
		addToSelection((Control)cText, 281478465716320L);

		addToPane(content, 281478485114983L, binder);
		addToPane(content, 281478465716325L, binder);

		// Tab for Application Text
		TabFolder tabFolder = new TabFolder(container, SWT.TOP);

		TabItem ti = new TabItem(tabFolder, 514);
		ti.setText(AppUIManager.getLabelText(244514824L));

		ScrolledComposite tabPage = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
		tabPage.setExpandVertical(true);
		tabPage.setExpandHorizontal(true);
		tabPage.getVerticalBar().setMaximum(100);
		tabPage.getVerticalBar().setPageIncrement(30);
		tabPage.getVerticalBar().setIncrement(10);

		Composite pageContent = new Composite(tabPage, SWT.NONE);
		pageContent.setLayout(layout);

		tabPage.setContent(pageContent);

		AppOID attrib = new AppOID(281478465716323L);
		// Subclasses may return null here, in which case the tab page has no localizable item
		// field.
		IAppDataField c = getLocalizableItem(AppUIManager.getSession(), pageContent, 0);
		if (c != null)
		{
			c.setReadonly(true);
			binder.addBinding(attrib, c);
			addToSelection((Control)c, attrib.longValue());
		}
		
		// Hook to attach a application specific view to a button
		addSample(pageContent, (Text)dTextField.getDelegate());

		ti.setControl(tabPage);

		// If there are any tabs to add to the panel, add them
		addPages(tabFolder, binder);

		// Set the weight to 50/50
		container.setWeights(new int[]{50, 50});

		return dPane;
	}

	/**
	 * Add any pages to the control.
	 *  
	 * @param tf the tab folder
	 * @param binder the parent binder
	 */
	protected void addPages(TabFolder tf, AppDataBinder binder)
	{
		// do nothing
	}

	/**
	 * Add a page to the tab folder.  This assumes that the
	 * specified attribute is a SubSet field of a selection type.
	 *  
	 * @param tf the tab folder
	 * @param binder the parent binder
	 * @param attrID the attribute to show on the page
	 */
	protected void addPage(TabFolder tf, AppDataBinder binder, long attrID)
	{
		// Each added page binds a ViewEntitySetField to attribute 281478465716323 and lets it show
		// attrID through its own binder.
		TabItem ti = new TabItem(tf, 514);
		
		ti.setText(AppObjectModel.getAttributeInfo(new AppOID(attrID))
			.getText());
			
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 4;

		ScrolledComposite tabPage = new ScrolledComposite(tf, SWT.V_SCROLL);
		tabPage.setExpandVertical(true);
		tabPage.setExpandHorizontal(true);
		tabPage.getVerticalBar().setMaximum(100);
		tabPage.getVerticalBar().setPageIncrement(30);
		tabPage.getVerticalBar().setIncrement(10);

		Composite pageContent = new Composite(tabPage, SWT.NONE);
		pageContent.setLayout(layout);

		tabPage.setContent(pageContent);

		AppOID iLocalizableAttr = new AppOID(281478465716323L);
		Control cView = new ViewEntitySetField(AppUIManager.getSession(),
			pageContent, 0, attrID);
		cView.setLayoutData(new RowData(true));
		binder.addBinding(iLocalizableAttr, (IAppDataField)cView);
		addToSelection(cView, iLocalizableAttr.longValue());

		ti.setControl(tabPage);
	}

	/**
	 * Handles the form events.
	 * 
	 * @param fe FormEvent
	 */
	protected void formEvent(FormEvent fe)
	{
		// Type 7 forwards the display text control to viewSample, which does nothing unless a
		// subclass overrides it.
		if (fe.type == 7)
			viewSample(dTextField.getDelegate(), fe);
	}

	/**
	 * Method addSample.
	 * 
	 * @param page the parent
	 * @param edit the text control
	 */
	protected void addSample(Composite page, Text edit)
	{
	}

	/**
	 * Display a view for the current text.
	 * 
	 * @param sender the event sender
	 * @param e the event
	 */
	protected void viewSample(Object sender, Event e)
	{
	}

	/**
	 * Returns the Localizable item to use in the application.
	 * 
	 * @param session the window session
	 * @param parent the parent
	 * @param style style for the field.
	 * @return the Localizable item to use in the application.
	 */
	protected IAppDataField getLocalizableItem(AppSession session,
		Composite parent, int style)
	{
		return new AppLocalizableItemField(session, parent, style);
	}

	/**
	 * Extended field for the locale attribute
	 */
	public static class LocaleField extends AppComboBoxField
	{
		/**
		 * Creates the field with a hidden delegate.
		 * 
		 * @param s session
		 * @param p parent
		 * @param style style
		 */
		public LocaleField(AppSession s, Composite p, int style)
		{
			super(s, p, style);

			// Only the label remains visible, and setValue keeps it equal to the shown value.
			getDelegate().setVisible(false);
		}

		/**
		 * Override setValue to update the label.
		 * 
		 * @param value new value
		 */
		public void setValue(Object value)
		{
			super.setValue(value);

			// The label follows every value change, so it always shows the current value's display
			// text.
			setLabelText(this.getShowValue());
		}
	}

	/**
	 * Extended field for the original text attribute
	 */
	public static class OrgTextField extends AppMemoField
	{
		/**
		 * Creates the readonly field.
		 * 
		 * @param s session
		 * @param p parent
		 * @param style style
		 */
		public OrgTextField(AppSession s, Composite p, int style)
		{
			super(s, p, style);

			setReadonly(true);
		}

		/**
		 * Override setValue to show the value of the given entity.
		 * 
		 * @param value new value
		 */
		public void setValue(Object value)
		{
			// Values that are not entities, including null, are ignored and leave the previous
			// text in place.
			if (value instanceof IAppEntity)
			{
				IAppEntity eEntity = (IAppEntity)value;

				super.setValue(eEntity.getValue(281478465519712L));
			}
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#getSubSelection(AppAttributeInfo)
		 */
		public AppAttributeSelection getSubSelection(AppAttributeInfo info)
		{
			// This is a NO-OP field as it does not care about the
			// SubSelection
			return null;
		}
	}

	/**
	 * Implements a view panel that shows the data field of an attribute
	 * with its own binder.
	 */
	protected static class ViewEntitySetField extends AppAbstractDataField
	{
		/** The object which has the data delegate. */
		private Control oField;

		/** AppDataBinder used to bind entity to the field */
		private AppDataBinder binder;

		/** the attributeID to view for the grid view */
		private long attributeID;

		public ViewEntitySetField(AppSession session, Composite parent,
			int flags, long vattributeID)
		{
			// The attribute ID is passed as a cookie so initialize can read it before createField
			// builds the panel.
			super(session, parent, flags | 0x80000000, new Long(
				vattributeID));
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#initialize(Object[])
		 */
		protected void initialize(Object[] cookies)
		{
			super.initialize(cookies);

			// initialize must set attributeID and the binder before createField runs, since
			// createDataPanel uses both.
			attributeID = ((Long)cookies[0]).longValue();
			binder = new AppDataBinder();
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#createField(Composite)
		 */
		protected Control createField(Composite parent)
		{
			oField = createDataPanel(parent, binder);
			return oField;
		}

		/**
		 * Creates the data field of the attribute in a panel without any
		 * additional items.
		 * 
		 * @param p parent
		 * @param binder data binder
		 * @return Control the panel control
		 */
		protected Control createDataPanel(Composite p, AppDataBinder binder)
		{
			Control cView = AppUIManager.createDataField(p, attributeID, binder);

			// Only grid fields are bound and made read only; any other field type is returned
			// unbound.
			if (cView instanceof AppGridPaneField)
			{
				final AppGridPaneField dField = (AppGridPaneField)cView;

				dField.getTableView().setShowContextMenu(false);

				// Turn off all the buttons as the purpose is for viewing
				// those items
				dField.setButtonVisible(false, false, false, false, false,
					false, false);

				// Bind the grid field to the attribute
				final AppOID iLocalizableAttr = new AppOID(attributeID);
				binder.addBinding(iLocalizableAttr, dField);

				// Set the field readonly
				dField.setReadonly(true);
			}

			return cView;
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#setValue(Object)
		 */
		public void setValue(Object value)
		{
			if (value instanceof IAppEntity)
			{
				IAppEntity item = (IAppEntity)value;

				// The entity goes to this field's own binder rather than the form binder, so the
				// embedded grid shows the entity's attribute.
				binder.setEntity(item, true);
			}
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#getValue()
		 */
		public Object getValue()
		{
			return binder.getEntity();
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#getSubSelection(AppAttributeInfo)
		 */
		public AppAttributeSelection getSubSelection(AppAttributeInfo info)
		{
			// This is a NO-OP field as it does not care about the
			// SubSelection
			return null;
		}
	}
}
