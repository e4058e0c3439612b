/*
 * Stand-in for the ERP host's table dictionary (DBTableMetaData): tables and fields of the link's
 * organisation, read from the sample site's H2 schema, as A4W table and field descriptions.
 */
package com.zenvonor.accpac.sm;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class HostDBTableMetaData {

    private HostDBTableMetaData() {
    }

    static byte[] dbGetTableInfo(DBTableMetaData self, int linkid, byte[] alias) {
        String table = table(alias);
        List<Object[]> columns = columns(linkid, table);
        byte[] b = new byte[18];
        StringEncoder.getASCIIEncoder().toA4wFormat(table, b, 0, 8);
        A4wapi.toA4wInt((short) columns.size(), b, 10);
        return b;
    }

    static int dbGetFieldNames(DBTableMetaData self, int linkid, byte[] alias, int flags, byte[] fieldnames, int buflen) {
        List<Object[]> columns = columns(linkid, table(alias));
        int n = Math.min(columns.size(), buflen / 10);
        for (int i = 0; i < n; i++)
            StringEncoder.getASCIIEncoder().toA4wFormat((String) columns.get(i)[0], fieldnames, i * 10, 10);
        return n;
    }

    static byte[] dbGetFieldInfo(DBTableMetaData self, int linkid, byte[] alias, byte[] name) {
        String field = HostSite.text(name);
        int offset = 0;
        for (Object[] c : columns(linkid, table(alias))) {
            A4wapiType type = HostDBQueryResultSet.a4wType(((Number) c[1]).intValue(), ((Number) c[2]).intValue(),
                    ((Number) c[3]).intValue());
            if (c[0].equals(field))
                return HostDBQueryResultSet.dbField(field, offset, type);
            offset += type.getSize();
        }
        throw new DBLinkException(Ecodes.NOT_FOUND, "No field " + field);
    }

    private static String table(byte[] alias) {
        return HostSite.text(alias).toUpperCase();
    }

    /** @return name, SQL type, precision and scale of each column, in field order. */
    private static List<Object[]> columns(int linkid, String table) {
        HostSite.LinkRec link = HostSite.link(linkid);
        List<Object[]> columns = new ArrayList<>();
        try (ResultSet rs = link.connection().getMetaData().getColumns(null, link.org, table, null)) {
            while (rs.next())
                columns.add(new Object[] { rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
                        rs.getInt("DECIMAL_DIGITS") });
        } catch (SQLException e) {
            throw new DBLinkException(Ecodes.READ, e.getMessage());
        }
        if (columns.isEmpty())
            throw new DBLinkException(Ecodes.NOT_FOUND, "No table " + table);
        return columns;
    }
}
