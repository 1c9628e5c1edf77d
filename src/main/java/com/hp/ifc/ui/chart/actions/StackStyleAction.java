/*
 * Drop-down action for choosing how chart series are stacked. Each time its menu opens, the menu
 * is refilled with one radio item per StackStyle value. Running an item stores the style on the
 * chart generator, then refreshes this button's tooltip and icon. The button starts out showing
 * NOSTACKED without touching the generator.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.StackStyle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class StackStyleAction extends Action {
	private ChartGenerator chartGenerator;

	private class SetStackStyleAction extends Action {
		private StackStyle stackStyle;

		public SetStackStyleAction(final StackStyle style) {
			super(style.getName(), IAction.AS_RADIO_BUTTON);
			this.stackStyle = style;

			final ImageDescriptor image = AppUIManager.getImageProvider().getImageDescriptor("chart/" + style.getImage());
			// The item matching the generator's current style is checked and lends its icon to the
			// owning button, which keeps the button in step with the generator on every rebuild.
			if (chartGenerator.getStackStyle() == style) {
				setChecked(true);
				StackStyleAction.this.setImageDescriptor(image);
			}

			setImageDescriptor(image);
		}

		public void run() {
			chartGenerator.setStackStyle(stackStyle);
			setStackStyle(stackStyle);
		}
	}

	public StackStyleAction(final ChartGenerator chartGenerator) {
		super ("Stacked", IAction.AS_DROP_DOWN_MENU);
		this.chartGenerator = chartGenerator;

		setStackStyle(StackStyle.NOSTACKED);
	}

	public void run() {
	}

	public void setStackStyle(final StackStyle style) {
		setToolTipText(style.getName());
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/" + style.getImage()));
	}

	public IMenuCreator getMenuCreator() {
		return new IMenuCreator() {
			private Menu menu;

			public void dispose() {
				if (menu != null && !menu.isDisposed()) {
					menu.dispose();
				}
			}

			public Menu getMenu(final Control parent) {
				if (menu == null) {
					MenuManager menuManager = new MenuManager();
					// Clearing all items before each show lets the listener rebuild the list from
					// scratch rather than append duplicates.
					menuManager.setRemoveAllWhenShown(true);
					menu = menuManager.createContextMenu(parent);

					menuManager.addMenuListener(new IMenuListener() {
						public void menuAboutToShow(final IMenuManager menuMgr) {
							for (StackStyle style : StackStyle.values()) {
								menuMgr.add(new SetStackStyleAction(style));
							}
						}
					});
				}
				return menu;
			}

			// Returns the same field, which stays null until getMenu(Control) has created the
			// menu.
			public Menu getMenu(final Menu parent) {
				return menu;
			}
		};
	}
}
