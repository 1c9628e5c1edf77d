/*
 * Binds a function to three containers: its function value and two parameters. evaluate resolves
 * each container against an item and passes the values, the user ID and the target's current value
 * to AppValueFunction.compute. It then converts the result for the target attribute.
 * getDescriptionText renders the call, and AppValueContainer.toString calls back into it for
 * nested functions.
 */
package com.hp.ifc.rep.functions;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/** A value function applied: the function, its function value and its parameters. */
public class AppValueFunctionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppValueContainer value;
    private final AppValueFunction function;
    private final AppValueContainer parameter1;
    private final AppValueContainer parameter2;

    public AppValueFunctionInfo(AppValueContainer value, AppValueFunction function, AppValueContainer parameter1,
            AppValueContainer parameter2) {
        this.value = value;
        this.function = function;
        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
    }

    public AppValueFunction getFunction() {
        return function;
    }

    public AppValueContainer getValue() {
        return value;
    }

    public AppValueContainer getParameter1() {
        return parameter1;
    }

    public AppValueContainer getParameter2() {
        return parameter2;
    }

    /**
     * The function's result for the item, as a value of the target attribute path (an integer
     * attribute gets an Integer).
     */
    public Object evaluate(AppEvaluateCondition.IValues item, AppOID[] target) {
        // All three containers are resolved even when the function ignores them. The target's
        // current value is read only when a path is given; ADD_TO_CURRENT uses it and treats null
        // as 0.
        Object r = function.compute(valueOf(value, item), valueOf(parameter1, item), valueOf(parameter2, item),
                item.getUserID(), target == null ? null : item.getValue(target));
        // The type comes from the last attribute of the path, the one the value lands in. A null
        // or empty path leaves the result unconverted.
        AppAttributeInfo ai = target == null || target.length == 0 ? null
                : AppObjectModel.getAttributeInfo(target[target.length - 1]);
        // Example: Divide 7 by 2 gives Double 3.5, and an integer target gets Integer 4 because
        // Math.round rounds half up. Results that are not Double, such as text or user IDs, pass
        // through unchanged.
        if (r instanceof Double && ai != null && AppInteger.class.equals(ai.getTypeClass()))
            return Integer.valueOf((int) Math.round(((Double) r).doubleValue()));
        return r;
    }

    /**
     * A missing container gives null, which compute treats as a missing value or parameter and
     * answers with null.
     */
    private static Object valueOf(AppValueContainer vc, AppEvaluateCondition.IValues item) {
        if (vc == null)
            return null;
        if (vc.getAttribute() != null)
            return item.getValue(vc.getAttribute());
        // A nested function gets a null target, so it has no integer conversion and no current
        // value. A nested ADD_TO_CURRENT therefore adds to 0.
        if (vc.getFunctionInfo() != null)
            return vc.getFunctionInfo().evaluate(item, null);
        return vc.getObjectValue();
    }

    /**
     * "Function(value; parameter 1; parameter 2)"; with withLabels each part named by its
     * parameter's label; indent spaces in front.
     */
    public String getDescriptionText(boolean withLabels, int indent, AppSession session) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++)
            sb.append(' ');
        sb.append(function).append('(');
        String sep = "";
        // The function value is printed only for functions that use one, so Now prints "Now()".
        if (function.valueNeeded() && value != null) {
            sb.append(value.toString(session));
            sep = "; ";
        }
        AppValueFunctionParameter[] ps = function.getParameters();
        // Containers pair with the function's parameter definitions by position. The loop stops at
        // the shorter of the two, so a function with no parameters prints none even if containers
        // are set. Example: Add with an attribute captioned Price and a fixed 5, with labels,
        // gives "Add(Price; Number: 5)".
        AppValueContainer[] vs = { parameter1, parameter2 };
        for (int i = 0; i < ps.length && i < vs.length; i++) {
            sb.append(sep);
            if (withLabels)
                sb.append(ps[i].getLabelText()).append(": ");
            // A missing container still gets its separator, leaving an empty slot.
            sb.append(vs[i] == null ? "" : vs[i].toString(session));
            sep = "; ";
        }
        return sb.append(')').toString();
    }
}
