/*
 * Shows modal SWT message dialogs and turns the pressed button back into a fixed answer code.
 * Every showMessage, showError, showInformation, showWarning, showQuestion and showConfirm
 * overload resolves any title or message id to text through the dictionary and ends in the
 * six-argument showMessage. That method moves onto the UI thread when needed and builds the button
 * labels from the Type's answers plus an optional custom label. It then opens a Box and maps the
 * returned button index to an answer. Box adds one check box per Parameter and writes each toggle
 * back into that Parameter, so callers read the state after the call returns.
 */
package com.hp.ifc.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.util.AppLog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal message boxes. Each returns the button pressed: 1 OK, 2 Cancel, 3 Yes, 4 No, 10 the
 * custom button. Closing the box counts as Cancel, or No, or OK, whichever the box has first.
 * Message and title ids are dictionary keys.
 */
public final class AppMessageBox {

    /**
     * CUSTOM lies outside 1..4, so it never equals an answer a Type can hold.
     */
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int YES = 3;
    public static final int NO = 4;
    public static final int CUSTOM = 10;

    /** The buttons of a box. */
    public enum Type {
        OK(AppMessageBox.OK),
        OKCANCEL(AppMessageBox.OK, AppMessageBox.CANCEL),
        YESNO(AppMessageBox.YES, AppMessageBox.NO),
        YESNOCANCEL(AppMessageBox.YES, AppMessageBox.NO, AppMessageBox.CANCEL);

        /**
         * Answer codes in button order. The dialog returns a button index, and showMessage uses it
         * as an index into this array, so the order here is the order of the buttons.
         */
        private final int[] answers;

        Type(int... answers) {
            this.answers = answers;
        }

        /** The answer of closing the box without a button. */
        int closeAnswer() {
            // CANCEL wins wherever it sits; otherwise the last answer is used. So YESNOCANCEL
            // gives CANCEL, YESNO gives NO and OK gives OK.
            for (int a : answers)
                if (a == AppMessageBox.CANCEL)
                    return a;
            return answers[answers.length - 1];
        }
    }

    /** The icon of a box. */
    public enum Severity {
        /**
         * Each constant carries a JFace MessageDialog kind, which Box passes on to pick the icon.
         */
        CRITICAL(MessageDialog.ERROR),
        WARNING(MessageDialog.WARNING),
        INFORMATION(MessageDialog.INFORMATION),
        QUESTION(MessageDialog.QUESTION);

        private final int kind;

        Severity(int kind) {
            this.kind = kind;
        }
    }

    /** A check box shown under the message; isSelected() tells its state after the box closed. */
    public static class Parameter {
        private final String text;
        /**
         * Not final: the Box's check-box listener writes each toggle into this field, and that is
         * how the result reaches the caller.
         */
        private boolean selected;

        public Parameter(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private AppMessageBox() {
    }

    // ----- the box -----

    public static int showMessage(final String title, final String message, final Type type,
            final Severity severity, final String customButton, final Parameter[] parameters) {
        // SWT widgets may only be touched on the thread that owns the Display. On any other thread
        // there is no current Display, so the whole call is re-run synchronously on the default
        // Display's UI thread. Its answer comes back through the one-element array, which the
        // Runnable can write because the array reference itself is final.
        if (Display.getCurrent() == null) {
            final int[] answer = new int[1];
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    answer[0] = showMessage(title, message, type, severity, customButton, parameters);
                }
            });
            return answer[0];
        }
        // Labels follow type.answers in order, with the custom label appended last, so index
        // type.answers.length is always the custom button.
        List<String> labels = new ArrayList<String>();
        for (int a : type.answers)
            labels.add(buttonLabel(a));
        if (customButton != null)
            labels.add(customButton);
        Display display = Display.getCurrent();
        // The active shell becomes the dialog's parent; it may be null, and the box then opens
        // without a parent.
        Shell parent = display.getActiveShell();
        // A null title or message is replaced by an empty string before it reaches the dialog.
        Box box = new Box(parent, title == null ? "" : title, message == null ? "" : message, severity.kind,
                labels.toArray(new String[labels.size()]), parameters);
        // Blocks until the box closes and gives the index of the pressed button; an index that
        // matches no button falls through to closeAnswer below.
        int index = box.open();
        // The shell the box was shown over is the active one again as soon as the box closes, as the
        // callers read it; GTK would hand the activation back only later, through the event loop.
        if (parent != null)
            parent.forceActive();
        // Example: YESNOCANCEL with a custom button gives YES, NO and CANCEL for indexes 0, 1 and
        // 2, and CUSTOM for 3. Any other index, such as one from closing the box, yields CANCEL.
        if (index >= 0 && index < type.answers.length)
            return type.answers[index];
        if (index == type.answers.length && customButton != null)
            return CUSTOM;
        return type.closeAnswer();
    }

    public static int showMessage(String title, String message, Type type, Severity severity) {
        return showMessage(title, message, type, severity, null, null);
    }

    public static int showMessage(String title, long messageID, Type type, Severity severity) {
        return showMessage(title, message(messageID, null), type, severity);
    }

    public static int showMessage(String title, long messageID, Type type, Severity severity, String[] params) {
        return showMessage(title, message(messageID, params), type, severity);
    }

    /**
     * Both ids go through the dictionary: the title as label text, the message with params filled
     * in.
     */
    public static int showMessage(long titleID, long messageID, Type type, Severity severity, String[] params) {
        return showMessage(title(titleID), message(messageID, params), type, severity);
    }

    public static int showMessage(long titleID, String message, Type type, Severity severity) {
        return showMessage(title(titleID), message, type, severity);
    }

    // ----- errors -----

    public static int showError(String title, Throwable t, Type type, Severity severity, String customButton,
            Parameter[] parameters) {
        // Logs the throwable before showing it, so each error box also leaves a log entry; the
        // shown text comes from message(Throwable).
        AppLog.log(t);
        return showMessage(title, message(t), type, severity, customButton, parameters);
    }

    public static int showError(String title, Throwable t, Type type, Severity severity, Parameter[] parameters) {
        return showError(title, t, type, severity, null, parameters);
    }

    public static int showError(String title, Throwable t, Type type, Severity severity) {
        return showError(title, t, type, severity, null, null);
    }

    public static int showError(String title, Throwable t, Type type) {
        return showError(title, t, type, Severity.CRITICAL);
    }

    public static int showError(String title, Throwable t) {
        return showError(title, t, Type.OK);
    }

    /**
     * Titles the box with the text of the currently active shell, or leaves it empty when there is
     * none.
     */
    public static int showError(Throwable t) {
        return showError(activeTitle(), t);
    }

    public static int showError(long titleID, Throwable t, Type type) {
        return showError(title(titleID), t, type);
    }

    public static int showError(long titleID, Throwable t) {
        return showError(title(titleID), t, Type.OK);
    }

    // ----- information, warnings, questions -----

    public static int showInformation(String title, String message) {
        return showMessage(title, message, Type.OK, Severity.INFORMATION);
    }

    public static int showInformation(String title, long messageID) {
        return showMessage(title, message(messageID, null), Type.OK, Severity.INFORMATION);
    }

    public static int showInformation(String title, long messageID, String[] params) {
        return showMessage(title, message(messageID, params), Type.OK, Severity.INFORMATION);
    }

    public static int showInformation(long titleID, String message) {
        return showMessage(title(titleID), message, Type.OK, Severity.INFORMATION);
    }

    public static int showInformation(long titleID, long messageID, String[] params) {
        return showMessage(title(titleID), message(messageID, params), Type.OK, Severity.INFORMATION);
    }

    public static int showWarning(String message) {
        return showMessage(activeTitle(), message, Type.OK, Severity.WARNING);
    }

    public static int showWarning(String title, long messageID) {
        return showMessage(title, message(messageID, null), Type.OK, Severity.WARNING);
    }

    public static int showWarning(String title, long messageID, String[] params) {
        return showMessage(title, message(messageID, params), Type.OK, Severity.WARNING);
    }

    public static int showWarning(long titleID, String message) {
        return showMessage(title(titleID), message, Type.OK, Severity.WARNING);
    }

    public static int showWarning(long titleID, long messageID, String[] params) {
        return showMessage(title(titleID), message(messageID, params), Type.OK, Severity.WARNING);
    }

    public static int showWarning(long titleID, long messageID, Type type) {
        return showMessage(title(titleID), message(messageID, null), type, Severity.WARNING);
    }

    /** OK and Cancel. */
    public static int showQuestion(String title, long messageID, String[] params) {
        return showMessage(title, message(messageID, params), Type.OKCANCEL, Severity.QUESTION);
    }

    public static int showQuestion(long titleID, long messageID, String[] params) {
        return showQuestion(title(titleID), messageID, params);
    }

    /**
     * Yes and No unless options hold a Type; Parameters in options become check boxes, and the
     * other options are the message's parameters.
     */
    public static int showConfirm(String title, String message, Object[] options) {
        // Options are scanned in order, so a later Type overrides an earlier one. A Parameter
        // without text is dropped rather than shown as an empty check box.
        Type type = Type.YESNO;
        List<Parameter> checks = new ArrayList<Parameter>();
        if (options != null)
            for (Object o : options) {
                if (o instanceof Type)
                    type = (Type) o;
                else if (o instanceof Parameter && ((Parameter) o).text != null)
                    checks.add((Parameter) o);
            }
        // Always passes a check-box array, possibly empty; Box builds no custom area for an empty
        // one.
        return showMessage(title, message, type, Severity.QUESTION, null,
                checks.toArray(new Parameter[checks.size()]));
    }

    public static int showConfirm(String title, String message) {
        return showConfirm(title, message, null);
    }

    public static int showConfirm(String title, long messageID, Object[] options) {
        // The same options array feeds both the message text and the scan above. message() skips
        // the Types and Parameters in it, so only the remaining values fill the message's
        // parameters.
        return showConfirm(title, message(messageID, options), options);
    }

    public static int showConfirm(long titleID, long messageID, Object[] options) {
        return showConfirm(title(titleID), messageID, options);
    }

    /**
     * A String[] can hold no Type or Parameter, so this box is always YESNO with no check boxes.
     */
    public static int showConfirm(long messageID, String[] params) {
        return showConfirm(activeTitle(), messageID, params);
    }

    // ----- texts -----

    private static String title(long id) {
        return AppUIManager.getLabelText(id);
    }

    /** The message text of an id; Types and Parameters among params are no message parameters. */
    private static String message(long id, Object[] params) {
        // Every other value becomes a string and a null stays null in its position. For example,
        // {YESNOCANCEL, 5, null} gives {"5", null}.
        List<Object> values = new ArrayList<Object>();
        if (params != null)
            for (Object o : params)
                if (!(o instanceof Type) && !(o instanceof Parameter))
                    values.add(o == null ? null : o.toString());
        return AppUIManager.getDictionary().getMessageText(id, values.toArray());
    }

    private static String message(Throwable t) {
        // Unwraps reflective invocation wrappers recursively, so the box shows the text of the
        // underlying exception.
        if (t instanceof InvocationTargetException && t.getCause() != null)
            return message(t.getCause());
        // Application exceptions build their text against the dictionary.
        if (t instanceof AppException)
            return ((AppException) t).getMessage(AppUIManager.getDictionary());
        // A throwable without a message still shows its class name.
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }

    private static String activeTitle() {
        Display display = Display.getCurrent();
        // Works off the UI thread too, where there is no current Display.
        Shell shell = display == null ? null : display.getActiveShell();
        return shell == null ? "" : shell.getText();
    }

    /**
     * Only type answers reach here; every answer other than OK, CANCEL and YES is labelled No.
     */
    private static String buttonLabel(int answer) {
        switch (answer) {
        case OK:
            return IDialogConstants.OK_LABEL;
        case CANCEL:
            return IDialogConstants.CANCEL_LABEL;
        case YES:
            return IDialogConstants.YES_LABEL;
        default:
            return IDialogConstants.NO_LABEL;
        }
    }

    private static final class Box extends MessageDialog {
        private final Parameter[] parameters;

        Box(Shell parent, String title, String message, int kind, String[] labels, Parameter[] parameters) {
            // With a null image, the kind alone picks the icon; 0 makes the first button the
            // default.
            super(parent, title, null, message, kind, 0, labels);
            this.parameters = parameters;
        }

        protected Control createCustomArea(Composite parent) {
            // Returning null leaves the dialog without any custom area.
            if (parameters == null || parameters.length == 0)
                return null;
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout());
            for (final Parameter p : parameters) {
                if (p.text == null)
                    continue;
                final Button check = new Button(area, SWT.CHECK);
                check.setText(p.text);
                check.setSelection(p.selected);
                // Writes through on every toggle rather than reading the state at close, because
                // the check boxes are disposed along with the dialog.
                check.addListener(SWT.Selection, e -> p.selected = check.getSelection());
            }
            return area;
        }
    }
}
