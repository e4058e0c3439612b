package com.zenvonor.accpac.sm;

/**
 * Thrown when a string does not fit the A4W field that should hold it.
 */
public class StringTooLongException extends IllegalArgumentException
{
	/** Generated */
	private static final long serialVersionUID = 1;

	/**
	 * @param s the string.
	 * @param length the number of bytes available.
	 */
	StringTooLongException(String s, int length)
	{
		super("\"" + s + "\" does not fit in " + length + " bytes");
	}
}
