/*
 * Puts an SWT push button with a small arrow image in a fill-layout composite and, when it is
 * pressed, opens a pop-up menu just under it. The menu comes from an IMenuCreator if one was set,
 * else from a Menu set directly, else from the composite's own menu; each setDropDownMenu clears
 * the other source. The arrow image is drawn once per Display and shared by every instance on it.
 */
package com.hp.ifc.ui.widgets;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * A push button with a down arrow that drops its menu down below itself when pressed: the menu
 * given by setDropDownMenu, or else the control's own menu.
 */
public class DropDownButton extends Composite
{
    private static final String ARROW = "DropDownButton.arrow";

    private final Button button;
    private Menu dropDownMenu;
    private IMenuCreator menuCreator;

    public DropDownButton(Composite parent, int style)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.PUSH);
        button.setImage(getImage());
        button.addListener(SWT.Selection, e -> showMenu());
    }

    public Button getDelegate()
    {
        return button;
    }

    /** The arrow image the button shows. */
    public Image getImage()
    {
        Display display = getDisplay();
        // The image is cached in the Display's data under ARROW, so every button on that display
        // reuses it.
        Image arrow = (Image) display.getData(ARROW);
        if (arrow == null)
        {
            arrow = new Image(display, 9, 9);
            GC gc = new GC(arrow);
            gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            gc.fillRectangle(0, 0, 9, 9);
            gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            // The points (1,3), (8,3) and (4,7) form a downward triangle in the 9 by 9 image.
            gc.fillPolygon(new int[] { 1, 3, 8, 3, 4, 7 });
            gc.dispose();
            display.setData(ARROW, arrow);
            // Tied to the Display's disposal rather than to any one button, since the shared image
            // outlives single instances.
            display.disposeExec(arrow::dispose);
        }
        return arrow;
    }

    public void setText(String text)
    {
        button.setText(text);
        // Lays the button out again so its changed text is taken into account.
        layout();
    }

    public void setDropDownMenu(Menu menu)
    {
        dropDownMenu = menu;
        menuCreator = null;
    }

    /** The creator is asked for the menu each time the button is pressed. */
    public void setDropDownMenu(IMenuCreator creator)
    {
        menuCreator = creator;
        dropDownMenu = null;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The inner button is set too, so it shows its own enabled state.
        button.setEnabled(enabled);
    }

    private void showMenu()
    {
        // A creator is asked anew on every press, with the button as the menu's parent.
        Menu menu = menuCreator != null ? menuCreator.getMenu(button) : dropDownMenu != null ? dropDownMenu : getMenu();
        // With no menu, or a disposed one, the press does nothing.
        if (menu == null || menu.isDisposed())
            return;
        Rectangle b = button.getBounds();
        // Button bounds are in the parent's coordinates, so its bottom-left corner is converted
        // through the parent to display coordinates, placing the menu just below the button.
        Point p = button.getParent().toDisplay(b.x, b.y + b.height);
        menu.setLocation(p);
        menu.setVisible(true);
    }
}
