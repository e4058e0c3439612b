/*
 * Gives case-insensitive comparison and case conversion for strings made only of ASCII characters,
 * which here means char values up to 127. Letters change case by setting or clearing one bit.
 * equalsIgnoreCase returns false when it meets a non-ASCII character, while toLowerCase and
 * toUpperCase throw IllegalArgumentException. Both conversions share one loop and pass in a small
 * strategy object that chooses the direction.
 */
package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class ASCIIComparer {
	private static final String ERROR_NOT_ASCII = "The argument must contain only ASCII characters";
	private static final int MAX_ASCII = 127;
	private static final char UPPER_A = 'A';
	private static final char UPPER_Z = 'Z';
	private static final char LOWER_A = 'a';
	private static final char LOWER_Z = 'z';
	/**
	 * ASCII upper and lower case letters differ only in this bit: 'A' is 0x41 and 'a' is 0x61.
	 */
	private static final int CHANGES_CASE = 0x20;

	/** Make sure that the class cannot be instantiated. */
	private ASCIIComparer() {
		super();
	}

	public static boolean equalsIgnoreCase(String first, String second) {
		final int length = first.length();
		boolean result = false;
		// Strings of different lengths are unequal at once, without scanning.
		if (second.length() == length) {
			result = true;
			for (int c = 0; c < length; c++) {
				final char firstChar = first.charAt(c);
				final char secondChar = second.charAt(c);

				// A non-ASCII character in either string makes the result false, even when both
				// strings hold the same character at that position.
				if (!isASCIIChar(firstChar) || !isASCIIChar(secondChar)
						|| !caseInsensitivelyEqual(firstChar, secondChar)) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	private static boolean caseInsensitivelyEqual(char first, char second) {
		return toLowerCase(first) == toLowerCase(second);
	}

	public static String toLowerCase(String string) {
		return changeCase(string, new LowerCaser());
	}

	public static String toUpperCase(String string) {
		return changeCase(string, new UpperCaser());
	}

	private static String changeCase(String string, CaseChanger changer) {
		final char[] buffer = string.toCharArray();
		// The first non-ASCII character aborts the whole conversion, so no partly converted string
		// is ever returned.
		for (int c = 0; c < string.length(); c++) {
			final char theChar = buffer[c];
			if (!isASCIIChar(theChar)) {
				throw new IllegalArgumentException(ERROR_NOT_ASCII);
			}
			buffer[c] = changer.changeCase(theChar);
		}
		return new String(buffer);
	}

	private static boolean isUpperCaseLetter(char theChar) {
		return (UPPER_A <= theChar && theChar <= UPPER_Z);
	}

	private static boolean isLowerCaseLetter(char theChar) {
		return (LOWER_A <= theChar && theChar <= LOWER_Z);
	}

	private static char toUpperCase(char theChar) {
		char result = theChar;
		if (isLowerCaseLetter(theChar)) {
			// Clearing the bit maps 'a' (0x61) to 'A' (0x41). The letter check matters because
			// non-letters would also change: '{' (0x7B) would become '[' (0x5B).
			result = (char) (theChar & ~CHANGES_CASE);
		}
		return result;
	}

	private static char toLowerCase(char theChar) {
		char result = theChar;
		if (isUpperCaseLetter(theChar)) {
			result = (char) (theChar | CHANGES_CASE);
		}
		return result;
	}

	private static boolean isASCIIChar(char theChar) {
		// char is unsigned, so no lower bound check is needed.
		return theChar <= MAX_ASCII;
	}

	public static boolean isASCII(String string) {
		boolean result = true;
		for (int c = 0; c < string.length(); c++) {
			if (!isASCIIChar(string.charAt(c))) {
				result = false;
				break;
			}
		}
		return result;
	}

	private interface CaseChanger {
		char changeCase(char theChar);
	}

	private static class UpperCaser implements CaseChanger {
		@Override
		public char changeCase(char theChar) {
			return toUpperCase(theChar);
		}
	}

	private static class LowerCaser implements CaseChanger {
		@Override
		public char changeCase(char theChar) {
			return toLowerCase(theChar);
		}
	}
}
