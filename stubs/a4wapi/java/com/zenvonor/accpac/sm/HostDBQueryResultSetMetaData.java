/*
 * Stand-in for the ERP host's description of a direct SQL query's columns
 * (DBQueryResultSetMetaData); the queries themselves are HostDBQueryResultSet's.
 */
package com.zenvonor.accpac.sm;

final class HostDBQueryResultSetMetaData {

    private HostDBQueryResultSetMetaData() {
    }

    static int dbQueryResultNumColumns(DBQueryResultSetMetaData self, int link, long handle) {
        return HostDBQueryResultSet.columnCount(handle);
    }

    static byte[] dbQueryResultColumnInfo(DBQueryResultSetMetaData self, int link, long handle, int ordinal) {
        return HostDBQueryResultSet.columnInfo(handle, ordinal);
    }
}
