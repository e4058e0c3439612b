/*
 * Keeps the single shared registry of live Session objects in a set guarded by its own monitor.
 * The static initializer calls A4wapi.force() before building the instance, so that step always
 * runs before getInstance can return. Sessions are added and removed one at a time, each change
 * asserted to be a real one, and getSessions hands out a copy so callers iterate without holding
 * the lock.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * <b>INTERNAL CLASS</b>. Manages the <tt>Session</tt>s connected over one connection.
 *
 */
final class Connection {
	private final static Connection INSTANCE;
	private final Set<Session> sessions = new HashSet<Session>();

	static {
		A4wapi.force();
		INSTANCE = new Connection();
	}

	private Connection() { super();}

	static final Connection getInstance() { return INSTANCE;}

	final boolean isRemote() {
		return false;
	}

	/** Obtain a copy of all the registered sessions. */
	final Iterable<Session> getSessions() {
		synchronized (sessions) {
			return new ArrayList<Session>(sessions);
		}
	}

	final void registerSession(Session s) {
		assert s.getConnection().equals(this);
		boolean wasNotPresent;
		synchronized(sessions) {
			wasNotPresent = sessions.add(s);
		}
		// The assertion runs after the lock is released; registering the same session twice trips
		// it when assertions are on.
		assert wasNotPresent;
	}

	final void unregisterSession(Session s) {
		assert s.getConnection().equals(this);
		boolean wasPresent;
		synchronized(sessions) {
			wasPresent = sessions.remove(s);
		}
		assert wasPresent;
	}

	/** We check for unmanaged disposals. */
	@SuppressWarnings("FinalizeDeclaration")
	@Override protected void finalize() { dispose(DisposeReason.Garbage);}

	/** Disposes of all the still connected <tt>Session</tt>s. */
	private void dispose(@SuppressWarnings("UnusedParameters") DisposeReason disposeReason) {
		synchronized (sessions) {
			// Every session is expected to have unregistered before finalization; with assertions
			// off, any left are told to dispose through parentDispose.
			assert sessions.isEmpty() : "Not all of the connection's sessions have been disposed of";
			for (Session s : sessions) {
				s.parentDispose();
			}
		}
	}
}
