/*
 * Stands in for the application server's data dictionary report (IAppDataDictionaryReport):
 * the object model as XML, built from the repository's entity types.
 */
package com.hp.ifc.srv.stub;

import java.nio.charset.StandardCharsets;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.db.ps.IAppDataDictionaryReport;

class AppDataDictionaryReportImpl implements IAppDataDictionaryReport {

    /** Every entity type with its attributes; the module filter does not apply, all are of the base product. */
    public byte[] toXMLItemDetail(long module, boolean tableDescription, long sessionID) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<objectmodel>\n");
        AppEntityInfo[] entities = AppObjectModel.getAllEntities();
        for (int i = 0; i < entities.length; i++) {
            xml.append("  <entity oid=\"").append(entities[i].getID()).append("\" name=\"")
                    .append(escape(entities[i].getName())).append('"');
            if (tableDescription)
                xml.append(" text=\"").append(escape(entities[i].getText())).append('"');
            xml.append(">\n");
            AppAttributeInfo[] attributes = entities[i].getAttributes();
            for (int j = 0; j < attributes.length; j++) {
                xml.append("    <attribute oid=\"").append(attributes[j].getID()).append("\" name=\"")
                        .append(escape(attributes[j].getName())).append("\" text=\"")
                        .append(escape(attributes[j].getText())).append("\" type=\"")
                        .append(escape(attributes[j].getAttributeTypeName())).append("\"");
                if (attributes[j].getEntityToInfo() != null)
                    xml.append(" to=\"").append(escape(attributes[j].getEntityToInfo().getName())).append('"');
                xml.append("/>\n");
            }
            xml.append("  </entity>\n");
        }
        return xml.append("</objectmodel>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
