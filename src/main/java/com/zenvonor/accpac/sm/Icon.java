package com.zenvonor.accpac.sm;

/**
 * Object representing an ID of an icon suitable for use in a dialog.
 */
public class Icon
{

    /**
     * Creates an icon; both IDs are trimmed.
     * @throws IllegalArgumentException when id is null
     */
    public Icon(final String id, final String objectID)
    {
        super();

        if (id == null)
        {
            throw new IllegalArgumentException("Icon id cannot be null");
        }

        this.id = id.trim();

        if (objectID == null)
        {
            this.objectID = null;
        }
        else
        {
            this.objectID = objectID.trim();
        }
    }

    /**
     * Getter for property.
     * @return Icon ID.
     */
    public String getID()
    {
        return this.id;
    }

    /**
     * Getter for property.
     * @return Object ID, may be null.
     */
    public String getObjectID()
    {
        return this.objectID;
    }

    /** ID to use in dialogs. */
    private final String id;

    /** An ID associated with the icon. */
    private final String objectID;

}
