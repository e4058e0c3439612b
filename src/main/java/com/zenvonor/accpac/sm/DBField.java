package com.zenvonor.accpac.sm;

import java.sql.Types;

import net.jcip.annotations.Immutable;

/**
 * A DBField instance models the field used in the database.
 * 
 */
@Immutable
final class DBField {

	/** Maps native A4W field types (by index) to java.sql.Types values. */
	private static final int[] sql_type_xref = { Types.NULL, // 0
			Types.CHAR, // 1
			Types.BLOB, // 2
			Types.DATE, // 3
			Types.TIME, // 4
			Types.DOUBLE, // 5
			Types.DECIMAL, // 6
			Types.SMALLINT, // 7
			Types.INTEGER, // 8
			Types.BOOLEAN	// 9
	};

	/**
	 * get the field name.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * get the field offset.
	 * 
	 * @return The offset.
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * get the field length.
	 * 
	 * @return The length.
	 */
	public int getLength() {
		return this.length;
	}

	public int getA4WType() {
		return this.native_type;
	}
	
	/**
	 * get the field type.
	 * 
	 * @return The type.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * get the field decimals.
	 * 
	 * @return The decimals.
	 */
	public int getDecimals() {
		return this.decimals;
	}

	/** The field name. */
	private final String name;

	/** The field offset in the row. */
	private final int offset;

	/** The field length. May be larger than one suggested by type. */
	private final int length;
	
	/** The native A4W field type. */
	private final int native_type;

	/** The SQL type mapped from native_type. */
	private final int type;

	/** The field decimals. */
	private final int decimals;

	/**
	 * Construct an DBField object.
	 * 
	 * @param nativeForm
	 *            TNXDBFieldDesc structure.
	 */
	DBField(final byte[] nativeForm) {
		assert nativeForm.length == 18;

		this.name = StringDecoder.getASCIIDecoder().fromA4wFormat(nativeForm,
				0, 10);
		this.offset = A4wapi.fromA4wWORD(nativeForm, 10);
		this.length = A4wapi.fromA4wWORD(nativeForm, 12);
		this.native_type = A4wapi.fromA4wWORD(nativeForm, 14);
		this.type = sql_type_xref[(this.native_type)];
		this.decimals = A4wapi.fromA4wWORD(nativeForm, 16);
	}
}
