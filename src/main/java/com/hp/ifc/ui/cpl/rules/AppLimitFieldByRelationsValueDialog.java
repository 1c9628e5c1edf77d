/*
 * Turns the relation-path dialog into an editor for a rule action that limits a target field. A
 * target-attribute selector is created first, then the inherited path list, then the path panel
 * and an add button. The add button and the dialog's completion check both depend on the chosen
 * target and on whether the panel reports its required fields as filled for it. On save, a fully
 * filled path that was never added brings up a confirmation. The target name is then resolved to
 * attribute OIDs and stored on the info.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.IAttributeVisitor;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AppLimitFieldByRelationsValueDialog extends AppGenericRelationsActionDialog {

    /** Target attribute to be limited */
	protected AppFieldArrowButton targetControl;


    /**
     * Creates an instance of this class.
     * @param shell    the parent                     
     * @param textId   the id of the text to be used for the title
     * @param entityInfo  the entityInfo for creating the dialog
     * @param ruleActionInfo the rule action info where the data will be collected
     */
    public AppLimitFieldByRelationsValueDialog(Shell shell,
                 long textId,
                 AppEntityInfo entityInfo,
                 AppAbstractRuleActionInfo ruleActionInfo) {
	                 // createIfNeeded is static because it must run before the superclass
	                 // constructor, when no instance exists yet; passing null gives a new
	                 // AppRuleLimitRangeByRelationsInfo with a fresh id.
	                 super(shell, textId, entityInfo,
                                   createIfNeeded(ruleActionInfo));
    }

    private static AppAbstractRuleActionInfo createIfNeeded(AppAbstractRuleActionInfo actionInfo) {
        if (actionInfo == null) {
            actionInfo = new AppRuleLimitRangeByRelationsInfo();
            actionInfo.setNewID();
        }
        return actionInfo;
    }


    /**
     * Add components specific to the action
     */    
    protected void createActionPane(Composite parent) {
            // Created before super.createActionPane, so it comes ahead of the path list among the
            // parent's children.
            targetControl = 
                new AppFieldArrowButton(parent, SWT.RIGHT,
						 633318789283923L);
            targetControl.setAttributeVisitor(new IAttributeVisitor() {
                public int getMaxDepth() {
                    return 2;
                }
                
                // Only qualifying aggregation attributes open a submenu, while isShown accepts
                // only qualifying non-aggregation attributes, so aggregations can be expanded but
                // never chosen as the target.
                public boolean hasSubMenu(AppAttributeInfo ai, int vevel) {
					if (getAttributeIsMenuItem(ai)) {
	                    if (ai.isAggregation()) {
	                        return true;
	                    }
					}
                    return false;
                }
                
                public boolean isShown(AppAttributeInfo ai, int vevel) {

					if (getAttributeIsMenuItem(ai) && !ai.isAggregation()) {
							return true;                    		
                    }
	                return false;
                }
                
                // An attribute qualifies only if its system type equals the value tested as
                // isEntityReference, it is visible, shown in the field selector and not computed,
                // and its target entity exists and is not abstract.
                protected boolean getAttributeIsMenuItem(AppAttributeInfo ai) {
                    AppEntityInfo attEI = ai.getEntityToInfo();
                	boolean isEntityReference = 
                        (ai.getSystemType() == 372965377L);
					boolean isNotAbstract = (attEI != null) &&
                        !attEI.isAbstract();
                    if (isEntityReference &&
						ai.getVisible() &&
                        ai.isShowInFieldSelector() &&
	                    !ai.isComputed() && isNotAbstract) {
						return true;
                    }
					                    			
					return false;
                }
            });
            targetControl.setEntityInfo(entityInfo);
            targetControl.setRequired(true);
            // Each change of the target re-evaluates the add button and the dialog's completion,
            // because the panel's required fields depend on the target.
            targetControl.addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            onPathRequiredFieldsChanged();
                        }
                    });
        
        super.createActionPane(parent);

        // pathPanel is assigned after super.createActionPane, so it comes after the list and its
        // buttons; each change in the panel runs the same re-evaluation as a target change.
        pathPanel = new AppRelationsPathPanel(parent, SWT.NONE, entityInfo,
                                              new ChangeListener() {
                                                  public void valueChanged(ChangeEvent e) {
                                                      onPathRequiredFieldsChanged();
                                                  }
                                              },
                                              4);

        // addButton goes on the parent rather than on the inherited button pane, and starts
        // disabled like every button from createButton.
        addButton = createButton(parent, 1000056L, 
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        onAddToList();
                    }
                });
        
        addButton.setLayoutData(new RowData(-1, -1, 3));
    }
    
    protected void onPathRequiredFieldsChanged() {
    	boolean canAdd = false;
        String targetAtt = getTargetString();
        // With no target, canAdd stays false and the panel is not consulted.
        if(targetAtt != null) {
        	canAdd = pathPanel.isAllRequiredFieldsFilled(targetAtt);
        }
        addButton.setEnabled(canAdd);
        
        checkCompleted();
    }

    /**
     * Used to generate a new rule action info of correct type
     * @return  a new rule action info of correct type
     */    
    protected AppAbstractRuleActionInfo createNewRuleActionInfo() {
        return new AppRuleLimitRangeByRelationsInfo();
    }

    /**
     * Use it for initialization when the ruleActionInfo is known
     */
    protected void initialize() {
        super.initialize();

        String targetName = null;
        // The instanceof check avoids a cast failure when the info is an AppRuleRelationPathInfo
        // of some other subtype.
        if (getInfo() instanceof  AppRuleLimitRangeByRelationsInfo) {
			targetName = ((AppRuleLimitRangeByRelationsInfo) getInfo()).getTargetAttributeAsString();		
        }
        
        if(targetName != null) {
        	targetControl.setSelection(targetName);
        }
    }

    /**
     * Get the target control string w/o any space chars on either side, or null
     * if it's empty
     */
    protected String getTargetString() {
	    // Example: "  Name " returns "Name", while "   " trims to "" and returns null.
	    String result = targetControl.getSelection(); 
	    if (result != null) {
			result = result.trim();
			if (result.length() == 0) {
			    result = null;
			}
        }
        return result;
    }




    /**
	 * This is called to determine if all required fields have values. This
	 * routine checks for contents of Target attribute and calls
	 * super.areRequiredFieldsComplete();
	 */
    protected boolean areRequiredFieldsComplete() {
        boolean result = super.areRequiredFieldsComplete();
		String targetAtt = getTargetString();
        if (targetAtt == null || targetAtt.length() == 0) {
            result = false;
        }
        else if (pathsList.getList().getItemCount() == 0) {
        	if (!pathPanel.isAllRequiredFieldsFilled(targetAtt)) {
        		result = false;
        	}
        }
        return result;
    }

    protected void saveChanges() {

        // The prompt appears only when the panel holds a complete path that was not added to the
        // list.
        if (pathPanel.isAllRequiredFieldsFilled(getTargetString())) {
            //in case the user forgets
            int ret = 
                AppMessageBox.showConfirm(4911071233L, 
                        new String[] {});
            
            switch(ret) {
            // Response 3 appends the panel's path before the list is saved.
            case 3:
                addFromPanelToList();
                break;
            case 4:
                // Response 4 leaves the path out; if the list is then empty,
                // setAllowClosing(false) is called.
                if(pathsList.getList().getItemCount() == 0) {
	                setAllowClosing(false);
                }
    	        break;
            default:
                // Any other response code aborts the save with an exception.
                throw new RuntimeException("Unexpected response code from dialog.");
            }
        }


        // This runs after a possible addFromPanelToList, so the inherited save includes a path
        // just added from the panel.
        super.saveChanges();
        // Only the first attribute set is stored; a null or empty result leaves the stored target
        // unchanged.
        AppOID[][] attribsSet = entityInfo.getAttribsSetFromAttributeName(getTargetString());
        if (attribsSet != null && attribsSet.length > 0) {
            if (getInfo() instanceof  AppRuleLimitRangeByRelationsInfo) {
				((AppRuleLimitRangeByRelationsInfo) getInfo()).setTargetAttribute(attribsSet[0]);		
            }
    	}
    }
}
