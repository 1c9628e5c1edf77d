package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.types.AppOID;

/**
 * Updates the item from an outside service: the output fields and parameters are posted to the
 * URL, and the input fields are set from its answer.
 */
public class AppRuleExternalUpdateInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	private String url;
	/** Seconds to wait for the answer; 0 waits as long as it takes. */
	private int timeout;
	private String outputParameters;
	/**
	 * One AppOID[] attribute path per field.
	 */
	private AppOID[][] outputFields;
	private AppOID[][] inputFields;

	public int getType()
	{
		return AppRuleActionTypeEnum.EXTERNAL_UPDATE;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Taken as given. Only 0 has the special meaning of no limit, and no range is checked here.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/** Extra parameters, "name=value" pairs separated by "&", attribute names in brackets. */
	public String getOutputParameters()
	{
		return outputParameters;
	}

	public void setOutputParameters(String outputParameters)
	{
		this.outputParameters = outputParameters;
	}

	public AppOID[][] getOutputFields()
	{
		return outputFields;
	}

	public void setOutputFields(AppOID[][] outputFields)
	{
		this.outputFields = outputFields;
	}

	public AppOID[][] getInputFields()
	{
		return inputFields;
	}

	public void setInputFields(AppOID[][] inputFields)
	{
		this.inputFields = inputFields;
	}
}
