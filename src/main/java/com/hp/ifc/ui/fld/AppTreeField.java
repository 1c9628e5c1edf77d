/*
 * Displays an entity reference as readable text and opens a quick-find chooser titled after the
 * field. A single object ID is shown as its full path, built by walking the parent attribute up
 * from the record and putting each ancestor's display name in front. An array value is shown as
 * the display names of its IDs joined by semicolons. Each shown name costs one load through the
 * session's entity home.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppQuickFind;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class AppTreeField extends AppChooserField {

	public AppTreeField(AppSession session, Composite parent, int style){
		super(session, parent, style);
	}

	protected IAppChooser getChooser() {
		// The title gets " of " and the parent representation only when that is not blank, e.g.
		// label "Folder" with parent "Project" gives "Folder of Project".
		String entityStr = getParentRep( getEntity() );

		if ( entityStr == null || entityStr.trim().length() == 0 )
			entityStr = "";
		else	entityStr = " of " + entityStr;

		return  new AppQuickFind(getShell(), getLabelText()+ entityStr );
	}

	/**
	 * Формирует значение поля
	 */
	protected void onFormat() {
		StringBuffer iconName = new StringBuffer();
		AppOID ID = getValueAsOID();
		String text = null;
		ImageDescriptor	imgDesc = null;
		if( ID != null )
			text = getText(null, ID,	getEntityInfo(), iconName);
		else{
			Object value = getValue();
			if ( value != null && value.getClass().isArray() )
				text = getText((Object [])value);
		}
		getEdit().setText(text != null ? text : "");
	}

	/**
	 * Recursion builds the path root first: for C under B under A, the call for C gives "C", the
	 * call for B receives it and gives "B / C", and the call for A returns "A / B / C". The fields
	 * follow the selection order: display name, parent ID, icon. A parent ID of 0 or less ends the
	 * walk.
	 */
	private static String getText( String text, AppOID oid, AppEntityInfo entityInfo, StringBuffer iconName ){

		AppEntityHome home = AppUIManager.getSession().getEntityHome(entityInfo.getID());

		AppAttributeSelection as = new AppAttributeSelection();
		as.putValue(entityInfo.getDefaultShowAttributeID());
		as.putValue(entityInfo.getParentAttributeID());
		as.putValue(entityInfo.getIconAttributeID());
    
		AppRecordset rs = home.load(as, new AppWhere( entityInfo.getPrimaryKeyID().longValue(), oid));
		if ( rs.getRecordCount() > 0 ){
			AppField fs[] = rs.getFields();			
			StringBuffer sb =new StringBuffer( fs[0].getString() );
			if ( text != null ){ 
				sb.append( " / ");
				sb.append( text  );
			}			
			// Only the first non-empty icon along the walk is kept, starting at the record itself.
			if ( iconName.length() == 0 && entityInfo.getIconAttributeID() != null ){
				String sIcon = fs[2].getString();
  		    	if ( sIcon != null && sIcon.length() > 0)
  		    		iconName.append( sIcon );
  		    }		
			long l = fs[1].getLong();
			if (   l > 0 ) {
				sb = new StringBuffer(getText( sb.toString(), new AppOID( l), entityInfo,iconName) );
			}
			return sb.toString();
		}else
			return null;
	}

	private String getText( Object [] oids){
		
		StringBuffer sb = new StringBuffer();
		
		AppEntityInfo entityInfo = getEntityInfo();
		if ( oids != null && entityInfo != null ){
			// One load per ID; an ID without exactly one record adds nothing but its separator, so
			// IDs a, missing, c give "A;;C".
			for (int i=0;i< oids.length;i++){
				if ( i > 0 ){ 
					sb.append( ";" );
				}
				
				AppEntityHome home = AppUIManager.getSession().getEntityHome(entityInfo.getID());
				
				AppAttributeSelection as = new AppAttributeSelection();
				as.putValue(entityInfo.getDefaultShowAttributeID());
				
				AppRecordset rs = home.load(as, new AppWhere( entityInfo.getPrimaryKeyID().longValue(), oids[i]));
				if ( rs.getRecordCount() == 1 ){
					AppField fs[] = rs.getFields();			
					sb.append( fs[0].getString() );
				}
			}
		}
		return sb.toString();
	}

	
	public void clean() {
		super.clean();
	}
	
}
