/*
 * Checks how view definitions become load queries. A view stored in the repository yields its
 * attribute selection, and a table view's filter yields a where clause with one criterium per
 * condition. path() builds the OID arrays that both tests compare against.
 */
package com.hp.ifc.rep.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A view info turns into the attribute selection and where clause it loads its items with. */
public class AppViewInfoTest {

    /**
     * A single OID gives a one-step path; several OIDs give one multi-step path in the given
     * order.
     */
    private static AppOID[] path(long... oids) {
        AppOID[] p = new AppOID[oids.length];
        for (int i = 0; i < oids.length; i++)
            p[i] = new AppOID(oids[i]);
        return p;
    }

    @Test
    public void repositoryViewSelectsItsFieldsInOrderAndTheKey() {
        // Repository items are grouped by entity OID. The view is the item whose ID matches, and
        // its definition is read as a serialized string under DEFINITION.
        List<Map<AppOID, Object>> items = AppViews.loadRepositoryItems().get(new AppOID(AppViews.ENTITY));
        IAppViewInfo vi = null;
        for (Map<AppOID, Object> item : items)
            if (new AppOID(900000601L).equals(item.get(new AppOID(AppViews.ID))))
                vi = (IAppViewInfo) AppUtilities.serializedStringToObject((String) item.get(new AppOID(AppViews.DEFINITION)));
        assertEquals(AppViewTypeEnum.TABLE, vi.getType());
        // The expected order is the view's fields as stored followed by 21. One field is a
        // two-step path.
        assertArrayEquals(new AppOID[][] { path(71343L), path(2012L), path(900000102L, 2022L), path(21L) },
                vi.toAttributeSelection().getAttribsSet());
    }

    @Test
    public void filterGivesOneCriteriumPerCondition() {
        AppTableViewInfo vi = new AppTableViewInfo(new AppOID(201L), new AppOID(1L), null);
        vi.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(71343L)) });
        AppOID[] roles = { new AppOID(7L), new AppOID(8L) };
        // Three conditions: a text pattern with operator 0, an OID array, and a range with
        // operator 6 that uses both the from and the to value.
        vi.getFilterInfo().add(new AppConditionInfo(path(71343L), 0, "Adm*", null));
        vi.getFilterInfo().add(new AppConditionInfo(path(900000102L), 0, roles));
        vi.getFilterInfo().add(new AppConditionInfo(path(29L), 6, Long.valueOf(1), Long.valueOf(5)));

        // The filter is read from a clone, so cloning must keep all three conditions in their
        // order.
        AppWhere where = ((IAppViewInfo) vi.clone()).getFilterInfo().getWhere(null);

        assertEquals(3, where.getSize());
        AppCriterium name = where.getValue(0);
        assertArrayEquals(path(71343L), name.getAttribute());
        assertEquals(0, name.getCriteriumOperator());
        assertEquals("Adm*", name.getValue());
        // The array condition keeps the roles array as its value, compared element by element.
        assertArrayEquals(roles, (Object[]) where.getValue(1).getValue());
        AppCriterium range = where.getValue(2);
        // The range keeps operator 6 and carries its bounds in from and to instead of value.
        assertEquals(6, range.getCriteriumOperator());
        assertEquals(Long.valueOf(1), range.getFromValue());
        assertEquals(Long.valueOf(5), range.getToValue());
    }
}
