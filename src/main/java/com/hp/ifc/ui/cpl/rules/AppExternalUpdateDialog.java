/*
 * Edits an external update rule action: a URL, a timeout, an output parameter string, and lists of
 * output and input attributes. createActionPane builds the controls, placing the output and input
 * parts in two groups. initialize copies the action's values into them, and saveChanges copies
 * them back into the same action object. A change to either attribute selection calls
 * checkCompleted, and areRequiredFieldsComplete treats the pane as complete once either selection
 * is non-empty.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDescription;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.AppAttributeSelectionField2;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppExternalUpdateDialog extends AbstractRuleActionDialog
{

  /**
   * Initialized after the superclass constructor returns, so it sees the action passed to
   * super(...), including a newly created one.
   */
  private AppRuleExternalUpdateInfo actionInfo = (AppRuleExternalUpdateInfo) super.ruleActionInfo;
  // Selection detail
  private AppMemoField urlField;
  private AppNumberField timeoutField;
  private AppMemoField parametersField;
  private AppLabelFieldArrowButton attributeInsertionField;
  private AppAttributeSelectionField2 outputAttributesField;
  private AppAttributeSelectionField2 inputAttributesField;

  public static final String REVISION = "$Revision: 3 $";

  public AppExternalUpdateDialog(Shell shell, AppRuleExternalUpdateInfo actionInfo, AppEntityInfo entityInfo)
  {
    super(shell, 281478294864193L, entityInfo, createIfNeeded(actionInfo));
  }

  /**
   * Static because it runs inside the super(...) arguments; a null input becomes a new action with
   * an ID from setNewID.
   */
  private static AppRuleExternalUpdateInfo createIfNeeded(AppRuleExternalUpdateInfo actionInfo)
  {
    if(actionInfo == null)
    {
      actionInfo = new AppRuleExternalUpdateInfo();
      actionInfo.setNewID();
    }
    return actionInfo;
  }

  @Override
  protected void createActionPane(Composite parent)
  {
    urlField = new AppMemoField(AppUIManager.getSession(), parent, SWT.NONE);
    urlField.setLabelText(476381288L);
    urlField.setDataType(AppDataTypes.get(AppDescription.class));
    urlField.setRequired(true);

    timeoutField = new AppNumberField(AppUIManager.getSession(), parent, SWT.NONE);
    timeoutField.setLabelText(281478350766162L);
    timeoutField.setRequired(true);
    // The zero minimum matches the clamp applied in saveChanges.
    timeoutField.setMinValue(0);
    timeoutField.setSuffixText(AppUIManager.getLabelText(281478350766168L));

    Group gbOutput = new Group(parent, 128);
    // One layout with 5-pixel margins, which the input group below reuses.
    RowLayout rowLayout = new RowLayout();
    rowLayout.marginWidth = 5;
    rowLayout.marginHeight = 5;
    gbOutput.setLayout(rowLayout);
    gbOutput.setText(AppUIManager.getLabelText(281478350766164L));

    outputAttributesField = new AppAttributeSelectionField2(AppUIManager.getSession(), gbOutput, SWT.NONE);
    outputAttributesField.setLabelText(1000029L);
    outputAttributesField.setRequired(false);
    outputAttributesField.setMenuDepth(3);
    outputAttributesField.setShow64KField(false);
    outputAttributesField.setEntityInfo(entityInfo);
    // Each selection change re-runs the completion check, since areRequiredFieldsComplete depends
    // on these selections.
    outputAttributesField.addChangeListener(new ChangeListener()
    {
      public void valueChanged(ChangeEvent e)
      {
        checkCompleted();
      }
    });


    parametersField = new AppMemoField(AppUIManager.getSession(), gbOutput, SWT.NONE);
    parametersField.setLabelText(416496L);
    parametersField.setMaxLength(1024);

    attributeInsertionField = new AppLabelFieldArrowButton(gbOutput, SWT.NONE);
    attributeInsertionField.setInsertLabelText(AppUIManager.getLabelText(281479176192023L) + ":");
    // Attributes picked with this button are inserted into the parameters memo's Text widget.
    attributeInsertionField.setTargetControl((Text) parametersField.getDelegate());

    Group gbInput = new Group(parent, 128);
    gbInput.setLayout(rowLayout);
    gbInput.setText(AppUIManager.getLabelText(281478350766166L));

    inputAttributesField = new AppAttributeSelectionField2(AppUIManager.getSession(), gbInput, SWT.NONE);
    inputAttributesField.setLabelText(1000029L);
    inputAttributesField.setRequired(false);
    inputAttributesField.setOnlyModifyable(true); // allow for update access
    inputAttributesField.setAbstractAllowed(false); // don't allow abstract fields
    inputAttributesField.setShow64KField(false);
    inputAttributesField.setComputedFieldsAllowed(false);
    inputAttributesField.setAggregatedFieldAllowed(true);
    inputAttributesField.setMenuDepth(2);
    inputAttributesField.setEntityInfo(entityInfo);
    inputAttributesField.addChangeListener(new ChangeListener()
    {
      public void valueChanged(ChangeEvent e)
      {
        checkCompleted();
      }
    });
  }

  /**
   * Complete when at least one side selects an attribute: no output rows but one input row gives
   * true; both null or empty gives false.
   */
  @Override
  protected boolean areRequiredFieldsComplete()
  {
    AppOID[][] output = outputAttributesField.getValueAsArray();
    boolean result = (output != null && output.length > 0);
    AppOID[][] input = inputAttributesField.getValueAsArray();
    result |= (input != null && input.length > 0);
    return result;
  }

  @Override
  protected void initialize()
  {
    super.initialize();

    // The insertion button gets its entity here, while the two attribute selection fields receive
    // it in createActionPane.
    attributeInsertionField.setEntityInfo(entityInfo);

    urlField.setValue(actionInfo.getUrl());
    // The stored int timeout is boxed for the number field.
    timeoutField.setValue(new Integer(actionInfo.getTimeout()));
    parametersField.setValue(actionInfo.getOutputParameters());
    outputAttributesField.setValue(actionInfo.getOutputFields());
    inputAttributesField.setValue(actionInfo.getInputFields());
  }

  /**
   * Returns the action this dialog edits; it holds the entered values only after saveChanges.
   */
  public AppRuleExternalUpdateInfo getActionInfo()
  {
    return actionInfo;
  }

  @Override
  protected void saveChanges()
  {
    super.saveChanges();

    actionInfo.setUrl(urlField.getValueAsString());
    int timeout = timeoutField.getValueAsInt();
    // Negative timeouts are clamped, so -5 is stored as 0.
    actionInfo.setTimeout(timeout < 0 ? 0 : timeout);
    // The parameter text is read straight from the Text widget rather than from the field's value.
    actionInfo.setOutputParameters(((Text)parametersField.getDelegate()).getText());
    actionInfo.setOutputFields(outputAttributesField.getValueAsArray());
    actionInfo.setInputFields(inputAttributesField.getValueAsArray());
  }

  private static AppFieldInfo[] getAvailableFields(AppEntityInfo ei)
  {
    List<AppFieldInfo> lFields = new ArrayList<>();
    AppAttributeInfo ais[] = ei.getAttributes();
    for(int i = 0;i < ais.length;i++)
    {
    }

    return lFields.toArray(new AppFieldInfo[lFields.size()]);
  }
}
