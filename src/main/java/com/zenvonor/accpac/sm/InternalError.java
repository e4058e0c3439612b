package com.zenvonor.accpac.sm;

/**
 * An unchecked error indicating a problem with the program itself. Internal Errors must never occur regardless of input.
 */
public class InternalError extends java.lang.Error
{
    /** generated */
    private static final long serialVersionUID = 1;

    /**
     * Creates a new InternalError with a message.
     * @param msg a message explaining the error.
     */
    public InternalError(final String msg)
    {
        super(msg);
    }
}
