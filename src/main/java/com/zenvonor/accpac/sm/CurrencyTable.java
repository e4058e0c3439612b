package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * A Currency Table is a grouping of rates by a home currency.
 * 
 */

@Immutable
@ThreadSafe
public final class CurrencyTable {

	/** RTTI: This constant identifies the first valid byte of the data. */
	private static final int OFFSETOF_CUR_TABLE_CURRENCY_CODE = 2;

	/**
	 * The currency code occupies bytes 2 to 4. Each later offset is the previous offset plus the
	 * previous size, so changing any size shifts every field after it.
	 */
	private static final int SIZEOF_CUR_TABLE_CURRENCY_CODE = 3;

	/**
	 * The rate type starts at byte 2 + 3 = 5.
	 */
	private static final int OFFSETOF_CUR_TABLE_RATE_TYPE = OFFSETOF_CUR_TABLE_CURRENCY_CODE
			+ SIZEOF_CUR_TABLE_CURRENCY_CODE;

	private static final int SIZEOF_CUR_TABLE_RATE_TYPE = 2;

	/**
	 * The description starts at byte 5 + 2 = 7 and runs for 60 bytes.
	 */
	private static final int OFFSETOF_CUR_TABLE_DESCRIPTION = OFFSETOF_CUR_TABLE_RATE_TYPE
			+ SIZEOF_CUR_TABLE_RATE_TYPE;

	private static final int SIZEOF_CUR_TABLE_DESCRIPTION = 60;

	/**
	 * The date match starts at byte 7 + 60 = 67 and is read as a two-byte WORD.
	 */
	private static final int OFFSETOF_CUR_TABLE_DATE_MATCH = OFFSETOF_CUR_TABLE_DESCRIPTION
			+ SIZEOF_CUR_TABLE_DESCRIPTION;

	private static final int SIZEOF_CUR_TABLE_DATE_MATCH = 2;

	/**
	 * The rate operator starts at byte 67 + 2 = 69 and is also read as a WORD.
	 */
	private static final int OFFSETOF_CUR_TABLE_RATE_OPERATOR = OFFSETOF_CUR_TABLE_DATE_MATCH
			+ SIZEOF_CUR_TABLE_DATE_MATCH;

	private static final int SIZEOF_CUR_TABLE_RATE_OPERATOR = 2;

	/** Rate table source of rates. */
	private static final int OFFSETOF_CUR_TABLE_SOURCE_OF_RATES = OFFSETOF_CUR_TABLE_RATE_OPERATOR
			+ SIZEOF_CUR_TABLE_RATE_OPERATOR;

	private static final int SIZEOF_CUR_TABLE_SOURCE_OF_RATES = 60;

	/**
	 * The record ends at 71 + 60 = 131, which is the exact length the constructor asserts for the
	 * native buffer.
	 */
	private static final int OFFSETOF_CUR_TABLE_END_OF_RECORD = OFFSETOF_CUR_TABLE_SOURCE_OF_RATES
			+ SIZEOF_CUR_TABLE_SOURCE_OF_RATES;

	private final Charset charset;

	/** A native A4W data structure. */
	private final byte[] data;

	/**
	 * Extract all data from the database server about a particular currency
	 * table and keep the data for further use.
	 * 
	 * @param charset
	 *            character set used to decode text fields
	 * @param linkid
	 *            Link Id
	 * @param currency
	 *            The currency code to get the form.
	 * @param type
	 *            The rate type for the table
	 */
	CurrencyTable(final int linkid, Charset charset, final String currency,
			final String type) {
		this.charset = charset;
		// Every getter reads from this one array filled by the native call, so the values do not
		// change after construction.
		this.data = curncyGetTable(linkid, currency, type);
		// This check runs only with assertions enabled. Without it, a short buffer surfaces later
		// as an index error inside a getter.
		assert this.data.length == OFFSETOF_CUR_TABLE_END_OF_RECORD : this.data.length;
	}

	/**
	 * Get the home currency code for this currency table.
	 * 
	 * @return The home currency code.
	 */
	public String getCurrencyCode() {
		// Code fields are decoded as ASCII, while the description and source of rates use the
		// session charset passed in.
		return StringDecoder.getASCIIDecoder().fromA4wFormat(this.data,
				OFFSETOF_CUR_TABLE_CURRENCY_CODE,
				SIZEOF_CUR_TABLE_CURRENCY_CODE);
	}

	/**
	 * Return the corresponding DateMatch instance that matches the date match
	 * value retrieved from the RTTI of this CurrencyTable object.
	 * 
	 * @return A DateMatch instance corresponding to the date match value
	 *         retrieved from the RTTI of this CurrencyTable object.
	 */
	public Currency.DateMatch getDateMatch() {
		// The two-byte value at offset 67 is mapped to the enum by its native value, not by
		// ordinal.
		return Currency.DateMatch.getEnumOfNative(A4wapi.fromA4wWORD(
				this.data, OFFSETOF_CUR_TABLE_DATE_MATCH));
	}

	/**
	 * Get the description for this currency table.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return new StringDecoder(this.charset).fromA4wFormat(this.data,
				OFFSETOF_CUR_TABLE_DESCRIPTION,
				SIZEOF_CUR_TABLE_DESCRIPTION);
	}

	/**
	 * Get the rate operator for this currency table.
	 * 
	 * @return The rate operator.
	 */
	public CurrencyRate.Operator getRateOperator() {
		return CurrencyRate.Operator.getEnumOfNative(A4wapi.fromA4wWORD(
				this.data, OFFSETOF_CUR_TABLE_RATE_OPERATOR));
	}

	/**
	 * Get the rate type for this currency table.
	 * 
	 * @return The rate type.
	 */
	public String getRateType() {
		return StringDecoder.getASCIIDecoder().fromA4wFormat(this.data,
				OFFSETOF_CUR_TABLE_RATE_TYPE,
				SIZEOF_CUR_TABLE_RATE_TYPE);
	}

	/**
	 * Get the source of rates for this currency table.
	 * 
	 * @return The source of rates.
	 */
	public String getSourceOfRates() {
		return new StringDecoder(this.charset).fromA4wFormat(this.data,
				OFFSETOF_CUR_TABLE_SOURCE_OF_RATES,
				SIZEOF_CUR_TABLE_SOURCE_OF_RATES);
	}

	/* native method */
	private native byte[] curncyGetTable(final int linkid,
			final String currency, final String type);
}
