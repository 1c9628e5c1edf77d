/*
 * Checks how AppCmdLineArguments splits a command line into a form name, options beginning with a
 * dash, and criteria, and how AppCmdLineOptions reads those options. The cases cover a quoted
 * criterion with a space, an unclosed quote, an empty quoted argument, escaped quotes, a blank
 * line, a form name passed separately, and a lone dash that must throw.
 */
package com.hp.ifc.ui.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppCmdLineArgumentsTest {

    @Test
    public void formNameOptionsAndQuotedCriteria() {
        // The first word becomes the form name, -l becomes an option, and the quoted part stays
        // one criterion with its space.
        AppCmdLineArguments a = new AppCmdLineArguments("Incident -l \"SearchCode=INC 12\" Status=Open");
        assertEquals("Incident", a.getFormName());
        assertArrayEquals(new String[] {"-l"}, a.getOptions());
        assertArrayEquals(new String[] {"SearchCode=INC 12", "Status=Open"}, a.getCriteria());
        AppCmdLineOptions o = new AppCmdLineOptions(a.getOptions());
        assertTrue(o.getListAlways());
        assertFalse(o.getForceNew());
    }

    @Test
    public void givenFormNameWinsOverArguments() {
        // With the form name given separately, each array element is an option or a criterion, and
        // an upper-case -F still sets force-new.
        AppCmdLineArguments a = new AppCmdLineArguments("Person", new String[] {"-F", "Name=Smith"});
        assertEquals("Person", a.getFormName());
        assertArrayEquals(new String[] {"Name=Smith"}, a.getCriteria());
        assertTrue(new AppCmdLineOptions(a.getOptions()).getForceNew());
    }

    @Test
    public void unclosedQuoteKeepsTextAndEmptyLineHasNoForm() {
        // An unclosed quote runs to the end of the line.
        AppCmdLineArguments a = new AppCmdLineArguments("Incident \"Description=no end");
        assertArrayEquals(new String[] {"Description=no end"}, a.getCriteria());
        assertEquals("", new AppCmdLineArguments("   ").getFormName());
    }

    @Test
    public void emptyAndEscapedQuotesKeepTheFollowingCriteria() {
        // As Java source this is: Incident "" "Description=say \"hi\"" Status=Open; the empty pair
        // yields no criterion and does not swallow the ones after it.
        AppCmdLineArguments a = new AppCmdLineArguments("Incident \"\" \"Description=say \\\"hi\\\"\" Status=Open");
        assertArrayEquals(new String[] {"Description=say \"hi\"", "Status=Open"}, a.getCriteria());
    }

    /**
     * A lone dash has no letter after it, so reading the switch letter goes past the end of the
     * string.
     */
    @Test(expected = StringIndexOutOfBoundsException.class)
    public void optionWithoutSwitchLetterIsRejected() {
        new AppCmdLineOptions(new String[] {"-"});
    }
}
