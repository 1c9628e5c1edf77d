package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.ui.widgets.CheckableList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Rule Wizard Page - an event type page defining what events should trigger the rule
 *
 */
public class RuleEventTypePage extends AbstractRulePage
{
	/** Page name identifier */
	public static final String EVENTTYPE_PAGENAME = "eventType";

	/**
	 * The list's checked state is the view; _ruleInfo's event types hold the truth and are updated
	 * on every toggle.
	 */
	private CheckableList clbRuleEventTypes;	//checkable Event types list
	protected String[] actionEventTypeNames = new String[] {};
	/**
	 * Parallel to actionEventTypeNames by index; it must be at least as long, or filling the list
	 * throws.
	 */
	protected int[] actionEventTypeIDs = new int[] {};
	
	/**
	 * Ctor
	 */
	public RuleEventTypePage()
	{
		super(EVENTTYPE_PAGENAME, 4025024522L);
	}
	
	/**
	 * Init
	 */
	public void initialize()
	{
		super.initialize();
		
		fillRuleEventTypes();
		// The page can only be completed while at least one event type is selected.
		setPageComplete(_ruleInfo.getEventTypes().size() != 0);
	}
	
	/**
	 * Validates that at least one event type is selected
	 */
	public boolean validate() throws Throwable
	{
		super.validate();
		
		if ( _ruleInfo.getEventTypes().size() == 0) {
			throw AppMsg.create(281479176192047L);
		}
		return true;
	}
	
	/**
	 * Creates the checkable event type list
	 */
	protected void createEditArea(Composite parent)
	{
		parent.setLayout(new FillLayout());
		
		clbRuleEventTypes = new CheckableList(parent, SWT.BORDER | SWT.V_SCROLL);
		clbRuleEventTypes.setCheckOnClick(true);
		clbRuleEventTypes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setValidated(false);
				TreeItem item = (TreeItem)e.item;
				// Each list item carries its CBEventTypeItem as data, so the cast relies on
				// fillRuleEventTypes being the only place items are added.
				ruleEventTypeChanged((CBEventTypeItem)item.getData(), item.getChecked());
				updateDescription();
				// Completeness is recomputed after the change is applied to _ruleInfo, so
				// unchecking the last type disables the page.
				setPageComplete(_ruleInfo.getEventTypes().size() != 0);
			}
		});		
	}
	
	/**
	 * Event type composite box item
	 */
	public static class CBEventTypeItem
	{
		public final String text;
		public final int eventType;
		
		/**
		 * ctor
		 * @param t	label
		 * @param eventType event type ID
		 */
		public CBEventTypeItem(String t, int eventType)
		{
			text = t;
			this.eventType = eventType; 
		}
		
		/**
		 * Overrides Object::toString
		 */
		public String toString()
		{
			return text;
		}
	};
	
	/**
	 * Fill Event type list
	 */
	protected void fillRuleEventTypes()
	{
		// Clearing first prevents duplicate entries when initialize runs more than once.
		clbRuleEventTypes.clear();
		for ( int i = 0; i < actionEventTypeNames.length; i++) {
			// Items start checked only when the rule already has that event type ID.
			clbRuleEventTypes.add(actionEventTypeNames[i], new CBEventTypeItem(actionEventTypeNames[i], actionEventTypeIDs[i]), _ruleInfo.hasEventType(actionEventTypeIDs[i]));
		}
	}
	
	/**
	 * Rule Event type has changed
	 */
	protected void ruleEventTypeChanged(CBEventTypeItem selectedItem, boolean checked)
	{
		if (checked) {
			_ruleInfo.addEventType(selectedItem.eventType);
		} else {
			_ruleInfo.removeEventType(selectedItem.eventType);
		}
	}
}
