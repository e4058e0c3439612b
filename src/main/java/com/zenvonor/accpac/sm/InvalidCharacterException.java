package com.zenvonor.accpac.sm;

import net.jcip.annotations.NotThreadSafe;

/**
 * Invalid character in a string; e.g., converting a Java String to an A4W ASCII String.
 */
@NotThreadSafe
public class InvalidCharacterException extends UncheckedCharacterCodingException
{

    /** Generated */
    private static final long serialVersionUID = 1;

    /** charsetName */
    private final String charsetName;

    /**
     * Initialize invalid character with no data.
     */
    InvalidCharacterException()
    {
        super(null, 0);
        this.charsetName = null;
    }

    /**
     * Initialize the invalid character with a message and an index.
     *
     * @param message (possibly none).
     * @param index location in the string.
     * @param charsetArg name of the character set for which incorrect input was found.
     */
    InvalidCharacterException(final String message, final int index, final String charsetArg)
    {
        super(message, index);
        this.charsetName = charsetArg;
    }

    /**
     * Adds the character set name, if known.
     */
    @Override
    public String toString()
    {
        if (null != this.charsetName)
        {
            return super.toString() + " in the character set " + this.charsetName;
        }
        else
        {
            return super.toString();
        }
    }
}
