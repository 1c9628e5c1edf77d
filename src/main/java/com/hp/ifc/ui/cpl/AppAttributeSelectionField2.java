/*
 * Edits a list of attribute paths of one entity type, where each path is an AppOID array that
 * follows references from attribute to attribute. Add builds a pop-up menu from offered():
 * references cascade into their target's attributes while the level is below menuDepth, and
 * submenus are filled only when first shown. Choosing an item appends its path unless it is
 * already present. Remove deletes the list rows selected. Both routes go through changeValue,
 * which stores the new array, marks the field changed and fires the change. The list shows the
 * paths in value order, so list indexes and value indexes match.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppEntitySetRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Field holding a list of attribute paths (AppOID[][]) of an entity type: Add opens a menu of
 * the attributes, references opening their target's attributes down to the menu depth; Remove
 * drops the selected paths. Which attributes are offered is set by the set...Allowed flags.
 */
public class AppAttributeSelectionField2 extends AppAbstractDataField {

    /** System type of a single reference. */
    private static final long REFERENCE = 372965377L;

    private AppEntityInfo entityInfo;
    /**
     * Menu levels start at 1 and a reference cascades only while its level is below this, so 1
     * gives a flat menu and 2 adds one submenu level.
     */
    private int menuDepth = 1;
    private boolean show64KField = true;
    private boolean onlyModifyable;
    private boolean abstractAllowed = true;
    private boolean computedFieldsAllowed = true;
    private boolean aggregatedFieldAllowed;
    private org.eclipse.swt.widgets.List list;
    private Button bAdd;
    private Button bRemove;

    public AppAttributeSelectionField2(AppSession session, Composite parent, int style) {
        super(session, parent, style);
    }

    protected Control createField(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        c.setLayout(layout);
        // The list spans two grid rows so that Add and Remove stack in the second column beside
        // it.
        list = new org.eclipse.swt.widgets.List(c, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.verticalSpan = 2;
        gd.heightHint = 80;
        list.setLayoutData(gd);
        bAdd = new Button(c, SWT.PUSH);
        bAdd.setText(AppUIManager.getLabelText(2246L) + "...");
        bAdd.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        bAdd.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showAttributeMenu();
            }
        });
        bRemove = new Button(c, SWT.PUSH);
        bRemove.setText(AppUIManager.getLabelText(1000037L));
        bRemove.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        bRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeSelected();
            }
        });
        return c;
    }

    public void setEntityInfo(AppEntityInfo entityInfo) {
        this.entityInfo = entityInfo;
    }

    public void setMenuDepth(int depth) {
        menuDepth = depth;
    }

    public void setShow64KField(boolean show) {
        show64KField = show;
    }

    public void setOnlyModifyable(boolean only) {
        onlyModifyable = only;
    }

    public void setAbstractAllowed(boolean allowed) {
        abstractAllowed = allowed;
    }

    public void setComputedFieldsAllowed(boolean allowed) {
        computedFieldsAllowed = allowed;
    }

    public void setAggregatedFieldAllowed(boolean allowed) {
        aggregatedFieldAllowed = allowed;
    }

    /** The chosen paths; empty when none. */
    public AppOID[][] getValueAsArray() {
        Object v = getValue();
        // Any value other than an AppOID[][], including null, reads as an empty array, so callers
        // never get null.
        return v instanceof AppOID[][] ? (AppOID[][]) v : new AppOID[0][];
    }

    protected void onFormat() {
        // Formatting can run before createField has built the list; in that case there is nothing
        // to fill yet.
        if (list == null) {
            return;
        }
        list.removeAll();
        // Rows are added in value order, and removeSelected depends on row i showing path i.
        for (AppOID[] path : getValueAsArray()) {
            list.add(toText(path));
        }
    }

    private static String toText(AppOID[] path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(path[i]);
            if (i > 0) {
                sb.append('.');
            }
            // Steps are joined with dots, so a reference step followed by one of its target's
            // attributes shows as their two texts joined by a single dot; an attribute unknown to
            // the object model shows as its OID string.
            sb.append(ai != null ? ai.getText() : String.valueOf(path[i]));
        }
        return sb.toString();
    }

    private void changeValue(AppOID[][] paths) {
        setValue(paths);
        setChanged(true);
        fireValueChanged();
    }

    private void addPath(AppOID[] path) {
        AppOID[][] old = getValueAsArray();
        for (AppOID[] p : old) {
            // Duplicates are detected by comparing the paths element by element, so choosing the
            // same menu entry twice leaves the value unchanged and fires no change.
            if (Arrays.equals(p, path)) {
                return;
            }
        }
        // Builds a new outer array one longer, so the old value array is not modified and the new
        // path goes last.
        AppOID[][] paths = Arrays.copyOf(old, old.length + 1);
        paths[old.length] = path;
        changeValue(paths);
    }

    private void removeSelected() {
        int[] selected = list.getSelectionIndices();
        if (selected.length == 0) {
            return;
        }
        List<AppOID[]> paths = new ArrayList<AppOID[]>(Arrays.asList(getValueAsArray()));
        // Indices are removed from the highest down so that earlier removals do not shift later
        // ones; with rows 1 and 3 selected, 3 is removed first and then 1. remove receives an int,
        // so it removes by index.
        Arrays.sort(selected);
        for (int i = selected.length - 1; i >= 0; i--) {
            paths.remove(selected[i]);
        }
        changeValue(paths.toArray(new AppOID[paths.size()][]));
    }

    private void showAttributeMenu() {
        // Without an entity type or while the field is read-only the button opens nothing.
        if (entityInfo == null || getReadonly()) {
            return;
        }
        Menu menu = new Menu(bAdd.getShell(), SWT.POP_UP);
        fillMenu(menu, entityInfo, new AppOID[0], 1);
        Rectangle r = bAdd.getBounds();
        // The button's bounds are relative to its parent, so the parent converts the bottom-left
        // corner to display coordinates and the menu opens just below the button.
        Point p = bAdd.getParent().toDisplay(r.x, r.y + r.height);
        menu.setLocation(p);
        menu.setVisible(true);
    }

    /** Offered attributes of the entity type, sorted by text. */
    private AppAttributeInfo[] offered(AppEntityInfo ei) {
        List<AppAttributeInfo> result = new ArrayList<AppAttributeInfo>();
        for (AppAttributeInfo ai : ei.getAttributes()) {
            AppEntityInfo to = ai.getEntityToInfo();
            // Aggregations and attributes whose type is an AppEntitySetRef count as set-valued and
            // are shown only when aggregated fields are allowed.
            boolean set = ai.isAggregation() || AppEntitySetRef.class.isAssignableFrom(ai.getTypeClass());
            // An attribute is skipped as soon as any rule excludes it: not shown in field
            // selectors, a 64K text while those are hidden, computed or dependent while only
            // modifiable ones are wanted, computed while computed fields are barred, targeting an
            // abstract entity while those are barred, or set-valued while aggregated fields are
            // barred.
            if (!ai.isShowInFieldSelector()
                || (!show64KField && ai.isText64KType())
                || (onlyModifyable && (ai.isComputed() || ai.isDependent()))
                || (!computedFieldsAllowed && ai.isComputed())
                || (!abstractAllowed && to != null && to.isAbstract())
                || (!aggregatedFieldAllowed && set)) {
                continue;
            }
            result.add(ai);
        }
        AppAttributeInfo[] infos = result.toArray(new AppAttributeInfo[result.size()]);
        AppArrays.sort(infos);
        return infos;
    }

    private void fillMenu(Menu menu, AppEntityInfo ei, final AppOID[] prefix, final int level) {
        for (final AppAttributeInfo ai : offered(ei)) {
            // Each entry gets its own copy of prefix plus its ID, so every listener keeps a
            // distinct path even though prefix is shared.
            final AppOID[] path = Arrays.copyOf(prefix, prefix.length + 1);
            path[prefix.length] = ai.getID();
            final AppEntityInfo to = ai.getEntityToInfo();
            // Only single references with a known target, and only above the depth limit, cascade;
            // everything else, including references at the last allowed level, becomes a plain
            // entry.
            if (to != null && ai.getSystemType() == REFERENCE && level < menuDepth) {
                MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
                cascade.setText(ai.getText());
                final Menu sub = new Menu(cascade);
                cascade.setMenu(sub);
                // The submenu's first entry chooses the reference itself, so a cascading attribute
                // can still be added as a one-step path.
                MenuItem self = new MenuItem(sub, SWT.PUSH);
                self.setText(ai.getText());
                addChoice(self, path);
                new MenuItem(sub, SWT.SEPARATOR);
                sub.addListener(SWT.Show, new Listener() {
                    private boolean filled;

                    public void handleEvent(Event event) {
                        // Filling on the first Show keeps deep or mutually referencing types from
                        // being expanded up front, and the flag keeps a reopened submenu from
                        // getting its entries twice.
                        if (!filled) {
                            filled = true;
                            fillMenu(sub, to, path, level + 1);
                        }
                    }
                });
            } else {
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(ai.getText());
                addChoice(item, path);
            }
        }
    }

    private void addChoice(MenuItem item, final AppOID[] path) {
        item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addPath(path);
            }
        });
    }
}
