package com.zenvonor.accpac.sm;

import java.util.EventObject;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Event arguments for a notification of change to the instance of a view.
 */
@Immutable
@ThreadSafe
public final class InstanceEvent extends EventObject
{
    
    /**
     * User permissions.
     */
    private final View.Security permissions;
    
    /**
     * Getter for property
     * @return Permissions.
     */
    public final View.Security getPermissions()
    {
        return this.permissions;
    }
    
    /**
     * Order.
     */
    private final int     order;
    
    /**
     * Getter for property
     * @return Order index.
     */
    public final int getOrder()
    {
        return this.order;
    }

    /**
     * Flags associated with the instance
     */
    private final int flags;
    
    /**
     *  @return Flags.
     */
    public final int getFlags()
    {
        return this.flags;
    }
    
    /**
     * Instance filter.
     */
    private final String filter;

    /**
     * Getter for property.
     * @return Filter.
     */
    public final String getFilter()
    {
        return this.filter;
    }

    /**
     * Initialize common properties.
     * @param source the view.
     * @param permissions User permissions.
     * @param order Order index.
     * @param flags Instance flags.
     * @param filter Filter expression.
     */
    InstanceEvent(final View source, final View.Security permissions, final int order, final int flags, final String filter)
    {
        super(source);

        this.permissions = permissions;
        this.order = order;
        this.flags = flags;
        this.filter = filter;
    }

}
