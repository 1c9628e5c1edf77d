package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * Field base object that provides an edit field and a chooser button.
 * 
 */
public abstract class AppChooserField extends AppAbstractEntityRefField
{
    protected Text eEditText;
    protected Button chooser;
    protected boolean bMultiSelect = false;
    /**
     * A fixed width reserved for a quick-find button.
     */
    protected final static int withQFButton = 20;

    public AppChooserField(AppSession session, Composite parent, int style)
    {
        super(session, parent, style);
    }

    protected int getEditStyle()
    {
        return SWT.NONE;
    }

    /**
     * Returns the number of how much a multilined field can be filled up 1 means one line; 2 means two lines...
     */
    protected int getLineNumber()
    {
        return 1;
    }

    /**
     * Calculates the prefered height
     * 
     * @return a <code>int</code> prefered height
     */
    public int getPreferedHeight()
    {
        if (getLineNumber() == 1) return super.getPreferedHeight();

        return SWTUtils.getHeightByLines(eEditText, getLineNumber());
    }

    protected Control createField(Composite composite)
    {
        Composite parent = new Composite(composite, SWT.NONE);
        fieldContainer = parent;
        parent.setLayout(new FormLayout());
        // A single-line field uses a single-line Text; more lines give a wrapping, vertically
        // scrolling multi-line Text.
        int style = ((getLineNumber() == 1) ? SWT.SINGLE : (SWT.MULTI | SWT.V_SCROLL | SWT.WRAP));
        eEditText = new Text(parent, SWT.BORDER | style);
        // The edit is read-only by default so the value comes from the chooser; subclasses such as
        // the folder field make it editable again.
        eEditText.setEditable(false);

        eEditText.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                onLeave();
            }
        });

        chooser = new Button(parent, SWT.PUSH);
        chooser.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onChoose();
            }
        });
        chooser.setText(ELLIPSIS);

        Point p = eEditText.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        FormData fd = new FormData();

        // the chooser
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        // The button is square, sized to the edit's preferred height.
        fd.width = p.y;
        fd.height = p.y;
        chooser.setLayoutData(fd);

        // the edit field
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        // The edit ends 2 pixels left of the button and stretches with the container.
        fd.right = new FormAttachment(chooser, -2);
        fd.width = p.x;
        fd.bottom = new FormAttachment(100, 0);
        eEditText.setLayoutData(fd);

        // Only the button is in the tab list, so tabbing skips the read-only edit.
        parent.setTabList(new Control[]
        { chooser });

        return eEditText;
    }

    /**
     * @see com.hp.ifc.ui.AppField#initializeMenu()
     */
    protected void initializeMenu()
    {
        super.initializeMenu();

        Menu contextMenu = this.getMenu();

        {
            AppUIManager.createMenuItem(AppUIManager.getLabelText(1000106L), contextMenu, 64,
                    new SelectionAdapter()
                    {
                        /**
                         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                         */
                        public void widgetSelected(SelectionEvent e)
                        {
                            clear();
                        }

                    });
        }
    }

    protected void clear()
    {
        setValue(null);
        // Listeners are notified, since setValue(null) alone does not mark the clear as a user
        // change.
        fireValueChanged();
    }

    public static final String ELLIPSIS = "...";

    /**
     * Sets the image of the button. If image not null then the text of the button will be set to empty.
     */
    public void setImage(Image image)
    {
        Button chooser = getButton();
        if (image != null)
            chooser.setText("");
        else
            chooser.setText(ELLIPSIS);
        chooser.setImage(image);
    }

    /**
     * Sets the icon related to this type of picker.
     */
    public void setIcon(String icon)
    {
        if (AppDataForm.getShowPicturesInForms() && icon != null)
        {
            Image imgDesc = AppUIManager.getImageProvider().getImage(icon, 16);
            this.setImage(imgDesc);
        }
        else
            this.setImage(null);
    }

    /**
     * Sets the value of MultiSelection on chooser dialog
     */
    public void setMultiSelect(boolean b)
    {
        bMultiSelect = b;
    }

    /**
     * Gets the value of MultiSelection
     */
    public boolean getMultiSelect()
    {
        return bMultiSelect;
    }

    /**
     * Finds the current field value from a chooser if one exist.
     */
    public void find()
    {
        onChoose();
    }

    /**
     * Called when the button is clicked. Subclass shall override this method
     */
    protected void onChoose()
    {
        AppEntityInfo ei = getEntityInfo();
        Cursor cursor = getCursor();
        // The wait cursor is set before getChooser, which may be slow, and the old cursor is
        // restored in finally even on error.
        AppCursor.openWaitCursor(this);
        IAppChooser dlg = getChooser();
        try
        {
            // With no entity info nothing is shown. A subclass whose getChooser returns null must
            // override onChoose, or the setWhere call below would throw.
            if (ei != null)
            {
                // set the where clause in Picker
                dlg.setWhere(getDataProvider().getListWhere(this, getWhere()));

                dlg.setEntityInfo(ei);
                dlg.setSelectedID(getValueAsOID());
                dlg.setMultiSelect(this.getMultiSelect());

                // If multiselect then selected items should be passsed on
                // to the tree for
                // initial selection
                Object value = this.getValue();
                // Only AppOID entries of an array value are preselected; other elements are
                // skipped, and if none are left no preselection is passed.
                if ((value != null) && value.getClass().isArray())
                {
                    Object[] values = (Object[]) value;
                    if (values.length > 0)
                    {
                        List<AppOID> v = new ArrayList<AppOID>();
                        for (int i = 0; i < values.length; i++)
                        {
                            if (values[i] instanceof AppOID)
                            {
                                v.add((AppOID) values[i]);
                            }
                        }
                        if (!v.isEmpty())
                        {
                            dlg.setSelectedItems(v.toArray(new AppOID[v.size()]));
                        }
                    }
                }

                // The listener is attached per show and removed again in chooserClosing, so
                // repeated opens do not stack listeners.
                dlg.addOnClosing(chooserClosing);
                dlg.show();
            }
        }
        catch (Throwable t)
        {
            AppMessageBox.showError(t);
        }
        finally
        {
            setCursor(cursor);
        }
    }

    /**
     * react on finish of the chooser dialoge
     */
    private final Listener chooserClosing = new Listener()
    {
        public void handleEvent(Event event)
        {
            chooserClosing(event);
        }
    };

    private void chooserClosing(Event event)
    {
        Object sender = event.data;
        if (sender instanceof IAppChooser)
        {
            IAppChooser dlg = (IAppChooser) sender;
            dlg.removeOnClosing(chooserClosing);
            // Only an OK return code takes a new value; a multi-select dialog yields the item
            // array and a single-select one the ID.
            if (dlg instanceof TrayDialog && ((TrayDialog) dlg).getReturnCode() == TrayDialog.OK)
            {
                if (dlg.getMultiSelect())
                    this.setValue(dlg.getSelectedItems());
                else
                    this.setValue(dlg.getSelectedID());
                setChanged(true);
            }
            // Validation runs after any close when enabled, including a cancel, and the field is
            // flagged changed so validation actually runs.
            if (this.getValidation())
            {
                setChanged(true);
                validate();
            }
        }
    }

    /**
     * The getChooser should return the chooser that is associated with the field.
     * 
     * @return the chooser
     */
    protected abstract IAppChooser getChooser();

    /**
     * Should format the field with the correct value
     */
    protected abstract void onFormat();

    /**
     * Makes this field readonly
     * 
     * @param readonly
     *            boolean indicating if field shall be readonly
     */
    public void setReadonly(boolean readonly)
    {
        super.setReadonly(readonly);

        if (chooser != null) chooser.setEnabled(!readonly);
    }

    /**
     * Set enabled.
     */
    public void setEnabled(boolean setEnabled)
    {
        super.setEnabled(setEnabled);
        if (chooser != null) chooser.setEnabled(setEnabled);
    }

    public Text getEdit()
    {
        return eEditText;
    }

    protected Button getButton()
    {
        return chooser;
    }

    public void activateList()
    {
        onChoose();
    }

    public void setEntityInfo(AppEntityInfo ei)
    {
        super.setEntityInfo(ei);
        if (ei != null) this.setImage(AppUIManager.getImageProvider().getImage(ei, 16));
    }

    /**
     * Returns entity Reperesentation, entity reperesentation is a concatenation of the parent entity name (if exists)
     * with the grand parrent (if exists) + the originall entity rep. if as parent of the request IAppEntity there is a
     * template then the representing name will be concatenated to the previous
     * 
     * @param IAppEntity
     *            parent, an IAppEntity that may have a parent
     * 
     */
    public static String getParentRep(IAppEntity parent)
    {

        String rep = "";

        if (parent != null)
        {
            // We are only interested in the ultimate parent of the
            // IAppEntitym thus we should traverse
            // up in the hierarchy to find the Entity that is not child of
            // any other entity.
            while (IAppEntity.class.isInstance(parent.getParent()))
            {
                parent = (IAppEntity) parent.getParent();
            }

            // get the name of the enity and its functional ID
            rep = parent.getEntityInfo().toString() + " " + getEntityRep(parent, false);

            // entities that have a template attached get the template name prepended
            if (81687L == parent.getEntityInfo().getID().longValue())
            {
                AppOID templateEIID = (AppOID) parent.getSubOID(81692L);
                AppEntityInfo templateEI = templateEIID == null ? null : AppObjectModel.getEntityInfo(templateEIID);
                if (templateEI != null) return templateEI.toString() + " " + rep;

            }
        }

        return rep;
    }

    /**
     * Returns the representing name of an entity. This method will try firstly to retreive the symbolic constant
     * attribute, if not found it will try to get the functional id of the same entity, if not found it will try to get
     * the default show attribute for that entity. If preferLong is set the default show attribute is tried first and
     * the functional id last.
     * 
     * 
     * @param IAppEntity
     *            entity,
     * @param boolean preferLong
     * 
     */
    public static String getEntityRep(IAppEntity entity, boolean preferLong)
    {
        String rep = "";
        if (entity != null)
        {
            AppAttributeInfo[] allAttributes = entity.getEntityInfo().getAttributes();

            int noOfAtts = allAttributes == null ? 0 : allAttributes.length;

            AppOID sc = null;
            boolean found = false;
            int i = 0;
            // Scans for the first attribute with the given system type; null entries in the array
            // are skipped.
            while (i < noOfAtts && !found)
            {
                if (allAttributes[i] != null) found = (372965383L == allAttributes[i]
                        .getSystemType());
                i++;
            }
            // return the first occurence of a symbolic constant entity
            if (found) sc = allAttributes[i - 1].getID();

            // Lookup order without preferLong is symbolic constant, functional ID, default show
            // attribute; with preferLong it is default show, symbolic constant, functional ID. The
            // first non-null value wins.
            AppOID firstParamID = preferLong ? entity.getEntityInfo().getDefaultShowAttributeID() : sc;
            AppOID secondParamID = preferLong ? sc : entity.getEntityInfo().getFunctionalIDAttributeID();
            AppOID thirdParamID = preferLong ? entity.getEntityInfo().getFunctionalIDAttributeID() : entity
                    .getEntityInfo().getDefaultShowAttributeID();

            AppOID choosenParam = null;

            // Get the representing name of the entity
            if (firstParamID != null && entity.getValue(firstParamID) != null)
            {
                rep = entity.getValue(firstParamID) + "";
                choosenParam = firstParamID;
            }
            else if (secondParamID != null && entity.getValue(secondParamID) != null)
            {
                rep = entity.getValue(secondParamID) + "";
                choosenParam = secondParamID;
            }
            else if (thirdParamID != null && entity.getValue(thirdParamID) != null)
            {
                rep = entity.getValue(thirdParamID) + "";
                choosenParam = thirdParamID;
            }

            // if the choosen attribute is string then return it bet
            // apstrophes
            // since only strings shall be represented by a apostrophes to
            // distinguhish them.
            if (choosenParam != null && AppObjectModel.getAttributeInfo(choosenParam) != null
                    && AppObjectModel.getAttributeInfo(choosenParam).getPrimitiveType() == 2)
                rep = "'" + rep + "'";
        }
        return rep;
    }
}
