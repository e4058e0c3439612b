package com.zenvonor.accpac.sm;

/**
 * An unchecked failure to convert between Java strings and A4W strings,
 * at a known position of the input.
 */
public class UncheckedCharacterCodingException extends IllegalArgumentException
{
	/** Generated */
	private static final long serialVersionUID = 1;

	/** Position in the input where the conversion failed. */
	private final int position;

	/**
	 * @param s the input that could not be converted (or a message).
	 * @param position the position in the input where the conversion failed.
	 */
	public UncheckedCharacterCodingException(String s, int position)
	{
		super(s == null ? null : s + " (at position " + position + ")");
		this.position = position;
	}

	/** @return the position in the input where the conversion failed. */
	public int getPosition()
	{
		return position;
	}
}
