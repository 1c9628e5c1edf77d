package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.actions.AppActionTypeEnum;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that lets the user pick one of two action types before a new action is created.
 */
class NewActionDialog extends AppDialog{

    private List oActionType;
    private int selected;

public NewActionDialog(Shell shell) {
    super(shell);
    setResizable();
}

protected Control createDialogArea(Composite parent){
    setText(AppUIManager.getCaptionText(2246L,false));
    //UI components
    Composite panel = new Composite(parent,SWT.NONE);
    panel.setLayoutData(new GridData(GridData.FILL_BOTH));
    RowLayout layout = new RowLayout();
    layout.marginWidth=10;
    layout.marginHeight=10;
    panel.setLayout(layout);

    //label
    Label label = new Label(panel,SWT.NONE);
    label.setLayoutData(new RowData());
    label.setText(AppUIManager.getLabelProvider().getLabelText(20740L));

    //list of action types
    oActionType = new List(panel,SWT.SINGLE | SWT.BORDER);
    oActionType.setLayoutData(new RowData(true));
    // A double click confirms the dialog like OK, but only while the OK button is enabled.
    oActionType.addListener(SWT.MouseDoubleClick, new Listener(){
        public void handleEvent(Event event){
            viewTypeDoubleClick(event);
        }
    });
    //listener on the selection to track the last index selected
   oActionType.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event){
                // The index is read after each selection change, whether made with the mouse or
                // the keyboard.
                selected=oActionType.getSelectionIndex();
            }
    });

    //fill the action types
    oActionType.removeAll();
    oActionType.add(AppActionTypeEnum.toString(1));
    oActionType.add(AppActionTypeEnum.toString(2));
    //set the index to the first one
    oActionType.setSelection(0);

    return parent;
}

protected Point getPreferedSize(){
    return new Point(320,300);
}

public int getActionType(){
    // Index 0 maps to action type 1 and anything else to type 2, matching the order in which the
    // list is filled; if the selection is never changed, selected stays 0 and type 1 is returned.
    return selected==0?1:2;
}

private void viewTypeDoubleClick(Event e){
    if(getButton(IDialogConstants.OK_ID).getEnabled()){
        okPressed();
    }
}
}
