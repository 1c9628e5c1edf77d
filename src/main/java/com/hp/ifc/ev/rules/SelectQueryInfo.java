package com.hp.ifc.ev.rules;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

/** The parts of a select query: entity type, selected attributes and where clause. */
public class SelectQueryInfo
{
	/**
	 * Public mutable fields, rebuilt for every hop of a relation path.
	 */
	public AppOID entityId;
	public AppAttributeSelection selection;
	public AppWhere where;
}
