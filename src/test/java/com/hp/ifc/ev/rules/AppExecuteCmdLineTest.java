package com.hp.ifc.ev.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.types.AppOID;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppExecuteCmdLineTest
{
	private static final long ACCOUNT = 281481481158663L;
	private static final AppOID NAME = new AppOID(28L);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Process run(String application, String preText, Object name) throws InterruptedException
	{
		MapEntity item = new MapEntity(ACCOUNT, 1);
		item.values.put(NAME, name);
		AppRuleCmdExecInfo info = new AppRuleCmdExecInfo();
		info.setApplication(application);
		info.setCmdLineParameters(new AppRuleParameterInfo[] { new AppRuleParameterInfo(null, 0, preText, new AppOID[] { NAME }) });
		Process p = AppExecuteCmdLine.run(info, AppEvaluateCondition.values(item.entity), "rule", false);
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		return p;
	}

	/** An item's value filled into the command line stays within its argument, blanks and quotes included. */
	@Test
	public void aValueWithBlanksAndQuotesIsOneArgument() throws Exception
	{
		run("touch", folder.getRoot().getPath() + "/", "a\"b c\"d");
		assertArrayEquals(new String[] { "a\"b c\"d" }, folder.getRoot().list());
	}

	/** The started program's output goes to the client's own, and no pipe of it is left unread. */
	@Test
	public void theProgramsOutputIsNotLeftInAPipe() throws Exception
	{
		Process p = run("sh", "-c \"echo >&2 \"", "output");
		assertEquals(-1, p.getErrorStream().read());
	}
}
