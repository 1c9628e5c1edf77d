package com.hp.ifc.ui.fld;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.util.AppUtilities;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The yearly date field of the recurrence dialog stores the month chosen. */
public class AppYearlyDateFieldTest {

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

    private static Combo months(Composite c) {
        for (Control child : c.getChildren()) {
            Combo found = child instanceof Combo ? (Combo) child
                    : child instanceof Composite ? months((Composite) child) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Shown while required (as the recurrence dialog marks it), then set not required from the model, as the binder does. */
    @Test
    public void storedDateGetsTheMonthChosen() {
        Shell shell = new Shell(Display.getDefault());
        AppYearlyDateField field = new AppYearlyDateField(AppUIManager.getSession(), shell, SWT.NONE);
        field.setRequired(true);
        field.setValue(new AppCalendar(2001, 3, 15, 0, 0, 0).toDouble());
        field.setRequired(false);
        Combo months = months(field);
        months.select(months.indexOf(new DateFormatSymbols(Locale.getDefault()).getMonths()[5]));
        months.notifyListeners(SWT.Selection, new Event());
        AppCalendar stored = new AppCalendar(AppUtilities.doubleToDate((Double) field.getValue()));
        assertEquals(6, stored.getMonth());
        assertEquals(15, stored.getDay());
        shell.dispose();
    }
}
