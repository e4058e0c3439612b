/*
 * Stand-in for the ERP host's direct SQL queries (DBQueryResultSet and its metadata): the query
 * runs as SQL on the link's own connection to the sample site's H2 database, in the link's
 * organisation's schema, and each row comes back as a record of A4W-typed columns. The query and
 * the rows' text are in the session's character set (the program's decoder and encoder).
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HostDBQueryResultSet {

    /** An open query: its result and the A4W form of its columns. */
    private static final class Query {
        ResultSet rs;
        String[] names;
        A4wapiType[] types;
        int[] offsets;
    }

    private static final Map<Long, Query> queries = new ConcurrentHashMap<>();

    private HostDBQueryResultSet() {
    }

    static long dbQueryExecute(DBQueryResultSet self, int link, byte[] query) {
        try {
            HostSite.LinkRec l = HostSite.link(link);
            Statement st = l.connection().createStatement();
            Query q = new Query();
            q.rs = st.executeQuery(HostSite.program(l.pib).program.getDecoder().fromA4wFormatSz(query));
            ResultSetMetaData md = q.rs.getMetaData();
            int n = md.getColumnCount();
            q.names = new String[n];
            q.types = new A4wapiType[n];
            q.offsets = new int[n];
            for (int i = 0, offset = 0; i < n; i++) {
                q.names[i] = md.getColumnLabel(i + 1);
                q.types[i] = a4wType(md.getColumnType(i + 1), md.getPrecision(i + 1), md.getScale(i + 1));
                q.offsets[i] = offset;
                offset += q.types[i].getSize();
            }
            long handle = HostSite.newHandle();
            queries.put(handle, q);
            return handle;
        } catch (SQLException e) {
            throw new DBLinkException(Ecodes.BAD_DATA, e.getMessage());
        }
    }

    static boolean dbQueryResultFetch(DBQueryResultSet self, int link, long handle, byte[] record) {
        Query q = query(handle);
        try {
            if (!q.rs.next())
                return false;
            StringEncoder encoder = HostCompany.encoder(HostSite.link(link).pib);
            for (int i = 0; i < q.types.length; i++)
                A4wapi.toA4wType(a4wValue(q.rs.getObject(i + 1), q.types[i]), record, q.offsets[i], q.types[i], encoder);
            return true;
        } catch (SQLException e) {
            throw new DBLinkException(Ecodes.READ, e.getMessage());
        }
    }

    static void dbQueryResultClose(DBQueryResultSet self, int link, long handle) {
        Query q = queries.remove(handle);
        try {
            if (q != null)
                q.rs.getStatement().close();
        } catch (SQLException e) {
            throw new DBLinkException(Ecodes.CLOSE, e.getMessage());
        }
    }

    static int columnCount(long handle) {
        return query(handle).types.length;
    }

    static byte[] columnInfo(long handle, int ordinal) {
        Query q = query(handle);
        return dbField(q.names[ordinal], q.offsets[ordinal], q.types[ordinal]);
    }

    private static Query query(long handle) {
        Query q = queries.get(handle);
        if (q == null)
            throw new DBLinkException(Ecodes.BAD_HANDLE, "No query of handle " + handle);
        return q;
    }

    /** @return the A4W type that holds values of an SQL column. */
    static A4wapiType a4wType(int sqlType, int precision, int scale) {
        switch (sqlType) {
        case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            return new A4wapiType(1, Math.min(precision, 250), 0);
        case Types.BINARY: case Types.VARBINARY:
            return new A4wapiType(2, Math.min(precision, 250), 0);
        case Types.DATE:
            return new A4wapiType(3, 5, 0);
        case Types.TIME:
            return new A4wapiType(4, 5, 0);
        case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
            return new A4wapiType(5, 8, 0);
        case Types.SMALLINT: case Types.TINYINT:
            return new A4wapiType(7, 2, 0);
        case Types.INTEGER:
            return new A4wapiType(8, 4, 0);
        case Types.BOOLEAN: case Types.BIT:
            return new A4wapiType(9, 2, 0);
        case Types.DECIMAL: case Types.NUMERIC:
            return new A4wapiType(6, Math.min(precision / 2 + 1, 10), scale);
        default:
            return new A4wapiType(6, 10, 0);
        }
    }

    /** @return an SQL value in the form that A4wapi.toA4wType takes for the type. */
    private static Object a4wValue(Object v, A4wapiType type) {
        switch (type.getType()) {
        case 1: return v == null ? "" : v.toString();
        case 2: return v == null ? new byte[type.getSize()] : java.util.Arrays.copyOf((byte[]) v, type.getSize());
        case 3: return v == null ? null : new java.util.Date(((java.sql.Date) v).getTime());
        case 4: return v == null ? "00:00:00" : v;
        case 5: return v == null ? 0.0 : ((Number) v).doubleValue();
        case 7: return v == null ? (short) 0 : ((Number) v).shortValue();
        case 8: return v == null ? 0 : ((Number) v).intValue();
        case 9: return v != null && (Boolean) v;
        default: return v == null ? "0" : new BigDecimal(v.toString()).setScale(type.getPrecision()).toPlainString();
        }
    }

    /** @return the 18-byte A4W field description: name, offset, length, type, decimals. */
    static byte[] dbField(String name, int offset, A4wapiType type) {
        byte[] b = new byte[18];
        String n = name.length() > 10 ? name.substring(0, 10) : name;
        StringEncoder.getASCIIEncoder().toA4wFormat(n, b, 0, 10);
        A4wapi.toA4wInt((short) offset, b, 10);
        A4wapi.toA4wInt((short) type.getSize(), b, 12);
        A4wapi.toA4wInt((short) type.getType(), b, 14);
        A4wapi.toA4wInt((short) type.getPrecision(), b, 16);
        return b;
    }
}
