package com.hp.ifc.ui;

import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.ui.fld.DataFieldFactory;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The fields of a form. Built from a form info, the first page is the main page at the top
 * and the other pages are tabs below it, the two parts split by a movable sash; each page
 * holds its fields one under the other. Built empty, the owner adds the fields.
 */
public class AppDataPane extends Composite {

    private Composite mainPage;
    private SashForm sash;
    private TabFolder tabs;
    private final List<Composite> pages = new ArrayList<Composite>();

    public AppDataPane(Composite parent) {
        super(parent, SWT.NONE);
    }

    /**
     * Without pages the pane stays empty and getMainPage returns null.
     */
    public AppDataPane(Composite parent, AppFormInfo fi, AppDataBinder binder) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        AppPageInfo[] formPages = fi.getPages();
        if (formPages == null || formPages.length == 0)
            return;
        AppEntityInfo ei = fi.getEntityInfo();
        AppRoleInfo role = AppUIManager.getSession().getRoleInfo();
        Composite top = this;
        // A single page goes straight into this pane. A sash exists only when there are tab pages.
        if (formPages.length > 1) {
            sash = new SashForm(this, SWT.VERTICAL);
            top = sash;
        }
        mainPage = newPage(top);
        DataFieldFactory.createFields(mainPage, ei, formPages[0].getAttributes(ei, role), binder);
        if (formPages.length > 1) {
            tabs = new TabFolder(sash, SWT.TOP);
            for (int i = 1; i < formPages.length; i++) {
                TabItem item = new TabItem(tabs, SWT.NONE);
                // The tab caption is the page info's toString.
                item.setText(String.valueOf(formPages[i]));
                Composite page = newPage(tabs);
                DataFieldFactory.createFields(page, ei, formPages[i].getAttributes(ei, role), binder);
                // Each field on a tab page is tagged with its page under "parentPage". Fields on
                // the main page get no tag.
                for (Control field : page.getChildren())
                    field.setData("parentPage", page);
                item.setControl(page);
                pages.add(page);
            }
            int mainHeight = mainPage.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            // The first split gives the main page one third: a preferred height of 120 gives
            // weights 120 and 240. The max with 1 keeps both weights positive when the main page
            // is empty.
            sash.setWeights(new int[] { Math.max(mainHeight, 1), Math.max(2 * mainHeight, 1) });
            // At each resize the main page gets at least the height its fields need but at most two
            // thirds, so the tabs keep a third: a memo on the one and a grid on the other both keep
            // room. A split within those bounds (the sash's or the preferences') stands.
            sash.addListener(SWT.Resize, e -> {
                Rectangle r = sash.getClientArea();
                int most = r.height * 2 / 3;
                int least = Math.min(mainPage.computeSize(r.width, SWT.DEFAULT).y, most);
                int[] w = sash.getWeights();
                // Long arithmetic keeps height times weight from overflowing. A height of 600 with
                // weights 1 and 2 gives main 200.
                int main = (int) ((long) r.height * w[0] / (w[0] + w[1]));
                // With height 600, most is 400. If the fields need 250 and main is 200, keep is
                // 250 and the weights become 250 and 350.
                int keep = Math.max(least, Math.min(main, most));
                // Weights are left as they are when already within bounds or when nothing is
                // visible.
                if (keep != main && keep > 0)
                    sash.setWeights(new int[] { keep, r.height - keep });
            });
        }
    }

    private static Composite newPage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        RowLayout layout = new RowLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        layout.spacing = 3;
        page.setLayout(layout);
        return page;
    }

    /** The first page of the form (null for a pane built empty). */
    public Composite getMainPage() {
        return mainPage;
    }

    /** Tab page i (the form's page i + 1), or null. */
    public Composite getPage(int i) {
        return i >= 0 && i < pages.size() ? pages.get(i) : null;
    }

    public void setSelectedPage(int i) {
        // Counts tabs, so 0 is the form's second page. An index out of range is ignored.
        if (tabs != null && i >= 0 && i < tabs.getItemCount())
            tabs.setSelection(i);
    }

    /** The heights of main page and tabs, or null without tabs. */
    public int[] getWeights() {
        return sash == null ? null : sash.getWeights();
    }

    /**
     * Ignored without tabs or for a weight that is not positive.
     */
    public void setWeights(int main, int tabsWeight) {
        if (sash != null && main > 0 && tabsWeight > 0)
            sash.setWeights(new int[] { main, tabsWeight });
    }
}
