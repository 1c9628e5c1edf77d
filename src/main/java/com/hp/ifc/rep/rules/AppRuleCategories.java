package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;

import java.util.ArrayList;
import java.util.List;

/** The rule categories: items of their entity type on the server, cached until marked unfresh. */
public final class AppRuleCategories
{
	/** Entity type of the rule categories. */
	public static final long ENTITY = 281484156469570L;
	/** Their text and blocked flag. */
	public static final long TEXT = 28L;
	public static final long BLOCKED = 281484156469571L;

	private static AppRuleCategoryInfo[] categories;

	private AppRuleCategories()
	{
	}

	public static synchronized AppRuleCategoryInfo[] getCategories()
	{
		// The cache is reloaded when empty or when AppCacheManager has marked the entity type
		// unfresh.
		if (categories == null || !AppCacheManager.isFresh(ENTITY))
		{
			// Always loads through the current session.
			AppEntityHome home = AppWorkflowManager.getCurrentSession().getEntityHome(new AppOID(ENTITY));
			AppAttributeSelection sel = new AppAttributeSelection(21L);
			sel.putValue(TEXT);
			sel.putValue(BLOCKED);
			AppRecordset rs = home.load(sel, null);
			List<AppRuleCategoryInfo> v = new ArrayList<AppRuleCategoryInfo>();
			for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
				v.add(new AppRuleCategoryInfo(new AppOID(rs.getField(0).getLong()), rs.getField(1).getString(),
					Boolean.TRUE.equals(rs.getField(2).getValue())));
			categories = v.toArray(new AppRuleCategoryInfo[v.size()]);
			AppCacheManager.setAsFresh(ENTITY);
		}
		return categories;
	}

	/** The category with the given ID, or null. */
	public static AppRuleCategoryInfo getCategory(AppOID id)
	{
		if (id == null)
			return null;
		// getCategories may reload the categories first.
		for (AppRuleCategoryInfo c : getCategories())
			if (id.equals(c.getID()))
				return c;
		return null;
	}
}
