/*
 * Presses buttons in AppMessageBox dialogs from a timer and checks the answer code each show
 * method returns. Each test calls press before the blocking show call; press's Runnable runs
 * inside the box's event loop, polls every 100 ms for the visible shell whose title matches,
 * optionally ticks a check box, then presses the named push button. click walks the widget tree
 * depth-first, matching buttons by style and by text with '&' mnemonics removed.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** A message box returns the answer of the button pressed in it. */
public class AppMessageBoxTest {

    @BeforeClass
    public static void display() {
        // Creates the display on the test thread, so the timers and boxes share one UI thread.
        Display.getDefault();
    }

    /** Once the box titled title is open, selects the check box (if asked) and presses the button. */
    private static void press(final String title, final String button, final boolean check) {
        final Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                        // The check box is matched by style alone (text null), so the first check
                        // button found is ticked.
                        if (check)
                            click(shell, null, SWT.CHECK);
                        click(shell, button, SWT.PUSH);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    private static boolean click(Composite parent, String text, int style) {
        for (Control c : parent.getChildren()) {
            // Removing '&' lets "No" match a button whose text carries a mnemonic such as "&No".
            if (c instanceof Button && (c.getStyle() & style) != 0 && (text == null || text.equals(((Button) c).getText().replace("&", "")))) {
                Button b = (Button) c;
                // setSelection sends no Selection event in SWT, so the state is set first and
                // listeners are then notified by hand.
                if (style == SWT.CHECK)
                    b.setSelection(true);
                b.notifyListeners(SWT.Selection, new Event());
                return true;
            }
            // Stops at the first match, so only one button is ever pressed per call.
            if (c instanceof Composite && click((Composite) c, text, style))
                return true;
        }
        return false;
    }

    @Test
    public void yesNoBoxAnswersNo() {
        press("Delete", "No", false);
        assertEquals(AppMessageBox.NO,
                AppMessageBox.showMessage("Delete", "Delete it?", AppMessageBox.Type.YESNO, AppMessageBox.Severity.WARNING));
    }

    @Test
    public void yesNoCancelBoxAnswersCancel() {
        press("Save", "Cancel", false);
        assertEquals(AppMessageBox.CANCEL, AppMessageBox.showMessage("Save", "Save changes?",
                AppMessageBox.Type.YESNOCANCEL, AppMessageBox.Severity.QUESTION));
    }

    @Test
    public void confirmAnswersYesAndTellsTheCheckBox() {
        // After showConfirm returns, isSelected reports whether the check box was ticked.
        AppMessageBox.Parameter dontAsk = new AppMessageBox.Parameter("Do not ask again", false);
        press("Find", "Yes", true);
        assertEquals(AppMessageBox.YES, AppMessageBox.showConfirm("Find", "Go on?", new Object[] { dontAsk }));
        assertTrue(dontAsk.isSelected());
    }

    @Test
    public void customButtonAnswersTen() {
        press("Query", "Advanced Find", false);
        // The extra button text passed to showMessage adds a button whose press returns
        // AppMessageBox.CUSTOM.
        assertEquals(AppMessageBox.CUSTOM, AppMessageBox.showMessage("Query", "Too many items", AppMessageBox.Type.OKCANCEL,
                AppMessageBox.Severity.WARNING, "Advanced Find", null));
    }
}
