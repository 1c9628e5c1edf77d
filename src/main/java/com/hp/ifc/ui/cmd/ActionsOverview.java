/*
 * Opens a viewer dialog on the view and where clause of an overview action, started from one
 * entity. Before that it builds a title suffix. When exactly one non-null condition exists, the
 * suffix names the entity type and the entity. It adds a "for" part that describes the object
 * reached through the condition's attribute path, reopening entities when the needed attribute
 * values are not loaded. The dialog then gets the action's text and this suffix as its title.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppOverviewActionInfo;
import com.hp.ifc.rep.actions.AppOverviewConditionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppViewerDialog;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

/**
 * Action command to show an overview of one objects related set of objects
 *
 */
public class ActionsOverview extends AppActionsCommand {

	/**
	 * @see com.hp.ifc.ui.AppActionsCommand#execute(com.hp.ifc.rep.actions.IAppActionInfo)
	 *
	 */
	public void execute(IAppActionInfo info) {
		AppOverviewActionInfo overViewInfo = (AppOverviewActionInfo)info;
		
		// Without a parameter entity, no dialog is opened at all.
		if (overViewInfo.getParamEntity() == null) {
			// no entity info provided, can only be started from an entity
			return;
		}		

		AppEntityInfo einf;
		IAppEntity entity;

		// default title, will determine title of viewer dialog
		String rep = "";

		AppOverviewConditionInfo[] allConditions = overViewInfo.getConditions(); 
		// Only a single non-null condition yields a descriptive title. Otherwise rep stays empty.
		if ((allConditions != null) && (1 == allConditions.length) && (allConditions[0] != null)) {
			// check if usable shortcut attribute is provided
			entity = overViewInfo.getParamEntity();
			einf = overViewInfo.getEntityInfo();
		
			if (einf != null) {
				rep = " of " + einf.getText();		
				if (entity != null) {
					rep = rep + " " + AppChooserField.getEntityRep(entity, false);
	
					// add "for" part.
					AppOID[] attr = allConditions[0].getFromAttribute();
					if ((attr != null) && (attr.length > 0) ) {
						// A null value on a stored entity may just mean the attribute was not
						// loaded, so the entity is reopened with that path selected. New entities
						// are not reopened.
						Object from = entity.getValue(attr);
						
						if ((from == null) && (!entity.isNew())) {
							// reopen the entity with the attribute selected
							AppAttributeSelection sel = new AppAttributeSelection();
							sel.putValue(attr);
							entity = entity.getHome().open(entity.getID(),sel);
							from = entity.getValue(attr);
						}
					
						// From here, entity means the object the path points to, not the starting
						// entity. It stays null when the value is neither an entity nor a
						// resolvable id.
						entity = null;

						// set infos from the object
						AppEntityInfo fromAttributeEInfo = null;
						if (IAppEntity.class.isInstance(from)) {
							// referenced entity
							entity = (IAppEntity)from;
							fromAttributeEInfo = entity.getEntityInfo();
						} else if (AppOID.class.isInstance(from)){
							// referenced object id, open the entity
							AppOID fromOID = (AppOID) from;
							// For an id, the target entity type comes from the last attribute of
							// the path, and that entity is opened with an empty attribute
							// selection.
							AppAttributeInfo fromAttributeInfo =  AppObjectModel.getAttributeInfo(attr[attr.length-1]) ;
							fromAttributeEInfo = (fromAttributeInfo == null) ? null : fromAttributeInfo.getEntityToInfo();
							if (fromAttributeEInfo !=null){
								entity = AppUIManager.getSession().getEntityHome(fromAttributeEInfo.getID()).open(fromOID, new AppAttributeSelection());
							}
						} else {
							// value attribute
							AppAttributeInfo fromAttributeInfo =  AppObjectModel.getAttributeInfo(attr[attr.length-1]) ;
							fromAttributeEInfo = (fromAttributeInfo == null) ? null : fromAttributeInfo.getEntityToInfo();
						}
					
						String subRep = fromAttributeEInfo != null ? " for " + fromAttributeEInfo.toString() : "";
						// When the referenced object gives no text, the "for" part is rebuilt from
						// the starting entity's default show attribute reached through the same
						// path.
						if ( AppChooserField.getEntityRep(entity, true).trim().length() > 0) {
							subRep = subRep + " " + AppChooserField.getEntityRep(entity, true);
						} else {
							// try to set default repre
							AppAttributeInfo fromAttributeInfo =  AppObjectModel.getAttributeInfo(attr[attr.length-1]);
							fromAttributeEInfo = (fromAttributeInfo == null) ? null : fromAttributeInfo.getEntityToInfo();
							if ((fromAttributeEInfo != null) && (fromAttributeEInfo.getDefaultShowAttributeID() != null)) {
								// Example: a path [a, b] becomes [a, b, d], where d is the target
								// type's default show attribute id.
								AppOID[] fromAttributeRepAtt = new AppOID[attr.length + 1];
								for (int i=0; i < attr.length; i++) {fromAttributeRepAtt[i] = attr[i];}
								fromAttributeRepAtt[fromAttributeRepAtt.length - 1] = fromAttributeEInfo.getDefaultShowAttributeID();
								
								entity = overViewInfo.getParamEntity();	
								subRep = fromAttributeEInfo != null ? " for " + fromAttributeEInfo.toString() : "";			
								
								// The value is used only if it has non-blank text. A stored entity
								// is otherwise reopened with the extended path selected and read
								// again.
								if (entity.getValue(fromAttributeRepAtt) != null && entity.getValue(fromAttributeRepAtt).toString().trim().length() > 0) {
									subRep = subRep + " " + "'"+entity.getValue(fromAttributeRepAtt)+"'";
								} else if (!entity.isNew()) {
									// try to open object
									AppAttributeSelection sel = new AppAttributeSelection();
									sel.putValue(fromAttributeRepAtt);
									entity = entity.getHome().open(entity.getID(),sel);
									if (entity.getValue(fromAttributeRepAtt) != null && entity.getValue(fromAttributeRepAtt).toString().trim().length() > 0) {
										subRep = subRep + " " + "'"+entity.getValue(fromAttributeRepAtt)+"'";
									}
								}
							}
						}
						
						rep = rep + subRep;
					} // (attr != null) && (attr.length > 0)
				} // (entity != null)
			} // (einf != null)
		} // end if usable conditions have been set
		
		AppViewerDialog dl;
		
		// The boolean passed to the dialog is true only when the action has no parent control.
		if (info.getParamParentControl() != null) {
			dl = new AppViewerDialog(getShell(info), false);
		} else {
			dl = new AppViewerDialog(getShell(info), true);
		}
		
		dl.setReadOnly(overViewInfo.isReadOnly());
		dl.setViewInfo(AppUIManager.getDataViewManager().getView(overViewInfo.getViewID()), overViewInfo.getWhere());
		if (overViewInfo.isReadOnly() == true) {
			dl.setReadOnly(overViewInfo.isReadOnly());
		}
		// The action's text and the built suffix, which may be empty, together form the dialog
		// title.
		dl.setText(overViewInfo.toString(), rep);
		dl.show();
	}
}
