/*
 * A dialog for editing a view. It lays out a two-column grid with one row per settings category
 * for which the viewer has a customizer. Each row pairs a button that opens that category's
 * customizer with a wrapping label that summarizes the current settings. Each accepted customizer
 * dialog replaces the held view info, and every summary is refreshed after any customizer closes.
 * On OK the resulting view is saved through the data view manager.
 */
package com.hp.ifc.ui;

import java.util.HashMap;
import java.util.Map;

import com.hp.ifc.rep.views.AppViewInfoCategoryEnum;
import com.hp.ifc.rep.views.IAppViewInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Customizing a view: a button per settings category that the viewer has a customizer for
 * (fields, groups, sort, filter, format, other), each beside a summary of the current
 * settings; in system mode also the view's system settings.
 */
public class AppDataViewCustomizer extends AppDialog {

    private final boolean sysMode;
    private IAppViewInfo viewInfo;
    /**
     * One summary label per category that got a button; updateSummaries refreshes only these.
     */
    private final Map<Integer, Label> summaries = new HashMap<Integer, Label>();

    public AppDataViewCustomizer(Shell shell) {
        this(shell, false);
    }

    public AppDataViewCustomizer(Shell shell, boolean sysMode) {
        super(shell);
        this.sysMode = sysMode;
        setText(AppUIManager.getCaptionText(281480598978561L, false));
    }

    /**
     * The view as edited so far; customizers that are accepted replace it with their result.
     */
    public IAppViewInfo getViewInfo() {
        return viewInfo;
    }

    /**
     * Must be set before the dialog area is built, because building it reads the view to find the
     * customizers and fill the summaries.
     */
    public void setViewInfo(IAppViewInfo vi) {
        viewInfo = vi;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);

        IAppViewCustomizer.CustomizerInfo info = ViewUtils.getCustomizerInfo(viewInfo);
        // Walks every integer from FIELDS through OTHER, taking the categories to be consecutive
        // constants.
        for (int c = AppViewInfoCategoryEnum.FIELDS; c <= AppViewInfoCategoryEnum.OTHER; c++) {
            if (info == null || info.getCustomizer(c) == null)
                continue;
            // This instance is used only for the caption; customize() fetches a fresh customizer
            // on each click.
            IAppViewCustomizer customizer = ViewUtils.getCustomizer(viewInfo, c, getShell());
            if (customizer == null)
                continue;
            // A customizer that is not an AppAbstractForm gives an empty caption, so its button
            // reads just "...".
            String caption = customizer instanceof AppAbstractForm ? ((AppAbstractForm) customizer).getText() : "";
            // Copied into a final local for the listener lambda.
            final int category = c;
            Button b = new Button(composite, SWT.PUSH);
            b.setText(caption + "...");
            b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            b.addListener(SWT.Selection, e -> customize(category));
            Label summary = new Label(composite, SWT.WRAP);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = 300;
            summary.setLayoutData(gd);
            summaries.put(category, summary);
        }
        if (sysMode) {
            Button b = new Button(composite, SWT.PUSH);
            b.setText(AppUIManager.getLabelText(1000047L) + "...");
            b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            b.addListener(SWT.Selection, e -> new DataViewSystemDialog(getShell(), viewInfo).open());
            // An empty label fills the second column so the grid's rows stay aligned.
            new Label(composite, SWT.NONE);
        }
        updateSummaries();
        return composite;
    }

    /** Stores the view: as a system view in system mode, else as the user's own. */
    protected void okPressed() {
        // Passes sysMode as the save's system flag.
        AppUIManager.getDataViewManager().saveView(sysMode, viewInfo);
        super.okPressed();
    }

    private void customize(int category) {
        IAppViewCustomizer customizer = ViewUtils.getCustomizer(viewInfo, category, getShell());
        if (customizer == null)
            return;
        // The customizer gets the dialog's mode and the current view before it opens.
        customizer.setSysMode(sysMode);
        customizer.setViewInfo(viewInfo);
        // A return of 0 counts as accepted; the view is replaced only then, and only when the
        // customizer returns a non-null view.
        if (customizer.showDialog() == 0 && customizer.getViewInfo() != null)
            viewInfo = customizer.getViewInfo();
        updateSummaries();
        // Re-lays out the whole shell, because new summary text may wrap to a different height.
        getShell().layout(true, true);
    }

    private void updateSummaries() {
        for (Map.Entry<Integer, Label> e : summaries.entrySet()) {
            String text = summary(e.getKey());
            // A null summary is shown as an empty label.
            e.getValue().setText(text == null ? "" : text);
        }
    }

    private String summary(int category) {
        switch (category) {
        case AppViewInfoCategoryEnum.FIELDS:
            return ViewUtils.toString(viewInfo.getEntityInfo(), viewInfo.getFields());
        case AppViewInfoCategoryEnum.GROUPS:
            return ViewUtils.toString(viewInfo.getGroups());
        case AppViewInfoCategoryEnum.SORT:
            return ViewUtils.toString(viewInfo.getSortKeys());
        case AppViewInfoCategoryEnum.FILTER:
            return ViewUtils.toString(viewInfo.getFilterInfo());
        case AppViewInfoCategoryEnum.FORMAT:
            return ViewUtils.toString(viewInfo.getFmtConditions());
        // Covers OTHER and any other key, which summarize the view's type.
        default:
            return ViewUtils.toString(viewInfo.getType());
        }
    }
}
