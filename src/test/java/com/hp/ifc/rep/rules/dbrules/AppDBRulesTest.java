/*
 * Checks that stored database rules run when an item is stored. The first test calls the rule
 * runner directly with serialized rule items and a map-backed item. The second saves a role
 * through a logged-on client and reads the result from the server's store. rule() builds a rule
 * whose compound expression holds one condition and whose single data update writes the rule's
 * text into Name for one event type. storedRule() serializes such a rule into the item form the
 * runner reads. The class-level temporary folder is what the client log-on runs in.
 */
package com.hp.ifc.rep.rules.dbrules;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server runs the stored database rules of an item's type when it stores the item. */
public class AppDBRulesTest
{
	/**
	 * save() runs rules for this same entity, so the stored rules built on it are the ones
	 * considered.
	 */
	private static final long ACCOUNT = 281481481158663L;
	private static final AppOID NAME = new AppOID(28L);
	private static final AppOID SEQUENCE = new AppOID(29L);

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** A rule on the entity: when the condition holds, Name becomes text. */
	private static AppDBRuleInfo rule(long entity, AppConditionInfo condition, int event, String text)
	{
		// The condition is converted to a rule expression and becomes the compound's only member.
		AppRuleConditionCompound expression = new AppRuleConditionCompound();
		expression.setExpressions(new IRuleExpression[] { AppRuleConditionInfo.toRuleConditionInfo(condition, null) });
		AppRuleUpdateDataInfo update = new AppRuleUpdateDataInfo();
		// The update targets Name through a one-element path, and its value comes from a container
		// holding the literal text.
		update.setAttribute(new AppOID[] { NAME });
		update.setValueFromField(new AppValueContainer(text, NAME, 0));
		AppRuleDataUpdatesInfo action = new AppRuleDataUpdatesInfo();
		action.setUpdateDataInfos(new AppRuleUpdateDataInfo[] { update });
		// The events list holds only the one event this rule answers to.
		Vector<Integer> events = new Vector<Integer>();
		events.add(event);
		// The text is also passed as the first constructor argument, so each rule is told apart by
		// it.
		return new AppDBRuleInfo(text, new AppOID(entity), expression, new IAppActionInfo[] { action }, null, null, false, 1, events);
	}

	/** A stored rule: when Sequence > 3, Name becomes text. */
	private static Map<AppOID, Object> storedRule(int event, String text)
	{
		// Both stored rules share this condition and ID; only their event and text differ.
		AppDBRuleInfo rule = rule(ACCOUNT, new AppConditionInfo(new AppOID[] { SEQUENCE }, 2, Long.valueOf(3), null), event, text);
		rule.setID(new AppOID(900000998L));
		Map<AppOID, Object> item = new HashMap<AppOID, Object>();
		// The runner finds the rule as a serialized string under the RULE attribute, so the rule
		// built above must serialize as a whole.
		item.put(new AppOID(AppDBRules.RULE), AppUtilities.objectToSerializedString(rule));
		return item;
	}

	/**
	 * Runs a CHANGED event against an item named "name" with the given sequence, with one CHANGED
	 * rule and one DELETED rule stored, and returns the values after any updates.
	 */
	private static Map<AppOID, Object> save(long sequence)
	{
		final Map<AppOID, Object> values = new HashMap<AppOID, Object>();
		values.put(NAME, "name");
		values.put(SEQUENCE, Long.valueOf(sequence));
		// The DELETED rule has the same condition. If it ran on this CHANGED event, Name would
		// read "deleted".
		List<Map<AppOID, Object>> rules = Arrays.asList(storedRule(AppRuleEventTypeEnum.CHANGED, "changed"),
			storedRule(AppRuleEventTypeEnum.DELETED, "deleted"));
		// setValue writes back into values, which is how an update made by a rule reaches the map
		// this method returns.
		AppDBRules.runRules(rules, new AppOID(ACCOUNT), AppRuleEventTypeEnum.CHANGED, new AppEvaluateCondition.IValues()
		{
			public Object getValue(AppOID[] path)
			{
				return values.get(path[0]);
			}

			public boolean isChanged(AppOID[] path)
			{
				return false;
			}

			public void setValue(AppOID[] path, Object value)
			{
				values.put(path[0], value);
			}

			public AppOID getUserID()
			{
				return null;
			}
		});
		return values;
	}

	@Test
	public void ruleOfTheSavedItemsTypeAndEventRunsWhenItsConditionHolds()
	{
		// With 4 > 3 the CHANGED rule sets Name to "changed". With 3 the condition fails and Name
		// keeps "name". In neither case does the DELETED rule write.
		assertEquals("changed", save(4).get(NAME));
		assertEquals("name", save(3).get(NAME));
	}

	/** The client saves the admin role; the stand-in runs a rule whose condition goes through the role's Accounts set. */
	@Test
	public void clientSaveRunsARuleWhoseConditionCrossesASet() throws Exception
	{
		AppServerStub server = TestClient.logOn(folder.getRoot());
		AppSession session = AppUIManager.getSession();
		// The condition's path has two steps. The rule is saved before the role is edited so that
		// it is stored when the role's save happens.
		AppDBRules.saveRule(session, rule(202L, new AppConditionInfo(new AppOID[] { new AppOID(70544L), new AppOID(2012L) },
			0, "admin", null), AppRuleEventTypeEnum.CHANGED, "holds admin"));
		IAppEntity role = session.getEntityHome(202L).open(new AppOID(900000202L), null);
		role.beginEdit();
		role.setValue(new AppOID(2022L), "Administrators", true);
		// saveEdit sends the role to the server, which runs the entity's CHANGED rules on it.
		role.saveEdit();
		// Name is read from the server's store rather than from the client entity, so the
		// assertion sees what the rule wrote on the server.
		assertEquals("holds admin", server.getStore().get(new AppOID(900000202L)).get(NAME));
		server.stop();
	}
}
