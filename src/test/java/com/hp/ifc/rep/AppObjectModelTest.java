/*
 * Checks the object model's lookups. Entity and attribute infos found by long or by AppOID are the
 * same instance; inheritance from a common base gives each type the key attribute; relations are
 * linked from both ends; attribute paths resolve from display names or dotted names; loadItems
 * returns the stored items as maps from attribute to plain value.
 */
package com.hp.ifc.rep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPassword;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AppObjectModelTest
{
    @Test
    public void entitiesAndAttributesByOid()
    {
        AppEntityInfo account = AppObjectModel.getEntityInfo(201L);
        assertEquals("Account", account.getName());
        // assertSame: both kinds of lookup return one shared instance, not equal copies.
        assertSame(account, AppObjectModel.getEntityInfo(new AppOID(201L)));
        AppAttributeInfo logon = AppObjectModel.getAttributeInfo(2012L);
        assertSame(account, logon.getEntityInfo());
        assertSame(logon, AppObjectModel.getAttributeInfo(new AppOID(2012L)));
        // An unknown id gives null rather than throwing.
        assertNull(AppObjectModel.getEntityInfo(1L));
        // Values of this attribute are of type AppPassword.
        assertEquals(AppPassword.class, AppObjectModel.getAttributeInfo(900000101L).getTypeClass());
    }

    @Test
    public void inheritanceGivesEveryTypeTheKey()
    {
        AppEntityInfo role = AppObjectModel.getEntityInfo(202L);
        // Attribute 21 is the role type's primary key and is also listed first among its attribute
        // ids.
        assertEquals(new AppOID(21L), role.getPrimaryKeyID());
        assertEquals(new AppOID(21L), role.getAttributeIds()[0]);
        // Inheritance is checked from both sides: the role type inherits from 900000000, and that
        // type accepts the role type as assignable.
        assertTrue(role.isInheritedFrom(new AppOID(900000000L)));
        assertTrue(AppObjectModel.getEntityInfo(900000000L).isAssignableFrom(new AppOID(202L)));
    }

    @Test
    public void relationsBothWays()
    {
        AppAttributeInfo accounts = AppObjectModel.getAttributeInfo(70544L);
        assertSame(AppObjectModel.getEntityInfo(201L), accounts.getEntityToInfo());
        // The relation is linked both ways: the to-many attribute names the attribute on the other
        // side, and that attribute names it back as its parent.
        assertEquals(new AppOID(900000102L), accounts.getRelationToParent());
        assertEquals(new AppOID(70544L), AppObjectModel.getAttributeInfo(900000102L).getParentOfRelation());
        // getUsedBy of the role type lists the account type, whose relation points to it.
        assertTrue(java.util.Arrays.asList(AppObjectModel.getEntityInfo(202L).getUsedBy())
            .contains(AppObjectModel.getEntityInfo(201L)));
    }

    @Test
    public void attributePathsByName()
    {
        AppEntityInfo account = AppObjectModel.getEntityInfo(201L);
        AppOID[] path = {new AppOID(900000102L), new AppOID(2022L)};
        // Display names separated by semicolons resolve to the relation step followed by the name
        // attribute; the dotted internal names with an explicit separator give the same path.
        assertArrayEquals(path, account.getAttribute("Role;Role name"));
        assertArrayEquals(path, account.getAttribute("role.RoleName", "."));
        // The set form wraps the single path in an outer array, and an unknown name gives null.
        assertArrayEquals(new AppOID[][] {path}, account.getAttribsSetFromAttributeName("Role;Role name"));
        assertNull(account.getAttribsSetFromAttributeName("No such field"));
    }

    @Test
    public void itemsLoadAsPlainValues()
    {
        List<Map<AppOID, Object>> accounts = AppObjectModel.loadItems().get(new AppOID(201L));
        // The first account item in load order; its key, logon name and role reference are plain
        // values, the reference being the OID of the role item.
        Map<AppOID, Object> admin = accounts.get(0);
        assertEquals(new AppOID(900000201L), admin.get(new AppOID(21L)));
        assertEquals("admin", admin.get(new AppOID(2012L)));
        assertEquals(new AppOID(900000202L), admin.get(new AppOID(900000102L)));
    }
}
