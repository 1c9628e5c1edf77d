/*
 * Extends the memo field with an arrow button that copies a value from the entity owning the
 * form's entity into the memo text. onFormat finds that owning entity and creates the button, or
 * disposes it, depending on whether an owner exists and the field is editable. doLayout then
 * switches the wrapping composite from createField between a fill layout and a form layout that
 * places the button beside or below the text. Selecting the button runs fieldSelected, which reads
 * the chosen attribute path and reopens the entity with that selection when the value is not
 * loaded yet. It then splices the value over the current text selection.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class AppPushThroughMemoField extends AppMemoField {

    /* Push Through */
    private AppFieldArrowButton bFields;
    /**
     * Entity that owns the form's entity; null means no button is offered. onFormat recomputes it,
     * and fieldSelected may replace it with a reopened copy that carries the selected attributes.
     */
    private IAppEntity aggregatingEntity = null;

    public AppPushThroughMemoField(AppSession session, Composite parent, int style) {
        super(session, parent, style);
        super.setLineNumber(8);
    }

    protected void onFormat() {
        super.onFormat();

        Window form = getForm();
        if(form instanceof IAppDataWindow) {
            IAppEntity aggregatedEntity = ((IAppDataWindow) form).getEntity();
            if (aggregatedEntity != null){
                // Handles two parent shapes: the parent is itself an entity, or it is an entity
                // set whose own parent is an entity; any other parent gives null. When the form is
                // not a data window or has no entity, the previous value is kept.
                aggregatingEntity = (aggregatedEntity.getParent() instanceof IAppEntity) 
                    ? (IAppEntity) aggregatedEntity.getParent() 
                    : (aggregatedEntity.getParent() instanceof IAppEntitySet && 
                       ((IAppEntitySet)aggregatedEntity.getParent()).getParent() instanceof IAppEntity)
                       ? (IAppEntity)((IAppEntitySet)aggregatedEntity.getParent()).getParent()
                       : null;
            }
        }

        // The button is created only while bFields is null, and removed again only when the owner
        // is gone or the field is read-only, so repeated onFormat calls (also from setReadonly)
        // never stack buttons.
        if (bFields == null) {
            if(aggregatingEntity != null && !getReadonly()) {
                /* Create Push Through */
                bFields = new AppFieldArrowButton((Composite) getFieldContainer(), SWT.NONE,
                        AppUIManager.getLabelText(281478306398210L));
                bFields.setRequired(true);
                bFields.setMenuDepth(3);
                bFields.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        fieldSelected();
                    }
                });
                // The button's attribute menu is built from the owning entity's type, so the path
                // chosen later is read from aggregatingEntity.
                bFields.setEntityInfo(aggregatingEntity.getEntityInfo());
                bFields.setEnabled(true);
                // Only a max length above 10000 turns this on; a limit of 4000 leaves it off.
                if (getMaxLength() > 10000)
                    bFields.setShow64KField(true);
                
                doLayout();
            } 
        }
        else {
            if(aggregatingEntity == null || getReadonly()) {
                // Disposes the button only while it is still among this field's widgets, then
                // restores the plain fill layout.
                if(isChild(bFields)) {
                    bFields.dispose();
                    bFields = null;
                    doLayout();
                }                    
            } 
        }
    }

    protected Control createField(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        // The wrapper, not the memo control, is the field container whose layout doLayout swaps so
        // the button can sit next to the text.
        fieldContainer = container;
        return super.createField(container);
    }

    private void doLayout() {
        if (bFields != null) {
            ((Composite) getFieldContainer()).setLayout(new FormLayout());
            // Orientation 0 pins the button top right with the text stretching up to its left
            // edge. Any other value pins it bottom right with the text filling the space above it.
            // The -2 offsets leave a two-pixel gap.
            if (super.getOrientation() == 0) {
                FormData fd = new FormData();
                fd.left = new FormAttachment(0, 0);
                fd.top = new FormAttachment(0, 0);
                fd.right = new FormAttachment(bFields, -2);
                getDelegate().setLayoutData(fd);

                fd = new FormData();
                fd.top = new FormAttachment(0, 0);
                fd.right = new FormAttachment(100, 0);
                bFields.setLayoutData(fd);
            } else {
                FormData fd = new FormData();
                fd.left = new FormAttachment(0, 0);
                fd.top = new FormAttachment(0, 0);
                fd.right = new FormAttachment(100, 0);
                fd.bottom = new FormAttachment(bFields, -2);
                getDelegate().setLayoutData(fd);

                fd = new FormData();
                fd.right = new FormAttachment(100, 0);
                fd.bottom = new FormAttachment(100, 0);
                bFields.setLayoutData(fd);
            }
        } else {
            ((Composite) getFieldContainer()).setLayout(new FillLayout());
            // Drops the FormData left over from the form layout once the button is gone.
            getDelegate().setLayoutData(null);
        }
        // Relayouts the parent so the changed container children and sizes take effect.
        getParent().layout(true);
    }

    public int getPreferedHeight() {
        int height = super.getPreferedHeight();
        // Adds the button's preferred height and the two-pixel gap, e.g. 200 + 22 + 2 = 224.
        if(bFields != null)
            height += bFields.computeSize(-1, -1).y + 2;
        return height;
    }

    private void fieldSelected() {

        /*the value */
        String value = aggregatingEntity.getValueAsString(bFields.getAttribute());
        // A null value with a non-empty path means the attribute was not loaded. A path [a, b, c]
        // is built backward into nested selections a(b(c)), and the entity is reopened by its ID
        // with that selection so the second read can find the value.
        if (value == null && bFields.getAttribute() != null && bFields.getAttribute().length > 0) {
            AppOID[] attributePath = bFields.getAttribute();
            AppAttributeSelection sel = new AppAttributeSelection(attributePath[attributePath.length - 1]);
            
            for (int i = attributePath.length - 2; i >= 0; i--) {
                sel = new AppAttributeSelection(attributePath[i], sel);
            }
            aggregatingEntity = aggregatingEntity.getHome().open(aggregatingEntity.getID(), sel);
            value = aggregatingEntity.getValueAsString(bFields.getAttribute());
        }
        
        if (value != null) {
            // Replaces the current selection range: text "abcdef" with selection (2,4) and value
            // "X" becomes "abXef".
            Text e = (Text) getDelegate();
            //SWT excludes the last index
            String sPre = e.getText().substring(0,e.getSelection().x);
            String s = aggregatingEntity.getValueAsString(bFields.getAttribute());
            String sPost = e.getText().substring(e.getSelection().y);
            String newText = sPre + s + sPost;
            //keep the text within the field's text limit
            String newTxt = newText.substring(0,Math.min(e.getTextLimit(),newText.length()));
            e.setText(newTxt);
            getDelegate().forceFocus();
            //SWT excludes the last index
            e.setSelection(sPre.length(), sPre.length() + s.length());
        }
    }

    protected void onEnter() {
        super.onEnter();
        // Focus goes to the memo control rather than to the wrapping composite.
        getDelegate().forceFocus();        
    }

    public void setReadonly(boolean readOnly) {
        super.setReadonly(readOnly);
        // Reformatting after the change creates or removes the push-through button.
        onFormat();
    }

}
