package com.hp.ifc.rep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.hp.ifc.types.AppOID;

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

    @Test
    public void contextIsKeptApartFromTheParameters()
    {
        AppOID[] context = {new AppOID(2012L)};
        AppException e = AppMsg.create(281479373717506L, new AppOID(900000201L), context, "dd.mm.yyyy");
        assertEquals("The value is not valid. Expected: dd.mm.yyyy", e.getMessage(AppDictionary.getInstance()));
        assertEquals(new AppOID(900000201L), e.appOID);
        assertArrayEquals(context, e.getAttributeContext());
        assertEquals(new AppOID(2012L), e.atrID);
    }
}
