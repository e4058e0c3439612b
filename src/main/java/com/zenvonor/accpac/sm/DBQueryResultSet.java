package com.zenvonor.accpac.sm;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

/**
 * The forward-only, read-only result of an SQL query run directly on a database link.
 * Each row comes from the host as a record buffer of A4W-typed columns, described by the
 * result's metadata.
 */
@NotThreadSafe
class DBQueryResultSet implements ResultSet {

	private final int link;

	private final long handle;

	private final DBQueryResultSetMetaData metaData;

	private final StringDecoder decoder;

	/** The current record, or null before the first and after the last. */
	private byte[] record;

	private boolean closed;

	private boolean lastWasNull;

	DBQueryResultSet(int link, Charset characterSet, String query) throws SQLException {
		this.link = link;
		this.decoder = new StringDecoder(characterSet);
		try {
			this.handle = dbQueryExecute(link, new StringEncoder(characterSet).toA4wFormat(query));
		} catch (DBLinkException e) {
			throw new SQLException(e.getMessage());
		}
		this.metaData = new DBQueryResultSetMetaData(link, handle, characterSet);
	}

	public boolean next() throws SQLException {
		checkOpen();
		byte[] buffer = new byte[metaData.getRecordSize()];
		try {
			record = dbQueryResultFetch(link, handle, buffer) ? buffer : null;
		} catch (DBLinkException e) {
			throw new SQLException(e.getMessage());
		}
		return record != null;
	}

	public void close() throws SQLException {
		if (!closed) {
			closed = true;
			record = null;
			dbQueryResultClose(link, handle);
		}
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return metaData;
	}

	public int findColumn(String columnLabel) throws SQLException {
		for (int i = 1; i <= metaData.getColumnCount(); i++)
			if (metaData.getColumnName(i).equalsIgnoreCase(columnLabel.trim()))
				return i;
		throw new SQLException("No column " + columnLabel);
	}

	/** @return the value of the column (1-based) in the current record, typed as A4W types it. */
	public Object getObject(int column) throws SQLException {
		checkOpen();
		if (record == null)
			throw new SQLException("No current row");
		if (column < 1 || column > metaData.getColumnCount())
			throw new SQLException("No column " + column);
		Object value = A4wapi.fromA4wType(record, metaData.getOffset(column), metaData.getA4wapiType(column), decoder);
		lastWasNull = value == null;
		return value;
	}

	public String getString(int column) throws SQLException {
		Object v = getObject(column);
		return v == null ? null : v.toString();
	}

	public boolean getBoolean(int column) throws SQLException {
		Object v = getObject(column);
		if (v instanceof Boolean)
			return (Boolean) v;
		return v != null && getDouble(column) != 0;
	}

	public byte getByte(int column) throws SQLException {
		return (byte) getLong(column);
	}

	public short getShort(int column) throws SQLException {
		return (short) getLong(column);
	}

	public int getInt(int column) throws SQLException {
		return (int) getLong(column);
	}

	public long getLong(int column) throws SQLException {
		BigDecimal v = getBigDecimal(column);
		return v == null ? 0 : v.longValue();
	}

	public float getFloat(int column) throws SQLException {
		return (float) getDouble(column);
	}

	public double getDouble(int column) throws SQLException {
		BigDecimal v = getBigDecimal(column);
		return v == null ? 0 : v.doubleValue();
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		Object v = getObject(column);
		if (v == null)
			return null;
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Number)
			return new BigDecimal(v.toString());
		if (v instanceof Boolean)
			return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
		try {
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Column " + column + " is not a number: " + v);
		}
	}

	@Deprecated
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal v = getBigDecimal(column);
		return v == null ? null : v.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	public byte[] getBytes(int column) throws SQLException {
		Object v = getObject(column);
		if (v == null || v instanceof byte[])
			return (byte[]) v;
		throw new SQLException("Column " + column + " is not binary");
	}

	public Date getDate(int column) throws SQLException {
		java.util.Date v = getUtilDate(column);
		return v == null ? null : new Date(v.getTime());
	}

	public Time getTime(int column) throws SQLException {
		java.util.Date v = getUtilDate(column);
		return v == null ? null : new Time(v.getTime());
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		java.util.Date v = getUtilDate(column);
		return v == null ? null : new Timestamp(v.getTime());
	}

	private java.util.Date getUtilDate(int column) throws SQLException {
		Object v = getObject(column);
		if (v == null || v instanceof java.util.Date)
			return (java.util.Date) v;
		throw new SQLException("Column " + column + " is not a date or time");
	}

	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed");
	}

	private static SQLFeatureNotSupportedException unsupported() {
		return new SQLFeatureNotSupportedException();
	}

	// The rest of java.sql.ResultSet is not supported.
	public java.io.InputStream getAsciiStream(int a0) throws SQLException { throw unsupported(); }
	public java.io.InputStream getUnicodeStream(int a0) throws SQLException { throw unsupported(); }
	public java.io.InputStream getBinaryStream(int a0) throws SQLException { throw unsupported(); }
	public java.io.InputStream getAsciiStream(String a0) throws SQLException { throw unsupported(); }
	public java.io.InputStream getUnicodeStream(String a0) throws SQLException { throw unsupported(); }
	public java.io.InputStream getBinaryStream(String a0) throws SQLException { throw unsupported(); }
	public java.sql.SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public String getCursorName() throws SQLException { throw unsupported(); }
	public java.io.Reader getCharacterStream(int a0) throws SQLException { throw unsupported(); }
	public java.io.Reader getCharacterStream(String a0) throws SQLException { throw unsupported(); }
	public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
	public boolean isAfterLast() throws SQLException { throw unsupported(); }
	public boolean isFirst() throws SQLException { throw unsupported(); }
	public boolean isLast() throws SQLException { throw unsupported(); }
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public boolean last() throws SQLException { throw unsupported(); }
	public int getRow() throws SQLException { throw unsupported(); }
	public boolean absolute(int a0) throws SQLException { throw unsupported(); }
	public boolean relative(int a0) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	public void setFetchDirection(int a0) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int a0) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public int getType() throws SQLException { throw unsupported(); }
	public int getConcurrency() throws SQLException { throw unsupported(); }
	public boolean rowUpdated() throws SQLException { throw unsupported(); }
	public boolean rowInserted() throws SQLException { throw unsupported(); }
	public boolean rowDeleted() throws SQLException { throw unsupported(); }
	public void updateNull(int a0) throws SQLException { throw unsupported(); }
	public void updateBoolean(int a0, boolean a1) throws SQLException { throw unsupported(); }
	public void updateByte(int a0, byte a1) throws SQLException { throw unsupported(); }
	public void updateShort(int a0, short a1) throws SQLException { throw unsupported(); }
	public void updateInt(int a0, int a1) throws SQLException { throw unsupported(); }
	public void updateLong(int a0, long a1) throws SQLException { throw unsupported(); }
	public void updateFloat(int a0, float a1) throws SQLException { throw unsupported(); }
	public void updateDouble(int a0, double a1) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { throw unsupported(); }
	public void updateString(int a0, String a1) throws SQLException { throw unsupported(); }
	public void updateBytes(int a0, byte[] a1) throws SQLException { throw unsupported(); }
	public void updateDate(int a0, Date a1) throws SQLException { throw unsupported(); }
	public void updateTime(int a0, Time a1) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(int a0, Object a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(int a0, Object a1) throws SQLException { throw unsupported(); }
	public void updateNull(String a0) throws SQLException { throw unsupported(); }
	public void updateBoolean(String a0, boolean a1) throws SQLException { throw unsupported(); }
	public void updateByte(String a0, byte a1) throws SQLException { throw unsupported(); }
	public void updateShort(String a0, short a1) throws SQLException { throw unsupported(); }
	public void updateInt(String a0, int a1) throws SQLException { throw unsupported(); }
	public void updateLong(String a0, long a1) throws SQLException { throw unsupported(); }
	public void updateFloat(String a0, float a1) throws SQLException { throw unsupported(); }
	public void updateDouble(String a0, double a1) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { throw unsupported(); }
	public void updateString(String a0, String a1) throws SQLException { throw unsupported(); }
	public void updateBytes(String a0, byte[] a1) throws SQLException { throw unsupported(); }
	public void updateDate(String a0, Date a1) throws SQLException { throw unsupported(); }
	public void updateTime(String a0, Time a1) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(String a0, Object a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(String a0, Object a1) throws SQLException { throw unsupported(); }
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	public java.sql.Statement getStatement() throws SQLException { throw unsupported(); }
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { throw unsupported(); }
	public java.sql.Ref getRef(int a0) throws SQLException { throw unsupported(); }
	public java.sql.Blob getBlob(int a0) throws SQLException { throw unsupported(); }
	public java.sql.Clob getClob(int a0) throws SQLException { throw unsupported(); }
	public java.sql.Array getArray(int a0) throws SQLException { throw unsupported(); }
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { throw unsupported(); }
	public java.sql.Ref getRef(String a0) throws SQLException { throw unsupported(); }
	public java.sql.Blob getBlob(String a0) throws SQLException { throw unsupported(); }
	public java.sql.Clob getClob(String a0) throws SQLException { throw unsupported(); }
	public java.sql.Array getArray(String a0) throws SQLException { throw unsupported(); }
	public java.sql.Date getDate(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public java.sql.Date getDate(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public java.sql.Time getTime(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public java.sql.Time getTime(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public java.sql.Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public java.sql.Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public java.net.URL getURL(int a0) throws SQLException { throw unsupported(); }
	public java.net.URL getURL(String a0) throws SQLException { throw unsupported(); }
	public void updateRef(int a0, Ref a1) throws SQLException { throw unsupported(); }
	public void updateRef(String a0, Ref a1) throws SQLException { throw unsupported(); }
	public void updateBlob(int a0, Blob a1) throws SQLException { throw unsupported(); }
	public void updateBlob(String a0, Blob a1) throws SQLException { throw unsupported(); }
	public void updateClob(int a0, Clob a1) throws SQLException { throw unsupported(); }
	public void updateClob(String a0, Clob a1) throws SQLException { throw unsupported(); }
	public void updateArray(int a0, Array a1) throws SQLException { throw unsupported(); }
	public void updateArray(String a0, Array a1) throws SQLException { throw unsupported(); }
	public java.sql.RowId getRowId(int a0) throws SQLException { throw unsupported(); }
	public java.sql.RowId getRowId(String a0) throws SQLException { throw unsupported(); }
	public void updateRowId(int a0, RowId a1) throws SQLException { throw unsupported(); }
	public void updateRowId(String a0, RowId a1) throws SQLException { throw unsupported(); }
	public int getHoldability() throws SQLException { throw unsupported(); }
	public void updateNString(int a0, String a1) throws SQLException { throw unsupported(); }
	public void updateNString(String a0, String a1) throws SQLException { throw unsupported(); }
	public void updateNClob(int a0, NClob a1) throws SQLException { throw unsupported(); }
	public void updateNClob(String a0, NClob a1) throws SQLException { throw unsupported(); }
	public java.sql.NClob getNClob(int a0) throws SQLException { throw unsupported(); }
	public java.sql.NClob getNClob(String a0) throws SQLException { throw unsupported(); }
	public java.sql.SQLXML getSQLXML(int a0) throws SQLException { throw unsupported(); }
	public java.sql.SQLXML getSQLXML(String a0) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException { throw unsupported(); }
	public String getNString(int a0) throws SQLException { throw unsupported(); }
	public String getNString(String a0) throws SQLException { throw unsupported(); }
	public java.io.Reader getNCharacterStream(int a0) throws SQLException { throw unsupported(); }
	public java.io.Reader getNCharacterStream(String a0) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateClob(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateClob(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateBlob(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateBlob(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateClob(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateClob(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNClob(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNClob(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw unsupported(); }
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw unsupported(); }

	/** Runs the query; returns the handle of its result. */
	private native long dbQueryExecute(final int link, final byte[] query);

	/** Fetches the next record into record; false after the last. */
	private native boolean dbQueryResultFetch(final int link, final long handle, final byte[] record);

	/** Releases the result. */
	private native void dbQueryResultClose(final int link, final long handle);
}
