/*
 * Checks the evaluators that ExpressionEvalEngine returns for integer operator codes against
 * numbers, dates, calendars and strings. It also checks that mismatched operand types raise
 * ClassCastException and that an unknown code is refused with a RuntimeException.
 */
package com.hp.ifc.ui.util.expression;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ifc.types.AppCalendar;
import org.junit.Test;

public class ExpressionEvalEngineTest {

    /**
     * Looks up the evaluator for the code on every call and applies it to the actual value and up
     * to two operands. The tests pass null as v2 except for codes 6 and 7.
     */
    private static boolean eval(int operator, Object actual, Object v1, Object v2) {
        return ExpressionEvalEngine.getExpressionEvaluator(operator).evaluate(actual, v1, v2);
    }

    /**
     * Mixes Integer, Long and Double operands, so the comparison must not depend on matching boxed
     * classes.
     */
    @Test
    public void numbersCompareAcrossClasses() {
        assertTrue(eval(0, 2, 2.0, null));
        assertTrue(eval(1, 2L, 3, null));
        assertTrue(eval(2, 5.5, 5, null));
        assertTrue(eval(6, 5, 1L, 10.0));
        assertFalse(eval(6, 5, 10, 1));
        assertTrue(eval(7, 11, 1, 10));
    }

    @Test
    public void datesCompareWithCalendars() {
        // The Feb value is at noon, so it lies strictly between the Jan and Mar values.
        AppCalendar jan = new AppCalendar(2024, 1, 1, 0, 0, 0);
        AppCalendar mar = new AppCalendar(2024, 3, 1, 0, 0, 0);
        AppCalendar feb = new AppCalendar(2024, 2, 1, 12, 0, 0);
        assertTrue(eval(3, jan, mar, null));
        // Compares a plain Date from getTime with AppCalendar bounds.
        assertTrue(eval(6, feb.getTime(), jan, mar));
        assertTrue(eval(5, feb, feb.getTime(), null));
        assertFalse(eval(4, jan, feb, null));
    }

    @Test
    public void stringsCompareAndContain() {
        assertTrue(eval(8, "Printer on floor 3", "FLOOR", null));
        assertTrue(eval(9, "Printer", "scanner", null));
        // A number as the actual value with code 8 is expected to give false, not an exception.
        assertFalse(eval(8, 42, "4", null));
        assertTrue(eval(3, "apple", "banana", null));
        assertTrue(eval(0, "a", "a", null));
    }

    @Test
    public void badOperandsFail() {
        // A string against a number with code 2 is expected to throw ClassCastException.
        try {
            eval(2, "ten", 10, null);
            fail("a string compared with a number");
        } catch (ClassCastException expected) {
        }
        // A number as the operand of code 8 is expected to throw ClassCastException, unlike the
        // number as actual value above.
        try {
            eval(8, "text", 5, null);
            fail("contains with a number");
        } catch (ClassCastException expected) {
        }
        // Code 10 has no evaluator here, so the lookup itself must throw.
        try {
            ExpressionEvalEngine.getExpressionEvaluator(10);
            fail("unknown operator");
        } catch (RuntimeException expected) {
        }
    }
}
