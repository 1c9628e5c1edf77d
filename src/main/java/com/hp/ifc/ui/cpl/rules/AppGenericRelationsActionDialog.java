/*
 * Builds the part of a rule-action dialog that keeps an ordered list of relation paths: a
 * single-selection list viewer, up, down and remove buttons, and a path editor panel. pathPanel
 * and addButton are not created here; the subclass in this document assigns both after calling
 * createActionPane. initialize wraps the info's stored paths as list items. Removing an item hands
 * its path back to the panel for editing, and adding takes the panel's path, appends it and clears
 * the panel. saveChanges writes the list back in its displayed order, so the up and down buttons
 * decide the saved order.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.rep.rules.actions.AppRuleRelationPathInfo;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AppGenericRelationsActionDialog extends AbstractRuleActionDialog {

    //label for pathsList
    protected Label pathsLabel;

    //existing paths list
    protected ListViewer pathsList;

    //pathsList control buttons
    protected Button upButton;
    protected Button downButton;
    /**
     * Not created by this class's createActionPane; it stays null unless a subclass assigns it.
     */
    protected Button addButton;
    protected Button removeButton;

    //path editor panel
    protected AppRelationsPathPanel pathPanel;


    /**
     * Creates an instance of this class.
     * @param shell    the parent                     
     * @param textId   the id of the text to be used for the title
     * @param entityInfo  the entityInfo for creating the dialog
     * @param ruleActionInfo the rule action info where the data will be collected
     */
    public AppGenericRelationsActionDialog(Shell shell,
                                  long textId,
                                  AppEntityInfo entityInfo,
                                  AppAbstractRuleActionInfo ruleActionInfo) {
        super(shell, textId, entityInfo, ruleActionInfo);
    }


    //abstract method calls
    
    /**
     * Add components specific to the action
     */    
    protected void createActionPane(Composite parent) {
        pathsLabel = new Label(parent, SWT.NONE);
        pathsLabel.setText(AppUIManager.getLabelText(633318789283926L));        

        // SWT.SINGLE allows at most one selected item, which is why moveSelected and
        // moveFromListToPanel only read the first element of the selection.
        pathsList = new ListViewer(parent,     
                SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);

       // getElements casts the viewer input to Object[], so any input given to this viewer must be
       // an array.
       pathsList.setContentProvider(new IStructuredContentProvider() {
                    public Object[] getElements(Object inputElement) {
                        return (Object[])inputElement;
                    }
                    public void dispose() {
                    }
                    public void inputChanged(Viewer viewer, 
                                             Object oldInput, 
                                             Object newInput) {
                    }
                });
        
        pathsList.setLabelProvider (new LabelProvider() {
                    public String getText(Object element) {
                        // Every element is cast to RelationPathListItem, so adding any other
                        // element type would fail with a ClassCastException when the list is
                        // drawn.
                        RelationPathListItem actionInfo = (RelationPathListItem) element;
                        return actionInfo.getPath().toString(AppUIManager.getSession());
                    }
                });
        
        // Both callbacks end in selectionChanged, so button states are recomputed twice for each
        // selection event.
        pathsList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                onItemActivate();
                onListSelectionChange();
            }
        });
        
        pathsList.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Double-click acts as remove, but only while the remove button is enabled.
                onListDoubleClick();
            }
        });

        pathsList.getControl().setLayoutData(new RowData(true));
        
        //Create a composite to contain the action buttons
    	Composite buttonpane = new Composite(parent, SWT.NONE);
    	buttonpane.setLayoutData(new RowData(false));
	    buttonpane.setLayout(new FormLayout());
	    
        //buttons
        upButton = createButton(buttonpane, 633318789283932L, 
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        onMoveUp();
                    }
                });
        downButton = createButton(buttonpane, 633318789283935L, 
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        onMoveDown();
                    }
                });
        removeButton = createButton(buttonpane, 633318789283938L, 
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        onRemoveFromList();
                    }
                });
        
        //uniform button widths
        int width = 
             SWTUtils.getMaximumWidth(new Control[] {upButton, downButton, removeButton});

        // All three buttons get the same width value, so their sizes match whatever their labels
        // are; down is attached 5 pixels to the right of up.
        FormData fd;
        fd  = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        fd.width = width;
        upButton.setLayoutData(fd);

        fd  = new FormData();
        fd.left = new FormAttachment(upButton, 5);
        fd.top = new FormAttachment(0, 0);
        fd.width = width;
        downButton.setLayoutData(fd);
        
        fd  = new FormData();
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, 0);
        fd.width = width;
        removeButton.setLayoutData(fd);
    }
    
    protected Button createButton(Composite parent, 
                                  long label, 
                                  SelectionAdapter eventHandler) {
        // Every button starts disabled; selectionChanged enables up, down and remove, and enabling
        // addButton is left to the subclass.
        Button button = new Button(parent, SWT.PUSH);
        button.setText(AppUIManager.getLabelText(label));
        button.addSelectionListener(eventHandler);
        button.setEnabled(false);
        return button;
    }



    /**
     * Called when the list selection changes; updates the button states.
     */
    protected void onItemActivate() {
        selectionChanged();
    }
    
    protected void onListDoubleClick() {
        if(removeButton.getEnabled()) {
            onRemoveFromList();
        }
    }
    
    protected void onListSelectionChange() {
        selectionChanged();
    }
    
    protected void selectionChanged() {
    	// "selected" is true whenever the list has items, even if none is selected, so the buttons
    	// may be enabled with an empty selection; moveSelected and moveFromListToPanel therefore
    	// check for that case themselves.
    	boolean selected = pathsList.getList().getItemCount() > 0;
        removeButton.setEnabled(selected);
        upButton.setEnabled(selected);
        downButton.setEnabled(selected);
    }

    protected void onMoveUp() {
        moveSelected(-1);
    }
    protected void onMoveDown() {
        moveSelected(1);
    }
    protected void onRemoveFromList() {
        moveFromListToPanel();
    }
    protected void onAddToList() {
        addFromPanelToList();
    }

    /**
     * Example with three items and index 1 selected: offset -1 gives newIndex 0, which is in
     * range, so the item is removed, reinserted at 0 and reselected. Offset +1 on index 2 gives 3,
     * which is past the last index 2, so nothing changes.
     */
    protected void moveSelected(int offset) {
        
        StructuredSelection selection = 
            (StructuredSelection)pathsList.getSelection();
        
        if(selection.isEmpty()) {
            return;
        }
        
        Object item = selection.toArray()[0];

        // The index comes from the underlying SWT list rather than from a search for the item.
        int currentIndex = pathsList.getList().getSelectionIndex();
        int newIndex = currentIndex + offset;
        
        if(newIndex >= 0 && newIndex <= pathsList.getList().getItemCount() - 1) {
            pathsList.remove(item);
	        pathsList.insert(item, newIndex);
	        // The item is reselected at its new index, so repeated clicks keep moving the same
	        // entry.
	        select(newIndex);
        }
    }
    
    protected void select(int index) {
        // Setting the selection on the SWT list in code does not fire the viewer's selection
        // listeners, so callers call selectionChanged themselves when button states must change.
        pathsList.getList().setSelection(index);
    }

    protected void moveFromListToPanel() {
        StructuredSelection selection = 
            (StructuredSelection)pathsList.getSelection();
        
        if(!selection.isEmpty()) {
            RelationPathListItem item = 
                (RelationPathListItem)selection.toArray()[0];
            // The item's path replaces whatever the panel held, so an unsaved path in the panel is
            // lost.
            pathPanel.setPath(item.getPath());
    
            // The list item is removed, but its path stays in the panel, so the user can edit it
            // and add it again.
            pathsList.remove(item);
            selectionChanged();
        }
    }
    
    protected void addFromPanelToList() {
        // The panel's path is not checked here; in the subclass, addButton is enabled only when
        // the panel reports its required fields as filled.
        AppRelationPathInfo path = pathPanel.getPath();

        AppListView.ListItem entry = new RelationPathListItem(path);
        pathsList.add(entry);
        select(pathsList.getList().getItemCount() - 1);
        selectionChanged();
        
        // The panel is cleared once its path is in the list, so the next path starts from empty
        // fields.
        pathPanel.clear();
    }

    
    /**
     * List entry wrapping a relation path
     */
    protected class RelationPathListItem extends AppListView.ListItem {
        AppRelationPathInfo path;
        
        RelationPathListItem(AppRelationPathInfo path) {
            // The display text is fixed when the item is built; the viewer's label provider
            // computes its own text from the path each time.
            super(path.toString(AppUIManager.getSession()), null);
            this.path = path;
        }
        
        public AppRelationPathInfo getPath() {
            return path;
        }
    }
    
    /**
     * Use it for initialization when the ruleActionInfo is known
     */
    protected void initialize() {
        super.initialize();
        
        AppRelationPathInfo[] relationPaths = getInfo().getRelationPathInfos();

        // A null array means there are no stored paths, and the list stays empty.
        if(relationPaths != null) {
        	for(int i = 0; i < relationPaths.length; i++) {
                pathsList.add(new RelationPathListItem(relationPaths[i]));
	        }
        }
    }
    
    public AppRuleRelationPathInfo getInfo() {
        // ruleActionInfo must be an AppRuleRelationPathInfo, or this cast throws a
        // ClassCastException.
        return (AppRuleRelationPathInfo)ruleActionInfo;
    }
    
    
    /**
     * Saves the listed paths to the rule action info
     */
    protected void saveChanges() {
        super.saveChanges();

        // The array size equals the item count, so an empty list saves a zero-length array rather
        // than null.
        AppRelationPathInfo[] paths = new AppRelationPathInfo[pathsList.getList().getItemCount()];
        
        for(int cnt = 0; cnt < pathsList.getList().getItemCount(); ++cnt) {
            paths[cnt] = ((RelationPathListItem)pathsList.getElementAt(cnt)).getPath();
        }
        
        getInfo().setRelationPathInfos(paths);
    }

}
