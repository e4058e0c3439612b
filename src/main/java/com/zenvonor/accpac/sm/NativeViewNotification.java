/*
 * Holds one notification raised by a View, made of a reason code, two integer values and an
 * optional byte array, all fixed at construction. Its queues() method decides from the reason and
 * the view's current rejection flags whether the notification should be queued. Field, instance,
 * revision and record reasons fall in separate decades of codes, so a reason's group can be read
 * from its tens digit.
 */
package com.zenvonor.accpac.sm;

class NativeViewNotification {
	/**
	 * Reason codes: 0–2 are field changes, 10–13 instance-wide, 20–24 revision and 30–35 record
	 * events; queues() relies on this exact set.
	 */
	static final int FIELD_VALUE = 0;
	static final int FIELD_PRESENTATION = 1;
	static final int FIELD_ATTRIBUTES = 2;
	static final int INSTANCE_SECURITY = 10;
	static final int INSTANCE_ORDER = 11;
	static final int INSTANCE_FILTER = 12;
	static final int INSTANCE_CLOSING = 13;
	static final int REVISION_POSTED = 20;
	static final int REVISION_CANCELLED = 21;
	static final int REVISION_POSTING = 22;
	static final int REVISION_EXTRACTED_RECORD = 23;
	static final int REVISION_COMMITTED_RECORD = 24;
	static final int RECORD_INITIALIZED = 30;
	static final int RECORD_RETRIEVED = 31;
	static final int RECORD_WRITTEN = 32;
	static final int RECORD_DELETING = 33;
	static final int RECORD_DELETED = 34;
	static final int RECORD_VERIFYING = 35;

	final View view;
	final int reason, info, extra;
	final byte[] extraa;

	NativeViewNotification(View view, int reason, int info, int extra,
			byte[] extraBytes) {
		this.view = view;
		this.reason = reason;
		this.info = info;
		this.extra = extra;
		this.extraa = extraBytes;
	}

	/**
	 * Returns true only when the view is currently accepting the reason's group. For example,
	 * FIELD_VALUE (0) queues while the view is not rejecting field events, and RECORD_WRITTEN (32)
	 * queues while it is not rejecting all events.
	 */
	boolean queues() {
		switch (reason) {
		case FIELD_ATTRIBUTES:
		case FIELD_PRESENTATION:
		case FIELD_VALUE:
			return !view.isRejectingFieldEvents();

		case INSTANCE_SECURITY:
		case REVISION_POSTED:
		case REVISION_CANCELLED:
		case REVISION_POSTING:
		case REVISION_EXTRACTED_RECORD:
		case REVISION_COMMITTED_RECORD:
		case RECORD_DELETING:
		case RECORD_VERIFYING:
			// Security, the listed revision reasons, RECORD_DELETING and RECORD_VERIFYING never
			// queue, whatever the view's flags.
			return false;

		case INSTANCE_ORDER:
		case INSTANCE_FILTER:
		case INSTANCE_CLOSING:
		case RECORD_INITIALIZED:
		case RECORD_RETRIEVED:
		case RECORD_WRITTEN:
		case RECORD_DELETED:
			return !view.isRejectingAllEvents();

		default:
			// An unlisted reason throws AssertionError when assertions are enabled and otherwise
			// just returns false.
			assert (false) : "Unknown notification reason " + reason;
			return false;
		}
	}
}
