package com.hp.ifc.ui;

import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionField;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The condition expression of an advanced find (the filter pane's advanced page): the rule
 * expression tree, telling its listeners of every change by event 104.
 */
public class AppAdvancedFindExpressionField extends AppRuleExpressionField {

    /** The value-changed event type of the filter pane. */
    private static final int VALUE_CHANGED = 104;

    public AppAdvancedFindExpressionField(Composite parent, int style) {
        super(parent, style);
        // Only check-box clicks count as a change of value; selecting a row does not.
        oTree.getTree().addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.CHECK) {
                    valueChanged();
                }
            }
        });
    }

    private void valueChanged() {
        // Listeners of event 104 get an empty event and must read the expression from the field.
        notifyListeners(VALUE_CHANGED, new Event());
    }

    /** Adds the condition to the top level of the expression. */
    public void addMatchCondition(AppRuleConditionInfo condition) {
        // The compound from getExpression is changed and handed back through setExpression before
        // listeners are told.
        AppRuleConditionCompound expression = getExpression();
        // A compound without children counts as empty. The new condition goes last: two conditions
        // become three, with the new one at index 2.
        IRuleExpression[] old = expression.getExpressions() != null ? expression.getExpressions()
            : new IRuleExpression[0];
        IRuleExpression[] expressions = Arrays.copyOf(old, old.length + 1);
        expressions[old.length] = condition;
        expression.setExpressions(expressions);
        setExpression(expression);
        valueChanged();
    }

    protected void addCriterium() {
        // Each edit is reported after the base class has applied it, so listeners see the edited
        // expression.
        super.addCriterium();
        valueChanged();
    }

    protected void addCompound() {
        super.addCompound();
        valueChanged();
    }

    protected void modify() {
        super.modify();
        valueChanged();
    }

    protected void remove() {
        super.remove();
        valueChanged();
    }
}
