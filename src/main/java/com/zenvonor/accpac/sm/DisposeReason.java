package com.zenvonor.accpac.sm;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Why is this instance being disposed of?
 */
@Immutable
@ThreadSafe
enum DisposeReason
{

    /** Disposal requested by the client application. */
    Public,
    
    /** Disposal by garbage collection. */
    Garbage,
    
    /** Disposal as a side-effect of the parent's disposal. */
    Parent

}
