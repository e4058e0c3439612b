package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;
import java.util.Date;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * A Currency object represents information pertaining to a currency be it a
 * home currency or a foreign currency.
 * 
 */
@Immutable
@ThreadSafe
public final class Currency {
	/** RTTI: This constant identifies the first valid byte of the data. */
	private static final int OFFSETOF_CUR_CODE = 2;

	private static final int SIZEOF_CUR_CODE = 3;

	private static final int OFFSETOF_CUR_DESC = OFFSETOF_CUR_CODE
			+ SIZEOF_CUR_CODE;

	private static final int SIZEOF_CUR_DESC = 60;

	private static final int OFFSETOF_CUR_SYMBOL = OFFSETOF_CUR_DESC
			+ SIZEOF_CUR_DESC;

	private static final int SIZEOF_CUR_SYMBOL = 4;

	private static final int OFFSETOF_CUR_DECIMALS = OFFSETOF_CUR_SYMBOL
			+ SIZEOF_CUR_SYMBOL;

	private static final int SIZEOF_CUR_DECIMALS = 2;

	private static final int OFFSETOF_CUR_SYMBOL_DISP = OFFSETOF_CUR_DECIMALS
			+ SIZEOF_CUR_DECIMALS;

	private static final int SIZEOF_CUR_SYMBOL_DISP = 2;

	private static final int OFFSETOF_CUR_THOUS_SEP = OFFSETOF_CUR_SYMBOL_DISP
			+ SIZEOF_CUR_SYMBOL_DISP;

	private static final int SIZEOF_CUR_THOUS_SEP = 1;

	private static final int OFFSETOF_CUR_DEC_SEP = OFFSETOF_CUR_THOUS_SEP
			+ SIZEOF_CUR_THOUS_SEP;

	private static final int SIZEOF_CUR_DEC_SEP = 1;

	private static final int OFFSETOF_CUR_NEG_DISP = OFFSETOF_CUR_DEC_SEP
			+ SIZEOF_CUR_DEC_SEP;

	private static final int SIZEOF_CUR_NEG_DISP = 2;

	private static final int OFFSETOF_CUR_END_OF_RECORD = OFFSETOF_CUR_NEG_DISP
			+ SIZEOF_CUR_NEG_DISP;

	public enum BlockDateMatch {
		Exact, OnOrBefore;
		int getNativeOfEnum() {
			return ordinal() + 1;
		}
	}

	@Immutable
	@ThreadSafe
	public enum DateMatch {
		Exact, Later, Earlier;
		static DateMatch getEnumOfNative(int i) {
			return DateMatch.values()[i - 1];
		}
	}

	@Immutable
	@ThreadSafe
	public enum NegativeDisplay {
		TrailingMinus, LeadingMinus, Brackets;
		static NegativeDisplay getEnumOfNative(int i) {
			return NegativeDisplay.values()[i - 1];
		}
	}

	@Immutable
	@ThreadSafe
	public enum SymbolDisplay {
		BeforeWithSpace, BeforeWithoutSpace, AfterWithSpace, AfterWithoutSpace;
		static SymbolDisplay getEnumOfNative(int i) {
			return SymbolDisplay.values()[i - 1];
		}
	}

	private final Charset charset;

	/** A native A4W data structure. */
	private final byte[] data;

	private final int linkid;

	/**
	 * Extract all data from the database server about a particular currency
	 * code and keep the data for further use.
	 * 
	 * @param charset
	 *            character set used to decode text fields
	 * @param linkid
	 *            link Id
	 * @param code
	 *            currency code
	 */
	Currency(final int linkid, Charset charset, final String code) {
		this.linkid = linkid;
		this.charset = charset;
		this.data = curncyGetFormat(linkid, code);
		assert this.data.length == OFFSETOF_CUR_END_OF_RECORD : this.data.length;
	}

	/**
	 * Get a rate from the foreign currency to the home currency based on
	 * the specified effective date and using block matching.
	 * 
	 * @param date
	 *            The effective date to look up the rate.
	 * @param blockDateMatch
	 *            The block date match criteria.
	 * 
	 * @return A CurrencyRate object.
	 */
	public CurrencyRate getBlockRate(final Date date,
			final BlockDateMatch blockDateMatch) {
		final byte[] a4wdate = A4wapi.toA4wDate(date);

		final byte[] rateData = curncyBlockRate(this.linkid, this.data, a4wdate,
				blockDateMatch.getNativeOfEnum());

		return (rateData == null) ? null : new CurrencyRate(rateData);
	}

	/**
	 * Get the currency code for this currency.
	 * 
	 * @return The currency code.
	 */
	public String getCode() {
		return StringDecoder.getASCIIDecoder().fromA4wFormat(this.data,
				OFFSETOF_CUR_CODE, SIZEOF_CUR_CODE);
	}

	/**
	 * Get the number of decimals for this currency.
	 * 
	 * @return The number of decimals.
	 */
	public int getDecimals() {
		return A4wapi.fromA4wWORD(this.data, OFFSETOF_CUR_DECIMALS);
	}

	private StringDecoder getDecoder() {
		return new StringDecoder(this.charset);
	}

	/**
	 * Get the decimal separator for this currency.
	 * 
	 * @return The decimal separator.
	 */
	public char getDecimalSeparator() {
		return getDecoder().fromA4wFormat(this.data, OFFSETOF_CUR_DEC_SEP,
				SIZEOF_CUR_DEC_SEP).charAt(0);
	}

	/**
	 * Get the description for this currency.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return getDecoder().fromA4wFormat(this.data, OFFSETOF_CUR_DESC,
				SIZEOF_CUR_DESC);
	}

	/**
	 * Get the negative display for this currency.
	 * 
	 * @return The negative display.
	 */
	public NegativeDisplay getNegativeDisplay() {
		return Currency.NegativeDisplay.getEnumOfNative(A4wapi.fromA4wWORD(
				this.data, OFFSETOF_CUR_NEG_DISP));
	}

	/**
	 * Get the symbol to represent this currency.
	 * 
	 * @return A string containing the symbol.
	 */
	public String getSymbol() {
		return getDecoder().fromA4wFormat(this.data, OFFSETOF_CUR_SYMBOL,
				SIZEOF_CUR_SYMBOL);
	}

	/**
	 * Get the symbol display for this currency.
	 * 
	 * @return The symbol display.
	 */
	public SymbolDisplay getSymbolDisplay() {
		return Currency.SymbolDisplay.getEnumOfNative(A4wapi.fromA4wWORD(
				this.data, OFFSETOF_CUR_SYMBOL_DISP));
	}

	/**
	 * Get the thousand separator for this currency.
	 * 
	 * @return The thousands separator.
	 */
	public char getThousandSeparator() {
		return getDecoder().fromA4wFormat(this.data, OFFSETOF_CUR_THOUS_SEP,
				SIZEOF_CUR_THOUS_SEP).charAt(0);
	}

	/**
	 * Check if the ratio for this currency and the argument currency
	 * for the specified date matches the remainder of the block including
	 * the date match.
	 * 
	 * @param other
	 *            currency code of second currency
	 * @param date
	 *            The effective date to look up the rate.
	 * @param blockDateMatch
	 *            The block date match criteria.
	 * 
	 * @return boolean indicating whether the ratio for this currency and the
	 *         argument currency for the specified date matches the
	 *         remainder of the block including the date match.
	 */
	public boolean isBlockCombinationWith(final String other,
			final Date date, final BlockDateMatch blockDateMatch) {
		final byte[] a4wdate = A4wapi.toA4wDate(date);
		final byte[] a4wother;
		try {
			a4wother = StringEncoder.getASCIIEncoder().toA4wFormat(other,
					SIZEOF_CUR_CODE);
		} catch (final StringTooLongException e) {
			return false;
		} catch (final UncheckedCharacterCodingException e) {
			return false;
		}

		return curncyIsBlockCombination(this.linkid, this.data, a4wother, a4wdate, blockDateMatch
				.getNativeOfEnum());
	}

	/**
	 * Check if this currency and all other currencies are in the same
	 * matching block for a rate from one to another based on the
	 * specified date matching.
	 * 
	 * @param date
	 *            The effective date to look up the rate.
	 * @param blockDateMatch
	 *            The block date match criteria.
	 * 
	 * @return boolean indicating whether this currency and all other
	 *         currencies are in the same matching block for a rate from one
	 *         to another based on the specified date matching.
	 */
	public boolean isBlockMaster(final Date date,
			final BlockDateMatch blockDateMatch) {
		final byte[] a4wdate = A4wapi.toA4wDate(date);

		return curncyIsBlockMaster(this.linkid, this.data, a4wdate, blockDateMatch
				.getNativeOfEnum());
	}

	/* native methods */
	private native byte[] curncyGetFormat(final int linkid, final String code);

	private native boolean curncyIsBlockMaster(final int linkid,
			final byte[] data, final byte[] a4wdate, final int blockDateMatch);

	private native boolean curncyIsBlockCombination(final int linkid,
			final byte[] data, final byte[] a4wother, final byte[] a4wdate,
			final int blockDateMatch);

	private native byte[] curncyBlockRate(final int linkid, final byte[] data,
			final byte[] a4wdate, final int blockDateMatch);
}
