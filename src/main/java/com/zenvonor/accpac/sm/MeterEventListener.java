package com.zenvonor.accpac.sm;

import java.util.EventListener;

public interface MeterEventListener extends EventListener {
	/**
	 * Occurs after the meter's label has changed.
	 */
	void labelChanged(MeterEvent e);

	/**
	 * Occurs after the meter's level has changed.
	 */
	void levelChanged(MeterEvent e);

	/**
	 * Occurs after the meter's state has changed.
	 */
	void stateChanged(MeterEvent e);

}
