/*
 * Wraps an SWT TreeItem with a key, a data object and a large icon, and keeps its own parent and
 * child lists alongside the SWT tree so callers can walk nodes directly. Each item's data is set
 * to its node, so a TreeItem taken from a Tree event can be cast back to its AppTreeNode. A child
 * node adds itself to its parent when constructed. removeAll disposes the item and detaches the
 * node from its parent.
 */
package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AppTreeNode {
	private TreeItem treeItem;
	private Object key;
	private Object data;
	private Image largeIcon;
	
	private AppTreeNode parentNode;
	private List<AppTreeNode> childNodes = new ArrayList<AppTreeNode>();
	
	
	public AppTreeNode(AppTreeNode parentItem, Object key, String text, Image icon, Object data) {
		this(parentItem, key, text, icon, null, data);
	}
	
	public AppTreeNode(AppTreeNode parentItem, Object key, String text, Image icon, Image largeIcon, Object data) {
		treeItem = new TreeItem(parentItem.getTreeItem(), SWT.NONE);
		
		this.key = key;
		this.data = data;
		
		// Icons fall back in order: a null icon takes the parent item's image, a null large icon
		// takes the parent's large icon, and then the small icon.
		if (icon == null)
			icon = parentItem.getTreeItem().getImage();
		
		if (largeIcon == null)
			largeIcon = parentItem.largeIcon;
		
		if (largeIcon == null)
			largeIcon = icon;
		
		this.largeIcon = largeIcon;
		
		treeItem.setText(text == null ? "" : text);
		treeItem.setImage(icon);
		treeItem.setData(this);
		
		parentNode = parentItem;
		parentItem.addChildNode(this);
	}
	
	/**
	 * Root nodes have no parentNode, so removeAll skips the detach step, and their largeIcon stays
	 * null.
	 */
	public AppTreeNode(Tree parentTree, Object key, String text, Image icon, Object data) {
		treeItem = new TreeItem(parentTree, SWT.NONE);
		
		this.key = key;
		this.data = data;
		
		treeItem.setText(text == null ? "" : text);
		treeItem.setImage(icon);
		treeItem.setData(this);
	}
	
	
	/**
	 * Returns the key of this tree item if it is a non-zero AppOID, otherwise null.
	 */
	public AppOID getID() {
		if (key instanceof AppOID) {
			AppOID oid = (AppOID)key;
			if (oid.longValue() == 0L)
				return null;
			else 
				return oid;
		} else {
			return null;
		}
	}
	
	public Object getKey() {
		return this.key;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	public Object getData() {
		return this.data;
	}
	
	public TreeItem getTreeItem() {
		return this.treeItem;
	}
	
	public Image getLargeIcon() {
		return this.largeIcon;
	}
	
	public void setChecked(boolean checked) {
		this.treeItem.setChecked(checked);
	}
	public boolean getChecked() {
		return this.treeItem.getChecked();
	}
	
	public void setText(String text) {
		this.treeItem.setText(text);
	}
	public String getText() {
		return this.treeItem.getText();
	}
	
	public void addChildNode(AppTreeNode child) {
		childNodes.add(child);
	}
	public void removeChildNode(AppTreeNode child) {
		childNodes.remove(child);
	}
	public AppTreeNode getParentNode() {
		return this.parentNode;
	}
	
	/**
	 * Copies into a new array, so callers may call removeAll on each child while looping, even
	 * though that shrinks childNodes.
	 */
	public AppTreeNode[] getNodes() {
		AppTreeNode[] nodes = new AppTreeNode[childNodes.size()];
		for (int i=0; i<nodes.length; i++)
			nodes[i] = childNodes.get(i);
		
		return nodes;
	}
	
	public void removeAll() {
		treeItem.removeAll();
		treeItem.dispose();
		childNodes.clear();
		if (parentNode != null) {
			// Detaching keeps the parent's getNodes from returning this disposed node.
			parentNode.removeChildNode(this);
			parentNode = null;
		}
	}
}
