/*
 * Edits the per-attribute access rules held in this field's value, an IAppEntitySet, as a list
 * with one row per access attribute of an entity and three toggle buttons for the access states
 * write, view and hide. onFormat rebuilds the list from the role's access attributes and then
 * marks rows from the set's recordset, reading the record OID, the attribute ID and a hide flag.
 * Each row is an AttributeItem in exactly one of the three states, and it keeps the OID of its
 * access record, or null when there is none. The hide and view buttons open or create that record
 * and store the attribute ID and a boolean in it, while write deletes the record, so a row with no
 * record means write. After every selection change and every button press, enableButtons syncs the
 * toggles with the selected rows.
 */
package com.hp.ifc.ui.auth;

import com.hp.idk.rep.EntityAccess;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractEntitySetRefField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Eingabefeld f?r Attribut-Zugriffe
 */
public class AppAttributeAccessField extends AppAbstractEntitySetRefField {
    /**
     * Konstruktor.
     * @param parent - Parent-Composite
     * @param style  - Stil-Flags
     */
    public AppAttributeAccessField(AppSession session, Composite parent, int style) {
        super(session, parent, style | 0x80000000);

        // oField is assigned only in createField, so this check covers the case where createField
        // has not run yet; the list's table is given the field's own menu.
        if (this.oField != null)
            this.oField.getDelegate().getTable().setMenu(getMenu());
    }
    protected void initialize() {
        // Set before super.initialize() so that the superclass setup already sees a non-lazy menu.
        this.lazyMenu = false;
        //globale Einstellungen aufrufen
        super.initialize();
    }

    /**
     * Builds a FormLayout composite with the list on the left and the three toggles stacked on the
     * right. It stores the composite in fieldContainer but returns only the list's control.
     */
    protected Control createField(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        this.fieldContainer = composite;
        composite.setLayout(new FormLayout());

        //Feld
        this.oField = new AppListView(composite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        this.oField.addColumn(AppUIManager.getCaptionText(2464153907L, false));
        this.oField.addColumn(AppUIManager.getCaptionText(639827970L, false));
        // Any change of the list selection re-runs enableButtons through afterSelect, so the
        // toggles always show the state of the rows now selected.
        this.oField.getDelegate().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                AppAttributeAccessField.this.afterSelect();
            }
        });

        //Buttons
        this.bHide = new Button(composite, SWT.TOGGLE);
        this.bHide.setText(AppUIManager.getCaptionText(281478405947488L, false));
        // Each toggle first applies its state to the selected rows and then calls enableButtons,
        // which resets all three toggles from the rows' new states.
        this.bHide.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                AppAttributeAccessField.this.hidePressed();
                AppAttributeAccessField.this.enableButtons();
            }
        });

        this.bView = new Button(composite, SWT.TOGGLE);
        this.bView.setText(AppUIManager.getCaptionText(281478405947487L, false));
        this.bView.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                AppAttributeAccessField.this.viewPressed();
                AppAttributeAccessField.this.enableButtons();
            }
        });

        this.bWrite = new Button(composite, SWT.TOGGLE);
        this.bWrite.setText(AppUIManager.getCaptionText(281478405947489L, false));
        this.bWrite.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                AppAttributeAccessField.this.writePressed();
                AppAttributeAccessField.this.enableButtons();
            }
        });
        // No row is selected yet, so this disables all three buttons.
        enableButtons();

        //positionieren
        FormData fd = new FormData();
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        // The list fills the height and ends 5 pixels left of the hide button, which is anchored
        // to the right edge.
        fd.right = new FormAttachment(this.bHide, -5);
        fd.bottom = new FormAttachment(100, 0);
        this.oField.getDelegate().getTable().setLayoutData(fd);

        // All three buttons get one width, computed by SWTUtils.getMaximumWidth from the buttons
        // with 80 passed in, so the stacked column lines up.
        int width = SWTUtils.getMaximumWidth(80, new Control[] { this.bHide, this.bView, this.bWrite });
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;
        this.bHide.setLayoutData(fd);

        fd = new FormData();
        // Each later button is placed 10 pixels below the one before it.
        fd.top = new FormAttachment(this.bHide, 10);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;
        this.bView.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(this.bView, 10);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;
        this.bWrite.setLayoutData(fd);

        return this.oField.getDelegate().getControl();
    }

    /**
     * Buttons enablen / disablen und markieren.
     */
    protected void enableButtons() {
        // Counts the states of the selected rows, checking hide first, then view, and counting
        // anything else as write. A toggle is pressed only if every selected row has its state.
        // Example: three rows selected, two hidden and one view, gives iHide=2 and iView=1, so
        // none equals 3 and all toggles show unpressed.
        AppListView.ListItem[] sel = this.oField.getSelectedItems();
        if (sel != null && sel.length > 0) {
            this.bHide.setEnabled(!getReadonly());
            //alle Auswahlen untersuchen
            int iView = 0;
            int iModify = 0;
            int iHide = 0;
            for (int i = 0; i < sel.length; i++) {
                AttributeItem ai = (AttributeItem) sel[i];
                if (ai.getHide())
                    iHide++;
                else if (ai.getView())
                    iView++;
                else
                    iModify++;
            }
            this.bWrite.setSelection(iModify == sel.length);
            this.bView.setSelection(iView == sel.length);
            this.bHide.setSelection(iHide == sel.length);
        } else
            this.bHide.setEnabled(false);

        // Write and view follow hide's enabled state, so with no selection or in read-only mode
        // all three are disabled. With an empty selection the pressed state of the toggles is left
        // unchanged.
        this.bWrite.setEnabled(!getReadonly() && this.bHide.getEnabled());
        this.bView.setEnabled(!getReadonly() && this.bHide.getEnabled());
    }

    /**
     * Eintrag anzeigen.
     */
    protected void onFormat() {
        // Does nothing unless the value is an entity set; the set is kept in oEntitySet for the
        // button handlers.
        Object oEntity = getValue();
        if (oEntity instanceof IAppEntitySet) {
            this.oEntitySet = (IAppEntitySet) oEntity;
            //oListView Daten setzen
            AppOID iEntity = this.oEntitySet.getParent().getSubOID(2243L);
            AppEntityInfo ei = AppObjectModel.getEntityInfo(iEntity);
            // Rebuilding gives fresh items, and the constructor sets each one to write, so
            // attributes with no record in the recordset show as write.
            fillListView(this.oField, ei, this.htFields);

            // Columns are read by position: 0 is the access record OID, 1 the attribute ID, 2 the
            // hide flag. A row whose attribute is not in the list is skipped. A row with the flag
            // false marks its item view.
            AppRecordset rs = this.oEntitySet.getRecordset();
            if (rs != null && rs.getRecordCount() > 0) {
                rs.moveFirst();
                AppField[] fs = rs.getFields();
                AppField fOID = fs[0];
                AppField fAttr = fs[1];
                AppField fHide = fs[2];
                while (!rs.getEOF()) {
                    AppOID iOid = new AppOID(fOID.getLong());
                    AppOID iAttr = new AppOID(fAttr.getLong());
                    boolean bHide = fHide.getBoolean();
                    //daten z.A. setzen
                    AttributeItem ai = this.htFields.get(iAttr);
                    if (ai != null) {
                        if (bHide)
                            ai.setHide();
                        else
                            ai.setView();
                        ai.setID(iOid);
                    }
                    rs.moveNext();
                }
            }
            this.oField.getDelegate().refresh();
            enableButtons();
        }
    }

    /**
     * Clears the model and the map first, so formatting again does not add rows on top of the old
     * ones. The attributes come from the session's role info for the entity, and the map is keyed
     * by attribute ID so that onFormat can find the item for each record.
     */
    private static void fillListView(AppListView lv, AppEntityInfo ei, Map<AppOID, AttributeItem> htFields) {
        //nur leer f³llen
        lv.getDelegate().clearModel();
        htFields.clear();

        //Auswahlliste aufbauen
        List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();
        AppAttributeInfo[] attribs = AppUIManager.getSession().getRoleInfo().getAccessAttributes(ei);
        for (int i = 0; i < attribs.length; i++) {
            AttributeItem ali = new AttributeItem(attribs[i], attribs[i].getText(), attribs[i].getName(), null, null);
            ali.setData(attribs[i]);
            model.add(ali);
            //Hashtable bef³llen
            htFields.put(attribs[i].getID(), ali);
        }

        lv.getDelegate().setModel(model);
    }

    /**
     * Beim Verlassen des Feldes.
     */
    protected void onLeave() {
    }

    /**
     * Setzt das Feld auf schreibgesch³tzt bzw. l?scht den
     * schreibschutz
     *
     * @param readonly <code>true</code> setzt den schreibschutz,
     * <code>false</code> l?scht ihn.
     */
    public void setReadonly(boolean readonly) {
        // When readonly is false, all three buttons are enabled whatever the selection; the next
        // enableButtons call brings them back into line with the selection.
        super.setReadonly(readonly);
        bWrite.setEnabled(!readonly);
        bView.setEnabled(!readonly);
        bHide.setEnabled(!readonly);
    }

    /**
     * nach Auswahl
     */
    private void afterSelect() {
        enableButtons();
    }

    /**
     * Saves the current cursor and shows the wait cursor; the finally block restores the cursor
     * even after an error. Work is done only when the toggle is now pressed. Releasing a pressed
     * toggle changes nothing here, and the following enableButtons presses it again because every
     * selected row is still hidden.
     */
    private void hidePressed() {
        Cursor cursor = getCursor();
        try {
            AppCursor.openWaitCursor(this);
            if (this.bHide.getSelection()) {
                AppListView.ListItem[] sel = this.oField.getSelectedItems();
                if (sel != null && sel.length > 0) {
                    //alle selektierten Sachen durchgehen
                    for (int i = 0; i < sel.length; i++) {
                        AttributeItem ai = (AttributeItem) sel[i];
                        // Rows that are already hidden are skipped, so no record is written for
                        // them.
                        if (!ai.getHide()) {
                            ai.setHide();
                            //Object setzen
                            IAppEntity entity = ai.getID() != null ? this.oEntitySet.open(ai
                                    .getID()) : this.oEntitySet
                                    .addNew(getSubSelection(null));
                            ai.setID(entity.getID());
                            // The attribute ID and the hide flag true are written between
                            // beginEdit and transferChanges. If a call throws, rows already
                            // handled keep their new state, the refresh below is skipped and the
                            // error is shown.
                            entity.beginEdit();
                            entity.setValue(2253L, ai.getAttributeInfo().getID());
                            entity.setValue(2255L, new Boolean(true));
                            entity.transferChanges();
                        }
                    }
                    //g³ltig -> refresh
                    this.oField.getDelegate().refresh();
                }
            }
        }
        catch (Throwable t) {
            AppMessageBox.showError(t);
        }
        finally {
            setCursor(cursor);
        }
    }

    /**
     * Write is kept by having no record, so an item that is switched to write loses its access
     * record and its stored ID. Items that never had a record only change state.
     */
    private void writePressed() {
        Cursor cursor = getCursor();
        try {
            AppCursor.openWaitCursor(this);
            if (this.bWrite.getSelection()) {
                AppListView.ListItem[] sel = this.oField.getSelectedItems();
                if (sel != null && sel.length > 0) {
                    //alle selektierten Sachen durchgehen
                    for (int i = 0; i < sel.length; i++) {
                        AttributeItem ai = (AttributeItem) sel[i];
                        if (!ai.getWrite()) {
                            //schreiben. wenn Edit war, dann Objekt wieder l?schen
                            ai.setWrite();
                            if (ai.getID() != null) {
                                this.oEntitySet.delete(ai.getID());
                                ai.setID(null);
                            }
                        }
                    }
                    //g³ltig -> refresh
                    this.oField.getDelegate().refresh();
                }
            }
        }
        catch (Throwable t) {
            AppMessageBox.showError(t);
        }
        finally {
            setCursor(cursor);
        }
    }

    /**
     * Works like hidePressed but writes the flag false. A hidden row with a record keeps that
     * record and only has its flag changed.
     */
    private void viewPressed() {
        Cursor cursor = getCursor();
        try {
            AppCursor.openWaitCursor(this);
            if (this.bView.getSelection()) {
                AppListView.ListItem[] sel = this.oField.getSelectedItems();
                if (sel != null && sel.length > 0) {
                    //alle selektierten Sachen durchgehen
                    for (int i = 0; i < sel.length; i++) {
                        AttributeItem ai = (AttributeItem) sel[i];
                        if (!ai.getView()) {
                            //Object setzen
                            ai.setView();
                            IAppEntity entity = ai.getID() != null ? this.oEntitySet.open(ai
                                    .getID()) : this.oEntitySet
                                    .addNew(getSubSelection(null));
                            ai.setID(entity.getID());
                            entity.beginEdit();
                            entity.setValue(2253L, ai.getAttributeInfo().getID());
                            entity.setValue(2255L, new Boolean(false));
                            entity.transferChanges();
                        }
                    }
                    //g³ltig -> refresh
                    this.oField.getDelegate().refresh();
                }
            }
        }
        catch (Throwable t) {
            AppMessageBox.showError(t);
        }
        finally {
            setCursor(cursor);
        }
    }

    /**
     * Ignores its argument and always returns the access-attribute selection from EntityAccess;
     * hidePressed and viewPressed call it with null when they add a record.
     */
    public AppAttributeSelection getSubSelection(AppAttributeInfo ai) {
            return EntityAccess.getAttributeSelectionAttributeAccess();
    }

    /**
     * Innere Klasse: ListItem f?r das Feld.
     */
    public static class AttributeItem extends AppListView.ListItem {
        private AppOID iOID; //die ID des Zugriffsobjektes zu diesem Item
        private AppAttributeInfo oAttributeInfo; //AttributeInfo, auf das sich die Auswahl bezieht
        private boolean bView, bHide, bWrite;//Zugriff f?r dieses Attribut

        /**
         * Konstruktor
         */
        public AttributeItem(AppAttributeInfo ai, String caption, String desc, Image image, Image normalImage) {
            super(caption, desc, image, normalImage);
            this.oAttributeInfo = ai;
            setWrite(); //default
        }

        /**
         * Write set.
         */
        public void setWrite() {
            this.bWrite = true;
            this.bHide = false;
            this.bView = false;
            setAccess();
        }

        /**
         * Hide set.
         */
        public void setHide() {
            this.bHide = true;
            this.bWrite = false;
            this.bView = false;
            setAccess();
        }

        /**
         * View set.
         */
        public void setView() {
            this.bView = true;
            this.bWrite = false;
            this.bHide = false;
            setAccess();
        }

        /**
         * Access als Text setzen.
         */
        private void setAccess() {
            // The access text shown for the row uses the same caption IDs as the hide, view and
            // write button labels.
            String sAccess = this.bHide ? AppUIManager.getCaptionText(281478405947488L, false)
                    : this.bView ? AppUIManager.getCaptionText(281478405947487L, false) : AppUIManager
                            .getCaptionText(281478405947489L, false);

            setSubItems(sAccess);
        }
        public AppAttributeInfo getAttributeInfo() {
            return this.oAttributeInfo;
        }

        /**
         * Abfrage Hide.
         *
         * @return boolean
         */
        public boolean getHide() {
            return this.bHide;
        }

        /**
         * Abfrage View.
         *
         * @return boolean
         */
        public boolean getView() {
            return this.bView;
        }

        /**
         * Abfrage Write.
         *
         * @return boolean
         */
        public boolean getWrite() {
            return this.bWrite;
        }

        /**
         * ID setzen.
         *
         * @param id
         */
        public void setID(AppOID id) {
            this.iOID = id;
        }

        /**
         * ID holen.
         *
         * @return AppOID
         */
        public AppOID getID() {
            return this.iOID;
        }
    }
    /**
     * Set by onFormat and used by the button handlers, so it is null until a value has been
     * formatted.
     */
    protected IAppEntitySet oEntitySet;
    private AppListView oField;
    /**
     * Maps attribute ID to list item for the current list; fillListView rebuilds it and onFormat
     * reads it.
     */
    private Map<AppOID, AttributeItem> htFields = new HashMap<AppOID, AttributeItem>(); //alle Objekte (zur Vereinfachung)

    protected Button bHide, bView, bWrite; //"Buttons"
    public final static String REVISION = "$Revision: 14 $";
}
