package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

public class ValueMapping {
	private AppOID  oValMapOID; 		// the ValueMapping Object (if not new)
	private AppOID  oExtAttr;			// the external attribute to which this ValueMapping belongs to
	private String  sExtValue;  		// the external value that is mapped to...    
	private Long    lIntValue;			// the internal value
	private String  sIntValue;
	private AppOID 	oIntEntity;    		// the internal entity into which this value is plugged in
	private int 	iStatus;			// status of mapping 
	private static final int NONE     = 0;
	private static final int NEW      = 1;
	private static final int MODIFIED = 2;
	private static final int DELETED  = 3;

	private final AppEntityHome valMapHome = 
			AppUIManager.getSession().getEntityHome(new AppOID(381334L));
	private final AppAttributeSelection valMapSel = new AppAttributeSelection();


	/**
	 * create a mapping and select all the attributes we are interested in.
	 */
	ValueMapping(AppOID valMapID, String extValue, Long intValue, String intSValue, int status) {
		oValMapOID = valMapID;
		sExtValue = extValue;
		lIntValue = intValue;
		sIntValue = intSValue;
		iStatus = status;
		// These selected attributes must cover every attribute set in addMapping and
		// changeMapping.
		valMapSel.putValue(21L);
		valMapSel.putValue(381339L);
		valMapSel.putValue(381341L);
		valMapSel.putValue(281484219581157L);
	}

	public AppOID getID()                { return oValMapOID; } 
	public AppOID getExternalAttribute() { return oExtAttr; }
	public String getExternalValue()     { return sExtValue; }
	public Long getInternalValue() { return lIntValue; }
	public int getStatus()               { return iStatus; }

	public void setID( AppOID valMapOID ) {
		oValMapOID = valMapOID;
	}

	public void setExternalAttribute( AppOID extAttrOID ) {
		oExtAttr = extAttrOID;
	}

	/**
	 * save changes to database.
	 */
	public void saveValueMapping( AppOID extAttrOID ) {
		// prepare audit context in case we need it 
		if ( iStatus != 0 ) {
			// This opens the owning external attribute through oExtAttr, not the extAttrOID
			// argument, so setExternalAttribute must have been called before a non-NONE save.
			AppEntity entity = (AppEntity) AppUIManager.getSession().getEntityHome(381221L).open(oExtAttr, new AppAttributeSelection());
			String auditLine = "Set '" + AppUIManager.getLabelText(381337L) + "' of " + AppAudit.getContext(entity);

			// save the mapping(for the internal attribute)
			auditLine += " changed: Item '" + this + "' ";
			switch( iStatus ) {
			case NEW:
				addMapping();
				auditLine += "inserted.";
				break;
			case MODIFIED:
				changeMapping();
				auditLine += "changed to '" + this + "'.";
				break;
			case DELETED:
				removeMapping();
				// A mapping that was never stored has no ID and nothing to remove, so no audit
				// line is written for it.
				if( oValMapOID != null)
					auditLine += "removed.";
				else 
					auditLine = null;
				break;
			}
			// Status is reset after any non-zero status, including values other than NEW, MODIFIED
			// or DELETED, so a second save does nothing until the status is set again.
			iStatus = NONE;

			// audit 
			if ( auditLine != null ) {
				AppAudit.audit( entity.getSession(), new AppOID(381184L), entity.getID(), 633318752190542L, auditLine);
			}
		}

	}

	/**
	 * add a mapping.
	 */
	public void addMapping() {
		IAppEntity oMapp        = null;
		// With an existing ID that opens to an entity, the stored mapping is overwritten in place;
		// only a null ID or a failed open creates a new one.
		if (oValMapOID != null) {
			oMapp = valMapHome.open( oValMapOID, valMapSel);
		}
		if ( oMapp == null ) {
			oMapp = valMapHome.openNew( valMapSel );
		}
		oMapp.beginEdit();
		oMapp.setValue( 381339L, oExtAttr  );
		oMapp.setValue( 381341L,     sExtValue );
		oMapp.setValue( 281484219581157L,     lIntValue );
		oMapp.saveEdit();
	}

	/**
	 * change the mapped Object.
	 */
	public void changeMapping() {
		// Requires oValMapOID to be set; unlike addMapping, there is no fallback to a new entity.
		IAppEntity oMapp = valMapHome.open( oValMapOID, valMapSel);
		oMapp.beginEdit();
		oMapp.setValue( 381341L,  sExtValue );
		oMapp.setValue( 281484219581157L,     lIntValue );
		oMapp.saveEdit();
	}

	/**
	 * remove the mapping.
	 */
	public void removeMapping() {
		if (oValMapOID != null) {
			IAppEntity oMapp = valMapHome.open( oValMapOID, valMapSel);
			oMapp.destroy();
		}
	}

	@Override
	public String toString() {
		// Used in audit lines, so both the "changed" and "changed to" parts show the current
		// values, not the earlier ones.
		return sExtValue + ":" + sIntValue;
	}
}
