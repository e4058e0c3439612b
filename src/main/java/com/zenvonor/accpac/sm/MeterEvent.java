package com.zenvonor.accpac.sm;

import java.util.EventObject;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public class MeterEvent extends EventObject {

	public static final long serialVersionUID = 0L;

	/**
	 * Gets the Meter instance that caused the event.
	 */
	public Meter getMeter() {
		return (Meter) (getSource());
	}

	MeterEvent(Meter m) {
		super(m);
	}
}
