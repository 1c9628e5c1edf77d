/*
 * Checks that AppMsg.create builds an AppException carrying the message id and its parameters,
 * with the message taken from the dictionary text for that id and the three parameters filled in.
 */
package com.hp.ifc.rep;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppExceptionTest
{
    @Test
    public void messageComesFromTheDictionary()
    {
        AppException e = AppMsg.create(23L, new Object[] {"Age", 1, 10});
        assertEquals(23L, e.getId());
        assertEquals("Age must lie between 1 and 10.", e.getMessage());
        assertEquals("Age", e.getParameter(0));
    }
}
