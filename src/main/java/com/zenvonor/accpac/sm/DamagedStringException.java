package com.zenvonor.accpac.sm;

/**
 * Thrown when a string is damaged.
 */
public class DamagedStringException extends UncheckedCharacterCodingException
{

	/** Generated */
    private static final long serialVersionUID = 1;

    /**
	 * {@inheritDoc}
	 */
    public DamagedStringException(String s, int position)
    {
        super(s, position);
    }

}
