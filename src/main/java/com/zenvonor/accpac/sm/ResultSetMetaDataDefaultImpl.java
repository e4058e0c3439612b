package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Answers java.sql.ResultSetMetaData from the DBField of each column (1-based).
 */
abstract class ResultSetMetaDataDefaultImpl implements ResultSetMetaData
{
	/** Character set of the organisation's strings. */
	private final Charset characterSet;

	ResultSetMetaDataDefaultImpl(Charset characterSet)
	{
		this.characterSet = characterSet;
	}

	Charset getCharacterSet()
	{
		return characterSet;
	}

	/** @return the field of the column (1-based). */
	protected abstract DBField getDBFieldObject(int one_based_column_index) throws SQLException;

	public boolean isAutoIncrement(int column) throws SQLException
	{
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		return getColumnType(column) == Types.CHAR;
	}

	public boolean isSearchable(int column) throws SQLException
	{
		return true;
	}

	public boolean isCurrency(int column) throws SQLException
	{
		return false;
	}

	public int isNullable(int column) throws SQLException
	{
		return columnNullableUnknown;
	}

	public boolean isSigned(int column) throws SQLException
	{
		switch (getColumnType(column))
		{
		case Types.DOUBLE: case Types.DECIMAL: case Types.SMALLINT: case Types.INTEGER:
			return true;
		default:
			return false;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		return getPrecision(column);
	}

	public String getColumnLabel(int column) throws SQLException
	{
		return getColumnName(column);
	}

	public String getColumnName(int column) throws SQLException
	{
		return getDBFieldObject(column).getName();
	}

	public String getSchemaName(int column) throws SQLException
	{
		return "";
	}

	/** A DBS_DECIMAL of n bytes holds 2n - 1 digits; other types their length. */
	public int getPrecision(int column) throws SQLException
	{
		DBField f = getDBFieldObject(column);
		return f.getType() == Types.DECIMAL ? 2 * f.getLength() - 1 : f.getLength();
	}

	public int getScale(int column) throws SQLException
	{
		return getDBFieldObject(column).getDecimals();
	}

	public String getTableName(int column) throws SQLException
	{
		return "";
	}

	public String getCatalogName(int column) throws SQLException
	{
		return "";
	}

	public int getColumnType(int column) throws SQLException
	{
		return getDBFieldObject(column).getType();
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		return ViewField.ViewFieldType.getEnumOfNative(getDBFieldObject(column).getA4WType()).name();
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		return true;
	}

	public boolean isWritable(int column) throws SQLException
	{
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		return false;
	}

	public String getColumnClassName(int column) throws SQLException
	{
		switch (getColumnType(column))
		{
		case Types.CHAR: return String.class.getName();
		case Types.BLOB: return byte[].class.getName();
		case Types.DATE: case Types.TIME: return java.util.Date.class.getName();
		case Types.DOUBLE: return Double.class.getName();
		case Types.DECIMAL: return java.math.BigDecimal.class.getName();
		case Types.SMALLINT: return Short.class.getName();
		case Types.INTEGER: return Integer.class.getName();
		case Types.BOOLEAN: return Boolean.class.getName();
		default: return Object.class.getName();
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
