/*
 * Page that shows the rule's condition expression in a read-only text box, with a button that
 * opens an expression dialog on a clone of that expression. It is complete from construction, so
 * the wizard can pass it without any conditions being edited. On OK the dialog's expression
 * replaces the rule's, and both the text box and the description are refreshed. On cancel the rule
 * is untouched, because the dialog worked on a copy. preOpenExpressionDialog lets subclasses
 * adjust the dialog before it opens.
 */
package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionDialog;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ConditionsPage extends AbstractRulePage {

    public static final String CONDITIONS_PAGENAME = "conditions";
		private Text eConditions;

    public ConditionsPage() {
        super(CONDITIONS_PAGENAME, 281479176192007L);
				setPageComplete(true);
    }

    /*
     * @see AbstractRulePage#initialize()
     */
    public void initialize() {

        super.initialize();
				// Requires the rule to already have a non-null expression when the page is
				// initialized.
				eConditions.setText(_ruleInfo.getExpression().toString(AppUIManager.getSession(), true));
    }

		protected void createEditArea(Composite parent){
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth=0;
			layout.marginHeight=0;
			parent.setLayout(layout);

			eConditions = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);

			// Same background handling as the description panel, so the read-only box keeps its
			// editable colour.
			Color backColor = eConditions.getBackground();
			eConditions.setEditable(false);
			eConditions.setBackground(backColor);

			eConditions.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));


			final Button bConditions = new Button(parent, SWT.PUSH);
			bConditions.setText(AppUIManager.getLabelProvider().getCaptionText(1000092, true) + "...");
			bConditions.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			bConditions.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					modifyConditionsClick();
				}
			});

			// The second setLayoutData replaces the first, so the button ends up with this
			// computed width and the default height.
			int width = com.hp.ifc.ui.util.SWTUtils.getMaximumWidth(80, new Control[] {bConditions});
			bConditions.setLayoutData (new GridData(width, SWT.DEFAULT));
		}

    protected void modifyConditionsClick() {

        try {

            AppRuleExpressionDialog expressionDialog = new AppRuleExpressionDialog(getShell(),
                    _entityInfo,
                    true, true,
                    (AppRuleConditionCompound)AppUtilities.clone(_ruleInfo.getExpression()));
            this.preOpenExpressionDialog(expressionDialog);
            if(expressionDialog.open() == Window.OK){
                _ruleInfo.setExpression(expressionDialog.getExpression());
                eConditions.setText(_ruleInfo.getExpression().toString(AppUIManager.getSession(), true));
                // Changing the conditions clears the page's validated state, just as changing
                // actions does.
                setValidated(false);
                updateDescription();
            }
        }
        catch (Throwable t) {
            // Any Throwable from cloning, building or running the dialog is shown in an error box
            // instead of leaving this click handler.
            AppMessageBox.showError(t);
        }

    }

    /**
     * Empty by default; subclasses override it to configure the dialog before it opens.
     */
    protected void preOpenExpressionDialog(AppRuleExpressionDialog expressionDialog) {
    }

}
