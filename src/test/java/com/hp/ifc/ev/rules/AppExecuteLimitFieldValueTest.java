/*
 * Checks that a limit-field-value rule action restricts an attribute's choices on the item to the
 * listed values, and that undoing it removes the restriction. MapEntity records setListRestriction
 * calls in its restrictions map and removes the entry when the list is null, so the missing key
 * after undo shows that undo passed a null list.
 */
package com.hp.ifc.ev.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangeInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.types.AppOID;

import org.junit.Test;

public class AppExecuteLimitFieldValueTest
{
	@Test
	public void limitsTheFieldsChoicesUntilUndone()
	{
		AppOID field = new AppOID(25L);
		MapEntity item = new MapEntity(281481481158663L, 1);
		AppRuleLimitedRangeInfo range = new AppRuleLimitedRangeInfo();
		range.setAttribute(new AppOID[] { field });
		range.setValue(new Object[] { new AppOID(7L), new AppOID(8L) });
		AppRuleLimitedRangesInfo info = new AppRuleLimitedRangesInfo();
		info.setLimitedRangeInfos(new AppRuleLimitedRangeInfo[] { range });
		info.setParamEntity(item.entity);

		AppExecuteLimitFieldValue.execute(false, info, "rule");
		// The restriction is keyed by the path's single attribute and holds the two values in the
		// order they were given.
		assertArrayEquals(new Object[] { new AppOID(7L), new AppOID(8L) }, item.restrictions.get(field));

		AppExecuteLimitFieldValue.undoExecute(info, "rule");
		assertFalse(item.restrictions.containsKey(field));
	}
}
