/*
 * Tracks the progress of a long operation as a meter with a state, an optional label and an
 * optional gauge level between 0 and 100, and passes every change to the registered
 * MeterEventListeners. Meters made in Java carry cMeterId 0 and are driven through setLabel,
 * setLevel, isCanceled and destroy. Meters hosted in C arrive as byte events in meterListen, are
 * kept in cMeters under their C id, and are announced to each CMeterListener. A cancel goes from
 * Running to RequestCancel, becomes Canceling once it is polled, and ends as Canceled or Finished
 * on destroy.
 */
package com.zenvonor.accpac.sm;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class Meter {
	public enum State {
		/** The operation is running */
		Running,
		/** A cancel of the operation was requested */
		RequestCancel,
		/** The operation is being canceled */
		Canceling,
		/** The operation was canceled */
		Canceled,
		/** The operation was finished normally */
		Finished,
	};

	static {
		A4wapi.force();

		meterStatic();

		cmlisteners = new LinkedList<CMeterListener>();
		cMeters = new ConcurrentHashMap<Integer, Meter>();
	}

	Meter(String caption, boolean isCancelable, boolean hasLabel,
			boolean hasGauge) {
		// Java-hosted meters get cMeterId 0, which every setter and isCanceled checks to tell them
		// from C-hosted ones, and hpib -1.
		this(caption, isCancelable, hasLabel, hasGauge, 0, -1);
	}

	private static Collection<CMeterListener> cmlisteners;

	/**
	 * Holds C-hosted meters keyed by the id that native events carry; an entry is added on CREATE
	 * and removed on DESTROY.
	 */
	private static final Map<Integer, Meter> cMeters;

	private final String caption;
	private final boolean cancelable, hasLabel, hasGauge;
	private final int cMeterId;
	private final int hpib;
	private State state;
	private String label;
	private double level;

	private final Collection<MeterEventListener> listeners;

	/**
	 * Every meter starts Running with an empty label and level 0.
	 */
	private Meter(String caption, boolean isCancelable, boolean hasLabel,
			boolean hasGauge, int cMeterId, int hpib) {
		this.caption = caption;
		this.cancelable = isCancelable;
		this.hasLabel = hasLabel;
		this.hasGauge = hasGauge;
		this.cMeterId = cMeterId;
		this.hpib = hpib;
		this.state = State.Running;
		this.label = "";
		this.level = 0.;
		this.listeners = new CopyOnWriteArrayList<MeterEventListener>();
	}

	public void addEventListener(MeterEventListener l) {
		if (l != null)
			listeners.add(l);
	}

	/**
	 * Only cancelable meters accept this. The state moves to RequestCancel first, and a C-hosted
	 * meter also passes the request to native code by its id.
	 */
	public void cancel() {
		if (!cancelable)
			throw new IllegalStateException("This meter is not cancelable");
		changeState(State.RequestCancel);
		if (cMeterId != 0)
			meterRequestCancel(cMeterId);
	}

	public String getCaption() {
		return caption;
	}

	public boolean getHasLabel() {
		return hasLabel;
	}

	public boolean getHasGauge() {
		return hasGauge;
	}

	public String getLabel() {
		// Java Meters always return an empty label if hasLabel is false.
		// We have no such assurance from the C database or process.
		// Therefore we make it here.
		return hasLabel ? label : "";
	}

	public double getLevel() {
		// Like getLabel, a meter without a gauge always reports 0.
		return hasGauge ? level : 0.;
	}

	public double getMaximumLevel() {
		return 100;
	}

	public double getMinimumLevel() {
		return 0;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelable() {
		return cancelable;
	}
	
	public void removeEventListener(MeterEventListener l) {
		if (l != null)
			listeners.remove(l);
	}

	private String decodeString(byte[] str) {
		return decodeStringByDefault(str);
	}

	static void addCMeterListener(CMeterListener l) {
		cmlisteners.add(l);
	}

	/**
	 * Only for Java-hosted meters; C-hosted ones get their label through LABEL events in
	 * meterListen.
	 */
	void setLabel(String label) {
		if (cMeterId != 0)
			throw new UnsupportedOperationException(
					"Cannot set the label from java for a meter hosted in C");
		coreSetLabel(label);
	}

	void setLevel(double level) {
		if (cMeterId != 0)
			throw new UnsupportedOperationException(
					"Cannot set the level from java for a meter hosted in C");
		coreSetLevel(level);
	}

	/**
	 * Polling is what moves a requested cancel forward; see coreIsCanceled.
	 */
	boolean isCanceled() {
		if (cMeterId != 0)
			throw new UnsupportedOperationException(
					"Cannot check for cancel from java for a meter hosted in C");
		return coreIsCanceled();
	}

	/**
	 * A meter destroyed while Canceling ends Canceled. From any other state, including a
	 * RequestCancel not yet polled, it ends Finished.
	 */
	void destroy() {
		changeState(state == State.Canceling ? State.Canceled
				: State.Finished);
	}

	private static native void meterStatic();

	@SuppressWarnings("unused")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "called from native code")
	private static void meterListen(byte[] event, byte[] str) {
		int cMeterId = A4wapi.fromA4wLong(event, 0);
		Meter.EventType eventType = Meter.EventType
				.getEnumOfNative(A4wapi.fromA4wLong(event, 4));

		if (eventType == EventType.CREATE) {
			int hpib = A4wapi.fromA4wLong(event, 8);
			boolean cancelable = A4wapi.fromA4wLong(event, 16).intValue() != 0;
			boolean hasGauge = A4wapi.fromA4wLong(event, 20).intValue() != 0;

			// C-hosted meters always have a label, and their caption is decoded for the hpib given
			// in the event.
			Meter m = new Meter(decodeStringByHPIB(str, hpib), cancelable,
					true, hasGauge, cMeterId, hpib);

			// With assertions off, a duplicate CREATE for a live id replaces the earlier meter in
			// the map.
			assert (!cMeters.containsKey(cMeterId));
			cMeters.put(cMeterId, m);

			for (CMeterListener l : cmlisteners)
				l.newCMeter(m, hpib);
		} else {
			Meter m = cMeters.get(cMeterId);
			// Events for an id not in the map, such as events that arrive after DESTROY, are
			// ignored.
			if (m != null) {
				switch (eventType) {
				case DESTROY:
					cMeters.remove(Integer.valueOf(cMeterId));
					m.destroy();
					break;
				case LEVEL:
					// The level arrives as a whole number, so C meters move in integer steps.
					m.coreSetLevel(A4wapi.fromA4wLong(event, 8).intValue());
					break;
				case LABEL:
					m.coreSetLabel(m.decodeString(str));
					break;
				case CANCEL:
					// A CANCEL event only polls, which moves RequestCancel to Canceling; its
					// return value is not needed here.
					m.coreIsCanceled();
					break;
				default:
					assert false;
				}
			}
		}
	}

	private static String decodeStringByHPIB(byte[] str, int hpib) {
		// The encoding of the hpib is not used yet; the default decoder applies.
		return decodeStringByDefault(str);
	}

	private static String decodeStringByDefault(byte[] str) {
		try {
			// Any string the default decoder rejects with IllegalArgumentException becomes an
			// empty string instead of failing the event.
			return StringDecoder.getDefaultDecoder().fromA4wFormatSz(str);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private native void meterRequestCancel(final int m);

	/**
	 * Meter events sent by native code, indexed by their native value.
	 */
	private enum EventType {
		CREATE, DESTROY, LEVEL, LABEL, CANCEL,
		;

		private static EventType[] TYPES = {CREATE, DESTROY, LEVEL, LABEL, CANCEL,};

		private static EventType getEnumOfNative(int nativeValue) {
			// The native value is the array index, from 0 for CREATE to 4 for CANCEL; any value
			// outside 0 to 4 throws ArrayIndexOutOfBoundsException.
			return TYPES[nativeValue];
		}
	}

	private void coreSetLabel(String label) {
		// Without a label the call is ignored and no listener hears about it.
		if (hasLabel) {
			this.label = label;
			MeterEvent e = new MeterEvent(this);
			for (MeterEventListener l : listeners)
				l.labelChanged(e);
		}
	}

	/**
	 * Without a gauge the call is ignored; levelChanged fires only when the value was stored.
	 */
	private void coreSetLevel(double level) {
		if (hasGauge) {
			// the level must lie between the minimum and maximum level.
			assert getMinimumLevel() <= level && level <= getMaximumLevel();
			this.level = level;
			MeterEvent e = new MeterEvent(this);
			for (MeterEventListener l : listeners)
				l.levelChanged(e);
		}
	}

	/**
	 * Returns true while a cancel is pending. The first call after cancel turns RequestCancel into
	 * Canceling and fires stateChanged, and later calls see Canceling directly. Running, Canceled
	 * and Finished give false.
	 */
	private boolean coreIsCanceled() {
		if (state == State.RequestCancel) {
			changeState(State.Canceling);
			return true;
		} else {
			return state == State.Canceling;
		}
	}

	/**
	 * Fires even when the new state equals the old one. Listeners run on the caller's thread, and
	 * the copy-on-write list lets them add or remove listeners during notification.
	 */
	private void changeState(State newState) {
		state = newState;
		MeterEvent e = new MeterEvent(this);
		for (MeterEventListener l : listeners)
			l.stateChanged(e);
	}

	/**
	 * Scans the C-hosted meters and returns the first with that hpib, or null. Java-hosted meters
	 * are never in the map, so their hpib -1 is never found.
	 */
	static Meter getMeterOfPIB(int hpib) {
		for (Meter m : cMeters.values())
			if (m.hpib == hpib)
				return m;

		return null;
	}
}
