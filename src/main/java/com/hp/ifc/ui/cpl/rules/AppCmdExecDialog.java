/*
 * Edits a rule action that runs a command line, made up of a description, an optional host, the
 * application and its parameters. The constructor gives the base dialog either the supplied action
 * info or a new one with a fresh ID, and every later method reads and writes that same object
 * through _actionInfo. createActionPane builds the widgets, initialize copies the stored values
 * into them, and saveChanges writes the edited text back. The host parameters are rebuilt only
 * when the host field is in use, and the attribute insertion control is shown only when attributes
 * are available.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppCmdExecDialog extends AbstractRuleActionDialog {
	private AppRuleCmdExecInfo _actionInfo;
	private AppMemoField descriptionEditField;
	private AppEditField hostEditField;
	private AppEditField commandlineEditField;
	private RuleActionParamsField cmdLineParameters;
	private AppLabelFieldArrowButton attributeInsertionField;
	private boolean bAttributesAvailable;
	private boolean useHostField;
	public static final String REVISION = "$Revision: 3 $";

	public AppCmdExecDialog(Shell parentWindow, AppRuleCmdExecInfo actionInfo, AppEntityInfo entityInfo,
			boolean bAttributesAvailable, boolean useHostField) {
		// createIfNeeded runs before the superclass constructor, so a null actionInfo is replaced
		// by a new instance that the base class keeps as ruleActionInfo; the next line reads it
		// back from there with a cast.
		super(parentWindow, 281479176192020L, entityInfo, createIfNeeded(actionInfo, useHostField));
		_actionInfo = (AppRuleCmdExecInfo) super.ruleActionInfo;
		this.bAttributesAvailable = bAttributesAvailable;
		this.useHostField = useHostField;
	}

	/**
	 * A non-null info is returned unchanged; otherwise a new one is built with the host-field flag
	 * and given a new ID, so it is saved as a new action.
	 */
	private static AppRuleCmdExecInfo createIfNeeded(AppRuleCmdExecInfo actionInfo, boolean useHostField) {
		if (actionInfo == null) {
			// create a new instance of the action info
			actionInfo = new AppRuleCmdExecInfo(useHostField);
			actionInfo.setNewID();
		}
		return actionInfo;
	}

	protected void createActionPane(Composite parent) {
		// create all gui elements
		descriptionEditField = new AppMemoField(AppUIManager.getSession(), parent, SWT.NONE);
		descriptionEditField.setLabelText(20220L);
		Group group = new Group(parent, SWT.NONE);
		group.setText(AppUIManager.getLabelProvider().getLabelText(281479617249287L));
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		group.setLayout(layout);

		hostEditField = new AppEditField(AppUIManager.getSession(), group, SWT.NONE);
		hostEditField.setLabelText(4025024525L);
		RowData rowData = new RowData();
		// The host group's row data is marked excluded when the host field is not in use, but
		// hostEditField is still created, so later code can use it without a null check.
		rowData.exclude = !useHostField;
		group.setLayoutData(rowData);

		commandlineEditField = new AppEditField(AppUIManager.getSession(), parent, SWT.NONE);
		commandlineEditField.setLabelText(415970L);
		commandlineEditField.setRequired(true);
		cmdLineParameters = new RuleActionParamsField(AppUIManager.getSession(), parent, SWT.NONE);
		attributeInsertionField = new AppLabelFieldArrowButton(parent, SWT.NONE);
		// The insertion label is set only when attributes are available; without them the control
		// is still created but hidden, and it starts disabled in either case.
		if (bAttributesAvailable) {
			attributeInsertionField.setInsertLabelText(AppUIManager.getLabelText(281479176192023L)
					+ ":");
		}
		attributeInsertionField.setVisible(bAttributesAvailable);
		attributeInsertionField.setEnabled(false);
		// The insertion control is tied to the parameters text, and also to the host text when the
		// host field is in use.
		if (useHostField) {
			setEnabledTextControl(attributeInsertionField, (Text) cmdLineParameters.getDelegate(),
					(Text) hostEditField.getDelegate());
		} else {
			setEnabledTextControl(attributeInsertionField, (Text) cmdLineParameters.getDelegate());
		}
	}

	protected void initialize() {
		super.initialize();
		if (bAttributesAvailable) {
			// we need this EntityInfo for attributes
			attributeInsertionField.setEntityInfo(entityInfo);
		}

		descriptionEditField.setValue(_actionInfo.getDescription());
		// Set the Command line - HostName + Application + Parameters to the UI
		extractHostNameParameters();
		commandlineEditField.setValue(_actionInfo.getApplication());
		cmdLineParameters.fillActionParamsField(_actionInfo.getCmdLineParameters());
	}

	/******************************************************************************
	 * This method is used to extract the Host information from the HostName
	 * parameters list, and post it to the UI.
	 ******************************************************************************/
	private void extractHostNameParameters() {
		AppRuleParameterInfo[] aHostName = _actionInfo.getHostParameters();
		// With no host parameters the buffer stays empty, so the host field is set to an empty
		// string.
		StringBuffer sbHostName = new StringBuffer();
		if ((aHostName != null) && (aHostName.length > 0)) {
			for (int i = 0; i < aHostName.length; i++) {
				String sTempPre = aHostName[i].getPreText();
				String sTempAttr = aHostName[i].getParamAttributeToString();
				// Each parameter adds its pre-text, if any, and then its attribute in square
				// brackets, so pre-text "srv-" with attribute "Name" gives "srv-[Name]"; null or
				// empty pre-text and an empty attribute add nothing.
				sbHostName.append(((sTempPre == null) || (sTempPre.equals("")) ? "" : sTempPre));
				sbHostName.append((sTempAttr.equals("") ? "" : "[" + sTempAttr + "]"));
			}
		}
		hostEditField.setValue(sbHostName.toString());
	}

	protected void saveChanges() {
		// The base class saves first. The description, the host (only with the host field), the
		// application and the parameters are then written into the same info object, and stored
		// host parameters stay unchanged when the host field is not used.
		super.saveChanges();
		_actionInfo.setDescription(((Text) descriptionEditField.getDelegate()).getText());
		// Get the Command line - HostName + Application + Parameters from the UI
		if (useHostField)
			constructHostNameParameters();
		_actionInfo.setApplication(((Text) this.commandlineEditField.getDelegate()).getText());
		// The parameters text is parsed by the parameters field, which is given the insertion
		// control's delegate.
		_actionInfo.setCmdLineParameters(cmdLineParameters
				.getActionParameters(this.attributeInsertionField.getDelegate()));
	}

	/**
	 * Returns the object this dialog edits: the one passed to the constructor when it was not
	 * null, or else the one created for it.
	 */
	public AppRuleCmdExecInfo getRuleCmdExecInfo() {
		return _actionInfo;
	}

	/******************************************************************************
	 * This method is used to extract the information about the Host name
	 * parameters entered by the user, and place it in the Host Name structure.
	 * 
	 ******************************************************************************/
	private void constructHostNameParameters() {
		String sHostName = ((Text) hostEditField.getDelegate()).getText();

		// An empty host becomes "localhost", and this value is written back to the field so that
		// it shows what is stored.
		if ((sHostName == null) || (sHostName.equals(""))) {
			// Host name must always be supplied, default value will be 'localhost'.
			sHostName = "localhost";
			hostEditField.setValue(sHostName);
		}
		// The host text is turned into parameter objects by the same parameters field used for the
		// command line, and they replace the stored host parameters.
		AppRuleParameterInfo[] aHostName = cmdLineParameters.stringToParams(attributeInsertionField.getDelegate(),
				sHostName);
		_actionInfo.setHostParameters(aHostName);
	}
}
