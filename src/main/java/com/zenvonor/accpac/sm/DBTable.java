package com.zenvonor.accpac.sm;

/**
 * A DBTable instance models the table used by the database.
 *
 */
final class DBTable {

	/**
	 * get the table name.
	 *
	 * @return The name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * get the number of fields in the table.
	 *
	 * @return The number of fields.
	 */
	public int getNoOfFields() {
		return this.noOfFields;
	}

	/** Table name. */
	private final String name;

	/** Number of fields in table. */
	private final int noOfFields;

	/**
	 * Constructor for a DBTable object.
	 *
	 * @param nativeForm TNXDBTableDesc structure.
	 */
	DBTable(final byte[] nativeForm) {
		// The descriptor is 18 bytes. The name is in bytes 0 to 7, and the field count is the WORD
		// at byte 10.
		assert nativeForm.length == 18;

		this.name = StringDecoder.getASCIIDecoder().fromA4wFormat(
				nativeForm, 0, 8);
		this.noOfFields = A4wapi.fromA4wWORD(nativeForm, 10);
		// The WORD at byte 16 is read, but its value is not kept.
		A4wapi.fromA4wWORD(nativeForm, 16);
	}

}
