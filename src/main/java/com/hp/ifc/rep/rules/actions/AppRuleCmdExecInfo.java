package com.hp.ifc.rep.rules.actions;

/**
 * Runs a command line: the application with its parameters, attribute values filled in. For
 * database rules the host it runs on is a parameter text too.
 */
public class AppRuleCmdExecInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	private String description;
	private String application;
	/**
	 * Each part is a text followed by an attribute's value. AppRuleParameterInfo.toText joins
	 * them, and null gives "".
	 */
	private AppRuleParameterInfo[] cmdLineParameters;
	/**
	 * Only meaningful when the action names a host. Otherwise the field may stay null.
	 */
	private AppRuleParameterInfo[] hostParameters;

	public AppRuleCmdExecInfo()
	{
		// Without a host.
		this(false);
	}

	/** useHost: whether the action names the host to run on (database rules); the host parameters then hold it. */
	public AppRuleCmdExecInfo(boolean useHost)
	{
	}

	public int getType()
	{
		return AppRuleActionTypeEnum.COMMAND_LINE;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getApplication()
	{
		return application;
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public AppRuleParameterInfo[] getCmdLineParameters()
	{
		return cmdLineParameters;
	}

	public void setCmdLineParameters(AppRuleParameterInfo[] cmdLineParameters)
	{
		this.cmdLineParameters = cmdLineParameters;
	}

	public AppRuleParameterInfo[] getHostParameters()
	{
		return hostParameters;
	}

	public void setHostParameters(AppRuleParameterInfo[] hostParameters)
	{
		this.hostParameters = hostParameters;
	}
}
