/*
 * Provides an IAppEntity for rule tests as a dynamic proxy whose handler serves a few methods from
 * two public maps: values for getValue and setValue, and restrictions for setListRestriction.
 * Tests fill values before running the code under test and read both maps afterwards. Any other
 * method throws UnsupportedOperationException, so a test fails loudly when the code under test
 * needs more of the entity.
 */
package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** An IAppEntity of the given entity type whose values are held in maps, for rule tests. */
public final class MapEntity
{
	/** Attribute OID -> value. */
	public final Map<AppOID, Object> values = new HashMap<AppOID, Object>();
	/** Attribute OID -> values its choice list is restricted to. */
	public final Map<AppOID, Object[]> restrictions = new HashMap<AppOID, Object[]>();
	public final IAppEntity entity;

	public MapEntity(long entityType, long id)
	{
		entity = (IAppEntity)Proxy.newProxyInstance(IAppEntity.class.getClassLoader(), new Class<?>[] { IAppEntity.class },
			(proxy, method, args) -> {
				switch (method.getName())
				{
				case "getID":
					return new AppOID(id);
				case "getEntityInfo":
					return AppObjectModel.getEntityInfo(entityType);
				case "getValue":
					// Accepts a path array or a single key; for a path only the first step is
					// used, so a longer path reads the first attribute itself.
					return values.get(args[0] instanceof AppOID[] ? ((AppOID[])args[0])[0] : args[0]);
				case "setValue":
					// Same first-step rule as getValue; a key that is not an array must be an
					// AppOID, or the cast fails.
					values.put(args[0] instanceof AppOID[] ? ((AppOID[])args[0])[0] : (AppOID)args[0], args[1]);
					return null;
				case "setListRestriction":
					// A null list clears the restriction, and this is how an undo shows up in the
					// map.
					if (args[1] == null)
						restrictions.remove(args[0]);
					else
						restrictions.put((AppOID)args[0], (Object[])args[1]);
					return null;
				case "isChanged":
					// Always reports the entity as changed.
					return Boolean.TRUE;
				case "hashCode":
					// Identity-based hashCode and equals keep the proxy usable in hash maps and
					// comparisons without reaching the default branch.
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				case "toString":
					return "MapEntity" + values;
				default:
					throw new UnsupportedOperationException(method.getName());
				}
			});
	}
}
