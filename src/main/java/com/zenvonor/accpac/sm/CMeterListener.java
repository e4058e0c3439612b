package com.zenvonor.accpac.sm;

interface CMeterListener {
	/**
	 * Notification that a new CMeter has been created.
	 * @param m The <tt>Meter</tt> that created the CMeter.
	 * @param index The index in the collection.
	 */
	void newCMeter(Meter m, int index);
}
