package com.zenvonor.accpac.sm;

/**
 * Called each time a Meter creates a CMeter, with the owning program's handle.
 */
interface CMeterListener {
	/**
	 * Notification that a new CMeter has been created.
	 * @param m The <tt>Meter</tt> that created the CMeter.
	 * @param hpib The handle of the program whose process created the CMeter.
	 */
	void newCMeter(Meter m, int hpib);
}
