package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.util.Date;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * A CurrencyRate object represents information pertaining about a rate between
 * two currencies.
 * 
 */

@Immutable
@ThreadSafe
public final class CurrencyRate {

	/** RTTI: This constant identifies the first valid byte of the data. */
	private static final int OFFSETOF_CUR_RATE_HOME_CODE = 2;

	private static final int SIZEOF_CUR_RATE_HOME_CODE = 3;

	private static final int OFFSETOF_CUR_RATE_TYPE = OFFSETOF_CUR_RATE_HOME_CODE
			+ SIZEOF_CUR_RATE_HOME_CODE;

	private static final int SIZEOF_CUR_RATE_TYPE = 2;

	private static final int OFFSETOF_CUR_RATE_SOURCE_CODE = OFFSETOF_CUR_RATE_TYPE
			+ SIZEOF_CUR_RATE_TYPE;

	private static final int SIZEOF_CUR_RATE_SOURCE_CODE = 3;

	private static final int OFFSETOF_CUR_RATE_DATE = OFFSETOF_CUR_RATE_SOURCE_CODE
			+ SIZEOF_CUR_RATE_SOURCE_CODE;

	private static final int SIZEOF_CUR_RATE_DATE = 5;

	private static final int OFFSETOF_CUR_RATE_RATE = 39;

	private static final int SIZEOF_CUR_RATE_RATE = 8;

	private static final int OFFSETOF_CUR_RATE_SPREAD = OFFSETOF_CUR_RATE_RATE
			+ SIZEOF_CUR_RATE_RATE;

	private static final int SIZEOF_CUR_RATE_SPREAD = 8;

	private static final int OFFSETOF_CUR_RATE_DATE_MATCH = OFFSETOF_CUR_RATE_SPREAD
			+ SIZEOF_CUR_RATE_SPREAD;

	private static final int SIZEOF_CUR_RATE_DATE_MATCH = 2;

	private static final int OFFSETOF_CUR_RATE_RATE_OPERATOR = OFFSETOF_CUR_RATE_DATE_MATCH
			+ SIZEOF_CUR_RATE_DATE_MATCH;

	private static final int SIZEOF_CUR_RATE_RATE_OPERATOR = 2;

	private static final int OFFSETOF_CUR_RATE_END_OF_RECORD = OFFSETOF_CUR_RATE_RATE_OPERATOR
			+ SIZEOF_CUR_RATE_RATE_OPERATOR;

	@Immutable
	@ThreadSafe
	public enum Operator {
		Multiplication, Division;
		static Operator getEnumOfNative(int i) {
			return Operator.values()[i - 1];
		}
	}

	@Immutable
	@ThreadSafe
	enum RateType {
		RateTable, RateComposite, RateFloating
	}

	/** A native A4W data structure. */
	private final byte[] data;

	/**
	 * Extract information about a particular currency rate and keep that
	 * information in this object for further use.
	 * 
	 * @param linkid
	 *            Link Id
	 * @param home
	 *            home currency code
	 * @param type
	 *            rate type
	 * @param source
	 *            source currency code
	 * @param date
	 *            effective date
	 * @param method
	 *            method
	 */
	CurrencyRate(final int linkid, final String home, final String type,
			final String source, final Date date, final RateType method) {
		final byte[] a4wdate = A4wapi.toA4wDate(date);

		this.data = curncyRateTable(linkid, home, type, source, a4wdate,
				method.ordinal() + 1);
		assert this.data.length == OFFSETOF_CUR_RATE_END_OF_RECORD : this.data.length;
	}

	/**
	 * Build a CurrencyRate object based on the supplied rate information.
	 * 
	 * @param argdata
	 *            The data describing the rate to place in this object.
	 */
	CurrencyRate(final byte[] argdata) {
		this.data = argdata;

		assert this.data.length == OFFSETOF_CUR_RATE_END_OF_RECORD : this.data.length;
	}

	/**
	 * Return the corresponding DateMatch instance that matches the date match
	 * value retrieved from the RTTI of this CurrencyRate object.
	 * 
	 * @return A DateMatch instance corresponding to the date match value
	 *         retrieved from the RTTI of this CurrencyRate object.
	 */
	public Currency.DateMatch getDateMatch() {
		return Currency.DateMatch.getEnumOfNative(A4wapi.fromA4wWORD(
				this.data, OFFSETOF_CUR_RATE_DATE_MATCH));
	}

	/**
	 * Return the home currency code value retrieved from the RTTI of this
	 * CurrencyRate object.
	 * 
	 * @return The home currency code value retrieved from the RTTI of this
	 *         CurrencyRate object.
	 */
	public String getHomeCurrency() {
		return StringDecoder.getASCIIDecoder().fromA4wFormat(this.data,
				OFFSETOF_CUR_RATE_HOME_CODE, SIZEOF_CUR_RATE_HOME_CODE);
	}

	/**
	 * Return the rate value retrieved from the RTTI of this CurrencyRate
	 * object.
	 * 
	 * @return The rate value retrieved from the RTTI of this CurrencyRate
	 *         object.
	 */
	public BigDecimal getRate() {
		return A4wapi.fromA4wDecimal(this.data,
				OFFSETOF_CUR_RATE_RATE, SIZEOF_CUR_RATE_RATE, 7);
	}

	/**
	 * Return the rate date value retrieved from the RTTI of this CurrencyRate
	 * object.
	 * 
	 * @return The rate date value retrieved from the RTTI of this CurrencyRate
	 *         object.
	 */
	public Date getRateDate() {
		return A4wapi.fromA4wDate(this.data, OFFSETOF_CUR_RATE_DATE);
	}

	/**
	 * Return the rate operator value retrieved from the RTTI of this
	 * CurrencyRate object.
	 * 
	 * @return The rate operator value retrieved from the RTTI of this
	 *         CurrencyRate object.
	 */
	public Operator getRateOperator() {
		return Operator.getEnumOfNative(A4wapi.fromA4wWORD(this.data,
				OFFSETOF_CUR_RATE_RATE_OPERATOR));
	}

	/**
	 * Return the rate type value retrieved from the RTTI of this CurrencyRate
	 * object.
	 * 
	 * @return The rate type value retrieved from the RTTI of this CurrencyRate
	 *         object.
	 */
	public String getRateType() {
		return StringDecoder.getASCIIDecoder()
				.fromA4wFormat(this.data, OFFSETOF_CUR_RATE_TYPE,
						SIZEOF_CUR_RATE_TYPE);
	}

	/**
	 * Return the source currency code value retrieved from the RTTI of this
	 * CurrencyRate object.
	 * 
	 * @return The source currency code value retrieved from the RTTI of this
	 *         CurrencyRate object.
	 */
	public String getSourceCurrency() {
		return StringDecoder.getASCIIDecoder().fromA4wFormat(this.data,
				OFFSETOF_CUR_RATE_SOURCE_CODE, SIZEOF_CUR_RATE_SOURCE_CODE);
	}

	/**
	 * Return the spread value retrieved from the RTTI of this CurrencyRate
	 * object.
	 * 
	 * @return The spread value retrieved from the RTTI of this CurrencyRate
	 *         object.
	 */
	public BigDecimal getSpread() {
		return A4wapi.fromA4wDecimal(this.data,
				OFFSETOF_CUR_RATE_SPREAD, SIZEOF_CUR_RATE_SPREAD, 7);
	}

	/* native methods */
	private native byte[] curncyRateTable(final int linkid, final String home,
			final String type, final String source, final byte[] a4wdate,
			final int method);
}
