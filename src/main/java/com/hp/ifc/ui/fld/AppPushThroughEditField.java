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

/**
 * AppPushThroughEditField is a special text control used to "push through" its required
 * value into the displayed text of the control to which it is attached.
 * It allows user to edit a field with inserting a value of an attribute to the current position
 * of the cursor in the text field .
 * 
 */
public class AppPushThroughEditField extends AppEditField {
	/** selection button */
    private AppFieldArrowButton bFields;
    /** aggregating entity */
    private IAppEntity aggregatingEntity;
    
    /**
     * Constructor
     *
     * @param session the application session under which the control is displayed
     * @param parent the parent window/control
     * @param style SWT style info
     */
    public AppPushThroughEditField(AppSession session, Composite parent, int style) {
        super(session, parent, style);
    }
    
    /**
     * perform the display logic. if can show show, else remove
     */
    protected void onFormat() {
    	super.onFormat();
    	
        Window form = getForm();
        
    	if (form instanceof IAppDataWindow &&
			(( IAppDataWindow)form).getEntity() != null) {
			IAppEntity aggregatedEntity = (( IAppDataWindow)form).getEntity(); 

			/*If the parent is an entity, it is the aggregating entity*/
			aggregatingEntity = 
				(aggregatedEntity.getParent() instanceof IAppEntity) ? 
					(IAppEntity)aggregatedEntity.getParent() : 
					/*If the parent is a set owned by an entity, that entity is the aggregating entity*/
					(aggregatedEntity.getParent() instanceof IAppEntitySet && 
					 ((IAppEntitySet)aggregatedEntity.getParent()).getParent() instanceof IAppEntity) ? 
					 (IAppEntity)((IAppEntitySet)aggregatedEntity.getParent()).getParent() :
					/*Otherwise there is no aggregating entity*/
					null;
    	}
    	
	    // The button is created when an aggregating entity exists and the field is editable, and
	    // removed when either condition no longer holds.
	    if (bFields==null) {
	        
	        if (aggregatingEntity!=null && !getReadonly()) {
	            bFields = new AppFieldArrowButton((Composite) getFieldContainer(),
                                                  SWT.NORMAL, AppUIManager.getLabelText(281478306398210L) );
	            bFields.setRequired(true);
	            bFields.setMenuDepth(3);
	            
	            bFields.addSelectionListener(new SelectionAdapter()
	            {
	                public void widgetSelected(SelectionEvent e)
	                {
	                    fieldSelected();
	                }
	            } );
	            
	            bFields.setEntityInfo(aggregatingEntity.getEntityInfo());
	            bFields.setEnabled(true);
	            
	            // if the text field allows long text, show the 64K field option
	            if (getMaxLength()>10000) {
	                bFields.setShow64KField(true);
	            }
	            
	            doLayout();
	        }
		}
	    else if (aggregatingEntity==null || getReadonly()) {
	
	            bFields.dispose();
	            bFields = null;
	            
	            doLayout();
		}
	}

    /**
     * create a field on the parent composite. the text field is run as a child of a composite,
     * this allows us use a form layout to position the text field and the select button.
     *
     * @param parent parent composite
     *
     * @return new text field
     */
    protected Control createField(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new FillLayout());
        
        // The text sits inside its own composite, so the button can later be placed beside or
        // below it.
        fieldContainer = comp;
        
        return super.createField(comp);
    }

    /**
     * dynamically create the layout based on the display logic
     */
    private void doLayout() {
        FormData fd;
        
        if (bFields!=null) {
            ((Composite) getFieldContainer()).setLayout(new FormLayout());
            
            // Orientation 0 puts the button to the right with a 2-pixel gap; any other value puts
            // it below the text.
            if (super.getOrientation()==0) {
                // text field left, arrow button right
                fd = new FormData();
                fd.left   = new FormAttachment(0,0);
                fd.top    = new FormAttachment(0,0);
                fd.right  = new FormAttachment(bFields,-2);
                getDelegate().setLayoutData(fd);
                
                fd = new FormData();
                fd.top    = new FormAttachment(0,0);
                fd.right  = new FormAttachment(100,0);
                bFields.setLayoutData(fd);
    		}
            else {
                // text field top, arrow button on bottom
                fd = new FormData();
                fd.left   = new FormAttachment(0,0);
                fd.top    = new FormAttachment(0,0);
                fd.right  = new FormAttachment(100,0);
                getDelegate().setLayoutData(fd);
                
                fd = new FormData();
                fd.left   = new FormAttachment(0,0);
                fd.top    = new FormAttachment(getDelegate(),2);
                fd.right  = new FormAttachment(100,0);
                bFields.setLayoutData(fd);
    		}
		}
        else {
            ((Composite) getFieldContainer()).setLayout(new FillLayout());
            // Without a button the FillLayout gives the text the whole container, so its old
            // FormData is cleared.
            getDelegate().setLayoutData(null);
		}
        
        getParent().layout(true);
	}

    /**
     * Get a preferred control height. If the control has an arrow button beside the text, determine the height
     * using that button; if the button is below the text, add both heights.
     *
     * @return int - a preferred height in pixels
     */
    public int getPreferedHeight() {
        // With a button beside the text the height is the button's height; with the button below,
        // it is the text height, the 2-pixel gap and the button height.
        if (bFields!=null)
        	return super.getOrientation()==0 ?
        		bFields.computeSize(SWT.DEFAULT, SWT.DEFAULT).y :
        		getDelegate().computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 2 + bFields.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        else
        	return super.getPreferedHeight();
    }

    /**
     * handle user selection
     */
    private void fieldSelected() {
    	
        // If the value is not loaded yet, the entity is reopened with an attribute selection built
        // from the path, innermost attribute first. For example a path [a, b, c] gives selection
        // a(b(c)).
        String value = (String) aggregatingEntity.getValueAsString(bFields.getAttribute());

        if (value==null && bFields.getAttribute()!=null && bFields.getAttribute().length>0) {
            AppOID[] attributePath = bFields.getAttribute();
            AppAttributeSelection sel = new AppAttributeSelection(attributePath[attributePath.length-1]);
            for (int i=attributePath.length-2; i>=0; i--) {
                sel=new AppAttributeSelection(attributePath[i],sel);
            }
        	
            // Reopening replaces aggregatingEntity, so later selections use the reopened copy.
            aggregatingEntity = aggregatingEntity.getHome().open(aggregatingEntity.getID(),sel);
            value = (String) aggregatingEntity.getValueAsString(bFields.getAttribute());
        }
        
        if (value != null) {
        	Text e = (Text) getDelegate();
            
        	// The value replaces the current selection; with no selection it is inserted at the
        	// cursor.
        	String sPre = e.getText().substring(0,e.getSelection().x);
            String s = (String) aggregatingEntity.getValueAsString(bFields.getAttribute());
            String sPost = e.getText().substring(e.getSelection().y);
			
            String newText = sPre+s+sPost;
            // The result is cut to the text limit, which can drop part of the inserted value or of
            // the text after it.
            e.setText(newText.substring(0, Math.min(e.getTextLimit(), newText.length())));
			
            getDelegate().forceFocus();
            // The selection marks the inserted value, and may extend past the text if truncation
            // shortened it.
            e.setSelection(sPre.length(),sPre.length()+s.length());
        }
    }

    protected void onEnter() {
        super.onEnter();
		
        getDelegate().forceFocus();
    }
    
    /*
	 * Re-runs the display logic, so the button follows the read-only state.
	 */
	public void setReadonly(boolean readOnly) {
		super.setReadonly(readOnly);
		onFormat();
	}
}
