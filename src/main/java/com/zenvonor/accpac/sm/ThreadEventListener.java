package com.zenvonor.accpac.sm;

import java.util.EventListener;

/**
 * Listens to a view operation (post or process) that runs in another thread.
 */
public interface ThreadEventListener extends EventListener
{
	/**
	 * The operation is over.
	 * @param t what the operation threw, or null when it succeeded.
	 */
	void threadFinished(Throwable t);

	/**
	 * The host created a meter for the operation.
	 * @param m the meter.
	 */
	void meterAdded(Meter m);
}
