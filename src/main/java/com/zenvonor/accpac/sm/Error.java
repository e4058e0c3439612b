package com.zenvonor.accpac.sm;

import java.util.HashMap;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Holder for an error of the error stack.
 */
@Immutable
@ThreadSafe
@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "invalid analysis due to JNI", value = "JCIP_FIELD_ISNT_FINAL_IN_IMMUTABLE_CLASS")
public final class Error
{

    /**
     * Error priorites corresponding to the A4W error priority.
     */
    @Immutable
    @ThreadSafe
	public enum ErrorPriority
    {

        /** Severe error */
        SevereError,
        
        /** Message */
        Message,
        
        /** Warning */
        Warning,
        
        /** Error */
        Error,
        
        /** Security */
        Security;
        
        /** Enum values hashed by A4wapi value (the ordinal) */
        private static final HashMap<Integer, ErrorPriority> A4wapiValue = new HashMap<Integer, ErrorPriority>(5);
        
        /**
         * The A4W priority value is taken to be the ordinal, so the constants must keep their
         * declaration order; reordering or inserting one changes which native value maps to which
         * priority.
         */
        static
        {
            /* Build map from A4W values to ErrorPriority values. */
            for (final ErrorPriority ep : ErrorPriority.values())
            {
                A4wapiValue.put(ep.ordinal(), ep);
            }
        }
        
        /**
         * Return enum value with given A4W value
         * @param nativeValue an A4W Error priority value
         * @return ErrorPriority corresponding to nativeValue
         */
        static ErrorPriority getEnumOfNative(final int nativeValue)
        {
            // Values outside 0..4 are not in the map, so this returns null rather than throwing.
            return A4wapiValue.get(nativeValue);
        }

        /**
         * Return the A4W value corresponding to this enum.
         * <br>
         * This method exists merely to be symmetric with getEnumOfNative() static method.
         * @return ordinal value matching the A4W value.
         */
        int getNative()
        {
            // Tied to declaration order in the same way as the map built above.
            return ordinal();
        }

    }

    /** Error code */
    private final String   code;
    
    /** Help file name */
    private final String   helpFile;
    
    /** ID in the help file; set by native code */
    private int       helpID;
    
    /** Error message */
    private final String   message;
    
    /** error priority */
    private final ErrorPriority priority;
    
    /** Error source */
    private final String   source;

    /**
     * Runs once when the class loads, so the native static setup is done before any constructor
     * calls errGetEx.
     */
    static
    {
        A4wapi.force();
        
        errorStatic();
    }

    /** Structured error, set by native code - temporary */
    private byte[] nativeCode, nativeHelpFile, nativeMessage, nativeSource;
    
    /** A4W error priority, set by native code */
    private int nativePriority;

    /**
     * Constructor for Error
     * @param parent context
     * @param index index in stack starting at zero with topmost error
     */
    Error(final Program parent, final int index)
    {
        // Must come first: it writes the native byte fields, nativePriority and helpID that the
        // following lines read.
        this.errGetEx(parent.getPIB(), index);
        // Null when the native priority is outside the enum's range.
        this.priority = ErrorPriority.getEnumOfNative(this.nativePriority);
        final StringDecoder decoder = parent.getDecoder();
        this.code = decoder.fromA4wFormatSz(this.nativeCode);
        this.helpFile = decoder.fromA4wFormatSz(this.nativeHelpFile);
        this.message = decoder.fromA4wFormatSz(this.nativeMessage);
        this.source = decoder.fromA4wFormatSz(this.nativeSource);
        // The raw native buffers are dropped once decoded, leaving only the strings. These fields
        // are not final because native code writes them, hence the suppressed immutability
        // warning.
        this.nativeCode = null;
        this.nativeHelpFile = null;
        this.nativeMessage = null;
        this.nativeSource = null;
    }

    /**
     * Getter for property
     * @return message.
     */
    public String getMessage()
    {
        return this.message;
    }

    /**
     * Getter for property.
     * @return Immutable error priority.
     */
    public ErrorPriority getPriority()
    {
        return this.priority;
    }

    /**
     * Getter for property
     * @return error source.
     */
    public String getSource()
    {
        return this.source;
    }

    /**
     * Getter for property
     * @return error code.
     */
    public String getCode()
    {
        return this.code;
    }

    /**
     * Getter for property
     * @return help file.
     */
    public String getHelpFile()
    {
        return this.helpFile;
    }

    /**
     * Getter for property.
     * @return help ID.
     */
    public int getHelpID()
    {
        return this.helpID;
    }

    /**
     * Fills the native fields of this error.
     * @param hpib obtain from Program.getPIB()
     * @param index index of the error in the stack ranging from zero to the number
     *            of total errors
     */
    private native void errGetEx(int hpib, int index);

    /** Native static initialization. */
    private static native void errorStatic();

}
