/*
 * Defines a table view that lists one row per master entity type the current role may view. Each
 * row shows its icon and name together in one cell, and a dialog edits the selected row's icon
 * attribute. AppIconsViewInfo declares the two fields and sorts by the name field, and TypeInfo
 * maps the view to ItemTableView. ItemTableView filters the rows, merges the icon into the name
 * column and opens IconsForm for the selected row. IconsForm sets AppAudit's static context around
 * its save and clears it afterwards.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.wf.AppAudit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppIconsViewInfo extends AppTableViewInfo
{
    public AppIconsViewInfo()
    {
        super(new AppOID(102L), new AppOID(281479176585217L),
                AppUIManager.getSession().getRoleInfo());

        AppFieldInfo icon = new AppFieldInfo(
                new AppOID[] { new AppOID(281478647382017L) });

        // The name field is a two-step attribute path. ItemTableView looks up its columns with the
        // same OID paths, so the values here and there must stay in step.
        AppFieldInfo namelbl = new AppFieldInfo(
                new AppOID[] { new AppOID(236781569L), new AppOID(281478465519712L) });

        AppFieldInfo fields[] = { icon, namelbl };

        setFields(fields);

        // Rows are sorted by the name field only.
        setSortKeys(new AppOrderInfo[] { new AppOrderInfo(namelbl, 1, 0) });
    }

    public int getType()
    {
        return 8;
    }

    public static class ItemTableView extends AppTableView implements IEntityInfoView
    {
        /**
         * Grid column index for the icon attribute path, or -1 when the grid has no such column.
         * It is set in preLoadAutoFormat and read by copyValue.
         */
        private int iconColumnIndex;

        private int nameColumnIndex;

        /**
         * Builds the row filter once, at construction. Each entity that the session's role may
         * view and that is a master adds its id to an AppWhere built with 21L. If no entity
         * qualifies, the id array is empty.
         */
        public ItemTableView(Composite parent)
        {
            super(parent);
            // restrict to the master entity types the current role may view
            AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();
            List<AppOID> vEntities = new ArrayList<AppOID>();
            for (int i = 0; i < allEntities.length; i++)
            {
                AppEntityInfo entity = allEntities[i];
                if (AppUIManager.getSession().getRoleInfo().viewAllowed(entity) &&
                    entity.isMaster())
                {
                    vEntities.add(entity.getID());
                }
            }
            AppOID[] oids = vEntities.toArray(new AppOID[vEntities.size()]);
            AppWhere w = new AppWhere(21L, oids);
            setWhere(w);
            setShowContextMenu(false);
        }

        protected void preLoadAutoFormat()
        {
            super.preLoadAutoFormat();
            iconColumnIndex = getIColumnIndexForAttribute(new AppOID[] { new AppOID(
                    281478647382017L) });
            nameColumnIndex = getIColumnIndexForAttribute(new AppOID[] { new AppOID(
                    236781569L), new AppOID(281478465519712L) });
            // The caption is overridden only when the name column exists (index not -1).
            if (nameColumnIndex != -1)
            {
                ((GridViewer) gCtrl).setColumnCaption(nameColumnIndex, AppUIManager.getCaptionText(
                        20L, false));
            }
        }

        protected IColumn formatColumn(String caption, AppEntityInfo ei, AppFieldInfo fi,
                                       AppAttributeSelection selection)
        {
            AppGridView.GridViewColumn column = (AppGridView.GridViewColumn) super.formatColumn(
                    caption, ei, fi, selection);

            // Only the first OID of the field's attribute path is compared.
            if (fi.getAttribute()[0].longValue() == 281478647382017L) // the icon column is hidden and not auto-fitted
            {
                column.setVisible(false);
                column.setAutoFit(false);
            }
            return column;
        }

        /**
         * For the name column, when an icon column exists, one cell receives both the icon image
         * and the label text; every other column is copied by the base class. The fields array is
         * indexed through getColumnIndexForAttribute, a separate lookup from the cached grid
         * indexes. For example, with record fields [icon, name], the image comes from fields[0]
         * and the text from fields[1], and both go into cell idx.
         */
        protected void copyValue(GridRecordSet gr, AppField[] fields, int idx)
        {

            if (idx == nameColumnIndex && iconColumnIndex != -1)
            {
                int iconFieldIndex = getColumnIndexForAttribute(new AppOID[] { new AppOID(
                        281478647382017L) });
                int nameFieldIndex = getColumnIndexForAttribute(new AppOID[] { new AppOID(
                        236781569L), new AppOID(281478465519712L) });

                AppField fIcon = fields[iconFieldIndex];
                AppField fLabel = fields[nameFieldIndex];

                String iconName = fIcon.getString();
                Image image = AppUIManager.getImageProvider().getIcon(iconName);

                gr.setField(image, fLabel.getString(), idx);
            }
            else
            {
                super.copyValue(gr, fields, idx);
            }
        }

        /**
         * Does nothing when the selected id maps to no entity. Otherwise it opens IconsForm on
         * that id. The grid refreshes and moves back to the saved entity only when open() returns
         * 0 and the dialog reports a save.
         */
        public void openItems(int selection)
        {
            AppEntityInfo ei = AppObjectModel.getEntityInfo(getSelectedID());
            if (ei != null)
            {

                IconsForm dlg = new IconsForm(getShell());
                dlg.setOnlyTransferChangesWhenSave(false);
                dlg.setText(AppObjectModel.getEntityInfo(getSelectedID()).getText());
                dlg.open(getSelectedID(), false);
                if (dlg.open() == 0)
                {
                    if (dlg.isSaved())
                    {
                        refresh();
                        moveToID(dlg.getEntity().getID());
                    }
                }
            }
        }

        public void setViewInfo(IAppViewInfo vi)
        {
            setViewInfo(vi, true);
        }

        /**
         * needPreLoadAutoFormat is passed through unchanged; the one-argument overload passes
         * true.
         */
        public void setViewInfo(IAppViewInfo vi, boolean needPreLoadAutoFormat)
        {
            if (vi != null)
            {
                // the fields are fetched before the view info is set
                vi.getFields();
            }

            super.setViewInfo(vi, needPreLoadAutoFormat);
        }

        public String getText()
        {
            return AppUIManager.getLabelProvider().getLabelText(281479176585217L);
        }

        /**
         * Returns the selected entity's name, or null when the selection maps to no entity.
         */
        public String getImage()
        {
            AppEntityInfo ei = AppObjectModel.getEntityInfo(getSelectedID());
            return (ei != null) ? ei.getName() : null;
        }

        /**
         * Rows cannot be inserted from this view; they come from the entity filter built in the
         * constructor.
         */
        public boolean insertAllowed()
        {
            return false;
        }

        public int getHelpContextID()
        {
            return 41;
        }
    }

    public static class IconsForm extends AppDataDialog
    {
        public IconsForm(Shell parentShell)
        {
            super(parentShell,
                    AppObjectModel.getEntityInfo(new AppOID(102L)),
                    new AppAttributeSelection(),
                    AppUIManager.getCaptionText(281479176585217L, false));

            setHelpContextID(41);
        }

        /**
         * The pane holds a single field, the icon attribute, laid out with 10-pixel margins and
         * 5-pixel spacing.
         */
        protected Control createDataPane(Composite parent, AppDataBinder binder)
        {

            RowLayout layout = new RowLayout();
            layout.marginHeight = 10;
            layout.marginWidth = 10;
            layout.spacing = 5;

            AppDataPane dPane = new AppDataPane(parent);
            dPane.setLayout(layout);
            createBaseSelection(getAttributeSelection(), getEntityInfo());

            // Add the icon field to the pane.
            addToPane(dPane, 281478647382017L, binder);

            return dPane;
        }

        /**
         * The audit context and setting are static, so they are set just before the base save runs
         * and reset to null after it. This keeps later saves elsewhere from picking up this
         * dialog's context.
         */
        protected void okPressed()
        {
            AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getLabelText(281479176585217L);
            AppAudit.setting = AppAudit.IconSetting;

            super.okPressed();

            AppAudit.PROPERTYSHEET_CONTEXT = null;
            AppAudit.setting = null;
        }
    }

    /**
     * Lets the view framework map this view type to ItemTableView as its viewer class.
     */
    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
    {
        public Class getViewerClass()
        {
            return ItemTableView.class;
        }
    }

}
