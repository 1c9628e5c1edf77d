package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.wf.AppCodes;

/**
 * Sends an e-mail: recipients, subject and body as parameter texts, and the item's attachments
 * of the chosen classifications (a null entry stands for unclassified ones).
 */
public class AppRuleEmailInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each is a list of parts joined with AppRuleParameterInfo.toText. A null list gives "".
	 */
	private AppRuleParameterInfo[] toParams;
	private AppRuleParameterInfo[] subjectParams;
	private AppRuleParameterInfo[] bodyParams;
	private AppCodes.Code[] attachmentClassifications;

	public int getType()
	{
		return AppRuleActionTypeEnum.EMAIL;
	}

	public AppRuleParameterInfo[] getToParams()
	{
		return toParams;
	}

	public void setToParams(AppRuleParameterInfo[] toParams)
	{
		this.toParams = toParams;
	}

	public AppRuleParameterInfo[] getSubjectParams()
	{
		return subjectParams;
	}

	public void setSubjectParams(AppRuleParameterInfo[] subjectParams)
	{
		this.subjectParams = subjectParams;
	}

	public AppRuleParameterInfo[] getBodyParams()
	{
		return bodyParams;
	}

	public void setBodyParams(AppRuleParameterInfo[] bodyParams)
	{
		this.bodyParams = bodyParams;
	}

	/** null when no attachments are sent. */
	public AppCodes.Code[] getAttachmentClassifications()
	{
		return attachmentClassifications;
	}

	/**
	 * Stored as given. A null entry in the array stands for unclassified attachments, and a null
	 * array sends none.
	 */
	public void setAttachmentClassifications(AppCodes.Code[] attachmentClassifications)
	{
		this.attachmentClassifications = attachmentClassifications;
	}
}
