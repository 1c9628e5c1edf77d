/*
 * Spell-checks the text of the focused SWT Text control by handing it to a hidden Word instance
 * through JACOB COM automation, then writing the corrected text back into the control.
 * canSpellCheck gates both the initial enabled state and each execute call. It probes for Word
 * only once and caches the outcome in a static Boolean. execute creates a scratch document, runs
 * CheckSpelling on its content, and reads the text back. It then closes the document, updates the
 * control, flags the enclosing data field as changed and quits Word in a finally block.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataField;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Spell check the UI control's text field.
 */
@SuppressWarnings( { "nls" })
public class ToolsSpellCheckAction extends AbstractAction {
    /**
     * DISPID to Word 'CheckSpelling' method.
     */
    public static final int     DISPID_SPELLCHECK = 132;

    // Null until the first canSpellCheck call, then TRUE or FALSE for the rest of the process; it
    // is never reset, so a later change in Word's availability is not seen.
    private static Boolean     canSpellCheck;

    public ToolsSpellCheckAction() {
        super(CommandBarToolsEnum.cbToolsSpellCheck, 281478765084673L, 281478765084675L, "spellcheck");
        setActionDefinitionId("com.hp.sd.eclipse.tools.spellCheck");
        // Passing null skips every Text check, so the initial enabled state depends only on
        // whether Word can be created.
        setEnabled(canSpellCheck(null));
    }

    @Override
    public void execute() {
        Control focusControl = Display.getCurrent().getFocusControl();
        // Returns early unless focus is on an enabled, editable, non-blank Text and Word is
        // available; the cast below relies on this.
        if (!canSpellCheck(focusControl))
            return;

        Text edit = (Text) focusControl;

        // A Variant marked as no-parameter is passed for each optional COM argument so Word uses
        // its default.
        Variant vNoParam = new Variant();
        vNoParam.putNoParam();
        ActiveXComponent wordApp = null;
        try {
            wordApp = new ActiveXComponent("Word.Application");
            // Word's reported application name is later passed to the information message box.
            String name = wordApp.getPropertyAsString("name");

            wordApp.setProperty("Visible", new Variant(false));
            Dispatch docs = wordApp.getProperty("Documents").toDispatch();
            // A new empty document holds the text being checked.
            Dispatch oDocument = Dispatch.call(docs, "Add", vNoParam).toDispatch();
            Dispatch content = Dispatch.get(oDocument, "content").toDispatch();

            // Put spell check text:
            Dispatch.put(content, "text", edit.getText());

            // Do spell check, specifying all the call parameters:
            Dispatch.call(content, "CheckSpelling", // method name
                    vNoParam, // CustomDictionary
                    new Variant(true), // IgnoreUppercase
                    new Variant(true), // AlwaysSuggest
                    vNoParam, // SpellLang
                    vNoParam, // Ignore
                    vNoParam, // Split
                    vNoParam, // Split Style
                    vNoParam); // Direction

            // Retrieve spell check text, and put back into edit field:
            String s = Dispatch.get(content, "text").getString();

            // OK, we are done:
            wordApp.setProperty("Visible", new Variant(false));
            // Closes the scratch document with SaveChanges false, so it is discarded.
            Dispatch.call(oDocument, "Close", new Variant(false));

            // The control is updated only after every Word call has succeeded; if any call throws,
            // the text is left unchanged.
            edit.setText(s);

            // The nearest IAppDataField ancestor, if any, is flagged as changed.
            IAppDataField oDataField = findParent(edit);
            if (oDataField != null)
                oDataField.setChanged(true);

            AppMessageBox.showInformation(name, 281478780682242L);
            edit.forceFocus();
        } catch (Throwable t) {
            // Any failure, including Word failing to start, is reported in an error box.
            AppMessageBox.showError(t);
        } finally {
            // Quit runs on success and failure alike so no Word process is left running.
            if (wordApp != null)
                wordApp.invoke("Quit", new Variant[0]);
        }
    }

    // Walks up the getParent chain and returns the first IAppDataField; reaching a Shell or the
    // top of the chain first yields null.
    private IAppDataField findParent(Text control) {
        Control parent = control.getParent();
        while (true) {
            if (parent instanceof IAppDataField) {
                return (IAppDataField) parent;
            } else if (parent instanceof Shell || parent == null)
                return null;
            else
                parent = parent.getParent();
        }
    }

    // A null control skips the Text checks; any other non-Text control returns false. For a Text,
    // a value of "   " trims to length 0 and returns false.
    public static final boolean canSpellCheck(Control focusControl) {
        if (focusControl instanceof Text) {
            Text edit = (Text) focusControl;
            if (!edit.isEnabled())
                return false;
            if (!edit.getEditable())
                return false;
            if (edit.getText().trim().length() == 0)
                return false;
        } else if (focusControl != null)
            return false;

        // Is Word Installed?
        if (canSpellCheck == null) {
            ActiveXComponent wordApp = null;
            try {
                // Creating the component starts Word; success marks Word as available, and any
                // Throwable marks it unavailable.
                wordApp = new ActiveXComponent("Word.Application");
                canSpellCheck = Boolean.TRUE;
            } catch (Throwable t) {
                canSpellCheck = Boolean.FALSE;
            } finally {
                if (wordApp != null)
                    wordApp.invoke("Quit", new Variant[0]);
            }
        }

        return canSpellCheck.booleanValue();
    }
}
