package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;
import java.sql.SQLException;

import net.jcip.annotations.Immutable;

/**
 * A DBQueryResultSetMetaData instance describes the result set
 * of a query executed using a DBLink object. In so doing, it
 * conforms to the java.sql.ResultSetMetaData interface.
 *
 */
@Immutable
class DBQueryResultSetMetaData extends ResultSetMetaDataDefaultImpl {

	private final long handle;

	private final int link;

	private final int columnCount;

	private final int recordSize;

	/** An array of DBField instances, whose indexes correspond to column indexes. */
	private final DBField[] fields;

	/** An array of A4wapiType instances, whose indexes correspond to column indexes. */
	private final A4wapiType[] types;

	DBQueryResultSetMetaData(int link, long handle, Charset characterSet) throws SQLException {
		super(characterSet);
		this.link = link;
		this.handle = handle;
		try {
			this.columnCount = dbQueryResultNumColumns(this.link, this.handle);
			this.fields = new DBField[this.columnCount];
			this.types = new A4wapiType[this.columnCount];

			for (int ordinal = 0; ordinal < this.columnCount; ++ordinal) {
				final DBField f = new DBField(dbQueryResultColumnInfo(
						link, handle, ordinal));
				this.fields[ordinal] = f;
				this.types[ordinal] = new A4wapiType(f.getA4WType(), f.getLength(), f.getDecimals());
			}

			final DBField f = this.fields[this.columnCount - 1];
			this.recordSize = f.getOffset() + f.getLength();
		} catch (DBLinkException e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public int getColumnCount() throws SQLException {
		return this.columnCount;
	}

	@Override
	protected DBField getDBFieldObject(int one_based_column_index) throws SQLException {
		return this.fields[one_based_column_index - 1];
	}

	int getRecordSize() throws SQLException {
		return this.recordSize;
	}

	A4wapiType getA4wapiType(int column) throws SQLException {
		return this.types[column - 1];
	}

	int getOffset(int column) throws SQLException {
		return getDBFieldObject(column).getOffset();
	}

	private native int dbQueryResultNumColumns(final int link, final long handle);

	private native byte[] dbQueryResultColumnInfo(final int link, final long handle,
			final int ordinal);
}
