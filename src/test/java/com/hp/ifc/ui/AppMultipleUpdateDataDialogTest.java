package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The multiple update list shows a chosen reference by the referred item's name. */
public class AppMultipleUpdateDataDialogTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** An account's Language set to 1033 shows as English. */
    @Test
    public void showsAReferenceByName() {
        AppMultipleUpdateDataDialog.MultipleUpdateAttribute row = new AppMultipleUpdateDataDialog.MultipleUpdateAttribute(
            AppObjectModel.getEntityInfo(new AppOID(201L)), 0, new AppOID(900000103L), null);
        row.setValue(new AppOID(1033L));
        assertEquals("English", row.getShowValue());
    }
}
