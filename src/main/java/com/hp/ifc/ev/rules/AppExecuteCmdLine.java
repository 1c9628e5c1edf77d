package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.util.AppLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command line action: starts the application with its parameters, the item's values
 * filled in, without waiting for it to end.
 */
public final class AppExecuteCmdLine
{
	private static final String context = "RuleManager:Command Line";

	private AppExecuteCmdLine()
	{
	}

	public static void execute(boolean debug, AppRuleCmdExecInfo info, String ruleName)
	{
		run(info, AppEvaluateCondition.values(info.getParamEntity()), ruleName, debug);
	}

	/**
	 * Starts the command on this machine. A command meant for another host (database rules name
	 * one) is not run, since nothing here runs commands remotely.
	 */
	public static Process run(AppRuleCmdExecInfo info, AppEvaluateCondition.IValues item, String ruleName, boolean debug)
	{
		String host = AppRuleParameterInfo.toText(info.getHostParameters(), item).trim();
		if (host.length() > 0 && !isLocal(host))
		{
			AppLog.log(context, "Rule '" + ruleName + "': command for host " + host + " not run on this machine");
			return null;
		}
		List<String> command = new ArrayList<String>();
		command.add(info.getApplication());
		command.addAll(split(info.getCmdLineParameters(), item));
		if (debug)
			AppLog.log(context, "Rule '" + ruleName + "': " + command);
		try
		{
			// The program writes to the client's own output, so no pipe of it is left unread.
			return new ProcessBuilder(command).inheritIO().start();
		}
		catch (IOException e)
		{
			AppLog.log(context, e);
			return null;
		}
	}

	private static boolean isLocal(String host)
	{
		try
		{
			InetAddress address = InetAddress.getByName(host);
			return address.isLoopbackAddress() || address.equals(InetAddress.getLocalHost());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Splits the parameters' texts at blanks, text in double quotes staying one argument; an
	 * attribute's value goes into its argument as it is, blanks and quotes included.
	 */
	static List<String> split(AppRuleParameterInfo[] params, AppEvaluateCondition.IValues item)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		boolean quoted = false, inArg = false;
		for (AppRuleParameterInfo p : params == null ? new AppRuleParameterInfo[0] : params)
		{
			for (char c : p.getPreText().toCharArray())
			{
				if (c == '"')
				{
					quoted = !quoted;
					inArg = true;
				}
				else if (Character.isWhitespace(c) && !quoted)
				{
					if (inArg)
						args.add(arg.toString());
					arg.setLength(0);
					inArg = false;
				}
				else
				{
					arg.append(c);
					inArg = true;
				}
			}
			Object v = p.getAttribute() == null || p.getAttribute().length == 0 ? null : item.getValue(p.getAttribute());
			if (v != null && v.toString().length() > 0)
			{
				arg.append(v);
				inArg = true;
			}
		}
		if (inArg)
			args.add(arg.toString());
		return args;
	}
}
