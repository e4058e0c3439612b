package com.zenvonor.accpac.sm;

import net.jcip.annotations.NotThreadSafe;

/**
 * Exception that is thrown when calls to the Line API return errors.
 *
 */
@NotThreadSafe
public class DBLinkException extends RuntimeException {

	/** The return code from Line. */
	private final int returnCode;

	/**
	 * Constructor that accepts and sets the reason code obtained from Line.
	 *
	 * @param returnCode error code from Line
	 */
	DBLinkException(final int returnCode) {
		// getMessage appends the code, so a return code of -3 reads "Line call failed value -3".
		super("Line call failed");
		this.returnCode = returnCode;
	}

	/**
	 * Constructor that accepts the reason code obtained from Line, and a description
	 * message to complement the code.
	 *
	 * @param returnCode error code from Line
	 * @param theMessage descriptive message for error
	 */
	DBLinkException(final int returnCode, final String theMessage) {
		super(theMessage);
		this.returnCode = returnCode;
	}

	/**
	 * Returns the method reason (return code) from Line.
	 *
	 * @return Reason code from Line.
	 */
	public int getReason() {
		return this.returnCode;
	}

	/**
	 * getMessage override to include the reason for the exception.
	 *
	 * @return the message passed to the constructor followed by the return code.
	 */
	@Override
	public String getMessage() {
		// Appended on every call, and toString goes through getMessage, so the code also shows
		// there. A null message gives "null value 7".
		return super.getMessage() + " value " + this.returnCode;
	}

}
