/*
 * Chooses a subform by following relation paths from a rule's parameter entity, then inserts it at
 * an insertion marker of the active data form. For each path, getIdsForPath reads a source
 * attribute value from the entity. It chains one relation select per relation type, nesting each
 * as an AppQuery inside the next, then runs only the last select and collects the selected OIDs.
 * The first path with any result supplies the OID. The form info for that OID is used if it
 * belongs to the same entity. Otherwise null is passed on.
 */
package com.hp.ifc.ev.uir;

import com.hp.ifc.ev.rules.SelectQueryInfo;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Display;

public class AppExecuteDynamicFormByRelations
{
	/**
	 * Prefix for debug and log output; contextError is used only when a RuntimeException is logged
	 * and rethrown.
	 */
	private static final String context = "RuleManager:Dynamic Form By Relations";
	private static final String contextError = "RuleManager Error:Dynamic Form By Relations";

	public static void execute(final boolean async, final AppDynamicFormsByRelationsInfo rule, final String ruleName, Object currentForm)
	{

	    AppDebug.println (context+ " Rule '"+ruleName +"', " + rule.toStringEx());
		try
		{
			// Throws before any path runs, so paths below is non-null and has at least one
			// element.
			verify(rule);
			
			IAppEntity paramEntity = rule.getParamEntity();
			AppRelationPathInfo[] paths = rule.getRelationPathInfos();
			
			AppOID[] selectIds = null;
			// Paths are tried in order and the first non-empty result wins. If every path yields
			// nothing, selectIds stays null and the no-subform branch is taken.
			for(int i=0;i<paths.length;i++)
			{
				AppRelationPathInfo pathInfo = paths[i];
				
                AppDebug.println (context+ " Rule '"+ruleName +"', " + pathInfo.toString(paramEntity.getSession()));
				
				AppOID[] ids = getIdsForPath(paramEntity, pathInfo);
				if(ids.length != 0)
				{
					selectIds = ids;
					break;
				}
			}

			// The fallback reads the active shell of the current thread's SWT Display, so it only
			// works when execute is called on a UI thread.
			if(currentForm == null)
				currentForm =  Display.getCurrent().getActiveShell().getData("sd.form.current");
			
			if(!(currentForm instanceof AppDataForm))
			{
				AppLog.log(context ,"Error executing rule '"+ruleName+"': the current active form is expected to be an AppDataForm.");
				return;
			}

			AppDataForm currentDataForm = (AppDataForm) currentForm;
			
			// Entities are matched by ID, not by object identity, so a different instance of the
			// same entity passes.
			if(!currentDataForm.getEntity().getID().equals(paramEntity.getID()))
			{
				AppLog.log(context ,"Error executing rule '"+ruleName+"': the current active form does not contain the entity that triggered this rule.");
				return;
			}
			
			AppDebug.println(context + ": Rule '" + ruleName + "' has identified the active form as: [object = " + currentDataForm.toString() + ", class = " + currentDataForm.getClass() + ", text = " + currentDataForm.getText() + "]");


			AppFormInfo selectForm = null;

			// Only the first OID is used, even when the path returned several target objects.
			if(selectIds !=null && selectIds.length>0 && selectIds[0] != null)
			{
                selectForm = AppForms.getFormInfo(selectIds[0]);
                if(selectForm == null)
                {
                    AppLog.error("Forms manager failed to retrieve form with oid "+selectIds[0]);
                }
                else if(!selectForm.getEntityInfo().getID().equals(paramEntity.getEntityInfo().getID()))
                {
                    AppLog.error("Execution of rule '" + ruleName + "' has resulted in selection of an inapplicable subform (meant for another entity).");
                    selectForm = null;
                }
                else
                {
                  AppDebug.println (context+ ": we now have a usable subform.");
                }
                
			}
			else
			{
			    AppDebug.println ( context+ ": Execution of rule '" + ruleName + "' has not resulted in selection of a subform.");
			}
 
			AppDebug.println (context+ ": select subform is now: " + selectForm);

			
			String insertionMarker = rule.getInsertionMarker();
			
			boolean applyToCurrentForm = hasInsertionMarker(currentDataForm, insertionMarker);

			if(applyToCurrentForm)
			{
				// selectForm may be null here when no usable subform was found, and it is still
				// passed to the form.
				currentDataForm.applySubform(insertionMarker, selectForm);
			}
			else
			{
                AppDebug.println (context + ": Did not apply subform because marker" + insertionMarker + " is not on the current form (" + currentDataForm.getFormInfo() + ")");
			}
		}
		catch (RuntimeException e)
		{
			AppLog.log(contextError, e);
			AppLog.log(contextError, "Rule:" + ruleName +" "+ rule.toStringEx());
			throw e;
		}
		
	}
	
	/**
	 * Exact string match against the form's unique insertion markers. An empty marker array gives
	 * false.
	 */
	private static boolean hasInsertionMarker(AppDataForm form, String marker)
	{
		boolean applyToCurrentForm = false;
		String[] currentFormMarkers = form.getFormInfo().getUniqueInsertionMarkers();
		for(int i=0;i<currentFormMarkers.length;i++)
		{
			applyToCurrentForm = marker.equals(currentFormMarkers[i]);
			if(applyToCurrentForm)
				break;

		}
		return applyToCurrentForm;
	}
	
	private static AppOID[] getIdsForPath(IAppEntity entity, AppRelationPathInfo path)
	{
		verify(path);
		
		AppOID[] attribute = path.getSourceAttribute();
		AppOID[] relTypes = path.getRelationTypes();

		Object from = getValue(entity, attribute);
		// No source value means no path to follow. The empty result lets execute move on to the
		// next path.
		if(from == null)
			return new AppOID[0];
		
		SelectQueryInfo querieInfo = buildSelect(entity, from, relTypes);
		AppRecordset rec = doSelect(entity.getSession(), querieInfo);
		// Column of the attribute OID that buildRelationsSelect puts into the selection, so
		// getOIDs reads the selected target values.
		int attNr = querieInfo.selection.getPlace(new AppOID (633318787317846L));
		return getOIDs(rec, attNr);
	}
	
	
	private static void verify(AppDynamicFormsByRelationsInfo rule)
	{
		if(rule.getParamEntity() == null)
		{
			throw new IllegalArgumentException("AppDynamicFormsByRelationsInfo.setParamEntity() not called.");
		}
		if(rule.getRelationPathInfos() == null || rule.getRelationPathInfos().length == 0)
		{
			throw new IllegalArgumentException("Need a valid list of paths, with atleast one path in it.");
		}
	
	}
	
	private static void verify(AppRelationPathInfo path)
	{
		if(path.getSourceAttribute() == null || path.getSourceAttribute().length == 0)
		{
			throw new IllegalArgumentException("Need a valid source attribute.");
		}
		if(path.getRelationTypes() == null || path.getRelationTypes().length == 0 )
		{
			throw new IllegalArgumentException("relTypes must not be null and must contain values for buildWhere.");
		}
	}

	
	/**
	 * With relTypes [A, B], the select for A uses the entity's value as source. That select is
	 * wrapped as an AppQuery and becomes the source of the select for B. Only B's unexecuted
	 * SelectQueryInfo is returned, so a single load happens in doSelect. verify guarantees at
	 * least one type, so ret is never null.
	 */
	private static SelectQueryInfo buildSelect(IAppEntity entity, Object from, AppOID[] relTypes) 
	{
	    SelectQueryInfo ret  = null;
	    for(int cnt = 0; cnt < relTypes.length;cnt++)
	    {
    		ret  = buildRelationsSelect(relTypes[cnt], from);
    		from = buildSelectQuery(ret);
	    }
	    return ret;
	}

	private static SelectQueryInfo buildRelationsSelect(AppOID defId, Object from)
	{
		// from is an AppOID on the first step and an AppQuery built from the previous step on
		// later ones.
		if(!(from instanceof AppOID) && ! (from instanceof AppQuery))
		{
			throw new IllegalArgumentException("In buildRelationsSelect from parameter must be AppOID or AppQuery");
		}
		AppCriterium criterium1 = new AppCriterium ( 633318787317844L, defId); // Definition oid
		AppCriterium criterium2 = new AppCriterium ( 633318787317845L, from); // Source Object oid

		
		AppWhere where = new AppWhere();
		where.putValue(1,criterium1);
		where.putValue(1,criterium2);
		
		SelectQueryInfo queryInfo = new SelectQueryInfo();
		queryInfo.entityId = new AppOID ( 633318787317840L); // RelationInstance oid
		queryInfo.selection =  new AppAttributeSelection ( 633318787317846L); // Target Object 
		queryInfo.where = where;
		return queryInfo;
		
	}
	
	private static AppQuery buildSelectQuery(SelectQueryInfo queryInfo)
	{
		AppQuery query = new AppQuery();
		query.setSelectQuery(queryInfo.entityId, queryInfo.selection, queryInfo.where);
		return query;
	}
	
	
	/**
	 * Loads from the home of the relation-instance entity named in the query info, using its
	 * selection and where clause.
	 */
	private static AppRecordset doSelect(AppSession sess, SelectQueryInfo queryInfo)
	{
		AppEntityHome home = sess.getEntityHome(queryInfo.entityId);
		return home.load(queryInfo.selection, queryInfo.where);
	}

	private static AppOID[] getOIDs(AppRecordset rec, int attNr)
	{
		// Rewinds the cursor before reading. The array is sized by the record count, and zero
		// records give an empty array.
		rec.moveFirst();
		AppOID[] ret = new AppOID[rec.getRecordCount()];
		int cnt = 0;
		while(!rec.getEOF())
		{
			ret[cnt] = new AppOID(rec.getLong(attNr));
			rec.moveNext();
			cnt++;
		}
		return ret;
	}
	
	private static AppOID getValue( IAppEntity entity, AppOID[] attributes)
	{
	    AppOID ret = null;
	    Object value = AppSmartLinkActionInfo.getValue(entity, attributes) ;
	    
	    // An entity value is reduced to its ID. Any other value is cast directly to AppOID.
	    ret = (value instanceof IAppEntity) ? ((IAppEntity)value).getID() : (AppOID) value;
	    
	    return ret;
	}
	
}
