/*
 * Shows one aggregated entity inline in a data form. When the entity type is set, updateControl
 * builds the attributes of the first page of the role's default form through a data binder, and
 * collects the attributes of the later pages into a read-only summary text with a "..." button
 * that opens a data window. onFormat binds the current value to the binder, listens to it and
 * starts editing it; entity events then refresh the text or rebind. clean releases the binder, the
 * entity listener and the time zone registration.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The Aggregation Field presents a single aggregated entity inline in a data form,
 * with a summary text of further attributes and a button opening a detail window.
 */
public class AppAggregationField extends AppAbstractEntityRefField implements IAppTimeZoneListener {

// ************************************************** 
// Instance Variables
// ************************************************** 
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Filled by DataFieldFactory.createFields in updateControl and given the entity in onFormat;
     * clean disposes it and sets it to null, so later onFormat calls skip binding.
     */
    private AppDataBinder binder; // DataBinder for inline presentation
    /**
     * Root of all inline controls; updateControl disposes its children on each rebuild.
     */
    private Composite panel;
    private Composite extraPanel;
    private Button bMore; // The "Detail Dialog" button 
    private Text reText; // The text presenting the linked entity
    private Label label; // The caption of the presenting text

    /**
     * Kept so a caption set before or between rebuilds is applied again to each new label.
     */
    private String labelText;
    /**
     * Result of createFields for the first page, also used as the RowData argument of the inline
     * composite.
     */
    private boolean expandable;
    /**
     * Non-null attributes of every page after the first; stays null when the default form has no
     * pages, and then updateText shows only the default show attribute.
     */
    private AppAttributeInfo[] aisExtra;

// **************************************************
// Constructors
// **************************************************

    public AppAggregationField(final AppSession session, final Composite parent, final int style) {
        // The caller's style is passed on with the highest bit also set.
        super(session, parent, style | 0x80000000);
    }

    /**
     * Only the empty container is made here; its contents depend on the entity type and are built
     * by updateControl.
     */
    protected Control createField(final Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new RowLayout());
        return panel;
    }

    protected void initialize() {
        super.initialize();
        // updateControl calls binder.clear() without a null check, so the binder is created during
        // initialization.
        binder = new AppDataBinder(); // DataBinder for inline presentation
    }

// **************************************************
// Set/Get methods for instance variables
// **************************************************

    public boolean isExpandable() {
        return expandable;
    }

    public AppDataBinder getDataBinder() {
        return binder;
    }

    /**
     * Nothing happens unless the type really changes; super may first clear the value and switch
     * the provider, so the controls are rebuilt for the new type afterwards.
     */
    public void setEntityInfo(AppEntityInfo ei) {
        if (!Utils.equals(getEntityInfo(), ei)) {
            super.setEntityInfo(ei);
            updateControl();
            setIcon(ei != null ? ei.getName() : null);
        }
    }

    /**
     * Has an effect only after updateControl has created the button; with pictures enabled and a
     * name given, the "..." text is replaced by a 16-pixel image from the "Form" category.
     */
    public void setIcon(final String icon) {
        if (bMore != null) {
            if (AppDataForm.getShowPicturesInForms() && icon != null) {
                bMore.setText("");
                Image img = AppUIManager.getImageProvider().getImage(icon, 16, "Form");
                if (img != null)
                    bMore.setImage(img);
            } else {
                bMore.setImage(null);
            }
        }
    }

// **************************************************
// Overriding Super Class Methods
// **************************************************

    protected void updateControl() {
        // A null type leaves the existing controls in place.
        AppEntityInfo ei = getEntityInfo();
        if (ei != null) {
            for (Control c : panel.getChildren())
                c.dispose();
            // Old widgets were disposed above, so every reference to them is reset to keep later
            // calls away from disposed controls.
            extraPanel = null;
            label = null;
            bMore = null;
            reText = null;
            aisExtra = null;
            binder.clear();
            AppFormInfo fi = session.getRoleInfo().getDefaultForm(ei);
            AppPageInfo[] pages =  fi!= null ? fi.getPages() : null;
			// Only the first page is laid out inline, with its attributes filtered for the session
			// role.
			AppPageAttributeInfo[] ais = (pages != null) ? pages[0].getAttributes(getEntityInfo(), session.getRoleInfo()) : null;
            if (ais != null && ais.length != 0) {
                // A new composite is added on each call; earlier ones are disposed above, so
                // repeated type changes do not stack inline panels.
                Composite bg = new Composite(panel, SWT.NONE);
                bg.setLayout(new RowLayout());
				
                binder.clear();
                // Builds a field for each attribute into bg and registers it with the binder.
                expandable = DataFieldFactory.createFields(bg, getEntityInfo(), ais, binder);
				
                bg.setLayoutData(new RowData(expandable));
            }
			
            if (pages != null) {
		        java.util.List<AppAttributeInfo> list = new java.util.ArrayList<AppAttributeInfo>();
				// Starts at 1 because page 0 is shown inline. Example: pages 1 and 2 holding {A,
				// null} and {B} give aisExtra = {A, B}.
				for (int i = 1; i < pages.length; i++) {
					AppAttributeInfo[] attrs = pages[i].getAttributeInfos();
					for (int j = 0; j < attrs.length; j++) {
						if (attrs[j] != null)
							list.add(attrs[j]);
					}
				}
				aisExtra = list.toArray(new AppAttributeInfo[list.size()]);
			}
            
            // For a single-page form the list is empty, so no label, button or text is created;
            // setIcon and updateText then do nothing.
            if (aisExtra == null || aisExtra.length > 0) {
                extraPanel = new Composite(panel, SWT.NONE);
                extraPanel.setLayout(new FormLayout());
                
                label = new Label(extraPanel, 8);

                bMore = new Button(extraPanel, SWT.PUSH);
                bMore.setText("...");
                bMore.addSelectionListener( new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        onButtonClick();
                    }
                });

                reText = new Text(extraPanel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
            
                // The stored caption wins; otherwise a default label text is looked up by its id.
                if (labelText == null)
                    setLabelText(AppUIManager.getLabelText(281478356729860L));
                else
                    setLabelText(labelText);
            
                FormData fd;
                
                // Label at the left edge, getLabelWidth pixels wide, moved down 3 pixels.
                fd = new FormData();
                fd.left = new FormAttachment(0, 0);
                fd.right = new FormAttachment(0, getLabelWidth());
                fd.top = new FormAttachment(0, 3);
                label.setLayoutData(fd);

                // Fixed 20 by 20 button pinned to the top right corner.
                fd = new FormData();
                fd.top = new FormAttachment(0, 0);
                fd.right = new FormAttachment(100, 0);
                fd.width = 20;
                fd.height = 20;
                bMore.setLayoutData(fd);

                // The text fills the space between the label (2-pixel gap) and the button and is
                // four text lines high.
                fd = new FormData();
                fd.left = new FormAttachment(label, 2);
                fd.right = new FormAttachment(bMore, 0);
                fd.bottom = new FormAttachment(100, 0);
                fd.height = SWTUtils.getHeightByLines(reText, 4);
                reText.setLayoutData(fd);
            }
            panel.layout();
        }
    }

    public void setLabelText(String text) {
        // Stored even when no label exists yet, so the next rebuild uses it.
        labelText = text;
        if(label != null && text != null)
            label.setText(text);
    }

    /**
     * Handles entity events.
     * @param entity IAppEntity The related entity for an entity event.
     * @param e AppEntityEvent holds the event details
     */
    public void entityEvent(IAppEntity entity, AppEntityEvent e) {
        // The base class is called first so it can record the entity before the refresh below.
        super.entityEvent(entity, e);
        switch (e.reason) {
        case 1 :
            // Reason 1 only rebuilds the summary text; reasons 2 and 4 rebind the whole entity
            // through onFormat.
            updateText();
            break;
        case 2 :
        case 4 :
            onFormat();
            break;
        }
    }

    /**
     * Walks the control tree and validates each changed nested data field without going below it;
     * for this field itself the composite branch is taken, so its children are visited instead of
     * validate being called again.
     */
    private void updatePendingChanges(Control control) {
        if (control instanceof IAppDataField && control != this) {
            if (((IAppDataField)control).isChanged())
                ((IAppDataField)control).validate();
        } else if (control instanceof Composite) {
            Control[] cs = ((Composite)control).getChildren();
            for (Control c : cs)
                updatePendingChanges(c);
        }
    }

    /**
     * Nested fields are checked only while this field is not itself marked changed.
     */
    public boolean validate() {
        if (!isChanged())
            updatePendingChanges(this);
        return super.validate();
    }

    /**
     * Builds one "caption: value" line for each extra attribute, skipping null values and the text
     * "null". Example: Name = "Pump" and Cost unset give the single line "Name: Pump". Lines are
     * joined with the platform line separator.
     */
    protected final void updateText() {
        if (reText != null) {
            IAppEntity entity = (IAppEntity)getValue();
            java.util.List<String> lines = new java.util.ArrayList<String>();
            if (aisExtra != null) {
                for (int i = 0; i < aisExtra.length; i++) {
                    AppAttributeInfo ai = aisExtra[i];
                    // Attributes of primitive type 1 register this field for time zone changes.
                    if (ai.getPrimitiveType() == 1)
                        AppTimeZone.addListener(this);
                    String sValue = entity.getValueAsString(ai.getID());
                    if (sValue!=null && !sValue.equals("null"))
                        lines.add(ai.getText()+": " + sValue);
                }
            } else {
                if (getEntityInfo().getDefaultShowAttributeID() != null) {  
                    AppAttributeInfo ai =  AppObjectModel.getAttributeInfo(getEntityInfo().getDefaultShowAttributeID());
                    String sValue = entity.getValueAsString(ai.getID());
                    if (sValue!=null && !sValue.equals("null"))
                        lines.add(sValue);
                }
            }

            StringBuilder sb = new StringBuilder();
            for (int i=0; i<lines.size(); i++) {
                if (i>0) sb.append(LINE_SEPARATOR);
                sb.append(lines.get(i));
            }
            reText.setText(sb.toString());
        }
    }

    /**
     * Clean data fields for the current entity.
     */
    public void clean() {
        // The binder is null after the first clean, so repeated calls skip this block.
        if(binder != null) {
            IAppEntity prevEntity = binder.getEntity();
            if (prevEntity != null)
                prevEntity.removeEntityListener(this);
            binder.clear();
            binder.dispose();
            binder = null;
        }
        // Removed whether or not updateText registered this field.
        AppTimeZone.removeListener(this);
        super.clean();
    }

    /**
     * With a delegate, focus moves on and the detail window opens at once.
     */
    public void focusToDelegate() {
        if (getDelegate() != null) {
            super.focusToDelegate();
            onButtonClick();
        }
    }

// **************************************************
// Implementation of abstract protected methods		
// **************************************************

    /**
     * @see com.hp.ifc.ui.fld.AppAbstractDataField#onValidate
     */
    protected boolean onValidate() throws Exception {
        // Always valid; nested fields are handled by validate.
        return true;
    }
	

    /**
     * @see com.hp.ifc.ui.fld.AppAbstractDataField#onFormat
     */
    protected void onFormat() {
        // The listener is taken off the previously bound entity before rebinding, so its events
        // stop reaching this field; the new entity gets the listener, starts editing and refreshes
        // the text.
        IAppEntity entity = (IAppEntity)getValue();
        if (binder != null) {
            IAppEntity prevEntity = binder.getEntity();
            if(prevEntity != null) 
                prevEntity.removeEntityListener(this);
            binder.setEntity(entity, getReadonly());
            binder.setFieldsReadonly(getReadonly());
         }
        if (entity != null) {
            entity.addEntityListener(this);
            entity.beginEdit();
			updateText();
        }
    }
	
    /**
     * Event handler for the "Detail Dialog" button. 
     * This method will create and open a window for this entity.
     * If the button click is invoked, but this entity is null,
     * nothing is done.
     */
    protected void onButtonClick() {
        // invoke dialog and show entity if it exists
        if (getEntityInfo() == null) {
            return;
        }
        // No entity type or no value means the button does nothing.
        IAppEntity entity = (IAppEntity)getValue();
        if (entity == null) {
            return;
        }
        // Pending changes are transferred before the window opens; AppEntity instances use their
        // own transfer method, others transfer without validation.
        if(entity instanceof AppEntity)
            ((AppEntity)entity).transferChanges7490(0, false, false, true);
        else
            entity.transferWithoutValidation();

        try {
            IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), getEntityInfo());
            // Other pane types get no window shown; for an AppDataPane the main page is hidden and
            // the pane laid out again before opening.
            if(dw.getDataPane() instanceof AppDataPane){
                AppDataPane dp = (AppDataPane)dw.getDataPane();
                Composite c = dp.getMainPage();
                if(c!=null){
                    c.setVisible(false);
                    dp.layout(true,true);
                }
	            // The window transfers changes only on save and opens with this field's read-only
	            // state.
	            dw.setOnlyTransferChangesWhenSave(true);
                dw.open(entity, getReadonly());
                dw.show();
            }

        } catch (Throwable t) {
            // Any failure is printed and swallowed, so the click simply has no further effect.
            t.printStackTrace();
        }
    }

// **************************************************
// Implementation of IAppTimeZoneListener.
// **************************************************
	public void timeZoneChanged() {
        // Retrigger validation after a time zone change.
        setChanged(true);
        // isChanged is now true, so validate goes straight to the base class without walking
        // nested fields.
        validate();
	}

}
