/*
 * Dialog for editing a compound rule condition through an AppRuleExpressionField. The constructor
 * only stores the entity, the display flags and the starting expression. createDialogArea then
 * builds the field from them, so setShowTimeField and setTriggerOnThisFieldVisible only take
 * effect if called before the area is created. On confirm, the field's expression replaces the
 * stored one. Otherwise getExpression returns the expression passed in.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.ui.AppDialog;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppRuleExpressionDialog extends AppDialog {
    private AppRuleExpressionField expressionField;
    private AppEntityInfo entityInfo;
    private boolean showTimeField;
    private boolean triggerOnThisFieldVisible;
    private AppRuleConditionCompound expression;
    public static final String REVISION = "$Revision: 3 $";

    public AppRuleExpressionDialog(Shell shell, AppEntityInfo entityInfo, boolean showTimeField,
                                   boolean triggerOnThisFieldVisible, AppRuleConditionCompound expression) {
        super(shell);
        this.setText(1000092L);
        this.setIcon("Rule");
        this.setHelpContextID(21);
        this.setResizable();

        this.entityInfo = entityInfo;
        this.showTimeField = showTimeField;
        this.triggerOnThisFieldVisible = triggerOnThisFieldVisible;
        this.expression = expression;
    }

    public void setShowTimeField(boolean showTimeField) {
        this.showTimeField = showTimeField;
    }

    public void setTriggerOnThisFieldVisible(boolean triggerOnThisFieldVisible) {
        this.triggerOnThisFieldVisible = triggerOnThisFieldVisible;
    }

    protected Control createDialogArea(Composite parent) {
        Composite top = (Composite) super.createDialogArea(parent);

        FillLayout layout = new FillLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;

        top.setLayout(layout);

        // The field is configured in this order, with the entity before the flags and the flags
        // before the expression it displays.
        expressionField = new AppRuleExpressionField(top, 0);
        expressionField.setEntityInfo(entityInfo);
        expressionField.setShowTimeField(showTimeField);
        expressionField.setTriggerOnThisFieldVisible(triggerOnThisFieldVisible);
        expressionField.setExpression(expression);

        return top;
    }

    protected void okPressed() {
        // The expression is read before super.okPressed, while the field still exists.
        expression = expressionField.getExpression();
        super.okPressed();
    }

    public AppRuleConditionCompound getExpression() {
        return expression;
    }
}
