/*
 * Builds a check-box menu of XSL report styles for either a data form or a data viewer, and
 * applies the one the user picks. The style sheet folder is chosen from the form if one is set,
 * otherwise from the viewer's kind. Each time the menu opens, menuAboutToShow lists that folder's
 * .xsl files as capitalized names and creates one SetReportAction per name. Running an entry
 * stores the style name on the viewer when it is XML printable, else on the form. attach must be
 * called first so the menu is emptied and rebuilt on every showing.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppCardView;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppExplorerView;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.util.AppUtilities;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class ReportStyleAction extends AbstractAction implements IMenuListener {
	private AppDataForm form = null;
	private IAppDataViewer viewer = null;

	/**
	 * Inner action whose own form and viewer fields shadow the outer ones, so it applies its style
	 * to whatever target it was created with.
	 */
	class SetReportAction extends Action {
		private String style;
		private AppDataForm form = null;
		private IAppDataViewer viewer = null;

		public SetReportAction(String name, AppDataForm form, String style) {
			super(name, AS_CHECK_BOX);
			this.style = style;
			this.form = form;
			// Case-sensitive initial check; menuAboutToShow may also check it later with a
			// case-insensitive comparison.
			setChecked(this.style.equals(form.getCurrentStyleSheet()));
		}

		public SetReportAction(String name, IAppDataViewer viewer, String style) {
			super(name, AS_CHECK_BOX);
			this.viewer = viewer;
			this.style = style;
			if (viewer instanceof IAppXMLPrintable) {
				IAppXMLPrintable xmlprintable = (IAppXMLPrintable) viewer;
				String currentStyleSheet = xmlprintable.getCurrentStyleSheet();
				// A null style is checked only when the viewer currently has no style sheet, so a
				// null entry can stand for the default report.
				if (this.style != null)
					setChecked(this.style.equals(currentStyleSheet));
				else
					setChecked(currentStyleSheet == null);
			}
		}

		/**
		 * An action built from a form has a null viewer, so it falls to the form branch.
		 */
		public void run() {
			if (viewer instanceof IAppXMLPrintable)
				((IAppXMLPrintable) viewer).setCurrentStyleSheet(style);
			else
				form.setCurrentStyleSheet(style);
		}
	}

	public ReportStyleAction() {
		super(CommandBarToolsEnum.cbFileReportStyle, 281479312244737L, 281479312244738L, null);
	}

	public ReportStyleAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbFileReportStyle, 281479312244737L, 281479312244738L, null);
		this.form = form;
	}

	public ReportStyleAction(IAppDataViewer viewer) {
		super(CommandBarToolsEnum.cbFileReportStyle, 281479312244737L, 281479312244738L, null);
		this.viewer = viewer;
	}

	public void setDataViewer(IAppDataViewer viewer) {
		this.viewer = viewer;
	}

	public org.eclipse.jface.action.Action createSetReportAction(String name, AppDataForm form, String style) {
		return new SetReportAction(name, form, style);
	}

	public org.eclipse.jface.action.Action createSetReportAction(String name, IAppDataViewer viewer, String style) {
		return new SetReportAction(name, viewer, style);
	}

	/**
	 * Because the menu removes all items when shown, the placeholder only keeps the menu non-empty
	 * before its first showing; menuAboutToShow then refills it.
	 */
	public void attach(IMenuManager menu) {
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(this);
		menu.add(EmptyAction.getInstance());
	}

	/**
	 * Same as attach(menu), but lets another listener rebuild the items, for example one that
	 * calls createSetReportAction itself.
	 */
	public void attach(IMenuManager menu, IMenuListener listener) {
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(listener);
		menu.add(EmptyAction.getInstance());
	}

	/**
	 * The form takes precedence over the viewer; an unrecognized viewer type or no target gives
	 * null, which getStyleSheets turns into an empty list.
	 */
	private File getStyleSheetFolder() {
		if (form != null) {
			return new File(form.getStyleSheetFolder());
		} else {
			if (viewer != null) {
				String viewType;
				if (viewer instanceof AppTreeView) {
					viewType = "tree";
				} else if (viewer instanceof AppExplorerView) {
					viewType = "explorer";
				} else if (viewer instanceof AppTableView || viewer instanceof AppCardView) {
					viewType = "table";
				} else {
					return null;
				}
				// The view type is appended straight to the folder string, so with a folder
				// "styles/" a tree view yields "styles/tree".
				return new File(AppSystem.getStyleSheetFolder() + viewType.toLowerCase());
			} else {
				return null;
			}
		}
	}

	public String[] getStyleSheets() {
		File dir = getStyleSheetFolder();
		if (dir != null) {
			// A missing folder or a path that is a file both give an empty array rather than an
			// error.
			if (dir.exists() && !dir.isFile()) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File folder, String name) {
						return name.toLowerCase().endsWith(".xsl");
					}
				};
				String files[] = dir.list(filter);
				// Each name loses its last four characters, the ".xsl" suffix the filter
				// guarantees, so "summary.xsl" becomes "summary" before capitalization.
				String filesWithoutExtension[] = new String[files.length];
				for (int i = 0; i < files.length; i++)
					filesWithoutExtension[i] = AppUtilities.capitalizeAllWords(files[i].substring(0, files[i].length() - 4));

				return filesWithoutExtension;
			} else {
				return new String[0];
			}
		} else {
			return new String[0];
		}
	}

	public void menuAboutToShow(IMenuManager menuMgr) {
		for (String s : getStyleSheets()) {
			Action action = null;
			// Stays empty for a viewer that is not XML printable, so no entry is checked in that
			// case.
			String current = "";
			if (form != null) {
				action = createSetReportAction(s, form, s);
				current = form.getCurrentStyleSheet();
			} else {
				action = createSetReportAction(s, viewer, s);
				if (viewer instanceof IAppXMLPrintable)
					current = ((IAppXMLPrintable) viewer).getCurrentStyleSheet();
			}
			// Listed names are capitalized while the stored style may not be, so this
			// case-insensitive match checks the entry the constructor's exact comparison missed.
			if (s.equalsIgnoreCase(current))
				action.setChecked(true);

			menuMgr.add(action);
		}

		// With no style sheets the menu would be empty, so the placeholder is put back.
		if (menuMgr.getItems().length == 0)
			menuMgr.add(EmptyAction.getInstance());
	}
}
