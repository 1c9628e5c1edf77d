package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

/** A control showing a set of items with a current item and a selection; told of the set's changes. */
public interface IAppEntitySetControl extends IAppEntitySetListener {

    Control getControl();

    IAppEntitySet getEntitySet();

    AppEntityInfo getEntityInfo();

    /** The entity type of one item of the set. */
    AppEntityInfo getEntityInfo(AppOID id);

    AppOID getSelectedID();

    AppOID[] getSelectedItems();

    AppOID[] getItems(int selStyle);

    AppOID getFirstID();

    AppOID getLastID();

    AppOID getNextID();

    AppOID getPreviousID();

    void moveFirst();

    void moveToID(AppOID oid);

    void selectAll();

    void refresh();

    void newItem();

    void openItems(int selStyle);

    void editCopy();

    void editPaste();

    DataObject getSelectedDataObject();

    IAppDataWindow getDataWindow(AppOID id, boolean useToCreateEntity);

    boolean getReadOnly();

    boolean getOnlyTransferChangesWhenSave();

    AppOID getFilteredAttributeID();

    AppOID getFilteredAttributeValue();

    void addSelectionChangedListener(ISelectionChangedListener listener);
}
