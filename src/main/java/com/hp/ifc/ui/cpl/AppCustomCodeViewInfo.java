/*
 * Shows a fixed, non-customizable table of entities whose attribute 1023 matches one of two base
 * OIDs. Each row has five fields, plus three computed columns for type, category and blocked
 * state. The constructor sets the fields, and `TypeInfo` names `AppCustomCodeView` as the viewer.
 * That viewer builds the row filter in `setViewInfo`, adds the computed columns in
 * `preLoadAutoFormat`, and draws the name cell with the icon named in the icon field. The computed
 * columns call back into the viewer's `getType` and `getCategory`, which read the object model,
 * for every cell. New and existing items are edited in `AppCustomCodeDialog`, with a wait cursor
 * shown while it opens.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class AppCustomCodeViewInfo extends AppTableViewInfo
{
    public AppCustomCodeViewInfo()
    {
        // The second OID and its label 633318814646814 come back later as the view name, the error
        // box title, the viewer text and the OID that marks the general category.
        super(AppOIDPool.getOID(102L), AppOIDPool.getOID(633318814646814L), AppUIManager.getSession().getRoleInfo());
        // `setFields` runs after `super` has set up the view. The order that `createFields`
        // returns fixes the indexes `copyValue` depends on.
        setFields(createFields());

        setName(AppUIManager.getLabelText(633318814646814L));
        setShowGroupByBox(false);
    }

    //=========================================================
    // I N T E R N A L S
    //=========================================================

    protected AppFieldInfo[] createFields()
    {
        // The array order is significant: index 0 ID, 1 name, 2 icon, 3 key, 4 comment.
        // `copyValue` reads `fields[1]` and `fields[2]`, so reordering breaks the name cell. Name
        // and key are two-step OID paths sharing the same first OID.
        AppFieldInfo fEntityID = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(21L) });
        AppFieldInfo fEntityName = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(236781569L),
                                                                   AppOIDPool.getOID(281478465519712L) });
        AppFieldInfo fEntityIcon = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(281478647382017L) });
        AppFieldInfo fEntityKey = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(236781569L),
                                                                  AppOIDPool.getOID(281478465847387L) });
        AppFieldInfo fEntityComment = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(10290L) });

        AppFieldInfo[] fields = { fEntityID, fEntityName, fEntityIcon, fEntityKey, fEntityComment };
        return fields;
    }

    public  int getType()
    {
        return 8;
    }

    public  boolean isCustomizable()
    {
        return false;
    }

    //=========================================================
    // T Y P E    I N F O
    //=========================================================

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
    {
        /**
         * Tells the view framework which viewer class displays this view info.
         */
        public  Class   getViewerClass()
        {
            return AppCustomCodeView.class;
        }
    }

    protected static class AppCustomCodeView extends AppTableView implements IEntityInfoView
    {
        private static final String CODE_TYPE = "CustomCodeType";
        private static final String CODE_CATEGORY = "CodeCategory";
        private static final String CODE_BLOCKED = "CodeBlocked";
        /**
         * Both labels are read once, at class initialisation, and are the only non-default results
         * `getType` can return.
         */
        private static final String CODE_TYPE_ORDERED = AppUIManager.getLabelProvider().getLabelText(633318814646829L);
        private static final String CODE_TYPE_HIERARCHICAL = AppUIManager.getLabelProvider().getLabelText(633318814646832L);
        /**
         * The same two base OIDs `getType` compares against, used here as the value list of the
         * row filter criterion.
         */
        private static final Object[] INHERITS_FROM = { AppOIDPool.getOID(633318811041872L),
        												AppOIDPool.getOID(633318811041876L) };

        public AppCustomCodeView(Composite parent)
        {
            super(parent);
        }

        protected void preLoadAutoFormat()
        {
        	super.preLoadAutoFormat();

        	// The three computed columns are appended after the superclass columns. Each one works
        	// out its cell from the row OID according to its key.
        	IColumn cCodeType = new CustomCodeColumn(AppUIManager.getLabelProvider().getLabelText(633318814646826L), CODE_TYPE);
        	((CustomCodeColumn) cCodeType).setAutoFit(true);
        	gCtrl.addColumns(new IColumn[]{ cCodeType });

        	IColumn cCodeCategory = new CustomCodeColumn(AppUIManager.getLabelProvider().getLabelText(633318814646823L), CODE_CATEGORY);
        	((CustomCodeColumn) cCodeCategory).setAutoFit(true);
        	gCtrl.addColumns(new IColumn[]{ cCodeCategory });

        	IColumn cCodeBlocked = new CustomCodeColumn(AppUIManager.getLabelProvider().getLabelText(281479617249281L), CODE_BLOCKED);
        	((CustomCodeColumn) cCodeBlocked).setCheckable(true);
        	((CustomCodeColumn) cCodeBlocked).setAutoFit(true);
        	gCtrl.addColumns(new IColumn[]{ cCodeBlocked });
        }

        protected void copyValue(GridRecordSet gr, AppField[] fields, int idx)
        {
            // Column 1 is drawn as an image plus text: the image is looked up by the name stored
            // in the icon field (index 2), the text comes from the name field. Every other column
            // is copied the default way.
            if (idx == 1)
            {
                AppField fIcon = fields[2];
                String iconName = fIcon.getString();

                Image image = AppUIManager.getImageProvider().getIcon(iconName);

                gr.setField(image, fields[1].getString(), idx);
            }
            else
                super.copyValue(gr, fields, idx);
        }

        /**
         * Starts from "Other". If the object model knows the code, it tests inheritance from the
         * ordered base first, then from the hierarchical base. Otherwise it opens the entity and
         * compares its sub-OID at attribute 1023 with the two bases. A code whose sub-OID is
         * neither base stays "Other".
         */
        private String getType(long lCode)
        {
        	String type = "Other";

        	AppEntityInfo codeInfo = AppObjectModel.getEntityInfo(lCode);
        	if (codeInfo == null)
        	{
        		IAppEntity entity = getEntitySet().open(AppOIDPool.getOID(lCode));
    			AppOID inheritFrom = entity.getSubOID(1023L);
    			if (inheritFrom.equals(633318811041876L))
    				type = CODE_TYPE_HIERARCHICAL;
    			else if (inheritFrom.equals(633318811041872L))
        			type = CODE_TYPE_ORDERED;
        	}
        	else
        	{
        		if (codeInfo.isInheritedFrom(AppObjectModel.getEntityInfo(633318811041872L)))
	        		type = CODE_TYPE_ORDERED;
	        	else if (codeInfo.isInheritedFrom(AppObjectModel.getEntityInfo(633318811041876L)))
	        		type = CODE_TYPE_HIERARCHICAL;
        	}

        	return type;
        }

        /**
         * Picks the master entity that uses this code. It walks the direct users: an abstract user
         * sets the general label, and the first master sets text and ID. A second master, or any
         * master after an abstract user, sets the overflow flag, which forces the general label.
         * So one master gives that master, and two masters give general. With a third master, text
         * and ID are overwritten, but the flag still forces general.
         */
        private CodeCategory getCategory(long lCode)
        {
        	String categoryGeneral = AppUIManager.getLabelText(244514824L);

        	String categoryText = null;
        	AppOID categoryID = null;
        	AppEntityInfo codeInfo = AppObjectModel.getEntityInfo(lCode);
        	if (codeInfo != null)
        	{
        		boolean moreThenOneRef = false;

        		// check whether the entity used by an abstract entity
        		AppEntityInfo[] referencedBy = codeInfo.getUsedBy();
        		if (referencedBy != null && referencedBy.length != 0)
        		{
	        		for (int i = 0; i < referencedBy.length; i++)
	        		{
	        			AppEntityInfo rei = referencedBy[i];
	        			if (rei.isAbstract())
	        			{
	        				categoryText = categoryGeneral;
	        			}
	        			else if (rei.isMaster())
	        			{
	        				if (moreThenOneRef || categoryText == null)
	        				{
		        				categoryText = rei.getText();
		        				categoryID = rei.getID();
	        				}
	        				else
	        					moreThenOneRef = true;
	        			}
	        		}
	        		if (moreThenOneRef)
	        			categoryText = categoryGeneral;

	        		// Only reached when no direct user was abstract or master. The same one-master
	        		// rule is then applied to the users of each direct user, and abstract users
	        		// are ignored at this level.
	        		if (categoryText == null)
	            	{
	        			// look for a master entity one level further up
	        			moreThenOneRef = false;
	            		for (int i = 0; i < referencedBy.length; i++)
	            		{
	            			AppEntityInfo rei1 = referencedBy[i];
	            			AppEntityInfo[] referencedBy2 = rei1.getUsedBy();
	            			if (referencedBy2 != null)
	                		{
	                    		for (int j = 0; j < referencedBy2.length; j++)
	                    		{
	                    			AppEntityInfo rei2 = referencedBy2[j];
	                    			if (rei2.isMaster())
	                    			{
	                    				if (moreThenOneRef || categoryText == null)
	                    				{
	        		        				categoryID = rei2.getID();
	        		        				categoryText = rei2.getText();
	                    				}
	                    				else
	                    					moreThenOneRef = true;
	                    			}
	                    		}
	                		}
	            		}
	            		if (moreThenOneRef)
	            			categoryText = categoryGeneral;
	            	}
        		}
        		else
        			categoryText = categoryGeneral;
        	}

        	// Also covers a code unknown to the object model, and a two-level search that found no
        	// master.
        	if (categoryText == null)
        		categoryText = categoryGeneral;

        	// The general category is recognised by text, so any result with the general label,
        	// including a master whose text happens to match it, gets this OID. `getImage` tests
        	// for this OID to choose the "code" icon. Every other text is set together with an ID,
        	// so the ID is never left null.
        	if (categoryText.equals(categoryGeneral))
        		categoryID = AppOIDPool.getOID(633318814646814L);

        	CodeCategory category = new CodeCategory(categoryID, categoryText);

        	return category;
        }

        /**
         * Delegates with preloading enabled, so the computed columns and the row filter are set up
         * on this path too.
         */
        public void setViewInfo(IAppViewInfo vi)
        {
        	this.setViewInfo(vi, true);
        }

        public void setViewInfo(IAppViewInfo vi, boolean needPreLoadAutoFormat)
        {
        	super.setViewInfo(vi, needPreLoadAutoFormat);

        	// With a null view info no filter is set. Otherwise the root condition gets the view's
        	// own attribute filter, if there is one, then a criterion with operator 8 on attribute
        	// 1023 over `INHERITS_FROM`. Both go in under key 1.
        	if (vi  != null)
        	{
	        	AppWhere where = new AppWhere(155681L, Boolean.TRUE);
	        	if (vi.getFilteredAttributeID() != null)
	        		where.putValue(1, new AppCriterium(vi.getFilteredAttributeID().longValue(), vi.getFilteredAttributeValue()));
	        	AppCriterium criterium = new AppCriterium();
	        	criterium.setCriteriumOperator(8);
				criterium.putValue(1023L, INHERITS_FROM);
	            where.putValue(1, criterium);
	        	setWhere(where);
        	}
        }

        public String getText()
        {
        	return AppUIManager.getLabelText(633318814646814L);
        }

        public String getImage()
        {
        	return "Code";
        }

        /**
         * New items are allowed and go through `newItem`, which opens the dialog in new mode.
         */
        public boolean insertAllowed()
    	{
    		return true;
    	}

        public void newItem()
        {
            try
            {
            	// The wait cursor is closed in `finally`, so it resets even if building, opening
            	// or showing the dialog throws. Any `Throwable` is reported in an error box and
            	// not passed on.
            	AppCursor.openWaitCursor(this);

                IAppDataWindow dw = new AppCustomCodeDialog(getShell());
                dw.openNew(this);
                dw.show();
            }
            catch (Throwable exep)
            {
                AppMessageBox.showError(AppUIManager.getLabelText(633318814646814L), exep);
            }
            finally
            {
            	AppCursor.closeWaitCursor(this);
            }
        }

        /**
         * Copy and paste are overridden to do nothing in this view.
         */
        public void editCopy() { }

        public void editPaste() { }

        public void openItems(int selection)
        {
            // With no selection nothing opens. Otherwise the dialog opens on the selected OID,
            // with the same wait-cursor and error handling as `newItem`.
            AppOID selectedID = getSelectedID();
            if (selectedID != null)
            {
                try
                {
                	AppCursor.openWaitCursor(this);

	                IAppDataWindow dw = new AppCustomCodeDialog(getShell());
	                dw.open(this, false, selectedID, true);
	                dw.show();
                }
                catch (Throwable exep)
                {
                    AppMessageBox.showError(AppUIManager.getLabelText(633318814646814L), exep);
                }
                finally
                {
                	AppCursor.closeWaitCursor(this);
                }
            }
        }

        // I N N E R   C L A S S E S
        private class CodeCategory
        {
        	/**
        	 * Holds the OID and text `getCategory` returns: the text fills the category cell, the
        	 * OID picks its icon.
        	 */
        	private AppOID id;
        	private String text;

        	public CodeCategory() { }

            public CodeCategory(AppOID id, String text)
        	{
            	this.id = id;
            	this.text = text;
        	}

			public AppOID getId()
			{
				return id;
			}

			public void setId(AppOID id)
			{
				this.id = id;
			}

			public String getText()
			{
				return text;
			}

			public void setText(String text)
			{
				this.text = text;
			}
        }

        /**
         * Each cell is recalculated on every call, so every category cell and category icon walks
         * the object model again through `getCategory`.
         */
        class CustomCodeColumn extends AppGridView.GridViewColumn
        {
        	private String key;

        	CustomCodeColumn(String caption, String key)
        	{
        		super(caption);
        		this.key = key;
        	}

			public Object getValue(Object element)
			{
				// Rows without an OID, and any key other than the three constants, show an empty
				// string.
				AppOID lCode = ((GridRecordSet) element).getOid();
	        	if (lCode != null)
	        	{
        			if (CODE_TYPE.equals(key))
        			{
        				return AppCustomCodeView.this.getType(lCode.longValue());
        			}
        			else if (CODE_CATEGORY.equals(key))
        			{
        				return AppCustomCodeView.this.getCategory(lCode.longValue()).getText();
        			}
        			else if (CODE_BLOCKED.equals(key))
        			{
        				// Blocked unless the code is known to the object model, is a custom entity
        				// and is activated. The result is shown as one of two labels, not as a
        				// boolean.
        				boolean blocked = true;
        				AppEntityInfo codeInfo = AppObjectModel.getEntityInfo(lCode);
        				if (codeInfo != null && codeInfo.isCustomEntity() && codeInfo.isCustomEntityActivate())
        					blocked = false;

        				return blocked ? AppUIManager.getLabelText(1116405761L) : AppUIManager.getLabelText(1116405762L);
        			}
	        	}
	        	return "";
			}

            public Image getImage(Object element)
			{
            	// Only the category column has an image; every other column returns null.
            	AppOID lCode = ((GridRecordSet) element).getOid();
            	// Like getValue, this checks for a null OID before calling longValue.
            	if (lCode != null && CODE_CATEGORY.equals(key))
                {
            		CodeCategory category = AppCustomCodeView.this.getCategory(lCode.longValue());
            		AppOID categoryID = category.getId();
            		// General category gets the "code" icon; any other category gets the 16-pixel
            		// image of the master entity.
            		if (categoryID.equals(633318814646814L))
            			return AppUIManager.getImageProvider().getIcon("code");
            		else
                        return AppUIManager.getImageProvider().getImage(AppObjectModel.getEntityInfo(categoryID), 16);
                }
            	return null;
			}
        }
    }
}
