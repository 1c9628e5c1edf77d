/*
 * Builds a form's JFace menu bar and flat tool bar from the com.hp.ifc.ui.cmd actions, with one
 * build method per Type. The objects the actions work on come from the adaptable, looked up by
 * class. Every action is registered by its command ID, so the owner can later enable, disable or
 * fetch it and attach a handler through getActionExecutor. The menus are built into a MenuManager
 * that is installed on the shell's menu bar. The tool bar becomes this composite's only child.
 * Disposing the bar disposes the shell's menu bar and both managers.
 */
package com.hp.ifc.ui;

import java.util.EnumMap;
import java.util.Map;

import com.hp.ifc.ui.cmd.AbstractAction;
import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.ui.cmd.EditClearAction;
import com.hp.ifc.ui.cmd.EditCopyAction;
import com.hp.ifc.ui.cmd.EditCutAction;
import com.hp.ifc.ui.cmd.EditPasteAction;
import com.hp.ifc.ui.cmd.EditSelectAllAction;
import com.hp.ifc.ui.cmd.EditUndoAction;
import com.hp.ifc.ui.cmd.FileChooseTemplateAction;
import com.hp.ifc.ui.cmd.FileCloseAction;
import com.hp.ifc.ui.cmd.FileDeleteAction;
import com.hp.ifc.ui.cmd.FileNewAction;
import com.hp.ifc.ui.cmd.FileOpenAction;
import com.hp.ifc.ui.cmd.FileOpenSearchAction;
import com.hp.ifc.ui.cmd.FilePageSetupAction;
import com.hp.ifc.ui.cmd.FilePrintAction;
import com.hp.ifc.ui.cmd.FilePrintPreviewAction;
import com.hp.ifc.ui.cmd.FilePropertiesAction;
import com.hp.ifc.ui.cmd.FilePublishAction;
import com.hp.ifc.ui.cmd.FileReportStyleAction;
import com.hp.ifc.ui.cmd.FileSaveAction;
import com.hp.ifc.ui.cmd.FileSaveAndCloseAction;
import com.hp.ifc.ui.cmd.FileSaveAndNewAction;
import com.hp.ifc.ui.cmd.FileSaveAsTemplateAction;
import com.hp.ifc.ui.cmd.FileSaveSearchAction;
import com.hp.ifc.ui.cmd.HelpAboutAction;
import com.hp.ifc.ui.cmd.HelpHelpAction;
import com.hp.ifc.ui.cmd.HelpWhatsThisAction;
import com.hp.ifc.ui.cmd.InsertAttachmentAction;
import com.hp.ifc.ui.cmd.PageAddAction;
import com.hp.ifc.ui.cmd.PageMoveLeftAction;
import com.hp.ifc.ui.cmd.PageMoveRightAction;
import com.hp.ifc.ui.cmd.PageRemoveAction;
import com.hp.ifc.ui.cmd.PageRenameAction;
import com.hp.ifc.ui.cmd.ToolsAdvancedFindAction;
import com.hp.ifc.ui.cmd.ToolsCheckReferencesAction;
import com.hp.ifc.ui.cmd.ToolsFindAction;
import com.hp.ifc.ui.cmd.ToolsSpellCheckAction;
import com.hp.ifc.ui.cmd.ViewFirstItemAction;
import com.hp.ifc.ui.cmd.ViewLastItemAction;
import com.hp.ifc.ui.cmd.ViewMoveDownAction;
import com.hp.ifc.ui.cmd.ViewMoveUpAction;
import com.hp.ifc.ui.cmd.ViewNextItemAction;
import com.hp.ifc.ui.cmd.ViewPreviousItemAction;
import com.hp.ifc.ui.cmd.ViewRefreshAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The menu bar (on the window) and tool bar of a form, advanced find, print preview or admin
 * console dialog, made of the commands of com.hp.ifc.ui.cmd. The owner may register a handler
 * per command, which then runs instead of the command's own work.
 */
public class AppCommandBar extends Composite {

    /**
     * Chooses which build method fills the bars; the constructor's default branch handles
     * ADMIN_CONSOLE.
     */
    public enum Type {
        DATA_FORM, ADVANCED_FIND, PRINT_PREVIEW, ADMIN_CONSOLE
    }

    /**
     * May be null, in which case every adapter lookup is null and the actions are built with null
     * arguments.
     */
    private final IAdaptable adaptable;
    private final MenuManager menuBar = new MenuManager();
    private final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
    /**
     * Top-level menus by the ID given to menu(); building a second menu with the same ID would
     * replace the first in this map.
     */
    private final Map<String, IMenuManager> menus = new java.util.HashMap<String, IMenuManager>();
    /**
     * Keyed by each action's command ID, so a second action registered with the same ID replaces
     * the first for getAction, setEnabled and isEnabled.
     */
    private final Map<CommandBarToolsEnum, IAction> actions = new EnumMap<CommandBarToolsEnum, IAction>(CommandBarToolsEnum.class);
    /**
     * Handlers by command; getActionExecutor returns null for a command without one.
     */
    private final Map<CommandBarToolsEnum, Runnable> handlers = new EnumMap<CommandBarToolsEnum, Runnable>(CommandBarToolsEnum.class);

    public AppCommandBar(Composite parent, Type type, IAdaptable adaptable) {
        super(parent, SWT.NONE);
        this.adaptable = adaptable;
        // The tool bar control created below fills the whole composite.
        setLayout(new FillLayout());
        switch (type) {
        case DATA_FORM:
            buildDataForm();
            break;
        case ADVANCED_FIND:
            buildAdvancedFind();
            break;
        case PRINT_PREVIEW:
            buildPrintPreview();
            break;
        default:
            buildAdminConsole();
        }
        // Created after the build so the control is made with all the items added above.
        toolBar.createControl(this);
        Shell shell = getShell();
        // The menu bar belongs to the shell, not to this composite, and replaces any menu bar the
        // shell already had.
        shell.setMenuBar(menuBar.createMenuBar(shell));
        menuBar.updateAll(true); // makes the sub-menus' items now, so their accelerators work before a menu is shown
        // The shell's menu bar is disposed here by hand because it is not a child of this
        // composite.
        addDisposeListener(e -> {
            // When the whole shell is being closed, the shell may already be disposed by the time
            // this runs.
            if (!shell.isDisposed() && shell.getMenuBar() != null)
                shell.getMenuBar().dispose();
            menuBar.dispose();
            toolBar.dispose();
        });
    }

    /**
     * Null when there is no adaptable or it has no adapter for the class; callers cast the result
     * without checking it.
     */
    private Object adapter(Class c) {
        return adaptable == null ? null : adaptable.getAdapter(c);
    }

    private IMenuManager menu(String id, long labelID) {
        // Menus appear on the bar from left to right in the order this is called.
        MenuManager m = new MenuManager(AppUIManager.getCaptionText(labelID, true), id);
        menuBar.add(m);
        menus.put(id, m);
        return m;
    }

    /** Registers the command with this bar and adds it to the menu (and tool bar if asked). */
    private AbstractAction add(IMenuManager menu, AbstractAction action, boolean onToolBar) {
        // Registered first, so the action already knows its bar when it is added to a menu.
        registerAction(action);
        menu.add(action);
        if (onToolBar)
            toolBar.add(action);
        return action;
    }

    private void buildDataForm() {
        AppDataForm form = (AppDataForm) adapter(AppDataForm.class);
        IAppEntityInfoProvider eip = (IAppEntityInfoProvider) adapter(IAppEntityInfoProvider.class);
        IAppEntityProvider ep = (IAppEntityProvider) adapter(IAppEntityProvider.class);

        IMenuManager file = menu("file", 900000701L);
        add(file, new FileNewAction(eip), false);
        file.add(new Separator());
        add(file, new FileSaveAction(), true);
        add(file, new FileSaveAndCloseAction(), true);
        add(file, new FileSaveAndNewAction(), false);
        add(file, new FileSaveAsTemplateAction(form), false);
        // Template choice is registered but attached only to the tool bar, not added to the File
        // menu.
        FileChooseTemplateAction chooseTemplate = new FileChooseTemplateAction(form);
        registerAction(chooseTemplate);
        chooseTemplate.attach(toolBar);
        toolBar.add(new Separator());
        file.add(new Separator());
        add(file, new FileDeleteAction(), true);
        file.add(new Separator());
        add(file, new FilePrintPreviewAction(form), false);
        add(file, new FilePrintAction(form), true);
        // Report styles form a submenu that the action fills through attach; the submenu's ID is
        // the command ID's string.
        FileReportStyleAction reportStyle = new FileReportStyleAction(form);
        registerAction(reportStyle);
        MenuManager styles = new MenuManager(reportStyle.getText(), CommandBarToolsEnum.cbFileReportStyle.toString());
        reportStyle.attach(styles);
        file.add(styles);
        add(file, new FilePropertiesAction(), false);
        file.add(new Separator());
        add(file, new FileCloseAction(), false);

        IMenuManager edit = menu("edit", 900000702L);
        add(edit, new EditUndoAction(), false);
        edit.add(new Separator());
        add(edit, new EditCutAction(), false);
        add(edit, new EditCopyAction(), false);
        add(edit, new EditPasteAction(), false);
        add(edit, new EditClearAction(), false);
        edit.add(new Separator());
        add(edit, new EditSelectAllAction(), false);

        IMenuManager view = menu("view", 900000703L);
        // Starts a new tool bar group for the item navigation buttons added below.
        toolBar.add(new Separator());
        add(view, new ViewFirstItemAction(), true);
        add(view, new ViewPreviousItemAction(), true);
        add(view, new ViewNextItemAction(), true);
        add(view, new ViewLastItemAction(), true);
        view.add(new Separator());
        add(view, new ViewRefreshAction(), false);

        IMenuManager insert = menu("insert", 900000704L);
        add(insert, new InsertAttachmentAction(form), false);
        insert.add(new Separator());
        add(insert, new PageAddAction(), false);
        add(insert, new PageRemoveAction(), false);
        add(insert, new PageRenameAction(), false);
        add(insert, new PageMoveLeftAction(), false);
        add(insert, new PageMoveRightAction(), false);

        IMenuManager tools = menu("tools", 900000705L);
        add(tools, new ToolsFindAction(form), false);
        add(tools, new ToolsAdvancedFindAction(form), false);
        tools.add(new Separator());
        add(tools, new ToolsSpellCheckAction(), false);
        add(tools, new ToolsCheckReferencesAction(), false);

        IMenuManager actionsMenu = menu("actions", 900000706L);
        // The Actions menu is emptied each time it is shown, and the listener rebuilds it from the
        // entity provider, so its items follow the current entity.
        actionsMenu.setRemoveAllWhenShown(true);
        actionsMenu.addMenuListener(m -> ActionMenuBuilder.buildActionsMenu(m, ep));
        // Placeholder item, so the menu has content before it is first shown; it is removed on the
        // first showing.
        actionsMenu.add(AbstractAction.EmptyAction.getInstance());

        IMenuManager help = menu("help", 900000707L);
        add(help, new HelpHelpAction(form), false);
        add(help, new HelpWhatsThisAction(form), false);
        help.add(new Separator());
        add(help, new HelpAboutAction(), false);
    }

    /**
     * Advanced find has no form, so the print actions get null and help gets the entity info
     * provider instead.
     */
    private void buildAdvancedFind() {
        IAppEntityInfoProvider eip = (IAppEntityInfoProvider) adapter(IAppEntityInfoProvider.class);

        IMenuManager file = menu("file", 900000701L);
        add(file, new FileOpenSearchAction(), true);
        add(file, new FileSaveSearchAction(), true);
        file.add(new Separator());
        add(file, new FilePrintPreviewAction(null), false);
        add(file, new FilePrintAction(null), true);
        file.add(new Separator());
        add(file, new FileCloseAction(), false);

        IMenuManager edit = menu("edit", 900000702L);
        add(edit, new EditCopyAction(), false);
        add(edit, new EditPasteAction(), false);
        edit.add(new Separator());
        add(edit, new EditSelectAllAction(), false);

        IMenuManager tools = menu("tools", 900000705L);
        // Refresh sits in the Tools menu here and also goes on the tool bar.
        add(tools, new ViewRefreshAction(), true);

        IMenuManager help = menu("help", 900000707L);
        add(help, new HelpHelpAction(eip), false);
    }

    /**
     * Print preview needs no adapters, and every one of its commands is also on the tool bar.
     */
    private void buildPrintPreview() {
        IMenuManager file = menu("file", 900000701L);
        add(file, new FilePageSetupAction(), true);
        add(file, new FilePrintAction(null), true);
        add(file, new FilePublishAction(), true);
        file.add(new Separator());
        add(file, new FileCloseAction(), true);
    }

    /**
     * Like the data form's layout but shorter: there is no Insert, Tools or Actions menu, New and
     * Open sit on the tool bar, and View offers move up and down.
     */
    private void buildAdminConsole() {
        AppDataForm form = (AppDataForm) adapter(AppDataForm.class);
        IAppEntityInfoProvider eip = (IAppEntityInfoProvider) adapter(IAppEntityInfoProvider.class);

        IMenuManager file = menu("file", 900000701L);
        add(file, new FileNewAction(eip), true);
        add(file, new FileOpenAction(eip), true);
        file.add(new Separator());
        add(file, new FilePrintPreviewAction(form), false);
        add(file, new FilePrintAction(form), false);
        file.add(new Separator());
        add(file, new FileCloseAction(), false);

        IMenuManager edit = menu("edit", 900000702L);
        add(edit, new EditUndoAction(), false);
        edit.add(new Separator());
        add(edit, new EditCutAction(), false);
        add(edit, new EditCopyAction(), false);
        add(edit, new EditPasteAction(), false);
        add(edit, new EditClearAction(), false);
        edit.add(new Separator());
        add(edit, new EditSelectAllAction(), false);

        IMenuManager view = menu("view", 900000703L);
        add(view, new ViewMoveUpAction(), false);
        add(view, new ViewMoveDownAction(), false);
        view.add(new Separator());
        add(view, new ViewRefreshAction(), true);

        IMenuManager help = menu("help", 900000707L);
        add(help, new HelpHelpAction(form), false);
    }

    /** The menu with the id ("file", "edit", "view", "insert", "tools", "actions", "help"). */
    public IMenuManager getMenuManager(String id) {
        // Null for a menu this bar's type did not build, such as "insert" outside a data form.
        return menus.get(id);
    }

    /** Makes the command one of this bar's (the owner adds it to a menu). */
    public void registerAction(AbstractAction action) {
        // Gives the action its bar, then indexes it by command ID; a later action with the same ID
        // replaces it in the map.
        action.setCommandBar(this);
        actions.put(action.getCommandId(), action);
    }

    /** Runs the handler instead of the command's own work. */
    public void registerActionHandler(CommandBarToolsEnum command, Runnable handler) {
        // A second handler for the same command replaces the first.
        handlers.put(command, handler);
    }

    public Runnable getActionExecutor(CommandBarToolsEnum command) {
        return handlers.get(command);
    }

    public IAction getAction(CommandBarToolsEnum command) {
        return actions.get(command);
    }

    /** Commands this bar does not have are left alone. */
    public void setEnabled(CommandBarToolsEnum command, boolean enabled) {
        IAction action = actions.get(command);
        if (action != null)
            action.setEnabled(enabled);
    }

    public boolean isEnabled(CommandBarToolsEnum command) {
        IAction action = actions.get(command);
        // False both for a disabled command and for one this bar lacks.
        return action != null && action.isEnabled();
    }
}
