/*
 * Runs the client from main. It installs the UI providers and gets a session through a temporary
 * shell. Then it either opens one data form from the command-line arguments and pumps events until
 * that form is gone, or opens this window and blocks until it closes. The window pairs two trees
 * on the left with a stack of a data view pane and an icon pane on the right. Selecting a tree
 * node routes through itemSelected to the right pane and view, and updateActions then enables the
 * list and print commands for the current viewer.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppSystemTimeChecker;
import com.hp.ifc.ui.cmd.AbstractAction;
import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.ui.cmd.EditClearAction;
import com.hp.ifc.ui.cmd.EditCopyAction;
import com.hp.ifc.ui.cmd.EditCutAction;
import com.hp.ifc.ui.cmd.EditPasteAction;
import com.hp.ifc.ui.cmd.EditSelectAllAction;
import com.hp.ifc.ui.cmd.EditUndoAction;
import com.hp.ifc.ui.cmd.FileCloseAction;
import com.hp.ifc.ui.cmd.FileDeleteAction;
import com.hp.ifc.ui.cmd.FileExportAction;
import com.hp.ifc.ui.cmd.FileNewAction;
import com.hp.ifc.ui.cmd.FileOpenAction;
import com.hp.ifc.ui.cmd.FilePrintAction;
import com.hp.ifc.ui.cmd.FilePrintPreviewAction;
import com.hp.ifc.ui.cmd.HelpAboutAction;
import com.hp.ifc.ui.cmd.HelpContentAndIndexAction;
import com.hp.ifc.ui.cmd.HelpEcaseSupportAction;
import com.hp.ifc.ui.cmd.HelpHelpAction;
import com.hp.ifc.ui.cmd.HelpOnTheWebAction;
import com.hp.ifc.ui.cmd.ToolsAdvancedFindAction;
import com.hp.ifc.ui.cmd.ToolsBlockUnblockSelectionAction;
import com.hp.ifc.ui.cmd.ToolsCheckReferencesAction;
import com.hp.ifc.ui.cmd.ToolsOptionsAction;
import com.hp.ifc.ui.cmd.ToolsSelectiveDeletionAction;
import com.hp.ifc.ui.cmd.ToolsSpellCheckAction;
import com.hp.ifc.ui.cmd.ViewFirstItemAction;
import com.hp.ifc.ui.cmd.ViewLastItemAction;
import com.hp.ifc.ui.cmd.ViewNextItemAction;
import com.hp.ifc.ui.cmd.ViewPreviousItemAction;
import com.hp.ifc.ui.cmd.ViewRefreshAction;
import com.hp.ifc.ui.cpl.AdminConsoleTreeBuilder;
import com.hp.ifc.ui.print.AppObjectModelReport;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppPureJavaClient;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The start of the client: settings, display, the providers and the data view manager, the
 * session (account wizard on first start, logon dialog), then the main window. Started with a
 * form name and criteria (AppCmdLineArguments) it opens that form, or the list of matches, alone
 * and ends when the last window closes.
 * <p>
 * The main window: menus and tool bar of the ui.cmd actions; at the left the entity types with
 * their views, and below them the admin console; at the right an AppDataViewPane showing the
 * view chosen, from which items open in data forms.
 */
public class AppMain extends ApplicationWindow implements IAppEntityInfoProvider, IAppEntityProvider
{
	/**
	 * Shares one StackLayout parent with icons; itemSelected decides which of the two is on top.
	 */
	private AppDataViewPane pane;
	private AppIconViewPane icons;
	private FileNewAction newAction;
	private Action openAction;
	private Action deleteAction;
	private Action printAction;
	private Action refreshAction;
	private Action advancedFindAction;
	/** Commands on the items of the current view, and commands that print it. */
	private final List<Action> listActions = new ArrayList<Action>();
	/**
	 * Enabled only while the current viewer is IAppPrintable.
	 */
	private final List<Action> printActions = new ArrayList<Action>();

	public static void main(String[] args) {
		AppPureJavaClient.initialize();
		Display display = Display.getDefault();
		AppUIManager.setLabelProvider(new AppLabelProvider());
		AppUIManager.setImageProvider(new AppImageProvider());
		AppUIManager.setFontProvider(new AppFontProvider(display));
		AppUIManager.setColorProvider(new AppColorProvider(display));
		AppUIManager.setDataViewManager(new AppDataViewManager());

		// The service pack updater that a logon may start needs a shell of the display.
		Shell logonShell = new Shell(display);
		// The temporary shell exists only for the logon and is disposed right after it.
		AppSession session = AppUIManager.getSession(logonShell, true, null);
		logonShell.dispose();
		// A restart request starts a new process and then exits with status 0. No session at all
		// exits with status 1.
		if (session == AppUIManager.RESTART_SESSION)
			restart();
		if (session == null || session == AppUIManager.RESTART_SESSION)
			System.exit(session == null ? 1 : 0);
		new AppSystemTimeChecker();

		if (args.length > 0) {
			// The form's owner stays hidden; the loop runs while a form or the list is open.
			Shell owner = new Shell(display);
			IAppWindow window = AppDataForm.openForm(owner, args);
			if (window != null)
				window.show();
			// The hidden owner is one of the shells, so the loop runs while any form or list
			// window is still open besides it.
			while (display.getShells().length > 1)
				if (!display.readAndDispatch())
					display.sleep();
			owner.dispose();
		} else {
			AppMain main = new AppMain();
			// open blocks and runs the event loop until the window closes; the tray icon is shut
			// down after that.
			main.setBlockOnOpen(true);
			main.open();
			AppTrayIconManager.shutdown();
		}
		display.dispose();
		System.exit(0);
	}

	/** Starts the program again in a new process, as after an update of the client. */
	private static void restart() {
		// Rebuilds the current command line from the executable and the arguments ProcessHandle
		// reports. inheritIO shares the console with the new process. A failure to start is shown
		// in an error box, and main exits afterwards either way.
		ProcessHandle.Info info = ProcessHandle.current().info();
		List<String> command = new ArrayList<String>();
		command.add(info.command().get());
		command.addAll(Arrays.asList(info.arguments().orElse(new String[0])));
		try {
			new ProcessBuilder(command).inheritIO().start();
		} catch (java.io.IOException e) {
			AppMessageBox.showError(e);
		}
	}

	public AppMain() {
		super(null);
		// JFace calls createMenuManager inside addMenuBar and createToolBarManager inside
		// addToolBar. This order therefore creates the shared action fields before the tool bar
		// adds them.
		addMenuBar();
		addToolBar(SWT.FLAT | SWT.RIGHT);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(AppSystem.getVersionInfo().getProductName() + " - "
			+ AppUIManager.getSession().getApplAccount().getFriendlyName());
		shell.setSize(1024, 720);
		// The tray icon is tied to this shell here and shut down in main once the window has
		// closed.
		AppTrayIconManager.initialize(shell);
	}

	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		// The sash fills the grid, and the status bar sits below it with 2 pixels of vertical
		// spacing.
		contents.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 2).create());
		SashForm sash = new SashForm(contents, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		SashForm left = new SashForm(sash, SWT.VERTICAL);
		// The upper left holds the entity types and the lower left the admin console.
		Tree entities = new Tree(left, SWT.BORDER | SWT.SINGLE);
		fillEntityTree(entities);
		Tree admin = new Tree(left, SWT.BORDER | SWT.SINGLE);
		AdminConsoleTreeBuilder.buildServiceDeskTree(admin);
		AdminConsoleTreeBuilder.buildServicePagesTree(admin);

		Composite right = new Composite(sash, SWT.NONE);
		right.setLayout(new StackLayout());
		pane = new AppDataViewPane(right);
		icons = new AppIconViewPane(right);
		((StackLayout) right.getLayout()).topControl = pane;
		final AppSimpleStatusBar status = new AppSimpleStatusBar(contents);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Listener statusText = new Listener() {
			public void handleEvent(Event e) {
				// Event data that is not a String clears the status bar.
				status.setText(e.data instanceof String ? (String) e.data : "");
			}
		};
		pane.setOnStatusTextChanged(statusText);
		icons.setOnStatusTextChanged(statusText);
		Listener select = new Listener() {
			public void handleEvent(Event e) {
				// Both trees share this listener, and the item's data decides what itemSelected
				// shows.
				itemSelected(e.item.getData());
			}
		};
		entities.addListener(SWT.Selection, select);
		admin.addListener(SWT.Selection, select);
		// The left side gets a quarter of the width and the right side three quarters.
		sash.setWeights(new int[] { 1, 3 });
		updateActions();
		return contents;
	}

	/** The entity types the role shows in the console, each with its views below it. */
	private void fillEntityTree(Tree tree) {
		AppEntityInfo[] all = AppObjectModel.getAllEntities();
		// Types are sorted first, then filtered by the role, so the shown ones keep their sorted
		// order.
		AppArrays.sort(all);
		for (int i = 0; i < all.length; i++) {
			if (!AppUIManager.getSession().getRoleInfo().isShowInConsole(all[i]))
				continue;
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(all[i].getText());
			item.setImage(AppUIManager.getImageProvider().getImage(all[i], 16));
			item.setData(all[i]);
			IAppViewInfo[] views = AppUIManager.getDataViewManager().getViews(all[i]);
			for (int j = 0; j < views.length; j++) {
				TreeItem child = new TreeItem(item, SWT.NONE);
				child.setText(views[j].toString());
				child.setData(views[j]);
			}
		}
	}

	/**
	 * Shows what a tree item stands for: an entity type in its active view, a view, or an admin
	 * console node (a view, an entity type or a filtered view, with the node's where clause; a
	 * folder node shows its children in the icon pane, a double click on one selects it).
	 */
	private void itemSelected(Object data) {
		IAppDataViewManager manager = AppUIManager.getDataViewManager();
		StackLayout stack = (StackLayout) pane.getParent().getLayout();
		// A tree node without a key counts as a folder and brings the icon pane forward; anything
		// else shows the data pane.
		stack.topControl = data instanceof AppTreeNode && ((AppTreeNode) data).getKey() == null ? icons : pane;
		pane.getParent().layout();
		if (stack.topControl == icons)
			icons.setView(new AppIconViewPane.IconViewData((AppTreeNode) data, new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					TreeItem item = (TreeItem) e.widget;
					item.getParent().setSelection(item);
					itemSelected(item.getData());
				}
			}));
		if (data instanceof AppEntityInfo)
			pane.setView(manager.getActiveView(((AppEntityInfo) data).getID()), null, true);
		else if (data instanceof IAppViewInfo)
			pane.setView((IAppViewInfo) data, null, true);
		else if (data instanceof AppTreeNode) {
			AppTreeNode node = (AppTreeNode) data;
			// The where clause is cloned, so the view can change its copy without altering the one
			// the node keeps.
			AppWhere where = node.getData() instanceof AppWhere ? ((AppWhere) node.getData()).clone() : null;
			Object key = node.getKey();
			// For a view key that viewAllowed rejects, none of the branches below sets a view, so
			// the pane keeps its current view.
			if (key instanceof IAppViewInfo && AdminConsoleTreeBuilder.viewAllowed((IAppViewInfo) key))
				pane.setView((IAppViewInfo) key, where, false);
			else if (key instanceof AppEntityInfo)
				pane.setView(manager.getActiveView(((AppEntityInfo) key).getID()), where, true);
			else if (key instanceof FilteredView) {
				FilteredView fv = (FilteredView) key;
				AppEntityInfo ei = AppObjectModel.getEntityInfo(fv.getEntityInfo());
				// The entity's default view is cloned before the filter is applied, so the
				// manager's default is left as it was.
				pane.setView((IAppViewInfo) AppUtilities.clone(manager.getDefaultView(ei)), where, fv);
			}
		}
		// Re-enables the commands for whatever viewer is current now.
		updateActions();
	}

	protected MenuManager createMenuManager() {
		MenuManager bar = new MenuManager();

		MenuManager file = menu(bar, 900000701L);
		newAction = new FileNewAction(this, file);
		openAction = new FileOpenAction(this);
		deleteAction = new FileDeleteAction() {
			protected void execute() {
				ViewUtils.removeItems(getEntitySetControl(), AppSelectionStyleEnum.ssSelected);
			}
		};
		printAction = new FilePrintAction(null) {
			protected void execute() {
				((IAppPrintable) pane.getCurrentDataViewer()).print(true);
			}
		};
		Action previewAction = new FilePrintPreviewAction(null) {
			protected void execute() {
				((IAppPrintable) pane.getCurrentDataViewer()).preview();
			}
		};
		file.add(openAction);
		file.add(deleteAction);
		file.add(new Separator());
		file.add(new FileExportAction(this));
		file.add(previewAction);
		file.add(printAction);
		printActions.add(previewAction);
		printActions.add(printAction);
		// The report submenu prints the object model report rather than the current view. It is
		// not in printActions, so updateActions never disables it.
		MenuManager report = new MenuManager(AppUIManager.getCaptionText(900000708L, true));
		report.add(new FilePrintPreviewAction(null) {
			protected void execute() {
				new AppObjectModelReport(getShell()).preview();
			}
		});
		report.add(new FilePrintAction(null) {
			protected void execute() {
				new AppObjectModelReport(getShell()).print(true);
			}
		});
		file.add(report);
		file.add(new Separator());
		file.add(new FileCloseAction());

		MenuManager edit = menu(bar, 900000702L);
		edit.add(new EditUndoAction());
		edit.add(new Separator());
		edit.add(new EditCutAction());
		edit.add(new EditCopyAction() {
			{ setAccelerator(SWT.MOD1 | 'C'); }
			public void execute() {
				// When a changeable list has the focus, it takes the copy; otherwise the inherited
				// copy runs.
				if (focusedList() != null)
					focusedList().editCopy();
				else
					super.execute();
			}
		});
		edit.add(new EditPasteAction() {
			{ setAccelerator(SWT.MOD1 | 'V'); }
			public void execute() {
				if (focusedList() != null)
					focusedList().editPaste();
				else
					super.execute();
			}
		});
		edit.add(new EditClearAction());
		edit.add(new Separator());
		edit.add(new EditSelectAllAction());

		MenuManager view = menu(bar, 900000703L);
		refreshAction = new ViewRefreshAction() {
			protected void execute() {
				pane.reload();
			}
		};
		// Order matters here. Open and delete come first and belong to the File menu, and the loop
		// below skips these two entries so that View gets only the navigation commands.
		listActions.add(openAction);
		listActions.add(deleteAction);
		listActions.add(new ViewFirstItemAction() {
			protected void execute() {
				getEntitySetControl().moveFirst();
			}
		});
		listActions.add(new ViewPreviousItemAction() {
			protected void execute() {
				getEntitySetControl().moveToID(getEntitySetControl().getPreviousID());
			}
		});
		listActions.add(new ViewNextItemAction() {
			protected void execute() {
				getEntitySetControl().moveToID(getEntitySetControl().getNextID());
			}
		});
		listActions.add(new ViewLastItemAction() {
			protected void execute() {
				getEntitySetControl().moveToID(getEntitySetControl().getLastID());
			}
		});
		view.add(refreshAction);
		view.add(new Separator());
		for (int i = 2; i < listActions.size(); i++)
			view.add(listActions.get(i));

		MenuManager tools = menu(bar, 900000705L);
		advancedFindAction = new ToolsAdvancedFindAction(this);
		tools.add(advancedFindAction);
		tools.add(new Separator());
		tools.add(new ToolsSpellCheckAction());
		tools.add(new ToolsCheckReferencesAction());
		tools.add(new ToolsSelectiveDeletionAction());
		tools.add(new ToolsBlockUnblockSelectionAction());
		tools.add(new Separator());
		tools.add(new ToolsOptionsAction());

		MenuManager actions = menu(bar, 900000706L);
		// The Actions menu is emptied and rebuilt by ActionMenuBuilder each time it is shown. The
		// placeholder gives it an item before its first showing.
		actions.setRemoveAllWhenShown(true);
		actions.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ActionMenuBuilder.buildActionsMenu(manager, AppMain.this);
			}
		});
		actions.add(AbstractAction.EmptyAction.getInstance());

		MenuManager help = menu(bar, 900000707L);
		help.add(new HelpHelpAction(this));
		help.add(new HelpContentAndIndexAction());
		help.add(new Separator());
		help.add(new HelpOnTheWebAction());
		help.add(new HelpEcaseSupportAction());
		help.add(new Separator());
		help.add(new HelpAboutAction());

		IMenuListener update = new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				updateActions();
			}
		};
		// File and View re-evaluate enablement each time they open, since the current viewer may
		// have changed since the last update.
		file.addMenuListener(update);
		view.addMenuListener(update);
		return bar;
	}

	private static MenuManager menu(MenuManager bar, long labelID) {
		MenuManager m = new MenuManager(AppUIManager.getCaptionText(labelID, true));
		bar.add(m);
		return m;
	}

	protected ToolBarManager createToolBarManager(int style) {
		ToolBarManager tb = new ToolBarManager(style);
		tb.add(newAction);
		tb.add(openAction);
		tb.add(deleteAction);
		tb.add(new Separator());
		tb.add(printAction);
		tb.add(refreshAction);
		tb.add(advancedFindAction);
		return tb;
	}

	/** Enables the commands that need a list or a printable view as the current view allows. */
	private void updateActions() {
		for (Action a : listActions)
			a.setEnabled(getEntitySetControl() != null);
		for (Action a : printActions)
			a.setEnabled(pane.getCurrentDataViewer() instanceof IAppPrintable);
	}

	/** The current list when the focus is in it and it may be changed: Copy and Paste take its items, as in the advanced find. */
	private IAppEntitySetControl focusedList() {
		// Walks up from the focused control to the current viewer. It ends at null when the focus
		// is outside the viewer, and a viewer in read-only mode also gives null.
		Control c = getShell().getDisplay().getFocusControl();
		while (c != null && c != pane.getCurrentDataViewer())
			c = c.getParent();
		return c != null && !((AppAbstractView) c).getReadOnly() ? getEntitySetControl() : null;
	}

	public AppEntityInfo getEntityInfo() {
		// The pane is null until createContents runs, so before then this method and
		// getEntitySetControl return null.
		IAppDataViewer viewer = pane == null ? null : pane.getCurrentDataViewer();
		return viewer == null || viewer.getViewInfo() == null ? null : viewer.getViewInfo().getEntityInfo();
	}

	/** The item selected in the current view. */
	public IAppEntity getEntity() {
		IAppEntitySetControl esc = getEntitySetControl();
		// Opens the selected item from the entity set by its ID. Returns null when there is no
		// list or nothing is selected.
		return esc == null || esc.getSelectedID() == null ? null : esc.getEntitySet().open(esc.getSelectedID());
	}

	public IAppEntitySetControl getEntitySetControl() {
		IAppDataViewer viewer = pane == null ? null : pane.getCurrentDataViewer();
		return viewer instanceof IAppEntitySetControl ? (IAppEntitySetControl) viewer : null;
	}

	public Object getParamParentControl() {
		// Returns this window's shell as the parent control.
		return getShell();
	}
}
