/*
 * Installs a single UI rule into the rule cache before each test and checks that checkForRules
 * runs its action only when the condition holds. setUp builds a condition on Name, wraps it in an
 * AND compound, attaches a data update that sets Sequence to 5, registers the rule for event 0 on
 * the ACCOUNT entity type, and marks the cache fresh. change fires event 0 for a Name change on a
 * MapEntity and returns the item, so each test can read Sequence from its values map.
 */
package com.hp.ifc.ev.uir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.ev.rules.MapEntity;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** A UI rule on "field changed": Name = "open" sets Sequence to 5. */
public class AppUIRuleManagerTest
{
	private static final long ACCOUNT = 281481481158663L;
	private static final AppOID NAME = new AppOID(28L);
	private static final AppOID SEQUENCE = new AppOID(29L);

	@Before
	public void setUp()
	{
		// The condition compares Name with "open"; triggering on this attribute makes a change of
		// Name evaluate the rule.
		AppRuleConditionInfo condition = AppRuleConditionInfo.toRuleConditionInfo(
			new AppConditionInfo(new AppOID[] { NAME }, 0, "open", null), null);
		condition.setTriggerOnThisAttribute(true);
		AppRuleConditionCompound expression = new AppRuleConditionCompound(AppRuleConditionCompound.AND, false, false);
		expression.setExpressions(new IRuleExpression[] { condition });

		AppRuleUpdateDataInfo update = new AppRuleUpdateDataInfo();
		update.setAttribute(new AppOID[] { SEQUENCE });
		update.setValueFromField(new AppValueContainer(Long.valueOf(5), SEQUENCE, 1));
		AppRuleDataUpdatesInfo action = new AppRuleDataUpdatesInfo();
		action.setUpdateDataInfos(new AppRuleUpdateDataInfo[] { update });

		Vector<Integer> events = new Vector<Integer>();
		// The rule listens for event 0, the same event number that change passes to checkForRules.
		events.add(0);
		AppUIRuleInfo rule = new AppUIRuleInfo("open rule", new AppOID(ACCOUNT), expression,
			new IAppActionInfo[] { action }, null, null, false, 1, events);
		rule.setID(new AppOID(900000999L));
		AppUIRules.getSingleton().setInfos(new AppUIRuleInfo[] { rule });
		// Marks the rule cache fresh, so the rules set just above are taken as current.
		AppCacheManager.setAsFresh(AppUIRules.ENTITY);
	}

	private static MapEntity change(String name)
	{
		MapEntity item = new MapEntity(ACCOUNT, 1);
		item.values.put(NAME, name);
		// checkForRules is expected to return true whether or not the name matches, so its result
		// does not tell whether the condition held; the Sequence value does.
		assertTrue(AppUIRuleManager.checkForRules(item.entity, 0, new AppOID[] { NAME }));
		return item;
	}

	@Test
	public void ruleWhoseConditionHoldsRunsItsActions()
	{
		// The condition value is "open" and this passes with "Open", so the test expects the
		// comparison to ignore case.
		assertEquals(Long.valueOf(5), change("Open").values.get(SEQUENCE));
	}

	@Test
	public void ruleWhoseConditionFailsDoesNothing()
	{
		// A name that does not match leaves Sequence unset, and the map gives null.
		assertNull(change("closed").values.get(SEQUENCE));
	}
}
