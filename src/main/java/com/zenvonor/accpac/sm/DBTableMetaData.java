package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;
import java.sql.SQLException;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Column meta data of a table of a database link.
 */
@Immutable
@ThreadSafe
public class DBTableMetaData extends ResultSetMetaDataDefaultImpl
{

	/** Table name */
	private final String          strTableName;

	/** Link id */
	private final int             link;

	/** Field names of the table */
	private final String[]        arrFieldNames;

	/** Size of a table name */
	private static final int      SIZEOF_TABLENAME = 8;

	/** Size of a field name */
	private static final int      SIZEOF_FIELDNAME = 10;

	/** Used for get field order number */
	private static final int      FLG_FIELD_ORDER  = 1;

	/**
	 * Constructor.
	 * 
	 * @param link
	 * @param tablename
	 * @param characterSet
	 *            character set to use
	 * @throws SQLException
	 */
	DBTableMetaData(final int link, final String tablename, Charset characterSet) throws SQLException
	{
		super(characterSet);

		this.link = link;
		this.strTableName = tablename;

		try
		{
			if (this.strTableName != null && this.strTableName.length() <= SIZEOF_TABLENAME && ASCIIComparer.isASCII(this.strTableName))
			{
				/*
				 * Get all field names with one call to dbGetFieldNames().
				 * dbGetFieldNames does not tell the buffer size required, so
				 * dbGetTableInfo is called first in order to retrieve the number
				 * of fields of the table.
				 */
				StringEncoder stringEncoder = new StringEncoder(characterSet);

				DBTable table = new DBTable(this.dbGetTableInfo(this.link, stringEncoder.toA4wFormat(this.strTableName, SIZEOF_TABLENAME)));

				byte[] buffer = new byte[SIZEOF_FIELDNAME * table.getNoOfFields()];

				int iColumns = this.dbGetFieldNames(this.link, stringEncoder.toA4wFormat(this.strTableName, SIZEOF_TABLENAME), FLG_FIELD_ORDER, buffer, buffer.length);

				assert iColumns == table.getNoOfFields();

				this.arrFieldNames = new String[iColumns];

				StringDecoder stringDecoder = new StringDecoder(characterSet);

				for (int i = 0; i < iColumns; i++)
				{
					this.arrFieldNames[i] = stringDecoder.fromA4wFormat(buffer, i * SIZEOF_FIELDNAME, SIZEOF_FIELDNAME);
				}
			}
			else
			{
				throw new IllegalArgumentException("Invalid tablename [" + this.strTableName + "]");
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new SQLException(e.getMessage());
		}
		catch (DBLinkException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Returns the DBField object for the specified field (1-based).
	 * 
	 * @param one_based_column_index
	 * @return Never null.
	 * @throws SQLException
	 */
	@Override
	protected DBField getDBFieldObject(final int one_based_column_index) throws SQLException
	{
		try
		{
            return new DBField(dbGetFieldInfo(
            		this.link,
            		new StringEncoder(super.getCharacterSet()).toA4wFormat(this.strTableName, SIZEOF_TABLENAME),
            		new StringEncoder(super.getCharacterSet()).toA4wFormat(this.arrFieldNames[one_based_column_index - 1], SIZEOF_FIELDNAME)
            ));
		}
		catch (DBLinkException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnCount()
	{
		return this.arrFieldNames.length;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(int column)
	{
		return this.arrFieldNames[column - 1];
	}

	/**
	 * Returns the A4W type of the specified column (1-based).
	 */
	public int getA4WColumnType(int column) throws SQLException
	{
		return getDBFieldObject(column).getA4WType();
	}

	/**
	 * Returns the length of the specified column (1-based).
	 */
	public int getFieldLength(int column) throws SQLException
	{
		return getDBFieldObject(column).getLength();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTableName(final int column)
	{
		return this.strTableName.trim();
	}

	/**
	 * dbGetTableInfo
	 * 
	 * @param linkid
	 *            Result of dbOpen etc.
	 * @param ALIAS
	 *            Table name.
	 * @return Table information bytes.
	 */
	private native byte[] dbGetTableInfo(final int linkid, final byte[] ALIAS);

	/**
	 * dbGetFieldInfo
	 * 
	 * @param linkid
	 *            Result of dbOpen etc.
	 * @param ALIAS
	 *            Table name.
	 * @param Name
	 *            Field name.
	 * @return Field information bytes.
	 */
	private native byte[] dbGetFieldInfo(final int linkid, final byte[] ALIAS, final byte[] Name);

	/**
	 * dbGetFieldNames
	 * 
	 * @param linkid
	 * @param ALIAS
	 * @param Flags
	 * @param fieldnames
	 * @param buflen
	 * @return number of field names
	 */
	private native int dbGetFieldNames(final int linkid, final byte[] ALIAS, int Flags, final byte[] fieldnames, int buflen);

}
