/*
 * Grid viewer driven by a table view definition. setViewInfo stores the definition, applies its
 * filter and flags the columns for rebuilding. At load time, preLoadAutoFormat creates one column
 * per attribute of the entity set's selection, formatted from the matching field or hidden when
 * the view has none, and records ordering attributes as sorted columns. postLoadAutoFormat then
 * applies sort keys, grouping and conditional row formats. The class also serves as a chooser
 * viewer, maps command-bar commands onto the grid's item operations and opens the customizing
 * dialog.
 */
package com.hp.ifc.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.ui.widgets.list.AbstractFormatProvider;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The grid of a table view: a column per field of the view info, in the fields' widths and
 * formats, sorted by the view's sort keys and coloured by its format conditions.
 */
public class AppTableView extends AppGridView implements IAppChooserViewer {

    public AppTableView(Composite parent) {
        super(parent);
    }

    public AppTableView(Composite parent, boolean bMultiSelection) {
        super(parent, bMultiSelection);
    }

    public void setViewInfo(IAppViewInfo vi) {
        setViewInfo(vi, true);
    }

    /** Takes the view info; with needPreLoadAutoFormat the columns are built anew at the next load. */
    public void setViewInfo(IAppViewInfo vi, boolean needPreLoadAutoFormat) {
        // Assigns the inherited info field directly, so no change event is raised here.
        info = vi;
        // A filter is set only when the view names a filtered attribute; otherwise any filter
        // already in place stays.
        if (vi != null && vi.getFilteredAttributeID() != null)
            setFilter(vi.getFilteredAttributeID(), vi.getFilteredAttributeValue());
        setPreAutoFormat(needPreLoadAutoFormat);
    }

    /** Columns for the entity set's selection, formatted as the view's fields for the same paths. */
    protected void preLoadAutoFormat() {
        IAppViewInfo vi = getViewInfo();
        // Falls back to the base column formatting when there is no view, no entity set, or the
        // rebuild flag is off.
        if (vi == null || oEntitySet == null || !getPreAutoFormat()) {
            super.preLoadAutoFormat();
            return;
        }
        try {
            // Redraw is switched off while the columns are rebuilt and back on in finally, so an
            // exception still leaves the grid drawing.
            gCtrl.getControl().setRedraw(false);
            clearPreLoadAutoFormat();
            AppAttributeSelection selection = oEntitySet.getAttributeSelection();
            // The loop pairs caption i with path i, so both arrays must follow the selection's
            // order.
            String[] captions = AppUIManager.getSession().getDictionary().translateAttributeSelection(selection);
            AppOID[][] paths = selection.getAttribsSet();
            AppFieldInfo[] fields = vi.getFields();
            List<Integer> ordering = new ArrayList<Integer>();
            for (int i = 0; i < captions.length; i++) {
                AppFieldInfo fi = null;
                // The first field whose attribute equals the path wins; null entries and a null
                // fields array are skipped.
                for (int j = 0; fields != null && j < fields.length && fi == null; j++)
                    if (fields[j] != null && fields[j].equalAttribute(paths[i]))
                        fi = fields[j];
                // An attribute in the selection with no field in the view still gets a column,
                // just hidden. With paths A, B, C and fields for A and C, B becomes a hidden
                // column at index 1.
                if (fi == null) {
                    fi = new AppFieldInfo(paths[i]);
                    fi.setVisible(false);
                }
                // Only the first OID of the path is checked, so a multi-step path is judged by its
                // first attribute.
                AppAttributeInfo ai = AppObjectModel.getAttributeInfo(paths[i][0]);
                if (ai.isOrderingAttribute())
                    ordering.add(i);
                IColumn column = formatColumn(captions[i], oEntitySet.getEntityInfo(), fi, selection);
                // Columns are added one at a time in loop order, so column index equals i, which
                // is what the ordering list records.
                gCtrl.addColumns(new IColumn[] { column });
            }
            // Ordering attributes at selection positions 0 and 3, for example, give sSortedColumns
            // {0, 3}.
            sSortedColumns = new int[ordering.size()];
            for (int i = 0; i < sSortedColumns.length; i++)
                sSortedColumns[i] = ordering.get(i);
        } catch (Exception e) {
            // A failure is logged and swallowed; the grid keeps whatever columns were added before
            // it.
            AppLog.log(e);
        } finally {
            gCtrl.getControl().setRedraw(true);
        }
    }

    /**
     * Sorts by the view's sort keys, groups by its groups (a view without groups keeps the grouping its
     * viewer set) and colours the rows by its format conditions.
     */
    protected void postLoadAutoFormat() {
        super.postLoadAutoFormat();
        IAppViewInfo vi = getViewInfo();
        // Sorting, grouping and row formats need the GridViewer; any other control keeps only the
        // base formatting.
        if (vi == null || !(gCtrl instanceof GridViewer))
            return;
        ViewUtils.setSortKeys(this, vi);
        List<Integer> groupColumns = new ArrayList<Integer>();
        List<IColumn.Order> groupOrders = new ArrayList<IColumn.Order>();
        for (int i = 0; vi.getGroups() != null && i < vi.getGroups().length; i++) {
            // A group whose attribute has no column (-1) is skipped together with its order, which
            // keeps the two lists aligned index for index.
            int index = getIColumnIndexForAttribute(vi.getGroups()[i].getFieldInfo().getAttribute());
            if (index != -1) {
                groupColumns.add(index);
                groupOrders.add(IColumn.Order.valueOf(vi.getGroups()[i].getSortOrder()));
            }
        }
        int[] columns = new int[groupColumns.size()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = groupColumns.get(i);
        if (columns.length > 0)
            ((GridViewer) gCtrl).setCategoryColumns(columns, groupOrders.toArray(new IColumn.Order[columns.length]));
        if (vi.getFmtConditions() != null && vi.getFmtConditions().length > 0) {
            // A fresh provider is built on each load, filled by ViewUtils and only then handed to
            // the viewer.
            TableFormatProvider provider = new TableFormatProvider();
            ViewUtils.setFmtConditions(this, vi, provider);
            ((GridViewer) gCtrl).setFormatProvider(provider);
        }
    }

    public final void customize() {
        if (AppUIManager.getDataViewManager().customizeViewAllowed(getViewInfo())) {
            customize(this, this);
            fireViewInfoChangedEvent();
            AppUIManager.getDataViewManager().registerUserView(getViewInfo());
        }
    }

    /** Lets the user customize the viewer's view info and shows the viewer with the result. */
    public static void customize(Control owner, IAppDataViewer viewer) {
        AppDataViewCustomizer dlg = new AppDataViewCustomizer(owner.getShell());
        dlg.setViewInfo(viewer.getViewInfo());
        // Only a show() result of 0 applies the edited view; any other result leaves the viewer as
        // it was.
        if (dlg.show() == 0) {
            try {
                // The wait cursor is closed in finally, so a failing load does not leave it
                // showing.
                AppCursor.openWaitCursor(owner);
                viewer.setViewInfo(null);
                viewer.setViewInfo(dlg.getViewInfo());
                viewer.load();
            } finally {
                AppCursor.closeWaitCursor(owner);
            }
        }
    }

    /** Carries out a command of the command bar on the table's items. */
    public void execute(Object command) {
        // Anything that is not a command-bar tool is ignored, as is any tool without a case below.
        if (!(command instanceof CommandBarToolsEnum))
            return;
        switch ((CommandBarToolsEnum) command) {
        case cbFileNew:
            newItem();
            break;
        case cbFileOpen:
            openItems(AppSelectionStyleEnum.ssSelected);
            break;
        case cbFileDelete:
            removeItems(AppSelectionStyleEnum.ssSelected);
            break;
        case cbEditCopy:
            editCopy();
            break;
        case cbEditPaste:
            editPaste();
            break;
        case cbEditSelectAll:
            selectAll();
            break;
        case cbViewMoveUp:
            moveUp();
            break;
        case cbViewMoveDown:
            moveDown();
            break;
        case cbToolsRefresh:
            refresh();
            break;
        default:
            break;
        }
    }

    // ----- IAppChooserViewer -----

    public int getItemCount() {
        // No record set yet counts as zero items.
        return gridRecordset == null ? 0 : gridRecordset.size();
    }

    public void clear() {
        if (gridRecordset != null)
            gridRecordset.clear();
        // The grid model is cleared even when there is no record set, then the status is
        // refreshed.
        gCtrl.clearModel();
        updateStatus();
    }

    public void addItemSelectionListener(ISelectionChangedListener listener) {
        addSelectionChangedListener(listener);
    }

    public void removeItemSelectionListener(ISelectionChangedListener listener) {
        removeSelectionChangedListener(listener);
    }

    /** A result list: no opening by double click, no context menu, read only. */
    public void setSearchView() {
        setDoubleClick(false);
        setShowContextMenu(false);
        setReadOnly(true);
    }

    /** Loads the view, then disables the caller's buttons while holding sync; gives the row count. */
    public int findAsync(Object sync, Control bStop, Control bOk, IAppViewInfo viewInfo, AppEntityHome home) {
        // The load runs on the calling thread before sync is taken; only disabling the two buttons
        // and reading the count happen under the lock.
        setViewInfo(viewInfo);
        load();
        synchronized (sync) {
            bStop.setEnabled(false);
            bOk.setEnabled(false);
            return getItemCount();
        }
    }

    /** Colour and font of the rows that meet a format condition; the first condition met wins. */
    private final class TableFormatProvider extends AbstractFormatProvider implements IAppFormatProvider {
        /**
         * Insertion order decides which condition is tried first. Adding the same format info
         * again replaces its evaluator but keeps its original place.
         */
        private final Map<AppFormatInfo, FormatConditionEvaluator> conditions =
                new LinkedHashMap<AppFormatInfo, FormatConditionEvaluator>();

        public void addFormat(AppFormatInfo fi, AppOID[] attribute, int operator, Object value1, Object value2) {
            conditions.put(fi, new FormatConditionEvaluator(fi, attribute, operator, value1, value2));
        }

        private AppFormatInfo evaluate(Object element) {
            if (!(element instanceof GridRecordSet))
                return null;
            GridRecordSet row = (GridRecordSet) element;
            for (FormatConditionEvaluator c : conditions.values()) {
                // The column index is resolved lazily and cached. A failed lookup leaves it at -1,
                // so it is looked up again on the next row.
                if (c.colIndex == -1)
                    c.colIndex = getIColumnIndexForAttribute(c.ai);
                // A column outside the row or an empty cell skips this condition rather than
                // failing.
                if (c.colIndex >= 0 && c.colIndex < row.fields.length && row.fields[c.colIndex] != null) {
                    Object value = row.fields[c.colIndex].data;
                    // Coded values are compared by their id, not by their displayed form.
                    if (value instanceof GridRecordSet.CodeValue)
                        value = ((GridRecordSet.CodeValue) value).id;
                    if (c.evaluate(value))
                        return c.fi;
                }
            }
            return null;
        }

        public Color getForeground(Object element) {
            AppFormatInfo fi = evaluate(element);
            // No matching condition, or a format without a colour, leaves the default foreground.
            return fi == null || fi.getColor() == null ? null : SWTUtils.toSWTColor(fi.getColor());
        }

        public Font getFont(Object element) {
            AppFormatInfo fi = evaluate(element);
            if (fi == null)
                return null;
            // Starts from the grid's current font and applies the format's bold, italic, underline
            // and strike-through flags. The resulting font is taken from the shared font provider
            // rather than created here.
            FontData fd = SWTUtils.newFontData(SWTUtils.fromSWTFont(gCtrl.getControl().getFont()), fi.getFontBold(),
                    fi.getFontItalic(), fi.getFontUnderline(), fi.getFontStrikeThru());
            return AppUIManager.getFontProvider().getFont(fd);
        }
    }
}
