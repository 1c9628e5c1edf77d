package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one kind. Each rule is an item of the kind's entity type on the server, holding
 * the rule's name and the serialized rule; the client caches them until the entity type is
 * marked unfresh in AppCacheManager.
 */
public abstract class AppAbstractRules
{
	/** Attribute of every rule item holding its name. */
	public static final long NAME = 28L;

	/**
	 * null means the rules are not loaded yet.
	 */
	private AppAbstractRuleInfo[] infos;
	private AppSession session;

	/** The entity type of the rule items. */
	public abstract long getEntityTypeID();

	/** The attribute of the rule items holding the serialized rule. */
	public abstract long getRuleAttributeID();

	protected abstract AppAbstractRuleInfo[] newArray(int size);

	/** Sets the cached rules; null makes the next use load them again. */
	public synchronized void setInfos(AppAbstractRuleInfo[] infos)
	{
		this.infos = infos;
	}

	/** Loads the rules through session unless the cache is still fresh. */
	public synchronized void initialize(AppSession session)
	{
		this.session = session;
		// The load is skipped only when rules are cached and the entity type is still fresh.
		if (infos != null && AppCacheManager.isFresh(getEntityTypeID()))
			return;
		AppEntityHome home = session.getEntityHome(new AppOID(getEntityTypeID()));
		AppAttributeSelection sel = new AppAttributeSelection(21L);
		sel.putValue(getRuleAttributeID());
		AppRecordset rs = home.load(sel, null);
		List<AppAbstractRuleInfo> v = new ArrayList<AppAbstractRuleInfo>();
		for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
		{
			// Field 1 is the rule attribute added to the selection; field 0 is read as the item's
			// ID.
			AppAbstractRuleInfo rule = (AppAbstractRuleInfo)AppUtilities.serializedStringToObject(rs.getField(1).getString());
			// The item's OID replaces any ID serialized with the rule.
			rule.setID(new AppOID(rs.getField(0).getLong()));
			v.add(rule);
		}
		setSorted(v);
		// An exception before this line leaves the entity type unfresh, so the next getInfos loads
		// again.
		AppCacheManager.setAsFresh(getEntityTypeID());
	}

	private void setSorted(List<AppAbstractRuleInfo> v)
	{
		AppAbstractRuleInfo[] a = v.toArray(newArray(v.size()));
		AppArrays.sort(a);
		infos = a;
	}

	/** The cached rules, in sort order, loaded first if needed. */
	protected synchronized AppAbstractRuleInfo[] getInfos()
	{
		if (infos == null || !AppCacheManager.isFresh(getEntityTypeID()))
			initialize(session != null ? session : AppWorkflowManager.getCurrentSession());
		return infos;
	}

	protected AppAbstractRuleInfo getInfo(AppOID id)
	{
		for (AppAbstractRuleInfo r : getInfos())
			if (r.getID().equals(id))
				return r;
		return null;
	}

	/** The IDs of the rules of the given entity type, in sort order. */
	protected AppOID[] getIDs(AppOID entityID)
	{
		List<AppOID> v = new ArrayList<AppOID>();
		for (AppAbstractRuleInfo r : getInfos())
			if (r.getEntityID() != null && r.getEntityID().equals(entityID))
				v.add(r.getID());
		return v.toArray(new AppOID[v.size()]);
	}

	/** Stores the rule as a new item or over its item; a new rule takes the new item's OID. */
	protected synchronized void save(AppSession session, AppAbstractRuleInfo rule)
	{
		this.session = session;
		AppEntityHome home = session.getEntityHome(new AppOID(getEntityTypeID()));
		AppAttributeSelection sel = new AppAttributeSelection(NAME);
		sel.putValue(getRuleAttributeID());
		// A rule counts as stored only if it has an OID and is in the cache. A rule whose OID came
		// from getID but was never saved goes in as a new item.
		boolean stored = rule.getIDIfAny() != null && getInfo(rule.getID()) != null;
		IAppEntity item = stored ? home.open(rule.getID(), sel) : home.openNew(sel);
		item.beginEdit();
		// The ID is taken before the rule is serialized below, so the stored rule carries its
		// item's OID.
		if (!stored)
			rule.setID(item.getID());
		item.setValue(NAME, rule.getName());
		item.setValue(getRuleAttributeID(), AppUtilities.objectToSerializedString(rule));
		item.saveEdit();

		// The cache is updated without a reload: the entry with the same ID is replaced and the
		// list is sorted again.
		List<AppAbstractRuleInfo> v = new ArrayList<AppAbstractRuleInfo>();
		for (AppAbstractRuleInfo r : getInfos())
			if (!r.getID().equals(rule.getID()))
				v.add(r);
		v.add(rule);
		setSorted(v);
	}

	protected synchronized void remove(AppSession session, AppAbstractRuleInfo rule)
	{
		this.session = session;
		// The server delete comes first; if it throws, the cache still holds the rule.
		session.getEntityHome(new AppOID(getEntityTypeID())).delete(rule.getID());
		List<AppAbstractRuleInfo> v = new ArrayList<AppAbstractRuleInfo>();
		for (AppAbstractRuleInfo r : getInfos())
			if (!r.getID().equals(rule.getID()))
				v.add(r);
		setSorted(v);
	}
}
