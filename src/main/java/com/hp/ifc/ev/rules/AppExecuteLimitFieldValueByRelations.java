/*
 * Restricts the target field's choice list to the items reached from the entity through each of
 * the action's relation paths, and passes the result to AppExecuteLimitFieldValue.restrict. For
 * each path, getTargets builds one select on relation instances per relation type. Each hop after
 * the first uses the previous hop's select as its source criterion, so only the last query is
 * loaded.
 */
package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runs a limit by relations action: the target field's choice list offers only the items
 * reached from the item through the action's relation paths.
 */
public final class AppExecuteLimitFieldValueByRelations
{
	private static final String context = "RuleManager:Limit Field Value By Relations";

	/** Relation instances: definition (relation type), source and target item. */
	private static final long RELATION = 633318787317840L;
	private static final long DEFINITION = 633318787317844L;
	private static final long SOURCE = 633318787317845L;
	private static final long TARGET = 633318787317846L;

	private AppExecuteLimitFieldValueByRelations()
	{
	}

	public static void execute(boolean debug, AppRuleLimitRangeByRelationsInfo info, String ruleName)
	{
		IAppEntity entity = info.getParamEntity();
		// The LinkedHashSet keeps targets in the order they were first found and keeps a target
		// reached by several paths only once.
		Set<AppOID> ids = new LinkedHashSet<AppOID>();
		for (AppRelationPathInfo path : info.getRelationPathInfos())
			ids.addAll(getTargets(entity, path));
		if (debug)
			AppLog.log(context, "Rule '" + ruleName + "': " + info.getTargetAttributeAsString() + " limited to " + ids);
		// With no targets this passes an empty array rather than null, so it does not take the
		// null path that restrict uses to lift a limit.
		AppExecuteLimitFieldValue.restrict(entity, info.getTargetAttribute(), ids.toArray(new AppOID[ids.size()]));
	}

	/** The targets of the relations of the path's types, hop by hop from the source item. */
	private static Set<AppOID> getTargets(IAppEntity entity, AppRelationPathInfo path)
	{
		Set<AppOID> ids = new LinkedHashSet<AppOID>();
		// The walk starts from the item's value of the path's source attribute; if that is null
		// there is nothing to follow and the set stays empty.
		Object from = AppEvaluateCondition.values(entity).getValue(path.getSourceAttribute());
		if (from == null)
			return ids;
		SelectQueryInfo q = null;
		for (AppOID type : path.getRelationTypes())
		{
			// For types [A, B], the first pass builds "targets of A relations whose source is the
			// item's value", and the second wraps that as an AppQuery and builds "targets of B
			// relations whose source is given by that query".
			if (q != null)
			{
				AppQuery query = new AppQuery();
				query.setSelectQuery(q.entityId, q.selection, q.where);
				from = query;
			}
			q = new SelectQueryInfo();
			q.entityId = new AppOID(RELATION);
			q.selection = new AppAttributeSelection(TARGET);
			q.where = new AppWhere();
			q.where.putValue(AppWhere.AND, new AppCriterium(DEFINITION, type));
			q.where.putValue(AppWhere.AND, new AppCriterium(SOURCE, from));
		}
		// A path without relation types leaves q null and yields no targets.
		if (q == null)
			return ids;
		AppRecordset rs = entity.getSession().getEntityHome(q.entityId).load(q.selection, q.where);
		for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
			ids.add(new AppOID(rs.getField(0).getLong()));
		return ids;
	}
}
