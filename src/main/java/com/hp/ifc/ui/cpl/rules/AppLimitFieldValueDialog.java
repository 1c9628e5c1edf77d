/*
 * Builds a rule-action dialog where the user assembles a list of limited-range entries, each
 * pairing an entity attribute with a comparison operator and a value. Picking an attribute on the
 * arrow button refills the operator combo and retargets the value field. The shared _pendingUpdate
 * object holds the chosen attribute until Add clones it into the list viewer. Removing an entry
 * loads it back into the builder controls and marks it so re-adding keeps its ID. On save, an
 * unfinished builder entry may be added after a confirmation, and the viewer's entries are written
 * back to the ranges info.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangeInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCriteriumField;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAttributeVisitor;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.AppSession;

import javax.swing.event.ChangeEvent;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The base dialog supplies the name field, the disabled flag, checkCompleted and saveChanges; this
 * subclass supplies the action pane and the completeness rule.
 */
public class AppLimitFieldValueDialog extends AbstractRuleActionDialog {

    private AppRuleLimitedRangesInfo _limitRangeInfo;
    private AppEntityInfo _entityInfo;
    private AppAttributeInfo _oAttribInfo;
    private AppOID[] _attribute;
    /**
     * Collects the attribute chosen in the builder; after a removal it becomes the removed list
     * element itself, and addToList clones it so the list never shares the builder's object.
     */
    private AppRuleLimitedRangeInfo _pendingUpdate = new AppRuleLimitedRangeInfo();
    private boolean _bRelatedEntitiesEnabled;
    private ListViewer lvFieldRanges; 
    private AppFieldArrowButton bTimeFields;
    private Label lOperator;
    private Combo cbOperator;
    /**
     * Last operator value read from the combo; addToList copies it into each new entry, and
     * clear() leaves it unchanged.
     */
    private int iOperator;
    private AppCriteriumField ucfValue;
    private Label lValue;
    private Button bAddToList;
    private Button bRemove;
    /**
     * True just after an entry was pulled out of the list for editing, so addToList keeps its ID;
     * any later operator or value change resets it through onUpdateChanged.
     */
    private boolean updateIsRemoved = false;

    public AppLimitFieldValueDialog(Shell shell, AppRuleLimitedRangesInfo actionInfo, AppEntityInfo entityInfo) {
        this(shell, actionInfo, entityInfo, false);
    }

	public AppLimitFieldValueDialog(final Shell shell, AppRuleLimitedRangesInfo actionInfo, AppEntityInfo entityInfo, boolean bRelatedEntitiesEnabled) {
		// createIfNeeded guarantees the base class receives a non-null ranges info, which the next
		// line reads back from the base field.
		super(shell, 281484082021090L, entityInfo, createIfNeeded(actionInfo));
		_limitRangeInfo = (AppRuleLimitedRangesInfo) super.ruleActionInfo;
		_entityInfo = entityInfo;
		_bRelatedEntitiesEnabled = bRelatedEntitiesEnabled;
    }

    /**
     * Returns the argument unchanged when non-null, otherwise a fresh instance with a new ID.
     */
    private static AppRuleLimitedRangesInfo createIfNeeded(AppRuleLimitedRangesInfo actionInfo) {
        if (actionInfo == null) {
    		actionInfo = new AppRuleLimitedRangesInfo();
            actionInfo.setNewID();
        }
        
        return actionInfo;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void createActionPane(Composite parent) {
        final AppSession session = AppUIManager.getSession();
        
        Label lUpdateFields = new Label(parent, SWT.NONE);
	    lUpdateFields.setText(AppUIManager.getLabelText(281484082021096L) + ":"); //$NON-NLS-1$

    	// The content provider expects an Object array as input, but entries reach the viewer one
    	// by one through addActionToList.
    	lvFieldRanges = new ListViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
    	lvFieldRanges.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {}
    	});
    	lvFieldRanges.setLabelProvider(new LabelProvider() {
    		@Override
			public String getText(Object element) {
    			AppRuleLimitedRangeInfo oLimitRangeInfo = (AppRuleLimitedRangeInfo) element;
    			// Each entry's label comes from its own toString, rendered with the current
    			// session.
    			return oLimitRangeInfo.toString(AppUIManager.getSession());
    		}
    	});
		lvFieldRanges.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateItemActivate(event);
			}
		});
		// Double-click has the same effect as Remove: the entry is taken out and loaded into the
		// builder for editing.
		lvFieldRanges.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				updateDoubleClick(event);
			}
		});
		lvFieldRanges.getControl().setLayoutData(new RowData(true));

		bRemove = AppUIManager.createAppButton(parent, 1000037L, SWT.PUSH);
		// Starts disabled; updateRemove enables it once a selection event fires while the list has
		// items.
		bRemove.setEnabled(false);
		bRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { removeFromList();}
		});

		AppSeparator sep = new AppSeparator(session, parent, SWT.NONE);
		sep.setLabelText(281484082021098L);

		Composite fieldpanel = new Composite(parent, SWT.NONE);
		fieldpanel.setLayout(new FormLayout());
		
	    bTimeFields = new AppFieldArrowButton(fieldpanel, SWT.DOWN);
	    bTimeFields.setAttributeVisitor(new IAttributeVisitor() {
			// Hides attributes that are neither ordered codes nor tree fields, invisible ones,
			// those longer than 5000, those excluded from the field selector, computed ones,
			// references to abstract entities, and several specific attribute IDs and system
			// types.
			public boolean isShown(AppAttributeInfo ai, int nDepth) {
				long lSysType = ai.getSystemType();
				if ((!AppCodes.isOrderedCode(ai)
						&& !ai.getUIClass().getName().endsWith("AppTreeField"))

						|| (!ai.getVisible()) || (ai.getMaxLength() > 5000)
						|| (!ai.isShowInFieldSelector())
                        || (ai.isComputed())
						|| (ai.getEntityToInfo()!=null 
								&& ai.getEntityToInfo().isAbstract() ) 
						|| (ai.getID().longValue()==81692L)
						|| (ai.getID().longValue()==25L && 
								entityInfo.getID().longValue()==81687L)
						|| (lSysType==372965378L || lSysType == 157308L)
				) {
					return false;
				}
				return true;
			}
			// No attribute opens a submenu, so the menu shows only the entity's own attributes.
			public boolean hasSubMenu(AppAttributeInfo tai, int nlevel) {
				return false;
			}
			public int getMaxDepth() { return MAX_MENU_DEPTH; }
		});
	    bTimeFields.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fieldTextChanged();
			}
		});

        // Non-editable, so the attribute can only be chosen from the menu, which fires
        // fieldTextChanged.
        bTimeFields.setRequired(true);
	    bTimeFields.setEditable(false);

		lOperator = new Label(fieldpanel, SWT.NONE);
		lOperator.setText(AppUIManager.getLabelText(474546204L));

		cbOperator = new Combo(fieldpanel, SWT.READ_ONLY);
		cbOperator.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					operatorSelectedIndexChanged(e);
				}
			});
		
		lValue = new Label(fieldpanel, SWT.NONE);
		lValue.setText(AppUIManager.getLabelText(474546207L));

		ucfValue = new AppCriteriumField(fieldpanel, SWT.NONE, false);
		ucfValue.createControl();
		ucfValue.addOnValueChanged(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				valueHasChanged(); 
			}
		});

		/*
		 * Note on column alignment w/formlayout:
		 * a zero-size dummy component is placed directly below the field button,
		 * and the operator and value fields attach their bottoms to it,
		 * which keeps them aligned on the same line.
		 */
    	Composite alignCtrl = new Composite(fieldpanel, SWT.NONE);

		// now align fields:
		FormData fd = new FormData();

	    // top left
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		bTimeFields.setLayoutData(fd);
	    // BOTTOM dummy component:
		fd = new FormData();
		fd.top = new FormAttachment(bTimeFields, 0);
		fd.height = 0; fd.width=0;
		alignCtrl.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(bTimeFields, 5);
		// Attaching the bottom to the zero-height dummy puts the combo's bottom level with the
		// field button's bottom.
		fd.bottom = new FormAttachment(alignCtrl, 0);
		cbOperator.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(bTimeFields, 5);
		// The label sits 5 pixels above the combo, giving a caption-over-control column.
		fd.bottom = new FormAttachment(cbOperator,-5);
		lOperator.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(cbOperator, 5);
		// The value field stretches to the panel's right edge.
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(alignCtrl, 0);
		ucfValue.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(cbOperator, 5);
		fd.bottom = new FormAttachment(ucfValue,-5);
		lValue.setLayoutData(fd);
				
		bAddToList = AppUIManager.createAppButton(parent, 1000056L, SWT.PUSH);
		bAddToList.setEnabled(false);
		bAddToList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {addToList();}
		});

		// give both buttons the same width:
		int width = SWTUtils.getMaximumWidth(80, new Control[] { bRemove, bAddToList });
		bRemove.setLayoutData(new RowData(width, -1, 3));
		bAddToList.setLayoutData(new RowData(width, -1, 3));		
    }
   
	private void valueHasChanged() {
		// Resets the removal flag before re-evaluating whether Add can be enabled.
		onUpdateChanged();
		updateAddToList();
	}

	@Override
	protected void initialize() {
		super.initialize();

		// Without a stored name the action is treated as new and only the disabled flag is
		// defaulted; otherwise the name, the disabled state (the inverse of enabled) and the list
		// are loaded.
		if (_limitRangeInfo == null || _limitRangeInfo.getName() == null) {
			actionDisabledField.setValue(new Boolean(false));
		} else {
			nameEditField.setValue(_limitRangeInfo.getName());
			actionDisabledField.setValue(new Boolean(!_limitRangeInfo.isEnabled()));
			/* initialize listview: */
			fillLimitRangeListView(_limitRangeInfo.getLimitedRangeInfos());
		}

		// The button needs the entity before it can offer attributes; checkCompleted then judges
		// the dialog with whatever list was loaded.
		bTimeFields.setEntityInfo(_entityInfo);
		checkCompleted();
	}
	
	/**
	 * Returns true in every case, including when an exception is logged.
	 */
	private boolean addToList() {
    	boolean bAdded = true;
		try {
	    	AppRuleLimitedRangeInfo rangeInfo = (AppRuleLimitedRangeInfo) _pendingUpdate.clone();
	    	
			// Assign new ID to this action if it is new
	    	if (!updateIsRemoved) {
	    		rangeInfo.setNewID();
	    	}
	    	
	    	rangeInfo.setFieldRangeOperator(iOperator);
	    	// getValue unwraps a single value from the field's pair form before it is stored.
	    	rangeInfo.setValue(this.getValue());
	        addActionToList(rangeInfo);
	        checkCompleted();
		} catch (Exception e) {
            AppLog.log("AppLimitFieldValueDialog", e); //$NON-NLS-1$
		} 
		// Runs even after a failure, so the builder is emptied and Add disabled either way.
		clear();
        bAddToList.setEnabled(false);
		
		return bAdded;
	}
	
	/* clear the 'builder' fields */
	public void clear() {
		// Resets only the visible builder state; _pendingUpdate, _attribute and iOperator keep
		// their values.
		_oAttribInfo = null;
	    bTimeFields.setSelection(null);
	    cbOperator.select(-1);
	    ucfValue.setValues(null);
    }

	/*
	 * rebuild or uncheck other parts of the clause:
	 */
    private void operatorSelectedIndexChanged(SelectionEvent e) {
	    // Enabling of the value field also depends on the selected operator's required flag.
	    setValueEnabled(true);            
		onUpdateChanged();

	    int iOper = getOperatorValue();
	    // With no selection the value is -1, and iOperator keeps its previous value.
	    if (iOper != -1) {
	    	iOperator = iOper;
	    	ucfValue.setOperator( getOperator() );
	    }
    	updateAddToList();
	}
	    
	public final int getOperatorValue() {
	    if (cbOperator.getSelectionIndex() != -1) {
	        // Operator objects are stored as combo data keyed by their display text.
	        return ((AppCriteriumOperator)cbOperator.getData(cbOperator.getText())).value;
	    } else {
	        return -1;
        }
    }

    /*
	 * Hook for subclasses
	 */
	protected void onUpdateChanged() {
		// reset whatever conditions might be set off by a pending update:
		setUpdateIsRemoved(false);
	}

	private void fieldTextChanged() {
	    try {
		    // The button text is resolved to attribute paths and the first path is used; the last
		    // OID in it names the attribute whose info drives the operator list, so a path [a, b]
		    // uses the info for b.
		    AppOID[][] attribsSet = _entityInfo.getAttribsSetFromAttributeName( bTimeFields.getSelection().trim() );
            if (attribsSet != null && attribsSet.length > 0) {
                _attribute = attribsSet[0];
            }

            if (_attribute == null || _attribute.length == 0) {
                // A missing path routes to the catch, which disables operator and value and clears
                // the pending attribute.
                throw new NoSuchFieldException();
            }
            _oAttribInfo = AppObjectModel.getAttributeInfo(_attribute[_attribute.length - 1]);

            fillOperatorList(_entityInfo, _oAttribInfo);
            _pendingUpdate.setAttribute(_attribute);
	    } catch (NoSuchFieldException e) {
		    setOperatorEnabled(false);
		    setValueEnabled(false);
			_oAttribInfo = null;
			_pendingUpdate.setAttribute(null);
		}
		// Runs after both the success and the failure path so the value field and Add button
		// always match the new state.
		updateValueControl();
        updateAddToList();
	}

	private void updateValueControl() {
        ucfValue.setAttribute(_attribute);
        ucfValue.setOperator(getOperator());
        ucfValue.layout();
	}

	private void setValueEnabled(boolean flag) {
        // If reading the operator throws, flag2 stays true and the finally block still applies
        // flag, so with flag true the value controls end up enabled.
        boolean flag2 = true;
		try {
		    flag2 = getOperator().required;
		} catch (Exception e) {return;}
		finally {
			flag2 &= flag;
			lValue.setEnabled( flag2 );
		    ucfValue.setEnabled( flag2 );
		}

	}

	private void fillOperatorList(AppEntityInfo entityInfo, AppAttributeInfo attribInfo) {
		// The combo receives a single entry, operator 0 for the attribute's primitive type,
		// preselected and copied into iOperator so no pick is needed.
		int iType = attribInfo.getPrimitiveType();
		cbOperator.removeAll();
		AppCriteriumOperator operator = AppCriteriumOperatorEnum.getOperator(iType, 0);
		String text = AppUIManager.getLabelText(operator.labelOID);
		cbOperator.add(text);
		cbOperator.setData(text, operator);
		cbOperator.select(0);
		iOperator = operator.value;
		setOperatorEnabled(true);
	}
	private void setOperatorEnabled(boolean flag) {
		lOperator.setEnabled(flag);
	    cbOperator.setEnabled(flag);
	    // Deselecting makes getOperatorValue return -1 and isUpdatePending false.
	    if (!flag) cbOperator.select(-1);
    }
	public AppRuleLimitedRangesInfo getLimitedRangeInfo() {
		return _limitRangeInfo;
	}
	
	private void updateDoubleClick(DoubleClickEvent e) {
    	removeFromList();
    }

	private void updateItemActivate(final SelectionChangedEvent e) {
		updateRemove();
    }

	private void updateRemove() {
		// Enabled whenever the list is non-empty, even with no selection; removing with an empty
		// selection just reloads the list.
		bRemove.setEnabled(lvFieldRanges.getList().getItemCount() > 0);
	}

	@SuppressWarnings("unchecked")
	private void removeFromList() {
    	// The selected entry object becomes _pendingUpdate and its attribute and value are loaded;
    	// fieldTextChanged resets the operator to the default.
    	StructuredSelection selection = (StructuredSelection) lvFieldRanges.getSelection();
    	for(Object item : selection.toArray()) {
			_pendingUpdate = (AppRuleLimitedRangeInfo) item;
    		bTimeFields.setSelection(_pendingUpdate.getAttributeAsString());
    		fieldTextChanged();
			setValue(_pendingUpdate.getValue());
			
    		lvFieldRanges.remove(item);
    	}
		// Reloading sorts the remaining entries and renumbers their sort orders, so removing the
		// middle of orders 0, 1, 2 leaves 0 and 1.
		fillLimitRangeListView(getLimitedRangeInfos());
		// Set after the loop so value-change events fired while loading cannot clear it.
		setUpdateIsRemoved(true);
		updateRemove();
		updateAddToList();
    }

	public final void setUpdateIsRemoved(boolean flag) {
		updateIsRemoved = flag;
	}

	private void updateAddToList() {
		bAddToList.setEnabled(isUpdatePending());
		checkCompleted();
	}

	// tells whether a field/operator/value combination is ready to be added
    private boolean isUpdatePending() {

    	// Ready when a field is chosen, an operator selected, and either a value is present or the
    	// operator needs none.
    	String sField = bTimeFields.getSelection();
		if (   sField != null 
				&& sField.trim().length() != 0 
				&& cbOperator.getSelectionIndex() > -1 
				&& (getValue() != null || !getOperator().required) ) {
        	// the attribute, this operator, and either a value or not required.        	
        	return true;
	    }
		return false;
	}

	protected final Object getValue() {
		Object[] o = ucfValue.getValues();
        // A two-element array with a null second slot yields just the first value, e.g. [5, null]
        // gives 5; [1, 9] stays an array.
        if (o != null && o.length == 2 && o[1] == null) return o[0];
        else return ucfValue.getValues();
	}

    public final AppCriteriumOperator getOperator() {
		return (AppCriteriumOperator) cbOperator.getData(cbOperator.getText());
	}

	private void setValue(Object value) {
		ucfValue.setValue(value);
	}

	public AppRuleLimitedRangeInfo[] getLimitedRangeInfos() {
		int size = lvFieldRanges.getList().getItemCount();
    	AppRuleLimitedRangeInfo[] rangeInfos = new AppRuleLimitedRangeInfo[size];
    	for(int i=0; i < rangeInfos.length; i++) {
    		rangeInfos[i] = (AppRuleLimitedRangeInfo) lvFieldRanges.getElementAt(i);
    	}
    	return rangeInfos;
	}
	
    private void fillLimitRangeListView(AppRuleLimitedRangeInfo[] _aLimitedRangeInfos) {
    	boolean bResorting = false;
        // A null array leaves the viewer untouched.
        if (_aLimitedRangeInfos != null) {
	        AppArrays.sort(_aLimitedRangeInfos);
	        lvFieldRanges.getList().removeAll();
	        for (int addLoop = 0; addLoop < _aLimitedRangeInfos.length; addLoop++) {
	        	// Any entry whose sorted position differs from its stored sort order triggers
	        	// renumbering of the whole list.
	        	if (_aLimitedRangeInfos[addLoop].getSortOrder() != addLoop) {
	        		bResorting = true;
	        	}
	        	addActionToList(_aLimitedRangeInfos[addLoop]);
	        }
	        if (bResorting) reorderFieldRanges(0);
        }        
    }

    private void reorderFieldRanges(int startFromIndex) {
        int size = lvFieldRanges.getList().getItemCount();
    	for (int index = startFromIndex; index < size; ++index) {
    		AppRuleLimitedRangeInfo updateInfo = (AppRuleLimitedRangeInfo) lvFieldRanges.getElementAt(index);
    		if (updateInfo.getSortOrder() != index) {
				updateInfo.setSortOrder(index);
    		}
    	}
    }
	
	private void addActionToList(AppRuleLimitedRangeInfo oRangeInfo) {
		try {
			
        	// -1 marks an unassigned order; the entry then takes the current item count, so with
        	// three items it gets 3.
        	if (oRangeInfo.getSortOrder() == -1) oRangeInfo.setSortOrder(lvFieldRanges.getList().getItemCount());
        	lvFieldRanges.add(oRangeInfo);
		} catch (Exception e) {
            AppLog.log("AppLimitFieldValueDialog", e); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean areRequiredFieldsComplete() {
		// The action is complete once at least one entry is listed.
		if (lvFieldRanges.getList().getItemCount() != 0) return true;
		return false;
	}

	@Override
	protected void saveChanges() {
		super.saveChanges();
		// A pending builder entry is added only when the confirmation returns 3; otherwise it is
		// dropped before the list is written back.
		if (isUpdatePending() && 3 == AppMessageBox.showConfirm(this.getText(), 4911071233L, 
				new Object[] {})) {
			addToList();
		}
		_limitRangeInfo.setLimitedRangeInfos(getLimitedRangeInfos());
	}
	
	/**
	 * Depth limit handed to the field menu's attribute visitor.
	 */
	private static final int MAX_MENU_DEPTH = 2;
}
