/*
 * Describes one native field by a type code (the FT_ constants), a byte size and a decimal
 * precision, and builds the largest or smallest value such a field can hold as a Java object. The
 * constructor only stores its arguments and asserts that the size fits the type. getMaxOrMin
 * switches on the type code to pick the Java form of the bound.
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import net.jcip.annotations.Immutable;

@Immutable
class A4wapiType {

	/** A regular A4W character. */
	private static final int FT_CHAR = 1;
	private static final int FT_BYTE = 2;
	private static final int FT_DATE = 3;
	private static final int FT_TIME = 4;
	private static final int FT_REAL = 5;
	private static final int FT_BCD = 6;
	private static final int FT_INT = 7;
	private static final int FT_LONG = 8;
	private static final int FT_BOOL = 9;

	private final int type;
	private final int size;
	private final int precision;

	A4wapiType(int type, int size, int precision) {
		this.type = type;
		this.size = size;
		this.precision = precision;
		assert type >= FT_CHAR;
		assert type <= FT_BOOL;
		assert size >= 0;
		// Character and byte fields accept any non-negative size; the other types need their exact
		// fixed width, and BCD fields at most 10 bytes.
		assert (type == FT_CHAR || type == FT_BYTE			|| (type == FT_BCD && size <= 10)
				|| (type == FT_DATE && size == 5)			|| (type == FT_TIME && size == 5)
				|| (type == FT_INT && size == 2)			|| (type == FT_LONG && size == 4)
				|| (type == FT_BOOL && size == 2)			|| (type == FT_REAL && size == 8));
	}

	int getPrecision() {
		return precision;
	}

	int getSize() { return size;}

	int getType() { return type;}

	Object getMaxOrMin(boolean wantMax) {
		Object o = null;
		Calendar c;
		switch (type) {
		case FT_CHAR:
			// Fields of size 0 get an empty string as both minimum and maximum.
			if (wantMax && size > 0) {
				char[] ca = new char[size];
				Arrays.fill(ca, '~');
				o = new String(ca);
			}
			else {
				o = "";
			}

			break;
		case FT_BCD: {
			StringBuilder str = new StringBuilder(2*size+1);
			str.append(wantMax ? '+' : '-');
			// A size of n gives 2n-1 nines, capped at 18 digits from size 10 on; for size 3 and
			// precision 2 the string "+99999" gets a point inserted at index 4 (5+1-2), giving
			// +999.99.
			final int limit = size >= 10 ? 18 : 2*size-1; // decimal point is implied
			for (int i = 0; i < limit; i++) {
				str.append('9');
			}
			if (precision > 0) {
				str.insert(limit+1-precision, '.');
			}
			o = new BigDecimal(str.toString());
			break;
		}
		case FT_INT:
			// The minimum is -32767, one above Short.MIN_VALUE, and the long and real bounds
			// follow the same negated-maximum pattern.
			o = wantMax ? Short.MAX_VALUE : -Short.MAX_VALUE;
			break;
		case FT_LONG:
			o = wantMax ? Integer.MAX_VALUE : -Integer.MAX_VALUE;
			break;
		case FT_REAL:
			o = wantMax ? Double.MAX_VALUE : -Double.MAX_VALUE;
			break;
		case FT_BOOL:
			o = wantMax;
			break;
		case FT_DATE: {
			c = Calendar.getInstance();
			if (wantMax) {
				// Dates are built in the default Calendar time zone, at midnight on 1 January of
				// year 9999 or year 100.
				c.set(9999, 0, 1, 0, 0, 0);
			}
			else {
				c.set(100, 0, 1, 0, 0, 0);
			}
			c.set(Calendar.MILLISECOND, 0);
			o = c.getTime();
		} break;
		case FT_TIME: {
			c = Calendar.getInstance();
			if (wantMax){
				c.set(2000, 0, 1, 23, 59, 59);
				c.set(Calendar.MILLISECOND, 990); // 0.01s resolution
			} else {
				c.set(2000, 0, 1, 0, 0, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			o=c.getTime();
			break;
		}
		case FT_BYTE:
			o = new byte[size];
			Arrays.fill((byte[])o, wantMax ? (byte)0xFF : (byte)0);
			break;
		default:
			// With assertions off, an unknown type code falls through and null is returned.
			assert false;
		}

		return o;
	}

	boolean isPresentableChar() {
		return type == FT_CHAR && size == 1;
	}
}
