/*
 * Gives empty bodies to every NotificationListener callback, so a subclass overrides only the
 * events it cares about and inherits no-ops for the rest. The class is abstract even though no
 * method is, so it cannot be instantiated directly and must be subclassed, often as an anonymous
 * class.
 */
package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

/**
 * The empty methods keep no state, so calls from any thread do nothing here; an overriding
 * subclass must keep its own state thread-safe.
 */
@ThreadSafe
public abstract class NotificationAdapter implements NotificationListener {
	
	// Field events
	@Override
	public void fieldValueChanged(FieldChangeEvent e) {
	}
	@Override
	public void fieldPresentationChanged(FieldChangeEvent e) {
	}
	@Override
	public void fieldAttributesChanged(FieldChangeEvent e) {
	}

	// Instance-wide notifications
	@Override
	public void securityEventOccurred(InstanceEvent e) {
	}
	@Override
	public void indexChanged(InstanceEvent e) {
	}
	@Override
	public void filterChanged(InstanceEvent e) {
	}
	@Override
	public void closing(InstanceEvent e) {
	}

	// Revision events
	@Override
	public void revisionPosted(RevisionEvent e) {
	}
	@Override
	public void revisionCancelled(RevisionEvent e) {
	}
	@Override
	public void revisionPosting(RevisionEvent e) {
	}
	@Override
	public void extractedRevisionRecord(RevisionEvent e) {
	}
	@Override
	public void committedRevisionRecord(RevisionEvent e) {
	}

	// Record events
	@Override
	public void initialized(RecordChangeEvent e) {
	}
	@Override
	public void retrieved(RecordChangeEvent e) {
	}
	@Override
	public void written(RecordChangeEvent e) {
	}
	@Override
	public void deleting(RecordChangeEvent e) {
	}
	@Override
	public void deleted(RecordChangeEvent e) {
	}
	@Override
	public void verifying(RecordChangeEvent e) {
	}
}
