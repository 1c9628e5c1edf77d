package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppFilterUtil;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppCheckedListBoxField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;

/**
    Filter pane.<br><br>
    This is a tabbed control with three pages:<ul>
    <li><em>Standard</em> - these are the basic fields that define the filter criteria.
    <li><em>More Choices...</em> - this is a check list box with additional fields
    <li><em>Advanced</em> - this pane enables the user to construct the <em>WHERE</em> clause expression of the filter using 
    <em>AND OR</em> operands and grouping parentheses.
    </ul> 
 */
public class AppFilterPane 
                 extends AppTabControl {
    
    /**
     * Array keys hash by identity, so two equal attribute paths are different keys. Look fields up
     * with getStandardPageField, which compares contents, not with get().
     */
    protected final HashMap<AppOID[], AppCriteriumField> htStandardPageFields = new HashMap<AppOID[], AppCriteriumField>();
    
    //
    // initialized to null so that lsReadOnlyAttributes.containsItem will not be invoked
    // if lsReadOnlyAttributes is null.
    //
    private AppList   lsReadOnlyAttributes = null;
    
    private AppAdvancedFindExpressionField oExpressionField;
    private AppCheckedListBoxField clbWhereItem;
    private Button cbMatchCase;

    private Composite oStandardPanel;
                      
    private TabItem tMoreChoicesPage;
    private TabItem tStandardPage;
    private TabItem tAdvancedPage;
    
    private AppEntityInfo oEntityInfo;
    private boolean matchCaseIsChangedByUser = true;
    
    private boolean currentConditionIsRemoved = false;
    
    //
    // The following flag indicates whether matching conditions
    // can be added to the "Advanced" page.
    //
    private boolean bFindMatchingRecords = false;

    
    private boolean   bChanged      = false; /* indicator to see if any value changed    */
    private boolean   bValidation   = true;   /* indicator to see if validation is enabled */

    public static final String REVISION = "$Revision: 85 $";
    
    /**
        Create an instance of{@link AppFilterPane}.
        @param oParent .
     */
    public AppFilterPane(Composite oParent)
    {
    	this(oParent, false);
    }

    /**
        Create an instance of{@link AppFilterPane}.
        @param oParent .
        @param bFindMatchingRecords . If this is <code>true</code> then 
               matching conditions can be added to the "Advanced" page.
               The default is <code>false</code>.
     */
    public AppFilterPane(Composite oParent, boolean bFindMatchingRecords)
    {
        super(oParent, SWT.NULL);
        
        this.bFindMatchingRecords = bFindMatchingRecords;
        
        tStandardPage = new TabItem(getTabFolder(), SWT.NULL);
        tStandardPage.setText(AppUIManager.getLabelText(1000082L));
        oStandardPanel = new Composite(getTabFolder(),SWT.NULL);
        tStandardPage.setControl(oStandardPanel);
        
        tMoreChoicesPage = createMoreChoicesPage();
        tAdvancedPage = createAdvancedPage(bFindMatchingRecords);
        
    }
    
    private class AppCheckedListBoxFieldOnItemSelect extends AppCheckedListBoxField
    {
        /**
         * Create an instance of {@link AppCheckedListBoxField}.
         * 
         * @param oSession
         *            The session.
         * @param oParent
         *            The parent control.
         * @param nStyle
         *            The style of the widget.
         */
        public AppCheckedListBoxFieldOnItemSelect(AppSession oSession,
                Composite oParent, int nStyle)
        {
            super(oSession, oParent, nStyle);
        }

        /**
         * Create an instance of {@link AppCheckedListBoxField}.
         * 
         * @param oSession
         *            The session.
         * @param oParent
         *            The parent control.
         * @param nStyle
         *            The style of the widget.
         * @param bAddLabel
         *            Flag determining whether to add a label.
         */
        public AppCheckedListBoxFieldOnItemSelect(AppSession oSession,
                Composite oParent, int nStyle, boolean bAddLabel)
        {
            super(oSession, oParent, nStyle, bAddLabel);
        }
        
        protected void onItemCheck(SelectionEvent oEvent) {
        	
        	try {
        	
        		// Only events that carry an item raise value-changed. Exceptions are shown to the
        		// user rather than passed to the widget.
        		if (oEvent.item != null)
        			valueChangedFromInnerClass();
            	
          	} catch(Throwable oThrow) {

          		AppMessageBox.showError(oThrow);
          	}
        }
    }
    
    
    /**
        Set the {@link AppEntityInfo} of this pane and fills the pane with the appropriate fields.
        @param oEntityInfo .
     */
    public void setEntityInfo(AppEntityInfo oEntityInfo)
    {
        // The pane is rebuilt only when the entity differs. Setting the same entity again keeps
        // every entered value.
        if (!Utils.equals(oEntityInfo,this.oEntityInfo))
        {
            this.oEntityInfo = oEntityInfo;
            
            clearAll();
            
            oExpressionField.setEntityInfo(oEntityInfo);
            
            fillStandardPage(oEntityInfo);

            fillMoreChoicesPage(oEntityInfo);
        }
    }
    
    /**
        Obtain the {@link AppEntityInfo} of this pane. 
        @return {@link AppEntityInfo} of this pane.
     */
    public AppEntityInfo getEntityInfo()
    {
        return oEntityInfo;
    }

    private int getPrimitiveType(AppOID oAttribute[])
    {
        int iPrimitiveType = -1;
        if (oAttribute != null && oAttribute.length > 0)
        {
            // The type comes from the last element of the attribute path. A null or empty path
            // gives -1.
            iPrimitiveType= AppObjectModel.getAttributeInfo(oAttribute[oAttribute.length - 1]).getPrimitiveType();
        }
        return iPrimitiveType;
    }

    
    /**
     * Linear search comparing array contents, because the map's own lookup would compare array
     * identity. Returns null if no field matches.
     */
    private AppCriteriumField getStandardPageField(AppOID oAttribute[])
    {
        AppCriteriumField c = null; 
        Iterator<AppOID[]> it = htStandardPageFields.keySet().iterator();
        while(it.hasNext())
        {
            AppOID oID[] = it.next();
            if (AppUtilities.equals(oID,oAttribute))
            {
                c = htStandardPageFields.get(oID);
                break;
            }
        }
        return c;
    }
              
    private AppConditionInfo[] getMoreConditions() {

        List<AppConditionInfo> oList = new ArrayList<AppConditionInfo>();
    	
        if (clbWhereItem != null) {
    	        	
        	// set the checked items
        	int[] nCheckedIndexes = clbWhereItem.getCheckedIndexes();
        	
        	if (  (nCheckedIndexes != null)
        	    &&(nCheckedIndexes.length > 0)  )
        	{
        		for (int i = 0; i < nCheckedIndexes.length; i++) 
            	{
            		Object oItem = clbWhereItem.getItem(nCheckedIndexes[i]);
            		
            		// Checked items that are not AttributeItem are ignored.
            		if (oItem instanceof AppFilterInfo.AttributeItem)
            		{
	            		AppFilterInfo.AttributeItem oAttrItem = (AppFilterInfo.AttributeItem) oItem;
	            		// A checked More Choices item becomes a condition with operator 0 and the
	            		// special condition value. addConditionToMoreChoicesPage recognises that
	            		// same value when it checks the item again.
	            		AppConditionInfo oCi = new AppConditionInfo(
	            			oAttrItem.getAttribute(),
	            			0,
	            			AppFilterInfo.getSpecialConditionValue(),
	            			null);
	            			
	            		oList.add(oCi);
            		}
        	    }
        	}
    	}
    	
    	AppConditionInfo oInfos[] =                 
    		new AppConditionInfo[oList.size()];
    	
    	for (int i = 0, n = oInfos.length; i < n; i++) 
    		oInfos[i] = oList.get(i);
    	
    	return oInfos;
    }
    
    /**
        Obtain the {@link AppFilterInfo} of this pane. 
        @return {@link AppFilterInfo} of this pane.
     */
    public final AppFilterInfo getFilterInfo()
    {
        AppFilterInfo oFi = new AppFilterInfo(oExpressionField.getEntityInfo().getID());
        
        // Only fields that return a non-null condition contribute. The map's iteration order is
        // not defined, so the order of these conditions is not fixed.
        for (AppCriteriumField cf : htStandardPageFields.values()) 
        {
            AppConditionInfo oInfo = cf.getConditionInfo();
            if (oInfo != null)
            {
                // Page index 0 marks standard-page conditions and 5 marks More Choices conditions.
                // setFilterInfo reads these back through getPageIndex to route each condition.
                oFi.add(oInfo,0);
            }
        }
        oFi.setConditionCompound(oExpressionField.getExpression());
        AppConditionInfo[] oInfos = getMoreConditions();
        if (oInfos != null)
        {
            for (int i = 0; i < oInfos.length; i++)
            {
                oFi.add(oInfos[i],5);
            }
        }
        oFi.setMatchCase(cbMatchCase.getSelection());
        return oFi;
    }
    
    /**
        Initialize the filter pane using the supplied {@link AppFilterInfo}.
        @param oFilterInfo <code>AppFilterInfo</code>.
     */
    public final void setFilterInfo(AppFilterInfo oFilterInfo)
    {
    	setFilterInfo(oFilterInfo, null);
    }
    
    /**
     	Initialize the filter pane using the supplied {@link AppFilterInfo}.
     	@param oFilterInfo <code>AppFilterInfo</code>.
     	@param lsReadOnlyAttributes List of read-only attributes (may be <code>null</code>).
  	*/
  	public final void setFilterInfo(AppFilterInfo oFilterInfo, AppList lsReadOnlyAttributes)
  	{
        // This must run before lsReadOnlyAttributes is assigned. When the entity changes,
        // setEntityInfo calls clearAll, which resets the read-only list to null and would wipe a
        // list stored earlier.
        setEntityInfo(oFilterInfo.getEntityInfo());
        
        // The standard page is built before this list is set, so read-only fields here are
        // disabled per condition in addConditionToStandardPage.
        this.lsReadOnlyAttributes = lsReadOnlyAttributes;
        
        AppConditionInfo[] oInfos = oFilterInfo.getConditionInfo();
        boolean bConditionAppliedToStandardPage = false;
        boolean bConditionAppliedToMoreChoicesPage = false;
        boolean bConditionAppliedToAdvancedPage = false;
        if (oInfos != null)
        {
            for (int i = 0; i < oInfos.length; i++) 
            {
                try
                {
                    int nPageIndex = oFilterInfo.getPageIndex(oInfos[i]);
                    if (AppFilterUtil.getConditionIsApplicableToStandardPage(oFilterInfo.getEntityInfo(),oInfos[i],nPageIndex))
                    {
                        bConditionAppliedToStandardPage = true;
                        AppCriteriumField cf = getStandardPageField(oInfos[i].getAttribute());
                        if (cf!= null)
                        {
                            // Only a field that is still empty takes a condition, so the first
                            // condition for an attribute wins and later ones on the same attribute
                            // are dropped.
                            if (cf.getValues() == null)
                            {
                                addConditionToStandardPage(oInfos[i]);
                            }
                        }
                    }
                    else
                    if (AppFilterUtil.getConditionIsApplicableToMoreChoicesPage(oFilterInfo.getEntityInfo(), oInfos[i],nPageIndex))
                    {
                        bConditionAppliedToMoreChoicesPage = true;
                        addConditionToMoreChoicesPage(oInfos[i]);
                    }
                    else
                    if (AppFilterUtil.getConditionIsApplicableToAdvancedPage(oInfos[i],nPageIndex))
                    {
                        bConditionAppliedToAdvancedPage = true;
                    }
                }
                catch(Throwable  t)
                {
                    AppMessageBox.showError(AppMsg.create(281485104514062L,oInfos[i].toString(AppUIManager.getSession(), true)));
                }
            }
            
            // Tab priority is Standard, then More Choices, then Advanced. Advanced is also chosen
            // when only the compound yields a non-null WHERE. If no condition array exists, the
            // tab selected by clearAll stays.
            if (bConditionAppliedToStandardPage)
            {
                getTabFolder().setSelection(tStandardPage);
            }
            else
            if (bConditionAppliedToMoreChoicesPage)
            {
                getTabFolder().setSelection(tMoreChoicesPage);
            }
            else
            if (  (bConditionAppliedToAdvancedPage)
                ||(  (oFilterInfo.getConditionCompound() != null 
                    &&(oFilterInfo.getConditionCompound().getWhere(oFilterInfo.getEntityInfo(),AppUIManager.getSession()) != null))))
            {
                getTabFolder().setSelection(tAdvancedPage);
            }
        }
        
        // This goes through setMatchCase so that restoring a saved filter does not overwrite the
        // user's stored match-case preference.
        setMatchCase(oFilterInfo.getMatchCase());
        try
        {
            oExpressionField.setEntityInfo(oFilterInfo.getEntityInfo());
            oExpressionField.setExpression((AppRuleConditionCompound)AppUtilities.clone(oFilterInfo.getConditionCompound()));
        }
        catch(Throwable t)
        {
            AppMessageBox.showError(t);
        }
    }
    
    
    /**
    	Determines if given attribute can be used for matching condition.<br><br>
    	Conditions:
    	<ul>
    		<li>primitive type is <code>AVAL</code>.</li>
    		<li>find matching records is enabled.</li>
		</ul>
	*/
	public final boolean canMatchCondition(AppAttributeInfo oAttributeInfo)
	{
		boolean bMatchCondition = false;
		
		if (oAttributeInfo != null)
		{
			// Type code 2 is the type the doc above calls AVAL. Both it and the find-matching flag
			// are required, and a null attribute never matches.
			if (  (oAttributeInfo.getPrimitiveType() == 2)
				&&(getFindMatchingRecordsEnabled())  )
			{
				bMatchCondition = true;
			}
		}					
		return bMatchCondition;
	}
    
    
    public boolean getFindMatchingRecordsEnabled()
    {
    	return bFindMatchingRecords;
    }
    
    
    /**
    	Select Advanced page on Filter pane
    */
    public void setAdvancedPageSelected() {
    	
    	getTabFolder().setSelection(tAdvancedPage);
    }
    
    
    /**
     	Sets/Adds a match condition (CONTAINS) on a ALL_VALUES attribute of the supplied value 
     	to the expression field in the "Advanced" page.
    */
    public final void setMatchingCondition(AppAttributeInfo oAttributeInfo, Object oValue)
    {
    	if (canMatchCondition(oAttributeInfo))
    	{
	    	AppOID oAttribute[] = { oAttributeInfo.getID() };
	    	// Operator 8 is the CONTAINS match named in the doc above.
	    	int nOperator = 8;
	    	// With a null value no condition is added, but the Advanced page is still selected.
	    	if (oValue != null)
	    	{
		    	if (oValue instanceof String)
		    	{
		    		// String values are wrapped in double quotes before going into the expression.
		    		// Other types are passed unchanged.
		    		oValue = "\"" + oValue + "\"";
		    	}
		    	
		    	
		    	AppConditionInfo oConditionInfo = 
		    		new AppConditionInfo(oAttribute, nOperator, oValue, null);
	    		
	    		oExpressionField.addMatchCondition(
    				AppRuleConditionInfo.toRuleConditionInfo(oConditionInfo, new AppOID[0]));
	    	}
    	
	    	//Navigate to Advanced Page
	    	getTabFolder().setSelection(tAdvancedPage);
    	}
    }
    
    
    /**
        Clear all the fields.
    */
    public void clearAll()
    {
    	// The read-only list is reset first, and each standard field is re-enabled below, so no
    	// read-only state carries over to the next filter.
    	clearAllReadOnlyAttributes();
    	
        clearAdvancedPage();
        clearMoreChoicesPage();
        Control c[] = oStandardPanel.getChildren();
        for (int i = 0; i < c.length; i++) 
        {
            if (c[i] instanceof AppCriteriumField)
            {
                AppCriteriumField cf = (AppCriteriumField)c[i];
                cf.setValues(null);
                cf.setEnabled(true);
            }
            
        }
        getTabFolder().setSelection(tStandardPage);
    }
    
    
    public boolean isConditionEntered()
    {
    	// The short-circuit skips getFilterInfo when there is no entity. A WHERE that is null or
    	// empty counts as no condition. The filter info is built twice here.
    	if (  (getEntityInfo() != null) 
    		&&(getFilterInfo().getWhere(AppUIManager.getSession()) != null) 
    		&&(!getFilterInfo().getWhere(AppUIManager.getSession()).isEmpty())  )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    	
    	
    }
    
    
    private void clearAdvancedPage()
    {
        oExpressionField.setExpression(new AppRuleConditionCompound());
    }
    
    private void clearMoreChoicesPage()
    {
        int[] nCheckedIndexes = clbWhereItem.getCheckedIndexes();
        if (  (nCheckedIndexes != null) 
        	&&(nCheckedIndexes.length > 0)  )
        {
        	
            for (int i = 0; i < nCheckedIndexes.length; i++)
            {
                clbWhereItem.setItemCheck(nCheckedIndexes[i], false);
            }
        }
    }
    
    private void addConditionToMoreChoicesPage(AppConditionInfo oCi)
    {
        if (oCi != null)
        {
            Object oValue = oCi.getValue(0);
            if (clbWhereItem != null) {
            	
	            // Only conditions carrying the special condition value check an item. Any other
	            // value on this page is ignored.
	            if (  (oValue != null)
	                &&(oValue.equals(AppFilterInfo.getSpecialConditionValue())) ) 
	            {
	                Object[] oItems = clbWhereItem.getItems();
	                if (oItems != null) {
	                	
	                	for (int i = 0; i < oItems.length; i++)
	                    {
	                        // Every item is cast to AttributeItem, which holds because
	                        // fillMoreChoicesPage only sets AttributeItem arrays.
	                        AppFilterInfo.AttributeItem oAttrItem = (AppFilterInfo.AttributeItem) oItems[i];
	                        if (AppUtilities.equals(oAttrItem.getAttribute(),oCi.getAttribute()))
	                        {
	                            clbWhereItem.setItemCheck(i, true);
	                        }
	                    }
	                }
	            }
            }
        }
    }

    private void addConditionToStandardPage(AppConditionInfo oCi) throws Throwable
    {
        if (oCi != null)
        {
            Control c = getStandardPageField(oCi.getAttribute());
            if (c instanceof AppCriteriumField)
            {
                AppCriteriumField cf = (AppCriteriumField)c;
                
                if (  (lsReadOnlyAttributes != null)
                	&&(lsReadOnlyAttributes.containsItem(oCi.getAttribute()))  )
                {
                	cf.setEnabled(false);
                }
                
                // The condition's operator is set before the value so that setValue reads the
                // value with that operator. The finally block always resets the operator to null,
                // even when setValue fails.
                cf.setOperator(oCi.getCriteriumOperator(),false);
                
                try
                {
                    cf.setValue(oCi.getValue());
                }
                catch(Throwable t)
                {
                    // On failure the field is emptied and the error is rethrown, so the caller
                    // reports it and the field does not keep a partial value.
                    cf.setValue(null);
                    throw t;
                }
                finally
                {
                    cf.setOperator(null,false);
                }
            }
        }
    }

    private void setCurrentConditionIsRemoved(boolean bCurrentConditionIsRemoved)
    {
        currentConditionIsRemoved = bCurrentConditionIsRemoved;
    }
    
    private boolean getCurrentConditionIsRemoved()
    {
        return currentConditionIsRemoved;
    }
    
    
    private final TabItem createAdvancedPage(boolean  bFindMatchingRecords)
    {
        TabItem oAdvancedPage = new TabItem(getTabFolder(),SWT.NULL);
        oAdvancedPage.setText(AppUIManager.getLabelText(1000080L));
        Composite c = new Composite(getTabFolder(),SWT.NULL);
        RowLayout oLo = new RowLayout();
        oLo.marginWidth = 5;
        oLo.marginHeight = 5;
        oLo.spacing = 3;
        c.setLayout(oLo);
        
        oExpressionField = new AppAdvancedFindExpressionField (c,SWT.NULL);
        // Event type 104 is the value-changed event used by addOnValueChanged and onValueChanged,
        // so edits in the expression field reach this pane's listeners.
        oExpressionField.addListener(104,new Listener () {
            public void handleEvent(Event e)
            {
                valueChanged();
            }
        });
        
        oExpressionField.setLayoutData(new RowData(true));
        oAdvancedPage.setControl(c);
        return oAdvancedPage;
        
    }

    private final TabItem createMoreChoicesPage()
    {
        TabItem oMoreChoicesPage = new TabItem(getTabFolder(),SWT.NULL);
        oMoreChoicesPage.setText(AppUIManager.getLabelText(281479135756289L));
        Composite c = new Composite(getTabFolder(),SWT.NULL);
        RowLayout oLo = new RowLayout();
        oLo.marginWidth = 5;
        oLo.marginHeight = 5;
        oLo.spacing = 3;
        c.setLayout(oLo);
        
        clbWhereItem = new AppCheckedListBoxFieldOnItemSelect (AppUIManager.getSession(),c, SWT.NULL, true);
        
        clbWhereItem.setLabelText(AppUIManager.getLabelText(281479135756290L));
        clbWhereItem.setLayoutData(new RowData(true));
        new AppSeparator(AppUIManager.getSession(),c,SWT.NULL);
        
        cbMatchCase = new Button(c,SWT.CHECK );
        cbMatchCase.setText(AppUIManager.getLabelText(281479135756291L));
        
        AppResourceManager rm = AppUIManager.getUserResources();
        // The initial match-case state comes from the stored user property, with true as the
        // default.
        cbMatchCase.setSelection(rm.getProperty("FilterPane.MatchCase",true));
        cbMatchCase.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent arg0)
            {
                AppFilterPane.this.matchCaseChecked();
            }
            
        });
        oMoreChoicesPage.setControl(c);
        return oMoreChoicesPage;
    }
    
    
    private void setMatchCase(boolean bMatchCase)
    {
        // The flag is false only while the selection is set from code. matchCaseChecked saves the
        // preference only while the flag is true, so only user clicks are saved.
        matchCaseIsChangedByUser = false;
        cbMatchCase.setSelection(bMatchCase);
        matchCaseIsChangedByUser = true;
    }
    
    private void matchCaseChecked()
    {
        if (matchCaseIsChangedByUser)
        {
            AppResourceManager rm = AppUIManager.getUserResources();
            rm.setProperty("FilterPane.MatchCase",cbMatchCase.getSelection());
        }
        valueChanged();
    }
    
    /**
        @return {@code true} if a condition in the process of being composed. Usually an open condition dialog. 
     */
    public final boolean isConditionPending()
    {
        // Always false here. No condition is ever treated as pending.
        return false;
    }
    
    
    /**
        The method could be called to inform the filter mechanism that the user pressed
        <em>Apply Filter</em>.
        @param bSearch 
        @return always {@code true}.
     */
    public boolean completeFilter(boolean bSearch)
    {
        // Always true. The bSearch argument is not used.
        boolean bIsComplete = true;
        return bIsComplete;
    }
    
    
    private void standardPageFieldChanged()
    {
        valueChanged();
    }

    private final void fillStandardPage(AppEntityInfo oTable)
    {
    	// The new panel is fully built and attached to the tab before the old one is hidden and
    	// disposed, so the tab always has a control. If building throws, the error is shown, the
    	// old panel is not disposed, and the map may stay cleared.
    	Composite oldPanel = oStandardPanel;
        
    	try 
    	{
            htStandardPageFields.clear();
            oStandardPanel = new Composite(getTabFolder(), SWT.NONE);

            RowLayout oLayout = new RowLayout();

            oLayout.marginBottom = 8;
            oLayout.marginLeft = 8;
            oLayout.marginRight = 8;
            oLayout.marginTop = 8;
            oLayout.spacing = 8;

            oStandardPanel.setLayout(oLayout);
            
            ChangeListener oCfListener = new ChangeListener() {

                public void valueChanged(ChangeEvent e)
                {
                    AppFilterPane.this.standardPageFieldChanged();
                }
                
            };
            
            AppOID oAttribs[][] = oTable.getStandardSearchSelection().getAttribsSet();
            // At most 8 standard fields are shown. Attributes the session's role may not view are
            // skipped, checked on the first element of each attribute path.
            for (int i = 0; i < oAttribs.length && i < 8; i++) 
            {
                AppAttributeInfo oAtr = AppObjectModel.getAttributeInfo(oAttribs[i][0]);

                if (AppUIManager.getSession().getRoleInfo().viewAllowed(oTable,oAtr))
                {
                    
                    AppCriteriumField oCrit = new AppCriteriumField(oStandardPanel, SWT.NULL);
                    oCrit.setAttribute(oAttribs[i]);
                    oCrit.setEntityInfo(oEntityInfo);
            		
                	// lsReadOnlyAttributes is normally null here, because setEntityInfo runs
                	// clearAll first.
                	if (  (lsReadOnlyAttributes != null)
                    	&&(lsReadOnlyAttributes.containsItem(oAttribs[i]))  )
                    {
                    	oCrit.setEnabled(false);
                    }
                	
                    oCrit.createControl();
                    
                    // The array instance from the entity's search selection becomes the key. Later
                    // lookups match it by content.
                    htStandardPageFields.put(oAttribs[i],oCrit);
                    oCrit.addOnValueChanged(oCfListener);
                
                }
            }

            tStandardPage.setControl(oStandardPanel);
            tStandardPage.setText(oTable.getText());

            oldPanel.setVisible(false);
            oldPanel.dispose();

            oStandardPanel.layout();

        } 
        catch (Throwable oThrow) 
        {
            AppMessageBox.showError(oTable.getText(), oThrow);
        }
    }
    
    private final void fillMoreChoicesPage(AppEntityInfo oTable)
    {
        // The items are cleared first, so an entity without a cartridge or without special fields
        // leaves an empty list. The list is then disabled.
        clbWhereItem.setItems(null);

        IAppCartridge cfCart = AppCartridgeManager.getCartridge(oTable);
        
        if (cfCart != null)
        {
            AppFilterInfo.AttributeItem[] items = 
            	cfCart.getSpecialSearchFields(oTable);

            if ((items != null) && (items.length > 0))
                clbWhereItem.setItems(items);
        }
        
        Object[] elements = clbWhereItem.getItems();

        if (  (elements == null) 
        	||(elements.length == 0)  )
            clbWhereItem.setEnabled(false);
        else
            clbWhereItem.setEnabled(true);
    }
    
    /**
        @return {@code true} if the control has unprocessed changes.
     */
    public final boolean getChanged()
    {
        return bChanged;
    }
    
    /**
        Preserve the information in the control.
        @param bChanged {@code true} if the control has unprocessed changes.
     */
    public final void setChanged(boolean bChanged)
    {
        this.bChanged = bChanged;
    }
    
    public final void addOnValueChanged(Listener oListener)
    {
        // A null listener raises the SWT null-argument error and is never registered.
        if (oListener == null) {
        	
            SWT.error (SWT.ERROR_NULL_ARGUMENT);
        }
        super.addListener(104,oListener);
    }
    
    public final void removeOnValueChanged(Listener oListener)
    {
        if (oListener == null) {
        	
            SWT.error (SWT.ERROR_NULL_ARGUMENT);
        }
        super.removeListener(104,oListener);
    }
    
    
    protected void onValueChanged(Event oEvent)
    {
    	notifyListeners(104, oEvent);
    }
    
    protected void valueChanged() {
    	
    	onValueChanged(new Event());
    }
    
    /**
     * The inner list class calls this to raise this pane's value-changed event.
     */
    private void valueChangedFromInnerClass() {
    	
    	valueChanged();
    }
    
    
    /**
        Inhibit or allow this component to run the onValidate method.
        @param bValidation {@code true} to enable the validation, {@code false} to disable.
     */
    protected final void setValidation(boolean bValidation)
    {
        this.bValidation = bValidation;
    }
    
    /**
        @return {@code true} if validation is enabled.
     */
    protected final boolean getValidation()
    {
        return bValidation;
    }
    
    /**
        Validate the component and its fields.
        @return {@code true} to indicate proper validation.
     */
    public final boolean validate()
    {
        boolean bValidated = false;

	    try
	    {
	        // onValidate runs only when validation is on and there are unprocessed changes.
	        // Otherwise the result is true.
	        if (  (bValidation)
	            &&(getChanged())  )
	        {
                // call onValidate() to let the user write his own code
                bValidated = onValidate();
	            // On success listeners are notified and the changed flag is cleared. On failure
	            // focus moves and the flag stays set.
	            if (bValidated)
                {
	                valueChanged();

	                setChanged(false);
                }
                else
                {
                    focusToDelegate();
                }
	        }
            else
            {
                //
                // onValidate() is not called if validation is disabled
                // or the data has not changed.
                //
                bValidated = true;
            }
	    }
	    catch (AppException appex)
	    {
	        // On an exception the flag is set back to true, so a later validate runs onValidate
	        // again.
	        focusToDelegate();
	        
	        bValidated = false;
            AppMessageBox.showError(appex);
	        setChanged(true);
	    }
	    catch (NullPointerException npe)
	    {
            // A NullPointerException is only logged. The result stays false, with no message and
            // no focus change.
            AppLog.log("GUI", npe);
	    }
	    catch (Exception e)
	    {
	        // invoke specific focus method
	        focusToDelegate();
	        
	        bValidated = false; 
            AppMessageBox.showWarning(e.getMessage());  
	        setChanged(true);        
	    }
	    
	    return bValidated;
    }
    
    
    /**
        This method is called whenever proper validation did not occur and re-focusing
        of the validated component is required.  Each derived class should override this
        method to create the desired result.  Generally, other components are focused
        on, so that focus to the current component is allowed. The method could be
        left empty in the derived class.
     */
    public void focusToDelegate()
    {
        try
        {
	        // Validation is switched off while focus moves so that moving focus cannot trigger
	        // validation again. The finally block always switches it back on.
	        setValidation(false);
	        
	        //
	        // If you are a composite component that does not contain any other UI
	        // components, then you may want to override focusToDelegate() 
	        // to set focus to yourself.
	        //
        }
        finally
        {
            setValidation(true);
        }
    }

    
    /**
        This method may contain any code that is required to perform validation
        of your component or of the application state.  If you desire to cancel
        a close or save operation, then return false.  Otherwise return true to
        permit such behavior. The method should not contain code that attempts to
        return focus to the control that triggered the call to onValidate().  Such
        a call is made by validate() separately by calling focusToDelegate().
        @return true if validation succeeded, otherwise false.
     */
    protected boolean onValidate() throws Exception
    {
        return true;
    }
    
    
    /**
        Does nothing.
     */

    protected final void onValidate(Event e) throws Exception
    {
    }
     
    /**
		Clears the list of read-only attributes.
     */
    private void clearAllReadOnlyAttributes()
    {
    	this.lsReadOnlyAttributes = null;
    }
    
}
