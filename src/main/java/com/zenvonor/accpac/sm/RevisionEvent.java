/*
 * Carries a View's revision state to listeners as an immutable event, with the view as its source
 * and the other values fixed in public final fields when it is built.
 */
package com.zenvonor.accpac.sm;

import java.util.EventObject;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public class RevisionEvent extends EventObject {
    public final int level;
    public final boolean dirty;
    public final int direction;
    public final int operation;
    public final int record;

    /**
     * Only code in this package can create these events, and EventObject rejects a null view with
     * an IllegalArgumentException.
     */
    RevisionEvent(View view, int level, boolean dirty, int direction, int operation, int record) {
		super(view);
        
        this.level = level;
        this.dirty = dirty;
        this.direction = direction;
		this.operation=0; // Always zero.
        this.record = record;
	}
}
