/*
 * Edits the list of field updates that one rule action carries, where each entry pairs a field
 * path with a value and can target an entity related to this dialog's entity. createActionPane
 * builds the list and an editor panel, and initialize loads the existing entries and the
 * related-entity choices. The field-selector handlers and the value dialog fill the shared
 * _pendingUpdate, vcUpdateDataValue and _oAttribInfo, and addToList copies _pendingUpdate into the
 * list. Removing an entry loads it back into the editor. saveChanges offers to add an update that
 * is still pending, then writes the list back into actionInfo.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppValueDialog;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppEntityHome;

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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;

public class AppDataUpdateDialog extends AbstractRuleActionDialog
{
	/**
	 * Read back from the base class's ruleActionInfo, which the constructor supplies as the result
	 * of createIfNeeded. saveChanges writes the final list into it and getDataUpdateInfo returns
	 * it.
	 */
	private AppRuleDataUpdatesInfo actionInfo;

	private AppEntityInfo _entityInfo;
	/**
	 * Info for the last attribute of the selected field path, or null when no path resolves.
	 * openValueDialog reads it to choose the value type, and fieldTextChanged compares against it
	 * to spot a type change.
	 */
	private AppAttributeInfo _oAttribInfo;
	/**
	 * Decides whether the related-entity checkbox and combo are shown, filled and restored from
	 * list entries.
	 */
	private boolean _bRelatedEntitiesEnabled;
	private AppOID[] _attribute;
	/**
	 * The entry being edited, which the combo, field and value handlers fill piece by piece.
	 * addToList lists a clone of it, while removeFromList replaces it with the removed list object
	 * itself.
	 */
	private AppRuleUpdateDataInfo _pendingUpdate = new AppRuleUpdateDataInfo();
	/**
	 * Value picked in the value dialog. Null means no value yet, which keeps Add disabled and
	 * makes isUpdatePending false.
	 */
	private AppValueContainer vcUpdateDataValue = null;
	/**
	 * Relation attribute of the selected combo entry, or null for this dialog's own entity and for
	 * service-event entries. It is passed on to AppValueDialog.
	 */
	private AppOID relatedAttributeId;
	
	private ListViewer lvUpdates;
	private Button bRemove;

	private Combo cbRelatedEntity;
	private AppFieldArrowButton bFields;
	private Label lValue;
	private Text efValue;
	private Button bUseRelatedEntity;
	private Button bAddToList;
	private Button btValue;

	
	public AppDataUpdateDialog(Shell shell, AppRuleDataUpdatesInfo actionInfo, AppEntityInfo entityInfo)
	{
		// Related entities stay hidden with this constructor.
		this(shell, actionInfo, entityInfo, false);
	}
	
	public AppDataUpdateDialog(Shell shell, AppRuleDataUpdatesInfo actionInfo, AppEntityInfo entityInfo, boolean bRelatedEntitiesEnabled)
	{
		// createIfNeeded has to be static because it runs before the base constructor. A null
		// actionInfo is replaced by a new one with a fresh ID.
		super(shell, 281479176192022L, entityInfo, createIfNeeded(actionInfo));
		this.actionInfo = (AppRuleDataUpdatesInfo) super.ruleActionInfo;
		_entityInfo = entityInfo;
		_bRelatedEntitiesEnabled = bRelatedEntitiesEnabled;
	}
	
	/**
	 * Returns a non-null argument unchanged.
	 */
	private static AppRuleDataUpdatesInfo createIfNeeded(AppRuleDataUpdatesInfo actionInfo)
	{
		if(actionInfo == null)
		{
			actionInfo = new AppRuleDataUpdatesInfo();
			actionInfo.setNewID();
		}
		return actionInfo;
	}

	/**
	 * The list row comes first, then a FormLayout panel. That panel holds the checkbox and combo
	 * on top, the field selector below them, and the value label, text and button on the right
	 * half with Add underneath.
	 */
	@Override
	protected void createActionPane(Composite parent)
	{
		Label lUpdateFields = new Label(parent, SWT.LEFT);
		lUpdateFields.setText(AppUIManager.getLabelProvider().getLabelText(281479618822146L) + ":");

		// The content provider casts the input to Object[], so setInput must always be given an
		// array. Single selection means removeFromList handles at most one entry.
		lvUpdates = new ListViewer(parent, SWT.BORDER|SWT.V_SCROLL|SWT.SINGLE);
		lvUpdates.setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				return (Object[])inputElement;
			}
			
			public void dispose() {}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		});
		lvUpdates.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				AppRuleUpdateDataInfo oUpdateInfo = (AppRuleUpdateDataInfo)element;
				return oUpdateInfo.toString(AppUIManager.getSession());
			}
		});
		lvUpdates.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateRemove();
			}
		});
		// A double-click does the same as Remove, so it moves the entry back into the editor for
		// changing and re-adding.
		lvUpdates.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				removeFromList();
			}
		});
		lvUpdates.getControl().setLayoutData(new RowData(true));

		bRemove = new Button(parent, SWT.PUSH);
		bRemove.setText(AppUIManager.getLabelProvider().getLabelText(1000037L));
		bRemove.setEnabled(false);
		bRemove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				removeFromList();
			}
		});

		Separator sep = new Separator(parent, SWT.SHADOW_IN|SWT.LEFT);
		sep.setText(AppUIManager.getLabelProvider().getLabelText(281479618822147L));

		Composite updatePanel = new Composite(parent, SWT.NULL);
		updatePanel.setLayout(new FormLayout());

		bUseRelatedEntity = new Button(updatePanel, SWT.CHECK);
		bUseRelatedEntity.setText(AppUIManager.getLabelProvider().getLabelText(281484156469552L));
		bUseRelatedEntity.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Unchecking clears the combo and runs its handler before disabling it, so the
				// editor returns to this dialog's own entity and drops the related data.
				boolean bRelated = bUseRelatedEntity.getSelection();
				if(!bRelated)
				{
					cbRelatedEntity.deselectAll();
					onRelatedEntitySelectedIndexChanged();
				}
				cbRelatedEntity.setEnabled(bRelated);
			}
		});

		// Each item's RelatedEntityInfo is stored with setData under its caption text, so two
		// items with the same caption would share one payload.
		cbRelatedEntity = new Combo(updatePanel, SWT.READ_ONLY);
		cbRelatedEntity.setVisibleItemCount(8);
		cbRelatedEntity.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				onRelatedEntitySelectedIndexChanged();
			}
		});

		bFields = new AppFieldArrowButton(updatePanel, SWT.DOWN);
		// Both picking from the menu and typing re-evaluate the field path through
		// fieldTextChanged.
		bFields.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				fieldTextChanged();
			}
		});
		bFields.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				fieldTextChanged();
			}
		});
		
		bFields.setRequired(false);
		bFields.setShow64KField(true);
		bFields.setOnlyModifyable(true);
		bFields.setEntityInfo(_entityInfo);

		Label lSetTo = new Label(updatePanel, SWT.LEFT);
		lSetTo.setText(AppUIManager.getLabelProvider().getLabelText(281479176192038L));

		lValue = new Label(updatePanel, SWT.LEFT);
		lValue.setText(AppUIManager.getLabelProvider().getLabelText(474546207L));
		
		efValue = new Text(updatePanel, SWT.SINGLE|SWT.BORDER);
		// Not editable, so a value can only enter through openValueDialog.
		efValue.setEditable(false);

		btValue = new Button(updatePanel, SWT.PUSH);
		btValue.setImage(AppUIManager.getImageProvider().getIcon("item"));
		btValue.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				openValueDialog();
			}
		});
				
		bAddToList = new Button(updatePanel, SWT.PUSH);
		bAddToList.setText(AppUIManager.getLabelProvider().getLabelText(1000056L));
		bAddToList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				addToList();
			}
		});
		
		Composite alignCtrl = new Composite(updatePanel, SWT.NULL);

		// Remove and Add share one width computed from both buttons, so they line up in the list
		// row and in the panel.
		int width = SWTUtils.getMaximumWidth(80, new Control[] { bRemove, bAddToList });
		bRemove.setLayoutData(new RowData(width, -1, 3));

		// Hidden controls still take part in the FormLayout, so their FormData heights are set to
		// 0 below to collapse the top row.
		if(!_bRelatedEntitiesEnabled)
		{
			bUseRelatedEntity.setVisible(false);
			cbRelatedEntity.setVisible(false);
		}

		// The offsets place the checkbox and combo on a common vertical alignment within the row.
		int[] offsets = SWTUtils.getVerticalAlignmentOffsets(bUseRelatedEntity, cbRelatedEntity);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, offsets[0]);
		if(!_bRelatedEntitiesEnabled)
			fd.height = 0;
		bUseRelatedEntity.setLayoutData(fd);

		fd = new FormData();
		// The combo spans from 50% to 100%, the same left edge later used by the value text and
		// label.
		fd.left = new FormAttachment(50, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, offsets[1]);
		if(!_bRelatedEntitiesEnabled)
			fd.height = 0;
		cbRelatedEntity.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(bUseRelatedEntity, 10);
		fd.right = new FormAttachment(lSetTo, -15);
		bFields.setLayoutData(fd);

		// invisible anchor just below the field selector
		fd = new FormData();
		fd.top = new FormAttachment(bFields, 0);
		fd.height = 0;
		fd.width = 0;
		alignCtrl.setLayoutData(fd);

		fd = new FormData();
		// Width and height both come from the text field's preferred height plus one, which makes
		// the button square and as tall as the field.
		fd.width = efValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 1;
		fd.height = efValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 1;
		fd.right = new FormAttachment(100, 0);
		// btValue and efValue both attach their bottoms to alignCtrl, so they end level with the
		// bottom of the field selector.
		fd.bottom = new FormAttachment(alignCtrl, 0);
		btValue.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(50, 0);
		fd.right = new FormAttachment(btValue, -2);
		fd.bottom = new FormAttachment(alignCtrl, 0);
		efValue.setLayoutData(fd);

		// The offsets are recomputed so the "set to" label lines up with the value field it
		// precedes.
		offsets = SWTUtils.getVerticalAlignmentOffsets(lSetTo, efValue);

		fd = new FormData();
		fd.right = new FormAttachment(efValue, -5);
		fd.bottom = new FormAttachment(alignCtrl, -offsets[0]);
		lSetTo.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(50, 0);
		fd.bottom = new FormAttachment(efValue, -5);
		lValue.setLayoutData(fd);

		fd = new FormData();
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(btValue, 5);
		fd.width = width;
		// Right-aligned under the value button and given the same width as Remove.
		bAddToList.setLayoutData(fd);
	}

	@Override
	protected void initialize()
	{
		// Add and the combo start disabled until a field and value are chosen or the checkbox is
		// ticked. The combo is filled only when related entities are enabled.
		super.initialize();
		bAddToList.setEnabled(false);
		cbRelatedEntity.setEnabled(false);
		
		bFields.setEntityInfo(_entityInfo);
		setValueEnabled(false);
		fillUpdateListView(actionInfo.getUpdateDataInfos());
		if(_bRelatedEntitiesEnabled)
		{
			fillRelatedEntityComboBox();
		}
	}

	/**
	 * If a field and value were chosen without pressing Add, the user is asked, and only a
	 * showConfirm result of 3 adds the update. The list then replaces actionInfo's updates either
	 * way, so a declined pending update is dropped.
	 */
	@Override
	protected void saveChanges()
	{
		super.saveChanges();
		if(isUpdatePending())
		{
			if(3 == AppMessageBox.showConfirm(getText(), 4911071233L, new Object[0]))
			{
				addToList();
			}
		}
		actionInfo.setUpdateDataInfos(getUpdateDataInfos());
	}


	public AppRuleDataUpdatesInfo getDataUpdateInfo()
	{
		return actionInfo;
	}


	@Override
	public int getHelpContextID()
	{
		return 21;
	}

	
	/**
	 * Both a non-blank field text and a value are required. With a field chosen but no value, for
	 * example, this returns false and saveChanges does not prompt.
	 */
	private boolean isUpdatePending()
	{
		String sField = bFields.getSelection();
		if(sField == null || sField.trim().length() == 0)
			return false;
		else if(vcUpdateDataValue != null)
			return true;
		else
			return false;
	}
	
	
	private void fillRelatedEntityComboBox()
	{
		// Offers every visible related-entity set of this entity; for service event
		// relations the master entities reachable through them are offered instead

		AppAttributeInfo[] attribs = _entityInfo.getAttributes();
		// Null attribute slots are skipped.
		for(int i =0 ; i<attribs.length; i++)
		{
			AppAttributeInfo ai = attribs[i];
			if(ai != null)
			{
				AppEntityInfo eiTo = ai.getEntityToInfo();
				// Only attributes of this system type that are visible, offered in the field
				// selector and not pointing at a history-line entity become combo entries.
				if(ai.getSystemType() == 372965378L
					&& ai.getVisible() && ai.isShowInFieldSelector()
					&& !eiTo.isHistoryLine())
				{
					if(isServiceEventRelation(eiTo))
					{
						AppAttributeInfo[] subAttribs = eiTo.getAttributes();
						for(int j = 0; j<subAttribs.length; j++)
						{
							AppAttributeInfo subAi = subAttribs[j];
							AppEntityInfo subEiTo = subAi.getEntityToInfo();
							// Through a service-event relation, each sub-attribute of the other
							// system type is offered when its target is a master entity other than
							// this dialog's entity. Its entry carries the relation entity and no
							// attribute ID.
							if(subAi.getSystemType() == 372965377L
								&& subEiTo != null
								&& subEiTo.isMaster()
								&& !subEiTo.getID().equals(_entityInfo.getID()))
							{
								String sSubEntitySetName = AppUIManager.getLabelProvider().getLabelText(281484156469554L, AppUtilities.toCaptionWithoutAmpersand(subEiTo.toString()));
								cbRelatedEntity.add(sSubEntitySetName);
								cbRelatedEntity.setData(sSubEntitySetName, new RelatedEntityInfo(sSubEntitySetName, subEiTo, eiTo, null));
							}
						}
					}
					else
					{
						String sEntitySetName = AppUtilities.toCaptionWithoutAmpersand(ai.toString());
						cbRelatedEntity.add(sEntitySetName);
						// A plain relation is listed under its attribute caption and keeps its
						// attribute ID, with no service-event entity.
						cbRelatedEntity.setData(sEntitySetName, new RelatedEntityInfo(sEntitySetName, eiTo, null, ai.getID()));
					}
				}
			}
		}
	}

	private boolean isServiceEventRelation(AppEntityInfo entityInfo)
	{
		return AppUIManager.getEntityHome(entityInfo.getID()).isServiceEventRelationEntity();
	}
	
	
	// Switches the field selector between the related entity chosen in the combo box
	// and this dialog's own entity, and resets the pending update accordingly
	private void onRelatedEntitySelectedIndexChanged()
	{
		// -1 means nothing is selected, as after deselectAll.
		int selIndex = cbRelatedEntity.getSelectionIndex();
		if(selIndex != -1)
		{
			String sEntity = cbRelatedEntity.getItem(selIndex);
			RelatedEntityInfo entry = (RelatedEntityInfo)cbRelatedEntity.getData(sEntity);
			AppEntityInfo entityInfo = entry.getRelationEntityInfo();
			// From here the field selector offers the related entity's fields.
			bFields.setEntityInfo(entityInfo);

			AppAttributeInfo relationToParentInfo = null;
			relatedAttributeId = entry.getRelationAttributeID();
			// Plain relations resolve the relation's parent attribute through getRelationToParent.
			// Service-event entries have no attribute ID, so it stays null.
			if(entry.getRelationAttributeID() != null)
			{
				AppAttributeInfo ai = AppObjectModel.getAttributeInfo(entry.getRelationAttributeID());
				if(ai != null)
				{
					relationToParentInfo = AppObjectModel.getAttributeInfo(ai.getRelationToParent());
				}
			}
			bFields.setRelationToParentAttributeInfo(relationToParentInfo);
			// The related entity gets menu depth 2, while this dialog's own entity gets 3 in the
			// else branch.
			bFields.setMenuDepth(2);
			// The previous field and value are dropped because they belonged to the other entity.
			clear();

			_pendingUpdate.setRelatedEntityID(entry.getRelationEntityInfo().getID());
			_pendingUpdate.setRelatedAttribute(entry.getRelationAttributeID());
			
			// The reverse service-event relation data takes its attribute from the related
			// entity's home and its entity from this entity's home. The else branch resets both to
			// 0.
			AppEntityHome home1 = AppUIManager.getEntityHome(entry.getRelationEntityInfo().getID());
			long lAttributeID = home1.getServiceEventRelationsAttribute();
			AppEntityHome home2 = AppUIManager.getEntityHome(_entityInfo.getID());
			long lEntityID = home2.getServiceEventRelatedEntity();
			_pendingUpdate.setReverseServiceEventRelationEntityID(lEntityID);
			_pendingUpdate.setReverseServiceEventRelationAttribute(lAttributeID);
		}
		else
		{
			relatedAttributeId = null;
			bFields.setEntityInfo(_entityInfo);
			bFields.setMenuDepth(3);
			clear();

			_pendingUpdate.setRelatedEntityID(null);
			_pendingUpdate.setRelatedAttribute(null);
			_pendingUpdate.setReverseServiceEventRelationEntityID(0L);
			_pendingUpdate.setReverseServiceEventRelationAttribute(0L);
		}
	}

	private boolean addToList()
	{
		boolean flag = true;
		try
		{
			// Cloning keeps the listed entry from changing when _pendingUpdate is edited later. A
			// new ID is assigned only when the pending entry has none, so entries reloaded by
			// removeFromList keep their ID.
			AppRuleUpdateDataInfo updInfo = (AppRuleUpdateDataInfo)_pendingUpdate.clone();
			if(updInfo.getID() == null)
			{
				updInfo.setNewID();
			}
			updInfo.setValueFromField(vcUpdateDataValue);
			addActionToList(updInfo);
		}
		catch(Exception e)
		{
			// A failure is only logged, and the editor is reset below all the same.
			AppLog.log("AppDataUpdateDialog", e);
		}
		// Changing the selection in code does not raise the combo's selection listener, so the
		// handler is called directly to return to this dialog's entity and clear the fields.
		cbRelatedEntity.deselectAll();
		onRelatedEntitySelectedIndexChanged();
		bUseRelatedEntity.setSelection(false);
		bAddToList.setEnabled(false);
		cbRelatedEntity.setEnabled(false);
		checkCompleted();
		return flag;
	}
	
	/**
	 * Only the attribute info, the value and the two text fields are reset. The related-entity
	 * data on _pendingUpdate is left for the caller to set.
	 */
	public void clear()
	{
		_oAttribInfo = null;
		vcUpdateDataValue = null;
		bFields.setSelection("");
		efValue.setText("");
	}

	
	private void fieldTextChanged()
	{
		try
		{
			_attribute = bFields.getAttribute();
			if(_attribute == null || _attribute.length == 0)
			{
				// An empty path is thrown here so that it shares the reset branch below.
				throw new NoSuchFieldException();
			}
			AppAttributeInfo oldAttributeInfo = _oAttribInfo;
			// The last OID is the attribute being updated, and the OIDs before it form the path
			// leading to it.
			_oAttribInfo = AppObjectModel.getAttributeInfo(_attribute[_attribute.length - 1]);  
			_pendingUpdate.setAttribute(_attribute);
			
			// The value is cleared when the primitive type differs from the previous field, or
			// when the new attribute has one of these system types. On the first selection
			// oldAttributeInfo is null, so only the system-type test applies.
			if ((oldAttributeInfo!=null && 
				 _oAttribInfo.getPrimitiveType() != oldAttributeInfo.getPrimitiveType())||
				 _oAttribInfo.getSystemType() == 372965377L ||
				 _oAttribInfo.getSystemType() == 372965378L ||
				 _oAttribInfo.getSystemType() == 372965382L ||
				 _oAttribInfo.getSystemType() == 372965381L ||
				 _oAttribInfo.getSystemType() == 372965383L)
			{
				clearUpdateDataValue();
			}
			
			setValueEnabled(true);
		}
		catch(NoSuchFieldException e)
		{
			setValueEnabled(false);
			_oAttribInfo = null;
			_pendingUpdate.setAttribute(null);
		}
		
		// Runs after both branches, so Add always follows the current path and value.
		updateAddToList();
	}
	
	private void fillUpdateListView(AppRuleUpdateDataInfo[] _aUpdateInfos)
	{
		// A null array leaves the list empty and skips checkCompleted.
		if(_aUpdateInfos!=null)
		{
			// Sorts the caller's array in place, then numbers sortOrder 0..n-1 to match.
			AppArrays.sort((IAppComparable[])_aUpdateInfos);
			for(int i=0;i<_aUpdateInfos.length;i++)
			{
				_aUpdateInfos[i].setSortOrder( i );
			}
			
			lvUpdates.setInput(_aUpdateInfos);
			checkCompleted();
		}
	}

	private void addActionToList(AppRuleUpdateDataInfo oUpdateInfo)
	{
		// The new entry goes last. With entries 0, 1 and 2, for example, it gets sort order 3.
		oUpdateInfo.setSortOrder(lvUpdates.getList().getItemCount());
		lvUpdates.add(oUpdateInfo);
		checkCompleted();
	}

	private void removeFromList()
	{
		StructuredSelection selection = (StructuredSelection)lvUpdates.getSelection();
		Object[] items = selection.toArray();

		for(int i = 0; i < items.length; i++)
		{
			// Removing an entry also loads it into the editor, and a later Add clones it.
			_pendingUpdate = (AppRuleUpdateDataInfo)items[i];
			if(_bRelatedEntitiesEnabled)
			{
				if(_pendingUpdate.getRelatedEntityID() != null)
				{
					bUseRelatedEntity.setSelection(true);
					cbRelatedEntity.setEnabled(true);
				
					String sRelatedEntity = "";
					// The combo item is matched by exact text, built from the attribute caption
					// when one is stored and otherwise from the entity caption. With no match the
					// combo is left as it was. select() does not run
					// onRelatedEntitySelectedIndexChanged, so _pendingUpdate keeps the related
					// data it was saved with.
					if(_pendingUpdate.getRelatedAttribute() != null)
					{
						sRelatedEntity = AppUtilities.toCaptionWithoutAmpersand(AppObjectModel.getAttributeInfo(_pendingUpdate.getRelatedAttribute()).toString());
					}
					else
					{
						sRelatedEntity = AppUtilities.toCaptionWithoutAmpersand(_pendingUpdate.getRelatedEntityInfo().toString());
					}
					for(int j = 0; j < cbRelatedEntity.getItemCount(); j++)
					{
						String sItem = cbRelatedEntity.getItem(j);
						if(sItem.equals(sRelatedEntity))
						{
							cbRelatedEntity.select(j);
							break;
						}
					}
				}
				else
				{
					bUseRelatedEntity.setSelection(false);
					cbRelatedEntity.setEnabled(false);
				}
			}

			// The selector switches to the related entity before the path text is set, so the path
			// is read against that entity.
			if(_pendingUpdate.getRelatedEntityInfo() != null)
					bFields.setEntityInfo(_pendingUpdate.getRelatedEntityInfo());
			bFields.setSelection(_pendingUpdate.getAttributeAsString());
			AppValueContainer vcFromValue = _pendingUpdate.getValueFromField();
			{
				String value = (vcFromValue != null) ? vcFromValue.toString(AppUIManager.getSession()) : null;
				efValue.setText((value !=null) ? value  : "");
			}

			// Restoring the value lets updateAddToList re-enable Add at once.
			vcUpdateDataValue = _pendingUpdate.getValueFromField();
			lvUpdates.remove(items[i]);
		}

		// Renumbers what is left. Removing order 1 from 0, 1, 2 leaves 0, 2, which becomes 0, 1.
		reorderUpdates(0);
		updateRemove();
		updateAddToList();
	}
	
	/**
	 * Only entries whose sortOrder differs from their index at or after startFromIndex are
	 * changed.
	 */
	private void reorderUpdates(int startFromIndex)
	{
		AppRuleUpdateDataInfo[] updateInfos = getUpdateDataInfos();

		for (int index = startFromIndex; index < updateInfos.length; index++)
		{
			AppRuleUpdateDataInfo updateInfo = updateInfos[index];

			if (updateInfo.getSortOrder() != index)
			{
				updateInfo.setSortOrder(index);
			}
		}
	}
	
	/**
	 * Reads the viewer's items in display order rather than the original input array, so adds and
	 * removes are included.
	 */
	public AppRuleUpdateDataInfo[] getUpdateDataInfos()
	{
		int size = lvUpdates.getList().getItemCount();
		AppRuleUpdateDataInfo[] fis = new AppRuleUpdateDataInfo[size];
		for(int i = 0; i < size; i++)
		{
			fis[i] = (AppRuleUpdateDataInfo)lvUpdates.getElementAt(i);
		}
		return fis;
	}

	
	/**
	 * efValue is always read-only, so only the label and the button are toggled.
	 */
	private void setValueEnabled(boolean flag)
	{
		lValue.setEnabled(flag);
		btValue.setEnabled(flag);
	}

	/**
	 * Add needs both a value and a field path on the pending update.
	 */
	private void updateAddToList()
	{
		if(vcUpdateDataValue != null
			&& _pendingUpdate.getAttribute() != null)
			bAddToList.setEnabled(true);
		else
			bAddToList.setEnabled(false);
			
		checkCompleted();
	}
	
	/**
	 * Complete once at least one update is listed. A pending, unadded update does not count.
	 */
	@Override
	protected boolean areRequiredFieldsComplete()
	{
		if(lvUpdates.getList().getItemCount() != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Unlike clear, this keeps the attribute info and the selector text.
	 */
	private void clearUpdateDataValue()
	{
		vcUpdateDataValue = null;
		efValue.setText("");
	}


	private void updateRemove()
	{
		bRemove.setEnabled(!lvUpdates.getSelection().isEmpty());
	}
	
	
	/**
	 * _oAttribInfo must be set, which holds because fieldTextChanged is the only place the value
	 * button is enabled, after resolving an attribute. The later rules override the switch result.
	 * An AppCurrency attribute with primitive type 1, for example, maps to 1 and then to 8, and
	 * primitive type 2 maps to 10 unless a later rule applies.
	 */
	private void openValueDialog()
	{
		AppOID[] attributes = bFields.getAttribute();
		int iPrimitiveType = -1;		
		
		// map the attribute's primitive type to the value dialog's type
		switch (_oAttribInfo.getPrimitiveType())
		{
			case 0:
				iPrimitiveType = 0;
				break;
			case 1:
				iPrimitiveType = 1;
				break;
			case 2:
				iPrimitiveType = 10;
				break;
			case 3:
				iPrimitiveType = 3;
				break;
			default:
				iPrimitiveType = 5;
		}
		
		if(_oAttribInfo.getTypeClassName().equals("com.hp.ifc.types.AppDuration"))
		{
			iPrimitiveType = 6;
		}
		else if(_oAttribInfo.getTypeClassName().equals("com.hp.ifc.types.AppCurrency"))
		{
			iPrimitiveType = 8;
		}
		else if(_oAttribInfo.getTypeClassName().equals("com.hp.ifc.types.AppDouble"))
		{
			iPrimitiveType = 8;
		}

		// links to these two entities get their own value type
		AppEntityInfo eiri = _oAttribInfo.getEntityInfo();
		AppEntityInfo ei = _oAttribInfo.getEntityToInfo();
		if(ei != null &&
				(ei.getID().longValue() == 555155484L ||
				 ei.getID().longValue() == 201L))
		{
			iPrimitiveType = 9;
		}
		// The checkbox state, the related attribute and the owning entity of the attribute tell
		// the value dialog whether the value belongs to a related entity.
		boolean bRelated = bUseRelatedEntity.getSelection();
		String sAttribute = bFields.getSelection();
		String sTitle = sAttribute;
		AppValueDialog dialog = new AppValueDialog(getShell(), _entityInfo,
			iPrimitiveType,
			_oAttribInfo, true, true, true,
			sTitle, attributes, false, bRelated, relatedAttributeId, eiri);
		dialog.setValue(vcUpdateDataValue);
		int iResult = dialog.open();
		// Only a result of 0 stores the value. Any other result leaves the earlier value as it
		// was.
		if(iResult == 0)
		{
				vcUpdateDataValue = dialog.getValue();
				efValue.setText(vcUpdateDataValue.toString(AppUIManager.getSession()));
				// Stored on the pending update as well. addToList sets it again from
				// vcUpdateDataValue.
				_pendingUpdate.setValueFromField(vcUpdateDataValue);
				updateAddToList();
		}
	}

	/**
	 * Payload for each combo item. The relation entity is what the field selector switches to, the
	 * service-event entity is set only for entries reached through a service event relation, and
	 * the attribute ID is set only for plain relations.
	 */
	private class RelatedEntityInfo
	{	
		private String _text;
		private AppEntityInfo _relationEntityInfo;
		private AppEntityInfo _serviceEventRelationEntityInfo;
		private AppOID _attributeID;

		public RelatedEntityInfo(String text, AppEntityInfo relationEntityInfo, AppEntityInfo serviceEventRelationEntityInfo, AppOID attributeID)
		{
			_text = text;
			_relationEntityInfo = relationEntityInfo;
			_serviceEventRelationEntityInfo = serviceEventRelationEntityInfo;
			_attributeID = attributeID;
		}

		public AppEntityInfo getRelationEntityInfo()
		{
			return _relationEntityInfo;
		}

		public AppEntityInfo getServiceEventRelationEntityInfo()
		{
			return _serviceEventRelationEntityInfo;
		}

		public AppOID getRelationAttributeID()
		{
			return _attributeID;
		}

		@Override
		public String toString()
		{
			// Returns the caption the item was added under.
			return _text;
		}
	}
}
