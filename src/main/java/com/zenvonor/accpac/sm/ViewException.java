package com.zenvonor.accpac.sm;

/**
 * A view call refused by the host; holds the A4W return code (see Ecodes).
 */
public class ViewException extends RuntimeException
{
	/** Generated */
	private static final long serialVersionUID = 1;

	/** The A4W return code. */
	private final int code;

	public ViewException(int code)
	{
		super("View call failed with code " + code);
		this.code = code;
	}

	/** @return the A4W return code. */
	public int getCode()
	{
		return code;
	}
}
