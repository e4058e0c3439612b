/*
 * Wraps one company's information record, fetched once through the native cpGetCompanyInformation
 * call for the owning program's handle and the link's ID. Every getter reads a slice of that
 * fixed-layout byte array by its OFFSETOF_/SIZEOF_ pair: most text through the program's decoder,
 * identifiers and currency codes through the ASCII decoder, and numbers and flags through the
 * A4wapi word and boolean readers. The phone mask comes from a resource string and, like the
 * record, is read only in the constructor, so later getters make no native calls.
 */
package com.zenvonor.accpac.sm;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public final class Company {

	/**
	 * The offsets pack fields back to back: each offset equals the previous offset plus its size,
	 * e.g. the name at 6 plus 60 bytes puts ADDRESS1 at 66, and the four address lines sit 60
	 * bytes apart.
	 */
	private static final int OFFSETOF_COMP_ORGID = 0;
	private static final int SIZEOF_COMP_ORGID = 6;
	private static final int OFFSETOF_COMP_NAME = 6;
	private static final int SIZEOF_COMP_NAME = 60;
	private static final int OFFSETOF_COMP_ADDRESS1 = 66;
	private static final int SIZEOF_COMP_ADDRESS = 60;
	private static final int OFFSETOF_COMP_ADDRESS2 = 126;
	private static final int OFFSETOF_COMP_ADDRESS3 = 186;
	private static final int OFFSETOF_COMP_ADDRESS4 = 246;
	private static final int OFFSETOF_COMP_CITY = 306;
	private static final int SIZEOF_COMP_CITY = 30;
	private static final int OFFSETOF_COMP_STATE = 336;
	private static final int SIZEOF_COMP_STATE = 30;
	private static final int OFFSETOF_COMP_POSTCODE = 366;
	private static final int SIZEOF_COMP_POSTCODE = 20;
	private static final int OFFSETOF_COMP_COUNTRY = 386;
	private static final int SIZEOF_COMP_COUNTRY = 30;
	private static final int OFFSETOF_COMP_LOCATION_TYPE = 416;
	private static final int SIZEOF_COMP_LOCATION_TYPE = 6;
	private static final int OFFSETOF_COMP_LOCATION_CODE = 422;
	private static final int SIZEOF_COMP_LOCATION_CODE = 30;
	private static final int OFFSETOF_COMP_PHONE_FORMAT_FLAG = 452;
	private static final int SIZEOF_COMP_PHONE_FORMAT_FLAG = 2;
	private static final int OFFSETOF_COMP_PHONE = 454;
	private static final int SIZEOF_COMP_PHONE = 30;
	private static final int OFFSETOF_COMP_FAX = 484;
	private static final int SIZEOF_COMP_FAX = 30;
	private static final int OFFSETOF_COMP_CONTACT = 514;
	private static final int SIZEOF_COMP_CONTACT = 60;

	/**
	 * Country and branch codes follow the 60-byte contact field, 514 + 60 = 574.
	 */
	private static final int OFFSETOF_COMP_COUNTRY_CODE = 574;
	private static final int SIZEOF_COMP_COUNTRY_CODE = 6;
	private static final int OFFSETOF_COMP_BRANCH_CODE = 580;
	private static final int SIZEOF_COMP_BRANCH_CODE = 6;

	/**
	 * The remaining fields are two-byte words or flags, except the three-byte home and reporting
	 * currency codes; the SIZEOF_ values marked unused are never read because the word and flag
	 * readers take only an offset.
	 */
	private static final int OFFSETOF_COMP_FISCAL_PERIODS = 586;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_FISCAL_PERIODS = 2;
	private static final int OFFSETOF_COMP_FISCAL_4QTR = 588;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_FISCAL_4QTR = 2;
	private static final int OFFSETOF_COMP_HOME_CUR = 590;
	private static final int SIZEOF_COMP_HOME_CUR = 3;
	private static final int OFFSETOF_COMP_MULTICURRENCY_FLAG = 593;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_MULTICURRENCY_FLAG = 2;
	private static final int OFFSETOF_COMP_RATE_TYPE = 595;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_RATE_TYPE = 2;
	private static final int OFFSETOF_COMP_SESSION_WARN_DAYS = 597;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_SESSION_WARN_DAYS = 2;
	private static final int OFFSETOF_COMP_EURO_FLAG = 599;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_EURO_FLAG = 2;
	private static final int OFFSETOF_COMP_REPORT_CUR = 601;
	private static final int SIZEOF_COMP_REPORT_CUR = 3;
	private static final int OFFSETOF_COMP_HANDLE_LOCKED_FISC = 604;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_HANDLE_LOCKED_FISC = 2;
	private static final int OFFSETOF_COMP_HANDLE_INACCT_ACCT = 606;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_HANDLE_INACCT_ACCT = 2;
	private static final int OFFSETOF_COMP_HANDLE_NONEXIST_ACCT = 608;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_HANDLE_NONEXIST_ACCT = 2;
	private static final int OFFSETOF_COMP_GAINLOSS_METHOD = 610;
	@SuppressWarnings("unused") private static final int SIZEOF_COMP_GAINLOSS_METHOD = 2;
	/**
	 * The record ends at byte 612, the minimum length the constructor asserts.
	 */
	private static final int OFFSETOF_COMP_END_OF_RECORD = 612;
	private final byte[] data;
	private final String phoneMask;
	/**
	 * Obtained from the owning program, not created here; decode synchronizes on it around each
	 * conversion.
	 */
	private final StringDecoder decoder;

	public Company(DBLink parent) {
		Program p = parent.getParent();
		this.decoder = p.getDecoder();
		// The native call receives the program's handle and the link's ID; the returned array is
		// only read afterwards, which keeps the object's state fixed.
		data = cpGetCompanyInformation(p.getPIB(), parent.getLinkid());
		assert data.length >= OFFSETOF_COMP_END_OF_RECORD : data.length;
		// The mask is read now so getPhoneMask needs no call into the program.
		phoneMask = p.getRscString("CS", 20007);
	}

	public String getAddress1() { return decode(OFFSETOF_COMP_ADDRESS1, SIZEOF_COMP_ADDRESS);}

	public String getAddress2() { return decode(OFFSETOF_COMP_ADDRESS2, SIZEOF_COMP_ADDRESS);}

	public String getAddress3() { return decode(OFFSETOF_COMP_ADDRESS3, SIZEOF_COMP_ADDRESS);}

	public String getAddress4() { return decode(OFFSETOF_COMP_ADDRESS4, SIZEOF_COMP_ADDRESS);}

	public String getBranchCode() { return decode(OFFSETOF_COMP_BRANCH_CODE, SIZEOF_COMP_BRANCH_CODE);}

	public String getCity() { return decode(OFFSETOF_COMP_CITY, SIZEOF_COMP_CITY);}

	public String getContact() { return decode(OFFSETOF_COMP_CONTACT, SIZEOF_COMP_CONTACT);}

	public String getCountry() { return decode(OFFSETOF_COMP_COUNTRY, SIZEOF_COMP_COUNTRY);}

	public String getCountryCode() { return decode(OFFSETOF_COMP_COUNTRY_CODE, SIZEOF_COMP_COUNTRY_CODE);}

	public String getFax() { return decode(OFFSETOF_COMP_FAX, SIZEOF_COMP_FAX);}

	public int getFiscalPeriods() { return A4wapi.fromA4wWORD(data, OFFSETOF_COMP_FISCAL_PERIODS);}

	public int getFourPeriodQuarter() { return A4wapi.fromA4wWORD(data, OFFSETOF_COMP_FISCAL_4QTR);}

	/**
	 * The stored word is an ordinal into HandleSituation: 0 is Ignore, 1 Warning, 2 Error.
	 */
	public HandleSituation getHandleInactiveGLAccounts() {
		final int code = A4wapi.fromA4wWORD(data, OFFSETOF_COMP_HANDLE_INACCT_ACCT);
		return HandleSituation.getEnumOfNative(code);
	}

	public HandleSituation getHandleLockedFiscalPeriods() {
		final int code = A4wapi.fromA4wWORD(data, OFFSETOF_COMP_HANDLE_LOCKED_FISC);
		return HandleSituation.getEnumOfNative(code);
	}

	public HandleSituation getHandleNonexistentGLAccounts() {
		final int code = A4wapi.fromA4wWORD(data, OFFSETOF_COMP_HANDLE_NONEXIST_ACCT);
		return HandleSituation.getEnumOfNative(code);
	}

	public String getHomeCurrency() {
		return decodeASCII(OFFSETOF_COMP_HOME_CUR, SIZEOF_COMP_HOME_CUR);
	}

	public String getLocationCode() {
		return decode(OFFSETOF_COMP_LOCATION_CODE, SIZEOF_COMP_LOCATION_CODE);
	}

	public String getLocationType() {
		return decode(OFFSETOF_COMP_LOCATION_TYPE, SIZEOF_COMP_LOCATION_TYPE);
	}

	public String getName() {
		return decode(OFFSETOF_COMP_NAME, SIZEOF_COMP_NAME);
	}

	public String getOrgID() { return decodeASCII(OFFSETOF_COMP_ORGID, SIZEOF_COMP_ORGID);}

	public String getPhone() { return decode(OFFSETOF_COMP_PHONE, SIZEOF_COMP_PHONE);}

	/** Obtain the phone-number mask from resource string 20007. */
	public String getPhoneMask() { return phoneMask;}

	public String getPostcode() { return decode(OFFSETOF_COMP_POSTCODE, SIZEOF_COMP_POSTCODE);}

	/**
	 * Unlike the other two-byte fields, the rate type is decoded as a two-character ASCII string
	 * rather than read as a word.
	 */
	public String getRateType() {
		return decodeASCII(OFFSETOF_COMP_RATE_TYPE, SIZEOF_COMP_RATE_TYPE);
	}

	public String getReportingCurrency() {
		return decodeASCII(OFFSETOF_COMP_REPORT_CUR, SIZEOF_COMP_REPORT_CUR);
	}

	public int getSessionWarnDays() {
		return A4wapi.fromA4wWORD(data, OFFSETOF_COMP_SESSION_WARN_DAYS);
	}

	public String getState() {
		return decode(OFFSETOF_COMP_STATE, SIZEOF_COMP_STATE);
	}

	public boolean isEuroCurrency() {
		return A4wapi.fromA4wBool(data, OFFSETOF_COMP_EURO_FLAG);
	}
	public boolean isMulticurrency() {
		return A4wapi.fromA4wBool(data, OFFSETOF_COMP_MULTICURRENCY_FLAG);
	}

	/**
	 * @return <tt>true</tt> if the company's phone-format flag is set.
	 */
	public boolean isPhoneFormatted() {
		return A4wapi.fromA4wBool(data, OFFSETOF_COMP_PHONE_FORMAT_FLAG);
	}

	/**
	 * Holds the decoder's monitor during the conversion, so calls through this method on the same
	 * decoder never overlap.
	 */
	private final String decode(int offset, int len) {
		synchronized (decoder) {
			return decoder.fromA4wFormat(data, offset, len);
		}
	}
	/**
	 * Uses the ASCII decoder fetched on each call, without the lock taken by decode.
	 */
	private final String decodeASCII(int offset, int len) {
		return StringDecoder.getASCIIDecoder().fromA4wFormat(data, offset, len);
	}

	/**
	 * Returns the raw company record for the given program handle and link ID; the constructor
	 * expects at least 612 bytes.
	 */
	private native byte[] cpGetCompanyInformation(int pib, int linkid);

	@Immutable
	@ThreadSafe
	public enum HandleSituation {
		Ignore, Warning, Error;

		/**
		 * Maps a stored code to the constant with that ordinal; a code below 0 or above 2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		static HandleSituation getEnumOfNative(int i) {
			return values()[i];
		}
	}
}
