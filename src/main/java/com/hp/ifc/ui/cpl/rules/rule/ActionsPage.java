/*
 * Wizard page that lists the rule's actions in a checkable list, where a row's check mark is the
 * action's enabled state. The list widget and the actionList map are kept in step: each row's data
 * is a ListboxEntry that is also a key in the map, and the map value is the action object.
 * setToRuleInfo copies the map values, in insertion order, back into the rule and then refreshes
 * page completion and the description. New actions come from a drop-down menu built from the
 * parallel actionTypeNames and actionTypeIDs arrays, and modify and remove work on the selected
 * row. When sortable, up and down buttons swap the sort orders of neighbouring rows. actionSwitch
 * is the hook that creates or edits an action.
 */
package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.DropDownButton;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

public class ActionsPage extends AbstractRulePage {

    public static final String ACTIONS_PAGENAME = "actions";
    /**
     * Parallel arrays: menu item i shows actionTypeNames[i] and adds an action of type
     * actionTypeIDs[i].
     */
    protected String[] actionTypeNames;
    protected int[] actionTypeIDs;
    protected CheckableList clbActionList;
    protected DropDownButton bAdd;
    protected Button bModify, bRemove;
    /**
     * Fixed at construction; when false, bUp and bDown are never created and stay null.
     */
    protected final boolean sortable;
    protected Button bUp, bDown;
    /**
     * A LinkedHashMap keeps insertion order, which becomes the order of the actions written to the
     * rule. ListboxEntry does not override equals or hashCode, so keys match by identity only.
     */
    protected final Map<ListboxEntry, Object> actionList = new LinkedHashMap<ListboxEntry, Object>();

    public ActionsPage(String[] actionTypeNames,int[] actionTypeIDs) {
        this(actionTypeNames, actionTypeIDs,false);
    }

    public ActionsPage(String[] actionTypeNames, int[] actionTypeIDs, boolean sortable) {
        super(ACTIONS_PAGENAME, 281479176192008L);
        this.sortable = sortable;
        this.actionTypeNames = actionTypeNames;
        this.actionTypeIDs = actionTypeIDs;
    }

    /*
     * @see AbstractRulePage#initialize()
     */
    public void initialize() {

        super.initialize();
				// bAdd must already exist here, so createEditArea has to run before initialize.
				Menu dropDownMenu = createActionContextMenu(bAdd);
				bAdd.setDropDownMenu(dropDownMenu);

				fillActionListBox();
				// The page counts as complete only when the rule holds at least one action.
				setPageComplete(_ruleInfo.getActions() != null && _ruleInfo.getActions().length != 0);

    }

		/*
     * @see AbstractRulePage#activate()
     */
    public void activate() {
        super.activate();

    }

    protected void setToRuleInfo() {
        // The page is marked not validated before the list is pushed into the rule, so any earlier
        // validation no longer counts.
        setValidated(false);

        IAppActionInfo[] oActions = getActions();
        _ruleInfo.setActions(oActions);
				setPageComplete(_ruleInfo.getActions() != null && _ruleInfo.getActions().length != 0);
        updateDescription();
    }

    protected void createEditArea(Composite parent) {

        parent.setLayout(new org.eclipse.swt.layout.FormLayout());

        bAdd = new DropDownButton(parent, org.eclipse.swt.SWT.NONE);
				bAdd.setText(AppUIManager.getLabelProvider().getLabelText(1000036) + "...");
				bAdd.setEnabled(true);

        bModify = com.hp.ifc.ui.AppButton.createButton(parent,
                2245L, true);
        bModify.setEnabled(false);
        bModify.addSelectionListener(new SelectionAdapter() {

            /**
             * @param event SelectionEvent
             */
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {

                actionOpenClick();

            } //widgetSelected
        });

        bRemove = com.hp.ifc.ui.AppButton.createButton(parent, 1000037);
        bRemove.setEnabled(false);
        bRemove.addSelectionListener(new SelectionAdapter() {

            /**
             * @param event SelectionEvent
             */
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {

                actionRemoveClick();

            } //widgetSelected
        });
        // The up and down buttons exist only on sortable pages.
        if (sortable) {
            bUp = com.hp.ifc.ui.AppButton.createButton(parent, 1000032L);
            bUp.setEnabled(false);
            bUp.addSelectionListener(new SelectionAdapter() {

                /**
                 * @param event SelectionEvent
                 */
                public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
                    moveItem(-1);
                    checkActionButtons();
                } //widgetSelected
            });
            bDown = com.hp.ifc.ui.AppButton.createButton(parent, 1000033L);
            bDown.setEnabled(false);
            bDown.addSelectionListener(new SelectionAdapter() {

                /**
                 * @param event SelectionEvent
                 */
                public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
                    moveItem(1);
                    checkActionButtons();
                } //widgetSelected

            });

        }

        // All three bottom buttons share the widest natural width plus 10 pixels, and sit left to
        // right along the bottom edge with 5-pixel gaps.
        int width = com.hp.ifc.ui.util.SWTUtils.getMaximumWidth(new Control[] {
                bAdd.getDelegate(), bModify, bRemove});
        org.eclipse.swt.layout.FormData fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        fd.width = width + 10;
        fd.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);
        bAdd.setLayoutData(fd);

        fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(bAdd, 5);
        fd.width = width + 10;
        fd.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);
        bModify.setLayoutData(fd);

        fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(bModify, 5);
        fd.width = width + 10;
        fd.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);
        bRemove.setLayoutData(fd);

        clbActionList = new CheckableList(parent,
                SWT.BORDER | SWT.V_SCROLL);
        clbActionList.setCheckOnClick(false);

        fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        // On a sortable page the list stops 4 pixels left of the up button. bUp is created earlier
        // in this method, so it is not null here.
        fd.right = sortable?new org.eclipse.swt.layout.FormAttachment(bUp, -4):new org.eclipse.swt.layout.FormAttachment(100, 0);
        fd.top = new org.eclipse.swt.layout.FormAttachment(0, 0);
        fd.bottom = new org.eclipse.swt.layout.FormAttachment(bAdd, -5);

        clbActionList.setLayoutData(fd);
        clbActionList.addSelectionListener(new SelectionAdapter() {

            /**
             * @param event SelectionEvent
             */
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
                // This runs on every selection event, not only when a box is toggled. It refreshes
                // the buttons, then writes the row's check state into its action and pushes the
                // list back to the rule.
                TreeItem item = (TreeItem)event.item;
                checkActionButtons();
                actionListItemCheck((ListboxEntry) item.getData(), item.getChecked());
            } //widgetSelected
        });

        // on doubleclick, open properties if selected
        clbActionList.addMouseListener(new MouseAdapter() {

            public void mouseDoubleClick(MouseEvent e) {
                // A double click opens the editor only when a row is selected; -1 means no
                // selection.
                int index = clbActionList.getSelectionIndex();
                if (index != -1)
                    actionOpenClick();
            } //mouseDoubleClick

        });

        if (sortable) {
            // The up and down buttons are pinned to the top right and sized to the widest of add,
            // up and down. Down sits 5 pixels below up.
            width = com.hp.ifc.ui.util.SWTUtils.getMaximumWidth(new Control[] {
                    bAdd.getDelegate(), bUp, bDown});
            fd = new org.eclipse.swt.layout.FormData();
            fd.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
            fd.width = width;
            fd.top = new org.eclipse.swt.layout.FormAttachment(0, 0);
            bUp.setLayoutData(fd);

            fd = new org.eclipse.swt.layout.FormData();
            fd.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
            fd.width = width;
            fd.top = new org.eclipse.swt.layout.FormAttachment(bUp, 5);
            bDown.setLayoutData(fd);

        }

    }

		protected Menu createActionContextMenu(Control parent){
				Menu dropDownMenu = new Menu(parent);

				// The null test in the loop condition makes a null names array produce an empty
				// menu.
				for (int i = 0; actionTypeNames!=null && i < actionTypeNames.length; i++)
				{
						// A per-iteration copy of i, so each menu item's listener keeps its own
						// index.
						final int index = i;
						MenuItem mi = new MenuItem(dropDownMenu, SWT.PUSH);
						mi.setText(actionTypeNames[i]);
						mi.addSelectionListener(new SelectionAdapter() {

								public void widgetSelected(SelectionEvent e) {
										actionAddClick(actionTypeIDs[index]);
										// Unlike the other completion checks on this page, this
										// one also counts action references, not only actions.
										setPageComplete(_ruleInfo.getActions() != null && _ruleInfo.getActions().length != 0 || _ruleInfo.getActionRefs() != null && _ruleInfo.getActionRefs().length != 0);
								}
						});
				}


				return dropDownMenu;
		}

    /**
     * Only IAppActionInfo and AppRuleActionRefInfo objects are listed; any other object is
     * ignored. Each added action gets the next sort order after the last row, replacing the order
     * it had. Its initial check state is isEnabled for actions and not blocked for references.
     */
    protected void addActionToList(Object action) {
        if(action instanceof IAppActionInfo){
            IAppActionInfo actionInfo = (IAppActionInfo)action;
            if(actionInfo instanceof AppAbstractActionInfo){
                AppAbstractActionInfo   info = ( AppAbstractActionInfo)actionInfo;
                info.setSortOrder(getNextSortOrder());
            }
            else if(actionInfo instanceof AppAbstractRuleActionInfo){
                AppAbstractRuleActionInfo info = (AppAbstractRuleActionInfo)actionInfo;
                info.setSortOrder(getNextSortOrder());
            }
            // A new entry takes its sort order from the action when the action supports sorting,
            // so it picks up the order just set.
            ListboxEntry entry = new ListboxEntry(actionInfo, false);
            boolean enabled = actionInfo.isEnabled();
            clbActionList.add(entry.toString(),entry,enabled );
            actionList.put(entry, actionInfo);
            setValidated(false);
        }
        else if(action instanceof AppRuleActionRefInfo){
            AppRuleActionRefInfo actionInfo = (AppRuleActionRefInfo)action;
                actionInfo.setSortOrder(getNextSortOrder());
                ListboxEntry entry = new ListboxEntry(actionInfo, false);
                boolean enabled = !actionInfo.getBlocked();
                clbActionList.add(entry.toString(), entry, enabled);
                actionList.put(entry, actionInfo);
                setValidated(false);
        }

    }

    /**
     * Continues from the last row only, not from the largest order. For example, rows with orders
     * 0, 1 and 4 give 5, and an empty list gives 0.
     */
    private int getNextSortOrder(){
        int count = clbActionList.getItemCount();
        if(count == 0){
            return 0;
        }

        // continue after the sort order of the last item

        Object o = clbActionList.getItemData(count - 1);
        ListboxEntry lastItem = (ListboxEntry)o;
        int nextOrder = lastItem.getSortOrder() + 1;

        return nextOrder;


    }

    /**
     * Modify and remove are enabled only when exactly one row is selected, and add only when
     * entity info is present. With 3 rows and index 2 selected, up is enabled and down is
     * disabled.
     */
    protected void checkActionButtons() {
        int selCount = clbActionList.getSelectionCount();
        boolean enableButtons = (selCount == 1);
        bAdd.setEnabled(_entityInfo != null);
        bModify.setEnabled(enableButtons);
        bRemove.setEnabled(enableButtons);
        if (sortable) {
            int selIndex = clbActionList.getSelectionIndex();
            int count = clbActionList.getItemCount();
            bUp.setEnabled((selIndex != -1) && selIndex > 0);
            bDown.setEnabled((selIndex != -1) && selIndex < count - 1);
        }
        setPageComplete(_ruleInfo.getActions() != null && _ruleInfo.getActions().length != 0);
    }

    /**
     * Unchecking sets the action's disabled flag or the reference's blocked flag to true.
     * AppAbstractRuleActionInfo is tested before AppAbstractActionInfo, so an object of both types
     * takes the first branch.
     */
    private void actionListItemCheck(ListboxEntry entry, boolean checked) {

        Object actionInfo = entry.getActionInfo();
        if (actionInfo instanceof AppAbstractRuleActionInfo) {
            ( (AppAbstractRuleActionInfo) actionInfo).setDisabled(!checked);
        }
        else if (actionInfo instanceof AppAbstractActionInfo) {
            ( (AppAbstractActionInfo) actionInfo).setDisabled(!checked);
        }

        else if(actionInfo instanceof AppRuleActionRefInfo){
            ((AppRuleActionRefInfo) actionInfo).setBlocked(!checked);

        }
        entry.setChanged(true);
        setToRuleInfo();
    }

    /**
     * Copies the actions in map insertion order; moveItem changes sort orders but not this order.
     */
    private IAppActionInfo[] getActions() {
        return  (IAppActionInfo[])actionList.values().
                toArray(new IAppActionInfo[actionList.values().size()]);
    }

    /** Put all Actions into the Listbox. */
    protected void fillActionListBox() {
        // The widget and the map are cleared together so they rebuild in step from the rule.
        // Filling does not call setToRuleInfo, so the rule is only read here.
        clbActionList.clear();
        actionList.clear();

        IAppActionInfo[] allActions = _ruleInfo.getActions();
        if (allActions != null) {
            for(int i = 0; i < allActions.length; i++) {
                addActionToList(allActions[i]);
            }
            if(clbActionList.getItemCount() > 0){
                clbActionList.select(0);
            }
        }
        checkActionButtons();
    }

    /**
     * Swaps the selected row with its neighbour at index plus the offset (-1 for up, 1 for down).
     * Their sort orders are exchanged, the selection follows the moved row, and each row keeps its
     * check state. For example, with A (order 0, checked) above B (order 1, unchecked), moving B
     * up puts B at index 0 with order 0, unchecked, and A at index 1 with order 1, checked. The +1
     * case has no upper bound test, so it relies on checkActionButtons disabling bDown on the last
     * row.
     */
    private void moveItem(int indexOffSet) {
        int index = clbActionList.getSelectionIndex();
        ListboxEntry selActionEntry = (ListboxEntry) clbActionList.getItemData(
                index);
        // Both check states are read before setItem rewrites the two rows, then put back at the
        // swapped positions.
        boolean selCheck = clbActionList.isChecked(index);

        if( (index > 0 && indexOffSet == -1) || (index >= 0 && indexOffSet == 1)) {
            ListboxEntry orientActionEntry = (ListboxEntry) clbActionList.
                    getItemData(index + indexOffSet);
            boolean orientCheck = clbActionList.isChecked(index + indexOffSet);


            int orientActionOrder = orientActionEntry.getSortOrder();
            int selActionOrder = selActionEntry.getSortOrder();
            selActionEntry.setSortOrder(orientActionOrder);
            orientActionEntry.setSortOrder(selActionOrder);

            clbActionList.select(index + indexOffSet);
            clbActionList.setItem(index + indexOffSet, selActionEntry.toString(), selActionEntry);
            clbActionList.setItem(index, orientActionEntry.toString(), orientActionEntry);
            clbActionList.check(index, orientCheck);
            clbActionList.check(index + indexOffSet, selCheck);
            setToRuleInfo();
        }
    } //end moveItem()

    /**
      * Method which is called when add button is clicked
      * by the user.
      */
    public void actionAddClick(int actionType) {
        // actionSwitch returns null when nothing should be stored; then the list and the rule stay
        // unchanged.
        Object resultActionInfo = actionSwitch(actionType, null);

        if (resultActionInfo != null) {
            addActionToList(resultActionInfo);
            setToRuleInfo();
        }

    }

    /**
      * Method which is called when open button is clicked
      * by the user.
      */
    public void actionOpenClick() {
        int index = clbActionList.getSelectionIndex();

        if(index == -1){
            return;
        }

        ListboxEntry entry = (ListboxEntry) clbActionList.getItemData(index);
        if(entry == null){
            return;
        }
        // The editor gets the entry's stored type and current action. A non-null result replaces
        // the action in the entry and in the map under the same key, so its place in the rule's
        // action order stays the same.
        Object resultActionInfo = actionSwitch(entry.getActionType(), entry._actionInfo);
        if(resultActionInfo != null){
            entry._actionInfo = resultActionInfo;
            clbActionList.setItem(index, resultActionInfo.toString(),entry);
            if(resultActionInfo instanceof IAppActionInfo){
                clbActionList.check(index, ((IAppActionInfo)resultActionInfo).isEnabled());
            }
            else{
                // Any result that is not an IAppActionInfo is cast to AppRuleActionRefInfo, and
                // its check mark is set to not blocked.
                clbActionList.check(index, !((AppRuleActionRefInfo)resultActionInfo).getBlocked());
            }
            actionList.put(entry, resultActionInfo);
            setToRuleInfo();
        }

    }

    /**
      * Method which is called when remove button is clicked
      * by the user.
      */
    public void actionRemoveClick() {
        int selectedIndex = clbActionList.getSelectionIndex();

        // With no selection nothing is removed, but the rule and the buttons are still refreshed.
        if (selectedIndex > -1) {
            ListboxEntry entry = (ListboxEntry) clbActionList.getItemData(
                    selectedIndex);
            clbActionList.remove(selectedIndex);
            actionList.remove(entry);
        }
        setToRuleInfo();
        checkActionButtons();
    }

    /**
      * Creates or edits an action of the given type; returns the resulting
      * action info, or null if nothing is to be stored.
      */
    protected Object actionSwitch(int actionType, Object actionInfo) {
        // The default returns its input, so editing keeps the action as it is. Adding passes null,
        // gets null back, and so adds nothing.
        return actionInfo;
    }

    /**
     * Row data for one action or reference. Its display text is fixed at construction, and its
     * sort order mirrors the action's when the action supports sorting; otherwise it starts at -1.
     */
    private class ListboxEntry {
        private int _actionType;
        private Object _actionInfo;
        private String _asString;
        private boolean _isChanged = false;
        private int _sortOrder = -1;

        /** Construct a new Action ListboxEntry.*/
        public ListboxEntry(Object actionInfo, boolean bChanged) {
            _actionInfo = actionInfo;
            _asString = actionInfo.toString();
            _isChanged = bChanged;
            if(actionInfo instanceof AppAbstractRuleActionInfo){
                _actionType = ((AppAbstractRuleActionInfo)actionInfo).getType();
            }
            else if (actionInfo instanceof AppRuleActionRefInfo) {
                _actionType = ((AppRuleActionRefInfo)actionInfo).getType();
            }
            else{
                // Only rule action infos and action references are accepted; anything else throws,
                // with the object's text as the message.
                throw new IllegalArgumentException(actionInfo.toString());
            }
            updateOrderFromAction();
        }

        public void setActionInfo(Object actionInfo) {
            this._actionInfo = actionInfo;
            updateOrderFromAction();
            _isChanged = true;
        }

        public Object getActionInfo() {
            return _actionInfo;
        }

        public int getActionType() {
            return _actionType;
        }

        public String toString() {
            return _asString;
        }
        /**
         * Writes the order to the action when it supports sorting and to the entry itself, and
         * marks the entry changed.
         */
        public void setSortOrder(int iSortOrder){
            if(_actionInfo instanceof  IAppActionSortSupport){
                ((IAppActionSortSupport)_actionInfo).setSortOrder(iSortOrder);

            }
            _sortOrder = iSortOrder;
            _isChanged = true;
        }
        public int getSortOrder(){
            return _sortOrder;
        }

        public boolean isChanged() {
            return _isChanged;
        }

        public void setChanged(boolean bChanged) {
            _isChanged = bChanged;
        }
        private void updateOrderFromAction(){
            if(_actionInfo instanceof  IAppActionSortSupport){
                _sortOrder = ((IAppActionSortSupport)_actionInfo).getSortOrder();

            }
        }


    }

}
