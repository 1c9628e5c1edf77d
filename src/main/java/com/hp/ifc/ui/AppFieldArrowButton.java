/*
 * Combines a text field with a drop-down button whose menu lets the user pick a chain of
 * attributes, starting from the entity set by setEntityInfo and following reference attributes
 * into cascading submenus. The menu is built lazily, either on first getMenu or when typed text is
 * resolved, and each submenu fills itself the first time it is shown. Choosing an item writes the
 * semicolon-joined captions of its path into the text field. The modify listener then maps that
 * text back to an attribute id chain in oAttribute, and the registered selection listeners are
 * notified. The boolean flags and the attribute visitor decide which attributes appear, and
 * changing the entity or the parent relation disposes the menu so that it is rebuilt.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AttributeMenuItem;
import com.hp.ifc.ui.fld.FieldSelectionMenuStyleUtil;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.DropDownButton;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppEntityHome;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class AppFieldArrowButton extends Composite implements IMenuCreator {

	/**
	 * Default filter. When bOnlyModifyable is set it first restricts attributes to those allowed
	 * for multiple update, then applies the flag-driven checks on length, computed, abstract,
	 * dependent, attribute ids and system types.
	 */
	private class DefaultAttributesVisitor implements IAttributeVisitor {
		public boolean isShown(AppAttributeInfo ai, int currentDepth) {
			if (bOnlyModifyable) {
				// Make sure the attribute is updatable
				if (oRelToParAttrInfo != null && currentDepth == 0) {
					// At depth 0 the attribute that links back to the parent is never offered.
					// Other attributes pass the multiple-update check only if they are not of
					// system type 372965377L pointing at the same target entity as that link.
					if (AppOID.equals(ai.getID(), oRelToParAttrInfo.getID()) == true)
						return false;
					// Is the attribute a aggregation/composition
					else if (ai.getSystemType() != 372965377L
							|| ai.getEntityToInfo() == null
							|| !AppOID.equals(ai.getEntityToInfo().getID(), oRelToParAttrInfo.getEntityToInfo()
									.getID())) {
						// Check if the attribute is part of
						// 'Attributes for multiple update'
						if (AppMultipleUpdateDataDialog
								.isAttributeForMultipleUpdate(oEntityInfo, ai) == false)
							return false;
					}
				} else {
					if (AppMultipleUpdateDataDialog
							.isAttributeForMultipleUpdate(oEntityInfo, ai) == false)
						return false;
				}
			}

			AppEntityInfo entityInfo = ai.getEntityInfo();
			long lSysType = ai.getSystemType();
			boolean isInMenu;

			// The two branches differ only in that the bNoEntitySetRefs branch also rejects system
			// type 372965378L and attribute id 633318790267019L.
			if (bNoEntitySetRefs) {
				// An attribute of max length 5000 or more is shown only when bShow64KField is set.
				// Computed attributes need bComputedFieldsAllowed, and dependent ones need
				// bAggregatedFieldAllowed.
				isInMenu = ((bShow64KField || ai.getMaxLength() < 5000)
						&& (!ai.isComputed() || bComputedFieldsAllowed)
						&& (ai.getEntityToInfo() == null || !ai.getEntityToInfo().isCode()
								|| !ai.getEntityToInfo().isAbstract() || bAbstractAllowed)
						&& (!ai.isDependent() || bAggregatedFieldAllowed) && (ai.getID().longValue() != 81692L)
						&& ((ai.getID().longValue() != 25L) || (entityInfo.getID()
								.longValue() != 81687L))
						&& (lSysType != 372965378L)
						&& (lSysType != 157308L) && ai.getID().longValue() != 633318790267019L);

			} else {
				isInMenu = ((bShow64KField || ai.getMaxLength() < 5000)
						&& (!ai.isComputed() || bComputedFieldsAllowed)
						&& (ai.getEntityToInfo() == null || !ai.getEntityToInfo().isCode()
								|| !ai.getEntityToInfo().isAbstract() || bAbstractAllowed)
						&& (!ai.isDependent() || bAggregatedFieldAllowed) && (ai.getID().longValue() != 81692L)
						&& ((ai.getID().longValue() != 25L) || (entityInfo.getID()
								.longValue() != 81687L)) && (lSysType != 157308L));
			}

			return isInMenu;
		}

		public int getMaxDepth() {
			return menuDepth;
		}

		/**
		 * Default implementation.
		 */
		public boolean hasSubMenu(AppAttributeInfo ai, int currentDepth) {
			// Any attribute that passes isShown may also open a submenu. getAttributeHasSubMenu
			// still adds its own system-type and target checks.
			boolean hasSubMenu = isShown(ai, currentDepth);
			return hasSubMenu;
		}
	};

	private IAttributeVisitor attributeVisitor = new DefaultAttributesVisitor();

	protected DropDownButton bFields;
	protected Text eField;
	protected Menu contextMenu;

	protected AppEntityInfo oEntityInfo;
	protected AppAttributeInfo oRelToParAttrInfo;
	/**
	 * Attribute id chain from the root entity to the chosen leaf. It is null when the text does
	 * not resolve to a selectable chain.
	 */
	protected AppOID[] oAttribute;

	/**
	 * Read only through the default visitor's getMaxDepth. A custom visitor supplies its own
	 * depth.
	 */
	private int menuDepth = 2;
	private boolean bRequired = false;
	private boolean bOnlyModifyable = false;
	private boolean bAbstractAllowed = false;
	private boolean bShow64KField = false;
	private boolean bComputedFieldsAllowed = false;
	private boolean bParentAsRefField = true;
	private boolean bAggregatedFieldAllowed = true;
	private boolean bNoEntitySetRefs = true;

	protected List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public static final String REVISION = "$Revision: 28 $";

	public AppFieldArrowButton(Composite parent, int style) {
		// Uses label 1000029L as the button caption.
		this(parent, style, 1000029L);
	}

	public AppFieldArrowButton(Composite parent, int style, long appLblEnum) {
		this(parent, style, AppUIManager.getLabelProvider().getLabelText(appLblEnum));
	}

	/**
	 * The SWT.LEFT, RIGHT, TOP and BOTTOM style bits are tested in that order, and the first one
	 * set chooses where the text sits relative to the button.
	 */
	public AppFieldArrowButton(Composite parent, int style, String appLblEnum) {
		super(parent, style);
		//construct control graph
		setLayout(new FormLayout());
		bFields = new DropDownButton(this, SWT.PUSH);
		bFields.setText(appLblEnum);
		bFields.setDropDownMenu(this);
		eField = new Text(this, SWT.BORDER);
		eField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fieldTextChanged();
			}
		});
		//layout managment
		FormData fd = new FormData();

		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		Point szText = eField.computeSize(-1, -1);
		// The minimum text width is 18 widths of "M", raised to the text's natural width. For
		// example, an "M" of 10 pixels gives 180 unless the text already needs more.
		int minWidth = SWTUtils.getTextSize(parent, "M").x * 18;

		if (szText.x > minWidth)
			minWidth = szText.x;

		// The text stretches from the left edge up to 2 pixels before the button, which is pinned
		// to the right edge. minWidth is not applied in this layout.
		if ((style & SWT.LEFT) != 0) {
			int[] offset = SWTUtils.getVerticalAlignmentOffsets(eField, bFields);

			fd.top = new FormAttachment(0, offset[0]);
			fd.right = new FormAttachment(bFields, -2);
			eField.setLayoutData(fd);
			//arrow button
			fd = new FormData();
			fd.top = new FormAttachment(0, offset[1]);
			fd.right = new FormAttachment(100, 0);
			fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x - 2;
			bFields.setLayoutData(fd);
		}
		else if ((style & SWT.RIGHT) != 0) {
			// The button is at the left, and the text fills the remaining width to the right edge,
			// at least minWidth wide.
			int[] offset = SWTUtils.getVerticalAlignmentOffsets(bFields, eField);

			fd.top = new FormAttachment(0, offset[0]);
			fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x - 2;
			bFields.setLayoutData(fd);
			//text field
			fd = new FormData();
			fd.left = new FormAttachment(bFields, 2);
			fd.top = new FormAttachment(0, offset[1]);
			fd.right = new FormAttachment(100, 0);
			fd.width = minWidth;
			eField.setLayoutData(fd);
		}
		else if ((style & SWT.TOP) != 0) {
			fd.width = minWidth;
			eField.setLayoutData(fd);
			//arrow button
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(eField, 3);
			bFields.setLayoutData(fd);
		}
		else if ((style & SWT.BOTTOM) != 0) {
			bFields.setLayoutData(fd);
			//text field
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.width = minWidth;
			fd.top = new FormAttachment(bFields, 3);
			eField.setLayoutData(fd);
		}
		else {
			// With no placement bit, only the button is visible. The text still exists at zero
			// size, so getSelection, setSelection and the resolution of oAttribute keep working.
			eField.setVisible(false);
			bFields.setLayoutData(fd);
			//hidden text field
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.width = 0;
			fd.height = 0;
			eField.setLayoutData(fd);

		}
	}

	/**
	 * Swapping the visitor rebuilds the menu only once an entity is known. Otherwise the next
	 * getMenu builds it.
	 */
	public void setAttributeVisitor(IAttributeVisitor visitor) {
		if (! attributeVisitor.equals(visitor)) {
			this.attributeVisitor = visitor;

			if (oEntityInfo != null) {
				createAttributeMenu();
			}
		}
	}

	/**
	 * Takes the candidate chains the entity returns for the trimmed text and keeps the first one
	 * whose last attribute is selectable at depth length-1. A chain of two ids is therefore
	 * checked at level 1. Passing true builds the menu first if none exists.
	 */
	private void fieldTextChanged() {
		boolean attributefound = false;

		if (oEntityInfo != null) {
			AppOID[][] attribsSet = oEntityInfo.getAttribsSetFromAttributeName(eField.getText().trim());

			if (attribsSet != null) {
				for (int i = 0; i < attribsSet.length; i++) {
					AppOID[] attribs = attribsSet[i];

					if (attribs != null && attribs.length > 0) {
						// Get the last attribute in the chain
						AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribs[attribs.length - 1]);

						if (getAttributeIsSelectable(ai, oEntityInfo, attribs.length - 1, true)) {
							oAttribute = attribs;
							attributefound = true;
							break;
						}
					}
				}
			}
		}

		if (attributefound == false) {
			oAttribute = null;
		}
	}

	public void setEditable(boolean editable) {
		eField.setEditable(editable);
	}

	/**
	 * @param listener org.eclipse.swt.events.ModifyListener
	 */
	public void addModifyListener(ModifyListener listener) {
		eField.addModifyListener(listener);

	}

	public void removeModifyListener(ModifyListener listener) {
		eField.removeModifyListener(listener);
	}

	/**
	 * @param listener org.eclipse.swt.events.SelectionListener
	 */
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sets the event source to this composite, so listeners see the composite rather than the menu
	 * item.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		e.widget = this;

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).widgetSelected(e);
		}
	}
	
    /**
     * Shows a wait cursor while the whole top level is built. Any Throwable is reported in a
     * message box instead of propagating, and the finally block restores the cursor on both paths.
     */
    private final void createAttributeMenu() {
		try {
			AppCursor.openWaitCursor(this.getShell());
            this.contextMenu = new Menu(this.bFields);
            this.createSubMenuItems(this.contextMenu, this.oEntityInfo, 0, true);
            FieldSelectionMenuStyleUtil.applyLayoutStyle(this.contextMenu);
        }
        catch (java.lang.Throwable t) {
			AppMessageBox.showError(t);
            return;
        }
		finally {
			AppCursor.closeWaitCursor(this.getShell());
        }
	}

	/**
	 * Builds one menu level. Nested levels are filled on demand by the menu listener below, with
	 * level counting the depth from the root entity.
	 */
	private void createSubMenuItems(Menu parent, final AppEntityInfo entityInfo, final int level,
			boolean parentIsAggregration) {
		AppAttributeInfo[] attribs = entityInfo.getAttributes();

		AppArrays.sort(attribs);

		// When a value is not required, the top level starts with an item that has no attribute
		// and goes through the normal selection path.
		if (level == 0 && !bRequired) {
			AttributeMenuItem emptyMI = new AttributeMenuItem(parent, SWT.NONE);

			emptyMI.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					menuItemSelected(e);
				}
			});
		}

		// Inside a submenu reached through a non-dependent reference, the reference itself can be
		// chosen. It appears first, captioned like its cascade item, followed by a separator.
		if (bParentAsRefField && !parentIsAggregration && parent.getData() instanceof AppAttributeInfo) {
			AppAttributeInfo ai = (AppAttributeInfo) parent.getData();

			if (attributeVisitor.isShown(ai, level)) {
				AttributeMenuItem mi = new AttributeMenuItem(parent, SWT.NONE, ((AppAttributeInfo) parent.getData())
						.getID());

				mi.setText(parent.getParentItem().getText());
				mi.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						menuRefItemSelected(e);
					}
				});
				new MenuItem(parent, SWT.SEPARATOR);
			}
		}

		for (int i = 0; i < attribs.length; i++) {
			AppAttributeInfo ai = attribs[i];

			if (AppUIManager.getSession().getRoleInfo().viewAllowed(entityInfo, ai)
					&& isShown(ai, level)) {
				// An attribute that qualifies for a submenu but whose submenu would be empty gets
				// no item at all. It does not fall back to a plain item.
				if (getAttributeHasSubMenu(ai, entityInfo, level)) {
					// don't create a submenu, if it will be empty.
					if (hasSubMenuItem(ai.getEntityToInfo(), level + 1, ai.isDependent())) {
						AttributeMenuItem mi = new AttributeMenuItem(parent, SWT.CASCADE, AppUtilities
								.toCaptionWithoutAmpersand(ai.toString()));

						mi.setAttribute(ai.getID());
						// The attribute is stored on the submenu so that the nested call can offer
						// it as a reference field via parent.getData().
						final Menu entRefMenu = new Menu(mi.getMenuItem());
						entRefMenu.setData(ai);
						mi.setMenu(entRefMenu);
						entRefMenu.addMenuListener(new MenuAdapter() {
							// The "flag" data key marks a submenu as filled, so repeated openings
							// do not duplicate its items.
							public void menuShown(MenuEvent event) {
								// the submenu items are created only once
								if (entRefMenu.getData("flag") != null)
									return;

								// remove the temporarily invisibe dummy
								entRefMenu.getItem(0).dispose();
								createSubMenuItems(entRefMenu, ai.getEntityToInfo(), level + 1, ai.isDependent());
								entRefMenu.setData("flag", entRefMenu);
							}

						});
						// The placeholder item keeps the cascade non-empty so that it can open.
						// menuShown disposes it before filling the real items.
						MenuItem dummy = new MenuItem(entRefMenu, SWT.NONE);

						dummy.setText("");
					}
				}
				else if (getAttributeIsInMenu(ai, entityInfo, level) && attributeVisitor.isShown(ai, level)) {
					AttributeMenuItem mi = new AttributeMenuItem(parent, SWT.NONE, AppUtilities
							.toCaptionWithoutAmpersand(ai.toString()));

					mi.setAttribute(ai.getID());
					mi.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							menuItemSelected(e);
						}
					});
				}
			}
		}
	}

	/**
	 * Return true, if the submenu is not empty.
	 */
	private boolean hasSubMenuItem(AppEntityInfo entityInfo, int level, boolean parentIsAggregration) {
		// Non-dependent references are assumed non-empty without inspection. For dependent ones,
		// the target entity's attributes are checked at the next level, and a null entity counts
		// as empty.
		if (!parentIsAggregration)
			return true;
		if (entityInfo != null) {
			for (AppAttributeInfo ai : entityInfo.getAttributes())
				if (getAttributeIsInMenu(ai, entityInfo, level) || getAttributeHasSubMenu(ai, entityInfo, level))
					return true;
			return false;
		}
		return false;
	}

	/**
	 * Requires both isShown and the session role's view permission. Below the top level, a code
	 * entity that is not authorizable offers only its state attribute, or nothing if its home has
	 * none.
	 */
	protected final boolean getAttributeIsInMenu(AppAttributeInfo ai, AppEntityInfo entityInfo, int level) {
		boolean isInMenu = isShown(ai, level)
				&& AppUIManager.getSession().getRoleInfo().viewAllowed(entityInfo, ai);

		if (level > 0 && isInMenu && entityInfo.isCode() && !entityInfo.isAuthorizable()) {
			isInMenu = false;
			AppEntityHome home = AppUIManager.getEntityHome(entityInfo.getID());
			if (home.getStateAttribute() != null)
				isInMenu = AppOID.equals(home.getStateAttribute(), ai.getID());
		}
		return isInMenu;
	}

	public AppEntityInfo getEntityInfo() {
		return this.oEntityInfo;
	}

	/**
	 * The menu is disposed only on a real change and is rebuilt lazily by getMenu. oAttribute and
	 * the text are left as they are.
	 */
	public void setEntityInfo(AppEntityInfo entityInfo) {
		if (!Utils.equals(this.oEntityInfo, entityInfo)) {
			this.oEntityInfo = entityInfo;
			this.disposeContextMenu();
		}
	}

	public void setAbstractAllowed(boolean flag) {
		this.bAbstractAllowed = flag;
	}

	/**
	 * Toggles only the two children. The composite's own enabled state is not changed because
	 * super is not called.
	 */
	public void setEnabled(boolean flag) {
		bFields.setEnabled(flag);
		eField.setEnabled(flag);
	}

	public void setImage(Image image) {
		bFields.getDelegate().setImage(image);
	}

	public void setRelationToParentAttributeInfo(AppAttributeInfo ai) {
		if (!Utils.equals(this.oRelToParAttrInfo, ai)) {
			this.oRelToParAttrInfo = ai;
			this.disposeContextMenu();
		}
	}

	public boolean getRequired() {
		return bRequired;
	}

	public void setRequired(boolean required) {
		this.bRequired = required;
	}

	public void setOnlyModifyable(boolean bOnlyModifyable) {
		this.bOnlyModifyable = bOnlyModifyable;
	}

	public void setMenuDepth(int depth) {
		menuDepth = depth;
	}

	public AppOID[] getAttribute() {
		return oAttribute;
	}

	/**
	 * Joins each attribute's text with ";", so two ids show as "First;Second". setText can fire
	 * the modify listener, which resolves the text again and may replace or clear the chain just
	 * stored.
	 */
	public void setAttribute(AppOID[] attribute) {
		this.oAttribute = attribute;

		String sField = "";

		if (attribute != null) {
			for (int i = 0; i < attribute.length; i++) {
				if (i > 0)
					sField += ";";

				sField += AppObjectModel.getAttributeInfo(attribute[i]).getText();
			}
		}

		eField.setText(sField);
	}

	/**
	 * 	Setting to show 64k attributes.
	 * @param b
	 */
	public void setShow64KField(boolean b) {
		bShow64KField = b;
	}

	/**
	 * 	Setting to not show entitysetrefs.
	 * @param b
	 */
	public void setNoEntitySetRef(boolean b) {
		bNoEntitySetRefs = b;
	}

	public boolean getNoEntitySetRef() {
		return bNoEntitySetRefs;
	}

	/**
	 * Setting to show the parent as ref field.
	 * @param b
	 */
	public void setParentAsRefField(boolean b) {
		this.bParentAsRefField = b;
	}

	public boolean getParentAsRefField() {
		return this.bParentAsRefField;
	}
	
	public void setComputedFieldsAllowed(boolean computedFields){
		bComputedFieldsAllowed = computedFields;
	}
	
	public void setAggregatedFieldsAllowed(boolean aggregatedFieldAllowed){
		bAggregatedFieldAllowed = aggregatedFieldAllowed;
	}
	
	/**
	 * Return true, if the top level attribute list contains at least one ai, that is selectable.
	 */
	public boolean hasSelectableFields() {
		boolean hasSelectableFields = false;

		if (getEntityInfo() != null) {
			AppAttributeInfo[] attribs = getEntityInfo().getAttributes();

			for (int i = 0; i < attribs.length; i++) {
				if (getAttributeIsSelectable(attribs[i], getEntityInfo(), 0)) {
					hasSelectableFields = true;
					break;
				}
			}
		}
		return hasSelectableFields;
	}

	/**
	 * Public form that never builds the menu as a side effect.
	 */
	public final boolean getAttributeIsSelectable(AppAttributeInfo ai, AppEntityInfo entityInfo, int level) {
		return getAttributeIsSelectable(ai, entityInfo, level, false);
	}

	/**
	 * Return true, if the attribute is in the menu and is either
	 * not a composition or has no submenu.
	 * 
	 * @param ai
	 * @param entityInfo
	 * @param level
	 * @param initContextMenu Shall the createAttributeMenu() method be called, if the 
	 *                        contextMenu is null.
	 */
	private final boolean getAttributeIsSelectable(AppAttributeInfo ai, AppEntityInfo entityInfo, int level, boolean initContextMenu) {
		if (initContextMenu && contextMenu == null) {
			createAttributeMenu();
		}		
		
		if (getAttributeIsInMenu(ai, entityInfo, level)
				&& (!getAttributeHasSubMenu(ai, entityInfo, level) || !ai.isDependent())) {
			return true;
		}
		return false;
	}

	/**
	 * Return true, if the attribute has a submenu.
	 */	
	protected final boolean getAttributeHasSubMenu(AppAttributeInfo ai, AppEntityInfo entityInfo, int level) {
		boolean hasSubMenu = (ai.getSystemType() == 372965377L) && (ai.getEntityToInfo() != null)
				&& getAttributeIsInMenu(ai, entityInfo, level)
				&& ai.getEntityToInfo().getID().longValue() != 102L
                && attributeVisitor.hasSubMenu(ai, level);

		// A code target cascades only if its state attribute is one of its own attributes and
		// would be shown one level deeper.
		if (hasSubMenu && ai.getEntityToInfo().isCode()) {
			// Check if the entity has a statemachine
			hasSubMenu = false;

			AppEntityHome home = AppUIManager.getEntityHome(ai.getEntityToInfo().getID());
			AppOID attr = home.getStateAttribute();

			if (attr != null) {
				AppEntityInfo ei = ai.getEntityToInfo();
				AppOID[] attribs = ei.getAttributeIds();

				for (int i = 0; i < attribs.length; i++) {
					if (AppOID.equals(attribs[i], attr)) {
						// Yes, there is a statemachine and the attribute is in
						// the code entity
						// Check if the statemachine attribute is in the menu
						AppAttributeInfo cai = AppObjectModel.getAttributeInfo(attr);

						if (getAttributeIsInMenu(cai, ei, level + 1))
							hasSubMenu = true;
						break;
					}
				}
			}
		}

		return hasSubMenu;
	}

	private void menuItemSelected(SelectionEvent e) {
		updateFieldText((MenuItem) e.getSource());
		fireSelectionChanged(e);
	}

	private void menuRefItemSelected(SelectionEvent e) {
		updateFieldText((MenuItem) e.getSource(), "");
		fireSelectionChanged(e);
	}

	/**
	 * References of system type 372965377L are allowed only below the visitor's max depth, and
	 * other attributes up to and including it. With depth 2, references appear at levels 0 and 1,
	 * and plain fields at levels 0 to 2.
	 */
	private boolean isShown(AppAttributeInfo ai, int level) {
		int menuDepth = attributeVisitor.getMaxDepth();
		long lSysType = ai.getSystemType();

		if (((lSysType == 372965377L && level < menuDepth) || (lSysType != 372965377L && level <= menuDepth))
				&& ai.getVisible() && ai.isShowInFieldSelector() && lSysType != 157308L &&
              (attributeVisitor.isShown(ai, level) || attributeVisitor.hasSubMenu(ai, level))) {
			return true;
		}
        
		return false;
	}

	private void updateFieldText(MenuItem mi) {
		updateFieldText(mi, mi.getText());
	}

	/**
	 * Walks up through the parent cascade items, prepending each caption and ";". A reference item
	 * chosen under cascades "A" then "B" with empty menuText yields "A;B;".
	 */
	private void updateFieldText(MenuItem mi, String menuText) {
		StringBuilder text = new StringBuilder(menuText);

		mi = mi.getParent().getParentItem();
		while (mi != null) {
			text.insert(0, ";");
			text.insert(0, mi.getText());
			mi = mi.getParent().getParentItem();
		}
		eField.setText(text.toString());
	}

	/**
	 * IMenuCreator callback from the drop-down button. It builds the menu on first use and returns
	 * the same instance until it is disposed.
	 */
	public Menu getMenu(Control parent) {
		if (contextMenu == null) {
			createAttributeMenu();
		}
		return contextMenu;
	}

	/**
	 * Returns null, so this creator does not supply menus when nested in another menu.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}

	/**
	 * Clearing the field makes the next getMenu rebuild the menu with the current settings.
	 */
	private void disposeContextMenu() {
		if (contextMenu != null && !contextMenu.isDisposed()) {
			contextMenu.dispose();
			contextMenu = null;
		}
	}

	/**
	 * Returns the raw text. The resolved chain is available through getAttribute.
	 */
	public String getSelection() {
		return this.eField.getText();
	}

	/**
	 * A null value becomes empty text. Setting the text also triggers resolution of oAttribute
	 * through the modify listener.
	 */
	public void setSelection(String text) {
		this.eField.setText(text == null ? "" : text);
	}
}
