/*
 * Edits an email rule action: createActionPane builds the send-to, subject, message and attachment
 * controls, initialize fills them from the action info, and saveChanges writes them back into that
 * same object. Send-to and subject are shown as plain text with attributes in square brackets.
 * extractFromParameters builds that text from the stored parameter lists, and constructParameters
 * parses it back through the params field. The attachment checkbox and the checked classification
 * list keep each other in step through change listeners. A checked Unclassified entry is stored as
 * a null element of the classification array. initialize relies on the controls that
 * createActionPane created.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleEmailInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppCheckedComboBoxField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.wf.AppCodes;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppEmailDialog extends AbstractRuleActionDialog {
    /**
     * Instance initializers run after the superclass constructor returns, so this cast sees the
     * action info that was handed to super(...), including a newly created one.
     */
    private AppRuleEmailInfo _emailInfo = (AppRuleEmailInfo) super.ruleActionInfo;

    private AppMemoField sendToMemoField;
    private AppEditField subjectEditField;
    private AppBooleanField sendAttachmentsField;
    private AppCheckedComboBoxField attachmentClassificationField;
    private RuleActionParamsField paramsField;
    private AppLabelFieldArrowButton sendToAttributeInsertionField;
    private AppLabelFieldArrowButton attributeInsertionField;

    /**
     * Decides whether the two attribute insertion buttons are shown and whether initialize gives
     * them the entity info.
     */
    private boolean bAttributesAvailable;

    public static final String REVISION = "$Revision: 3 $";

    public AppEmailDialog(Shell shell, AppRuleEmailInfo actionInfo,
             AppEntityInfo entityInfo,
             boolean bAttributesAvailable)
    {
        // The action info is resolved inside the super(...) call, so the base class never receives
        // null here.
        super(shell,281479176192021L,entityInfo,createIfNeeded(actionInfo));

        this.bAttributesAvailable = bAttributesAvailable;
        setIcon("Mail");
    }

    /**
     * Static because it runs in the super(...) argument list, before the instance exists; a newly
     * created info gets an ID from setNewID.
     */
    private static AppRuleEmailInfo createIfNeeded(AppRuleEmailInfo actionInfo)
    {
        if (actionInfo == null)
        {
            actionInfo = new AppRuleEmailInfo();
            actionInfo.setNewID();
        }
        return actionInfo;
    }

    @Override
    protected void createActionPane(Composite parent)
    {
        sendToMemoField = new AppMemoField(AppUIManager.getSession(),parent,SWT.NONE);
        sendToMemoField.setOrientation(0);
        sendToMemoField.setLabelText(281479626620929L);
        sendToMemoField.setRequired(true);

        sendToAttributeInsertionField = new AppLabelFieldArrowButton(parent,SWT.NONE);
        // The insertion button writes into the memo's underlying Text widget, which is why the
        // delegate is cast to Text.
        sendToAttributeInsertionField.setTargetControl((Text)sendToMemoField.getDelegate());
        sendToAttributeInsertionField.setInsertLabelText(AppUIManager.getLabelText(281484156469556L)+":");
        sendToAttributeInsertionField.setVisible(bAttributesAvailable);

        subjectEditField = new AppEditField(AppUIManager.getSession(),parent,SWT.NONE);
        subjectEditField.setLabelText(69339L);
        subjectEditField.setRequired(true);

        paramsField = new RuleActionParamsField(AppUIManager.getSession(),parent,SWT.NONE);
        attributeInsertionField = new AppLabelFieldArrowButton(parent,SWT.NONE);

        // Labels are only set when attributes are available; otherwise the insertion button below
        // is hidden anyway.
        if(bAttributesAvailable)
        {
            paramsField.setLabelText(281479176192025L);
            attributeInsertionField.setInsertLabelText(AppUIManager.getLabelText(281479176192023L)+":");
        }

        attributeInsertionField.setVisible(bAttributesAvailable);
        // Starts disabled; the button is then passed to setEnabledTextControl together with the
        // subject and message Text widgets.
        attributeInsertionField.setEnabled(false);

        sendAttachmentsField = new AppBooleanField(AppUIManager.getSession(),parent,SWT.NONE);
        sendAttachmentsField.setLabelText(633318783779313L);
        sendAttachmentsField.setRequired(false);
        sendAttachmentsField.addChangeListener(new ChangeListener()
            {
                public void valueChanged(ChangeEvent e)
                {
                    sendAttachmentChanged();
                }
            });

        // Field is an AppCheckedComboBoxField.
        // Available classifications are stored in the field, with the ones
        // checked being the classifications of attachments that are required.
        attachmentClassificationField = new AppCheckedComboBoxField(AppUIManager.getSession(),parent,SWT.NONE);
        // Keeps the checkbox in step with the list: checked indexes [] clear the checkbox and
        // disable the list, while [0, 2] tick it and keep the list enabled.
        attachmentClassificationField.addChangeListener(new ChangeListener()
        {
            public void valueChanged(ChangeEvent e)
            {
                // If no attachments are checked, unclick sendAttachments and
                // disable the attachmentClassificationField
                if(attachmentClassificationField.getCheckedIndexes().length == 0)
                {
                    sendAttachmentsField.setValue(new Boolean(false));
                    attachmentClassificationField.setEnabled(false);
                }
                else
                {
                    sendAttachmentsField.setValue(new Boolean(true));
                    attachmentClassificationField.setEnabled(true);
                }
            }
        });
        // Aligns the list's enabled state with the checkbox's starting value; this call also marks
        // the dialog dirty.
        sendAttachmentChanged();

        setEnabledTextControl(attributeInsertionField,(Text) subjectEditField.getDelegate(),(Text)paramsField.getDelegate());

    }

    /**
     * Runs on each checkbox change; the classification list can only be edited while sending
     * attachments is ticked.
     */
    private void sendAttachmentChanged() {
        setDirty(true);
        attachmentClassificationField.setEnabled(sendAttachmentsField.getValueAsBoolean());
    }

    /**
     * Returns the action this dialog edits; it holds the entered values only after saveChanges has
     * run.
     */
    public AppRuleEmailInfo getRuleEmailInfo()
    {
        return _emailInfo;
    }

    @Override
    protected void initialize()
    {
        super.initialize();
        // Set the entity info for the attribute insertion field
        if(bAttributesAvailable)
        {
            // Entity info is set only when attributes are available, after the base initialize.
            // noEntitySetRefs stays true for subject and message parsing, and constructParameters
            // lifts it briefly for send-to.
            attributeInsertionField.setEntityInfo(entityInfo);
            attributeInsertionField.setNoEntitySetRefs(true);
            attributeInsertionField.setShow64KField(true);
            // Set the entity info and visitor for the "insert attribute into send-to list" button/field
            sendToAttributeInsertionField.setEntityInfo(entityInfo);
            sendToAttributeInsertionField.getDelegate().setAttributeVisitor(new EmailAttributeVisitor(entityInfo, 2));
        }
        // We need to retrieve the list of possible attachment classifications, and add them to the field

        AppCodes.Code allClassifications[] = AppCodes.getCodes(AppUIManager.getSession(),AppObjectModel.getAttributeInfo(633318783189087L));
        // A null code list counts as zero classifications, which leaves only the Unclassified item
        // in the list.
        int noOfClassifications = allClassifications == null ? 0 : allClassifications.length;

        // Retrieve the currently selected classifications from the rule action
        AppCodes.Code allSelectedClassifications[] = (_emailInfo == null) ? null : _emailInfo.getAttachmentClassifications();
        int noOfSelClassifications = allSelectedClassifications == null ? 0 : allSelectedClassifications.length;

        int currentIndex = 0;
        long currentOrdering;
        boolean selected = false;

        // Now add the classifications to the list in order of ordering field, and mark
        // as selected any that are already selected

        // Add the Unclassified option
        AppComboBoxField.ListItem item = new AppComboBoxField.ListItem(AppUIManager.getLabelText(633318784303601L), new AppOID(633318784303601L));
        // Is it selected?
        for(int k = 0;k < noOfSelClassifications && !selected;k++)
            selected = (allSelectedClassifications[k] == null);
        // Unclassified is always the first item, index 0. It is checked when the saved list holds
        // any null entry, because saveChanges stores a checked Unclassified as null.
        attachmentClassificationField.addItem(item,selected);

        // Selection sort by ordering: each pass takes the smallest remaining ordering and nulls
        // that slot. For orderings 3,1,2 the items are added as 1,2,3. The start value lies above
        // every int ordering, so a code ordered Integer.MAX_VALUE is still picked.
        for(int i = 0;i < noOfClassifications;i++)
        {
            // Find the classification with the smallest 'ordering' field
            currentOrdering = Long.MAX_VALUE;
            for(int j = 0;j < noOfClassifications;j++)
            {
                // Slots already added are null and are skipped. The strict comparison keeps the
                // first of equal orderings, so ties are added in array order.
                if(allClassifications[j] != null && currentOrdering > allClassifications[j].getOrdering())
                {
                    currentIndex = j;
                    currentOrdering = allClassifications[currentIndex].getOrdering();
                 }
            }

            item = new AppComboBoxField.ListItem(allClassifications[currentIndex].getText(),allClassifications[currentIndex].getID());

            // Is it selected?
            selected = false;
            // Matches by ID, skipping null Unclassified entries, and stops at the first match.
            for(int k = 0;k < noOfSelClassifications && !selected;k++)
                selected = (allSelectedClassifications[k] != null && allSelectedClassifications[k].getID().equals(allClassifications[currentIndex].getID()));
            attachmentClassificationField.addItem(item,selected);

            allClassifications[currentIndex] = null; // So we don't pick this one again;
        }

        // Now the checkbox for "Send attachments"
        sendAttachmentsField.setValue(new Boolean(noOfSelClassifications > 0));
        // Any saved entry, even a lone null for Unclassified, ticks the checkbox and enables the
        // list; an empty or null list leaves both off.
        attachmentClassificationField.setEnabled(noOfSelClassifications > 0);

        // Runs last, so the text controls are filled from the stored parameters after the
        // classification list is built.
        extractFromParameters();
    }

    /**
     * Parses the three text inputs into parameter arrays using the insertion button's delegate.
     * Each array is stored only when one is returned, so a null result keeps the action's previous
     * parameters.
     */
    private void constructParameters()
    {
        // Send-to text is parsed with entity-set references allowed. The flag is lifted for this
        // one call and restored only if it had been set, so subject and message parsing use the
        // original setting.
        boolean b = attributeInsertionField.getNoEntitySetRefs();
        if (b)
            attributeInsertionField.setNoEntitySetRefs(false);

        // The memo can span lines; CRLF pairs are turned into spaces before parsing, so the
        // send-to list is parsed as one line.
        AppRuleParameterInfo aSendToParams[] = paramsField.stringToParams(attributeInsertionField.getDelegate(), removeReturns((String)sendToMemoField.getValue()));

        if (b)
            attributeInsertionField.setNoEntitySetRefs(b);

        // Only update parameters if they have been specified
        if (aSendToParams != null)
            _emailInfo.setToParams(aSendToParams);

        AppRuleParameterInfo aSubjectParams[] = paramsField.stringToParams(attributeInsertionField.getDelegate(), (String)subjectEditField.getValue());
        // Only update parameters if they have been specified
        if (aSubjectParams != null)
            _emailInfo.setSubjectParams(aSubjectParams);

        // Message parameters come straight from the params field rather than from parsing a
        // string.
        AppRuleParameterInfo aMessageParams[] = paramsField.getActionParameters(attributeInsertionField.getDelegate());

        // Only update parameters if they have been specified
        if (aMessageParams != null)
            _emailInfo.setBodyParams(aMessageParams);
    }

    /**
     * Rebuilds the editable text from the stored parameters. Each parameter adds its pre-text and
     * then its attribute in brackets, so pre-text "Re: " with attribute Title gives "Re: [Title]";
     * empty parts add nothing.
     */
    private void extractFromParameters()
    {
        AppRuleParameterInfo aSendToParams[] = _emailInfo.getToParams();
        AppRuleParameterInfo aSubjectParams[] = _emailInfo.getSubjectParams();
        AppRuleParameterInfo aMessageParams[] = _emailInfo.getBodyParams();

        String sTempPre;
        String sTempAttr;
        final StringBuffer sbSendToText = new StringBuffer();
        StringBuffer sbSubjectText = new StringBuffer();
        // A null or empty list leaves the matching control set to an empty string.
        if ((aSendToParams != null) && (aSendToParams.length > 0))
        {
            for (int i=0; i< aSendToParams.length;i++)
            {
               sTempPre = aSendToParams[i].getPreText();
               sTempAttr = aSendToParams[i].getParamAttributeToString();
               sbSendToText.append(sTempPre.equals("") ? "" : sTempPre);
               sbSendToText.append(sTempAttr.equals("") ? "" : "["+sTempAttr+"]");
            }

        }
        if ((aSubjectParams != null) && (aSubjectParams.length > 0))
        {
            for (int i=0; i< aSubjectParams.length;i++)
            {
               sTempPre = aSubjectParams[i].getPreText();
               sTempAttr = aSubjectParams[i].getParamAttributeToString();
               sbSubjectText.append(sTempPre.equals("") ? "" : sTempPre);
               sbSubjectText.append(sTempAttr.equals("") ? "" : "["+sTempAttr+"]");
            }

        }

        sendToMemoField.setValue(sbSendToText.toString());
        subjectEditField.setValue(sbSubjectText.toString());
        // Message parameters are handed to the params field for display instead of being flattened
        // into text here.
        paramsField.fillActionParamsField(aMessageParams);
    }

    /**
     * Replaces each CRLF pair with one space, searching again from the start after each
     * replacement. "a\r\nb\r\nc" becomes "a b c", while a lone \n or \r is left as is.
     */
    private static String removeReturns(String s)
    {
        while(s.indexOf("\r\n") >= 0)
            s = s.substring(0,s.indexOf("\r\n"))+" "+s.substring(s.indexOf("\r\n")+2);
        return s;
    }


    @Override
    protected void saveChanges()
    {
        // The base class saves first; the name and disabled values are then copied from its
        // fields.
        super.saveChanges();

        sendToMemoField.validate();

        _emailInfo.setName((String)nameEditField.getValue());
        _emailInfo.setDisabled((Boolean)actionDisabledField.getValue());

        constructParameters();

        // Now update the attachment classification list in _emailInfo

        if(sendAttachmentsField.getValueAsBoolean())
        {

            // Checked indexes point into the list built in initialize, so index 0 is Unclassified
            // and the rest follow the ordering.
            int checkedClassifications[] = attachmentClassificationField.getCheckedIndexes();
            int noOfCheckedClassifications = checkedClassifications == null ? 0 : checkedClassifications.length;

            // One slot per checked item: Unclassified plus two codes gives an array of length 3
            // with null first.
            AppCodes.Code classifications[] = new AppCodes.Code[noOfCheckedClassifications];

            AppOID unClassified = new AppOID(633318784303601L);

            for(int i = 0;i < noOfCheckedClassifications;i++)
            {
                // If the Unclassified has been selected, add a null instead of an AppCodes.Code object
                if(unClassified.equals(attachmentClassificationField.getItem(checkedClassifications[i])))
                {
                    classifications[i] = null;
                }
                else
                {
                    // The item's value is the code's OID, which is looked up again among the codes
                    // of the same attribute that filled the list.
                    classifications[i] = AppCodes.getCode(AppUIManager.getSession(),AppObjectModel.getAttributeInfo(633318783189087L),(AppOID) attachmentClassificationField.getItem(checkedClassifications[i]));
                }
            }

            _emailInfo.setAttachmentClassifications(classifications);
        }
        else
        {
            // We don't want any attachments
            _emailInfo.setAttachmentClassifications(null);
        }
    }


}
