package com.zenvonor.accpac.sm;

import java.util.EventObject;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Event for a change of a field of a view.
 */
@Immutable
@ThreadSafe
public class FieldChangeEvent extends EventObject
{
    
    /** field ID */
    private final int fieldID;

    /**
     * Bit 7: field is required.
     */
    public boolean isRequired()
    {
        // Tests the attribute bits captured when the event was created, not the field's current
        // state.
        return ((this.attributes & ViewField.ViewFieldAttributes.Required) != 0);
    }
    
    /**
     * Bit 2: field is editable.
     */
    public boolean isEditable()
    {
        return ((this.attributes & ViewField.ViewFieldAttributes.Editable) != 0);
    }

    /**
     * Bit 1: field is enabled.
     */
    public boolean isEnabled()
    {
        return ((this.attributes & ViewField.ViewFieldAttributes.Enabled) != 0);
    }

    /**
     * Field attribute bits.
     */
    private final int attributes;
    
    /**
     * Getter for property.
     * @return Field ID.
     */
    public int getFieldID()
    {
        return this.fieldID;
    }

    /**
     * Constructor for FieldChangeEvent
     * @param source View owning the field.
     * @param fieldID ID
     * @param attributes Field attributes.
     */
    FieldChangeEvent(final View source, final int fieldID, final int attributes)
    {
        // EventObject rejects a null source with IllegalArgumentException, so the view must be
        // non-null.
        super(source);
        this.fieldID = fieldID;
        this.attributes = attributes;
    }

}
