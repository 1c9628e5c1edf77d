/*
 * Checks two value functions against an in-memory item. Each test looks a function up by its
 * display name, wraps it with a parameter container in a function info, and evaluates it on an
 * item whose values sit in a map keyed by the first path element. The function lookup and the item
 * helper are shared by both tests, and each test fills its own map before evaluating.
 */
package com.hp.ifc.rep.functions;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.types.AppOID;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The value functions compute their results from the item's values and their parameters. */
public class AppValueFunctionTest {

    /**
     * One-element paths: the item helper reads and writes only the first element, so each array
     * serves as both the path and the map key.
     */
    private static final AppOID[] DUE = { new AppOID(900000899L) };
    private static final AppOID[] COUNT = { new AppOID(29L) };

    /**
     * Scans the functions offered for the given primitive type and matches on toString, so the
     * name must equal the display text exactly. An unknown name fails the test with that name as
     * the message.
     */
    private static AppValueFunction function(int primitiveType, String name) {
        for (AppValueFunction f : AppValueFunctionEnum.getValueFunctions(primitiveType))
            if (f.toString().equals(name))
                return f;
        throw new AssertionError(name);
    }

    /**
     * Reads and writes go through path[0] only, nothing ever counts as changed, and the user OID
     * is fixed. Writes land in the caller's map.
     */
    private static AppEvaluateCondition.IValues item(final Map<AppOID, Object> values) {
        return new AppEvaluateCondition.IValues() {
            public Object getValue(AppOID[] path) {
                return values.get(path[0]);
            }

            public boolean isChanged(AppOID[] path) {
                return false;
            }

            public void setValue(AppOID[] path, Object value) {
                values.put(path[0], value);
            }

            public AppOID getUserID() {
                return new AppOID(900000201L);
            }
        };
    }

    @Test
    public void addDaysToAnAttributesDate() {
        Map<AppOID, Object> values = new HashMap<AppOID, Object>();
        // The stored 45000.25 plus the parameter's 3 days gives the expected 45003.25, so the
        // fractional part survives the addition.
        values.put(DUE[0], Double.valueOf(45000.25));
        AppValueFunctionInfo fi = new AppValueFunctionInfo(new AppValueContainer(DUE, DUE[0]), function(1, "Add days"),
                new AppValueContainer(Double.valueOf(3), DUE[0], 0), null);

        assertEquals(Double.valueOf(45003.25), fi.evaluate(item(values), DUE));
    }

    @Test
    public void addToCurrentValueOfAnIntegerGivesAnInteger() {
        Map<AppOID, Object> values = new HashMap<AppOID, Object>();
        values.put(COUNT[0], Integer.valueOf(4));
        AppValueFunction add = function(8, "Add to current value");
        AppValueFunctionInfo fi = new AppValueFunctionInfo(null, add,
                new AppValueContainer(Double.valueOf(2), COUNT[0], 0), null);

        assertEquals(21, add.iValue);
        // The stored Integer 4 plus the Double parameter 2 must come back as Integer 6, not as a
        // Double.
        assertEquals(Integer.valueOf(6), fi.evaluate(item(values), COUNT));
    }
}
