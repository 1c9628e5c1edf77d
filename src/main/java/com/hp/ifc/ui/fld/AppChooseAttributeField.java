package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class AppChooseAttributeField extends AppChooserField {
	
	/**
	 * Maximum depth of menu. 
	 */
	public static int MAX_MENU_DEPTH = 2;
	
	private AppFieldInfo[] fieldInfos;
	private Menu contextMenu;
	private SelectionListener ehFieldSelected;
	private SelectionListener ehRefFieldSelected;
	
	public static final String REVISION = "$Revision: 5 $";	
	
	
	public AppChooseAttributeField(final AppSession session, final Composite parent, final int style) {
		super(session, parent, style); 
	}
	
	@Override
	protected IAppChooser getChooser() {
		return null;
	}


	@Override
	protected void initialize() {
		super.initialize();
		ehFieldSelected = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	MenuItem item = (MenuItem)e.getSource();
            	updateFieldText(item);
            }
		};
		
		ehRefFieldSelected = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	MenuItem item = (MenuItem)e.getSource();
            	updateFieldText(item, "");
            }
		};
		
	}
	
	@Override
	protected void postInitialize() {
		super.postInitialize();
		// The label text is looked up by this numeric text ID.
		setLabelText(2464153907L);
	}
	
	@Override
	public void clean() {
		super.clean();
		disposeContextMenu();
	}


	private void disposeContextMenu() {
		if (contextMenu != null && !contextMenu.isDisposed()) {
			contextMenu.dispose();
			contextMenu = null;
		}
	}

	/**
	 * Populate field text when getting value is called. 
	 */
	@Override
	protected void onFormat() {
		Object o = getValue();
		if (o instanceof AppOID[]) {
			// The value is a path of attribute OIDs, shown as one combined text.
			String sAttribute = AppUIManager.getSession().getDictionary().getAttributeText((AppOID[])o, false);
			getEdit().setText(sAttribute);
		}
		else
			getEdit().setText(""); //$NON-NLS-1$
	}
	
	/**
	 * Convenient method to set field value. 
	 * 
	 * @param attribute
	 */
	public void setAttribute(AppOID[] attribute) {
		setValue(attribute);
	}
	
	/**
	 * Convenient method to get field value. It is an alias of 
	 * {@link #getValue()}.
	 *
	 * @return OID of attribute 
	 */
	public AppOID[] getAttribute() {
		Object o = getValue();
		if (o instanceof AppOID[] )
			return (AppOID[])o;
		else
			return null;
	}
	
	/**
	 * Set field information for this field used later to populate menu items.
	 * 
	 * @param fieldInfos
	 */
	public void setFieldInfo(AppFieldInfo[] fieldInfos) {
		this.fieldInfos = fieldInfos;
		// Each new field-info array rebuilds the menu, and the previous one is disposed first.
		contextMenu = createAttributeMenu();
	}
	
	/**
	 * Retrieve the current field information for this field.
	 * 
	 * @return field info array
	 */
	public AppFieldInfo[] getFieldInfo()
	{
		return this.fieldInfos;
	}
	/**
	 * Create attribute menu with 'dot notation' allowed to further travel down the tree. 
	 * Note - deeper attribute would take longer loading time to populate the menu.
	 * 
	 *  
	 */
	private final Menu createAttributeMenu() {
		//Clean the previous menu
		disposeContextMenu();
		
		AppCursor.openWaitCursor(getShell());
		
		// An empty menu is returned even when fieldInfos is null, so onChoose can always show it.
		final Menu m = new Menu(chooser);
		try {
			
			if (fieldInfos == null) {
				return m;
			}
			
			final AttributeTree root = new AttributeTree(null, false);
			
			for (AppFieldInfo fi : fieldInfos) {
				AttributeTree.populate(root, fi);
			}

			createMenu(m, root);
			
			FieldSelectionMenuStyleUtil.applyLayoutStyle(m);
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		} finally {
			AppCursor.closeWaitCursor(getShell());
		}
		
		return m;
	}


	/**
	 * Populate menu items under the given tree. 
	 * 
	 * @param menu
	 * @param tree
	 */
	private void createMenu(final Menu menu, final AttributeTree tree) {
		//If a 'neutral' field, allowing to be added as empty field by choosing (None) from the menu.
		if (!required && tree.attributeInfo == null) {
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText(""); //(None)
			item.addSelectionListener(ehFieldSelected);
		}
		
		//For an entity reference, offer the reference itself, followed by a separator
		if (menu.getData() == null && tree.isEntityRef) {
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText(AppUtilities.toCaptionWithoutAmpersand(tree.attributeInfo.toString()));
			item.addSelectionListener(ehRefFieldSelected);
			new MenuItem(menu, SWT.SEPARATOR);
			menu.setData(tree);			
		}
		
		for (final AppAttributeInfo ai : tree.container.keySet()) {
			final AttributeTree child = tree.container.get(ai);
			//If the attribute info is a leaf (has no more children), we do not put
			//a MenuItem with a cascading submenu, but an ordinary one.
			MenuItem item = new MenuItem(menu, child.container.isEmpty() ? 
					SWT.NONE : SWT.CASCADE);
			item.setText(AppUtilities.toCaptionWithoutAmpersand(ai.getText()));
			if (!child.container.isEmpty()) {
				final Menu submenu = new Menu(item);
				item.setMenu(submenu);
				//Use a -dummy- item to ensure that we'll have the MenuShown event called,
				//otherwise we'd never have the event called, which is necessary for populating
				//the menu in a lazy manner.
	            submenu.addMenuListener(new MenuAdapter() {
	                public void menuShown(MenuEvent event) {
	                    // First check to see if we've already been here,
	                    // which will get rid of the dummy item
	            		if (submenu.getData() != null) {
	            			return;
	            		}
	                	
	                    // OK, nuke the dummy so we can rebuild the menu
	                    // with the cache of menu items lying around
	                    submenu.getItem(0).dispose();
	                    createMenu(submenu, child);
	                    submenu.setData(submenu);
	                }
	            });
				MenuItem dummy = new MenuItem(submenu, SWT.NONE);
				dummy.setText("");
			} else {
				//Attach a selection listener when clicking on a leaf.
				item.addSelectionListener(ehFieldSelected);
			}
		}
	}


	/**
	 * Check the entity info: it is a code and has sub-codes. 
	 * 
	 * @param ei
	 * @return have code attributes or not
	 */
	private static boolean itemHasCodeAttributes(AppEntityInfo ei) {
		if (ei != null) {
			AppAttributeInfo[] ais = ei.getAttributes();
			for (int i = 0; i < ais.length; i++) {
				// A sub-code attribute here is a reference to a code entity other than entity
				// 81687.
				if (ais[i].getSystemType() == 372965377L &&
					ais[i].getEntityToInfo() != null &&
					ais[i].getEntityToInfo().isCode() &&
					ais[i].getEntityToInfo().getID().longValue() != 81687L) 
				{					
					return true;		
				}
			}
			return false;
		} else {
			return false;
		}
	}


	/**
	 * Fill text field with the name of the selected attribute.
	 * 
	 * @param mi currently selected menu item
	 */
	private void updateFieldText(MenuItem mi) {
		updateFieldText(mi, mi.getText());
	}
	
	/**
	 * Fill text field with the name of the selected attribute.
	 * 
	 * @param mi currently selected menu item
	 * @param menuText text to be used as the last part of full path
	 */
	private void updateFieldText(MenuItem mi, String menuText) {

		StringBuilder text = new StringBuilder(menuText);
		
		//prefix the texts of the parent items, traversing up the menu
		for (MenuItem tempmi = mi.getParent().getParentItem(); tempmi != null; tempmi = tempmi.getParent().getParentItem()) {
			text.insert(0, ";");
			text.insert(0, tempmi.getText());
		}
		
		// The whole path is resolved against this field's entity to get the attribute value.
		setValue(getEntityInfo().getAttribute(text.toString()));
		
		fireValueChanged();
	}
	
	@Override
	protected void onChoose() {
		Button delegate = super.getButton(); 
		if (contextMenu != null) {
			contextMenu.setVisible(true);
			// The menu opens just under the choose button, at its bottom-left corner.
			Point point = delegate.toDisplay(new Point(0, delegate.getSize().y - 1));
			contextMenu.setLocation(point);
		}
	}
	
	/**
	 * Tree representation for attributes.
	 */
	private static class AttributeTree {
		/**
		 * Map holding the children of this {@link AttributeTree}.
		 */
		final Map<AppAttributeInfo, AttributeTree> container = new LinkedHashMap<AppAttributeInfo, AttributeTree>();
		
		/**
		 * Wrapped attribute information.
		 */
		final AppAttributeInfo attributeInfo;
		
		/**
		 * Flag showing if the attribute is a reference to an entity or not.
		 */
		final boolean isEntityRef;
		
		public AttributeTree(final AppAttributeInfo attributeInfo, final boolean isLeaf) {
			super();
			this.attributeInfo = attributeInfo;
			// Only the last attribute of a path can be an entity reference. It must be a
			// non-dependent reference to a non-code entity, or to a code entity that has
			// sub-codes.
			isEntityRef = isLeaf && (attributeInfo != null && attributeInfo.getSystemType() == 372965377L &&
				attributeInfo.getEntityToInfo() != null && 
				!attributeInfo.isDependent() && 
				(!attributeInfo.getEntityToInfo().isCode() || itemHasCodeAttributes(attributeInfo.getEntityToInfo())));
		}
		
		/**
		 * Get the child associated with the given attribute. Create if this child does not exist. 
		 * 
		 * @param attributeInfo
		 * @param isLeaf flag describing whether this child is a leaf node or not
		 * @return child or a newly created dummy one with no sub-children
		 */
		public AttributeTree getChild(final AppAttributeInfo attributeInfo, final boolean isLeaf) {
			AttributeTree child = container.get(attributeInfo);
			if (child == null) {
				// A node keeps the leaf flag it was created with, even when a later, longer path
				// passes through it.
				child = new AttributeTree(attributeInfo, isLeaf);
				container.put(attributeInfo, child);
			}
			
			return child;
		}
		
		/**
		 * Populate the tree with the given field. 
		 * 
		 * @param root root node of the tree representation for an entity's attributes
		 * @param fieldInfo
		 */
		public static void populate(final AttributeTree root, final AppFieldInfo fieldInfo) {
			AttributeTree.populate(root, fieldInfo.getAttribute());
		}
		
		/**
		 * Populate the tree with the given attribute.
		 * 
		 * @param root root node of the tree representation for an entity's attributes
		 * @param attributeIds
		 */
		public static void populate(final AttributeTree root, final AppOID[] attributeIds) {
			AttributeTree currentRoot = root;
			for (int i = 0; i < attributeIds.length; i++) {
				final AppOID attrId = attributeIds[i];
				// Paths that share a prefix share the nodes for that prefix, so the menus merge.
				final AttributeTree child = currentRoot.getChild(AppObjectModel.getAttributeInfo(attrId), attributeIds.length == i + 1);
				currentRoot = child;
			}
		}
		
	}
	
}
