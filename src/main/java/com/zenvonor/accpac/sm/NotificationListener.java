/*
 * Declares one callback for each kind of view notification, in four groups: field, instance-wide,
 * revision and record. Each group takes its own event type.
 */
package com.zenvonor.accpac.sm;

import java.util.EventListener;

/**
 * Extending EventListener marks implementations as event listeners. The four groups have the same
 * sizes as NativeViewNotification's reason groups.
 */
public interface NotificationListener extends EventListener {
	// Field events
	void fieldValueChanged(FieldChangeEvent e);
	void fieldPresentationChanged(FieldChangeEvent e);
	void fieldAttributesChanged(FieldChangeEvent e);

	// Instance-wide notifications
	void securityEventOccurred(InstanceEvent e);
	void indexChanged(InstanceEvent e);
	void filterChanged(InstanceEvent e);
	void closing(InstanceEvent e);

	// Revision events
	void revisionPosted(RevisionEvent e);
	void revisionCancelled(RevisionEvent e);
	void revisionPosting(RevisionEvent e);
	void extractedRevisionRecord(RevisionEvent e);
	void committedRevisionRecord(RevisionEvent e);

	// Record events
	void initialized(RecordChangeEvent e);
	void retrieved(RecordChangeEvent e);
	void written(RecordChangeEvent e);
	void deleting(RecordChangeEvent e);
	void deleted(RecordChangeEvent e);
	void verifying(RecordChangeEvent e);
}
