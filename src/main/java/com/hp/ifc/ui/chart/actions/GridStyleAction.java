/*
 * Drop-down action for choosing the chart's grid style. Each time its menu opens, the menu is
 * refilled with one radio item per GridStyle value. Choosing an item stores that style on the
 * chart generator, then updates this button's tooltip and icon to match. The button starts out
 * showing NOGRID without changing the generator.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.GridStyle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class GridStyleAction extends Action {
	private ChartGenerator chartGenerator;

	private class SetGridStyleAction extends Action {
		private GridStyle gridStyle;

		public SetGridStyleAction(final GridStyle style) {
			super(style.getName(), IAction.AS_RADIO_BUTTON);
			this.gridStyle = style;

			ImageDescriptor image = AppUIManager.getImageProvider().getImageDescriptor("chart/" + style.getImage());
			// The item equal to the generator's current style is checked and also pushes its icon
			// onto the owning button, so the button follows the generator each time the list is
			// rebuilt.
			if (chartGenerator.getGridStyle() == style) {
				setChecked(true);
				GridStyleAction.this.setImageDescriptor(image);
			}
			// A label id of -1 falls back to the style name, and the tooltip then copies whichever
			// text was set.
			if (gridStyle.getLabelId() != -1L) {
				this.setText(AppUIManager.getLabelProvider().getLabelText(gridStyle.getLabelId()));
			} else {
				this.setText(style.getName());
			}
			this.setToolTipText(this.getText());

			setImageDescriptor(image);
		}

		public void run() {
			chartGenerator.setGridStyle(gridStyle);
			setGridStyle(gridStyle);
		}
	}

	public GridStyleAction(final ChartGenerator chartGenerator) {
		super("None", IAction.AS_DROP_DOWN_MENU);
		this.chartGenerator = chartGenerator;

		setGridStyle(GridStyle.NOGRID);
	}

	public void run() {
	}

	public void setGridStyle(final GridStyle style) {
		if (style.getLabelId() != -1L) {
			setToolTipText(AppUIManager.getLabelProvider().getLabelText(style.getLabelId()));
		} else {
			setToolTipText(style.getName());
		}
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
					// With remove-all-when-shown, old items are cleared before the listener runs,
					// so each opening rebuilds the list instead of appending duplicates.
					menuManager.setRemoveAllWhenShown(true);
					menu = menuManager.createContextMenu(parent);

					menuManager.addMenuListener(new IMenuListener() {
						public void menuAboutToShow(final IMenuManager menuMgr) {
							for (GridStyle style : GridStyle.values()) {
								menuMgr.add(new SetGridStyleAction(style));
							}
						}
					});
				}
				return menu;
			}

			public Menu getMenu(final Menu parent) {
				return menu;
			}
		};
	}
}
