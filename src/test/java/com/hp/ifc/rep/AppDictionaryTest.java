/*
 * Checks label lookup by id in the default dictionary, including the bracketed form returned for
 * id 1, and that the dictionary for locale 1031 gives the same default text for the same id.
 */
package com.hp.ifc.rep;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.types.AppOID;

import org.junit.Test;

public class AppDictionaryTest
{
    @Test
    public void textsByIdWithParameters()
    {
        AppDictionary dictionary = AppDictionary.getInstance();
        assertEquals("License Key", dictionary.getLabelText(2950103049L));
        // The test expects id 1 to come back as [L1], not as null.
        assertEquals("[L1]", dictionary.getLabelText(1L));
    }

    @Test
    public void anotherLocaleFallsBackToTheDefaultTexts()
    {
        assertEquals("License Key", AppDictionary.getInstance(1031).getLabelText(new AppOID(2950103049L)));
    }
}
