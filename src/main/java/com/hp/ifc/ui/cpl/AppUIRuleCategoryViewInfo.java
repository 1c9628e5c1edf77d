package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * This class provides a viewinfo for the UIRule views, grouped by category.
 */
public class AppUIRuleCategoryViewInfo extends AppTableViewInfo
{
	/**
	 * @see com.hp.ifc.rep.views.IAppViewInfo#getType()
	 */
	public int getType()
	{
		return 8;
	}

	/**
	 * Constructor
	 */
	public AppUIRuleCategoryViewInfo()
	{
		super(
			new AppOID(281481206431748L),
			new AppOID(281481206431749L),
			AppUIManager.getSession().getRoleInfo());
		
		// init fields
		AppFieldInfo field = new AppFieldInfo(new AppOID[] { new AppOID(28L) });
		// The view shows a single column, with a one-element field path.
		AppFieldInfo[] fields = new AppFieldInfo[] { field };

		setFields(fields);
		setShowGroupByBox(false);

		// The view name is resolved from the label provider when the view is constructed.
		setName(AppUIManager.getLabelText(281484455641410L));
	}
	
	
	/**
	 * @see com.hp.ifc.rep.views.IAppViewInfo#isCustomizable()
	 */
	public boolean isCustomizable()
	{
		return false;
	}
	
	
	/**
	 * TypeInfo which must be implemented to be able to use the 
	 * ExtensionPoint for AbstractViewInfo.
	 */
	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		/**
		 * @see com.hp.ifc.rep.views.AppAbstractViewInfo.TypeInfo#getViewerClass()
		 */
		public Class getViewerClass()
		{
			return AppUIRuleCategory.class;
		}
	}
	
	
	/**
	 * The actual table view implementation.
	 */
	protected static class AppUIRuleCategory extends AppUIRuleViewInfo.UIRuleTableView
	{
		/**
		 * Constructor
		 * @param parent
		 */
		public AppUIRuleCategory(Composite parent)
		{
			super(parent);
		}

		@Override
		protected void preLoadAutoFormat()
		{
			// Must run first, because the category index below depends on the columns the super
			// class sets up.
			super.preLoadAutoFormat();

			// set the category displayed
			IColumn[] columns = gCtrl.getColumns();
			((GridViewer)gCtrl).setCategoryColumns(new int[] {columns.length-4}, new IColumn.Order[] {IColumn.Order.ASC}); 
		}
	}
}
