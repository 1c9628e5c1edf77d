/*
 * Checks that a data-update rule action applies its updates in sort order rather than list order:
 * a fixed value is written to Name, and Sequence is then copied from Name. The item is a
 * MapEntity, so the assertions read the results straight from its values map.
 */
package com.hp.ifc.ev.rules;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.types.AppOID;

import org.junit.Test;

public class AppExecuteDataUpdateTest
{
	private static final long ACCOUNT = 281481481158663L;
	private static final AppOID NAME = new AppOID(28L);
	private static final AppOID SEQUENCE = new AppOID(29L);

	/**
	 * One update of a one-step attribute path, taking its value from the given container, with the
	 * given sort order.
	 */
	private static AppRuleUpdateDataInfo update(AppOID attribute, AppValueContainer value, int sortOrder)
	{
		AppRuleUpdateDataInfo u = new AppRuleUpdateDataInfo();
		u.setAttribute(new AppOID[] { attribute });
		u.setValueFromField(value);
		u.setSortOrder(sortOrder);
		return u;
	}

	@Test
	public void setsFixedValuesAndCopiesFieldsInSortOrder()
	{
		MapEntity item = new MapEntity(ACCOUNT, 1);
		item.values.put(NAME, "old");
		AppRuleDataUpdatesInfo info = new AppRuleDataUpdatesInfo();
		// the copy runs after the fixed value is set, although it is listed first
		info.setUpdateDataInfos(new AppRuleUpdateDataInfo[] {
			update(SEQUENCE, new AppValueContainer(new AppOID[] { NAME }, SEQUENCE), 1),
			update(NAME, new AppValueContainer("new", NAME, 0), 0) });
		info.setParamEntity(item.entity);

		// Runs the action on the item set above as the parameter entity.
		AppExecuteDataUpdate.execute(false, info, 1L, "rule", false);

		assertEquals("new", item.values.get(NAME));
		// Sequence holds "new" and not "old", which shows that the copy with sort order 1 ran
		// after the fixed value with sort order 0.
		assertEquals("new", item.values.get(SEQUENCE));
	}
}
