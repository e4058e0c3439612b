package com.zenvonor.accpac.sm;

import java.util.HashMap;

import net.jcip.annotations.ThreadSafe;

/**
 * Representation of a field in a {@link View}.
 * 
 * Each instance of this class is a field in a single A4WAPI-based view.
 * 
 * You will find it in {@link com.zenvonor.accpac.sm.ViewFields ViewFields}, which
 * in turn is in {@link com.zenvonor.accpac.sm.View View}.
 * 
 * 
 * An instance caches information such as the field's ID, name and type. Once
 * the parent's schema is refreshed, the instance is invalidated and must no
 * longer be used.
 * 
 */
@ThreadSafe
public final class ViewField {

    /**
     * Notable attributes for view fields, as found in the cached attributes.
     */
    static final class ViewFieldAttributes {
        /**
         * Each constant is a single bit, tested against the cached attrs word with a bitwise AND.
         * No constant here uses the value 8.
         */
        static final int Changed = 1;
        static final int Enabled = 2;
        static final int Editable = 4;
        private static final int Calculated = 16;
        private static final int Type = 32;
        private static final int Presentation = 64;
        static final int Required = 128;
        private static final int CheckEditable = 256;  // Which requires fetching the Editable attribute each time
        private static final int Null = 512;
    }

    /**
     * Data types for a field.
     */
    public enum ViewFieldType {
        /**
         * Declaration order is the native mapping: the native type code is ordinal + 1, so Char is
         * 1 and Bool is 9. Reordering or inserting constants changes which code maps to which
         * type.
         */
        Char, Byte, Date, Time, Real, Decimal, Int, Long, Bool;

        /**
         * Maps the A4WAPI type values (ordinal + 1) to the enum constants.
         */
        private static final HashMap<Integer, ViewFieldType> A4WAPI_VALUE = new HashMap<Integer, ViewFieldType>(8);
        static {
            for (ViewFieldType t : ViewFieldType.values()) {
                A4WAPI_VALUE.put(t.ordinal() + 1, t);
            }
        }

        /**
         * Returns null for any code outside 1 to 9.
         */
        static ViewFieldType getEnumOfNative(int dbsType) {
            return A4WAPI_VALUE.get(dbsType);
        }
    }

    /**
     * Explains how the field should be presented.
     * 
     * Most fields have no presentation. Otherwise the field has either a
     * presentation list or a mask.
     * 
     */
    public enum ViewFieldPresentationType {
        None, List, Mask;

        private static final HashMap<Integer, ViewFieldPresentationType> A4wapiValue = new HashMap<Integer, ViewFieldPresentationType>(
                3);
        static {
            A4wapiValue.put(32, None);
            A4wapiValue.put(76, List);
            A4wapiValue.put(77, Mask);
        }

        /**
         * Returns null for any code other than 32, 76 or 77.
         */
        static ViewFieldPresentationType getEnumOfNative(int nativeType) {
            return A4wapiValue.get(nativeType);
        }
    }

    /**
     * Cached attributes. The lowest 16 bits represent the field's capabilities,
     * where the high 16 bits (in the original integer, shifted down 16) show
     * the current state.
     */
    private int attrs;

    /**
     * Field ID, set once in the constructor.
     */
    private final int id;

    /**
     * Cleared only by invalidate() and never set back to true.
     */
    private boolean isValid = true;

    /**
     * Name, set once in the constructor.
     */
    private final String name;

    /**
     * How the field is presented.
     */
    private ViewFieldPresentationType presentationType;

    /**
     * The presentation list of the field, if its presentation type is a list.
     * It stores a mapping of strings to values.
     */
    private ViewFieldPresentationList presentationList;

    /**
     * The A4WAPI type of the field.
     */
    private A4wapiType type;

    /**
     * This field's parent view.
     */
    private final View view;

    /**
     * Creates a field; only done by the parent's fields object.
     * 
     * 
     * @param theview
     *            the parent view.
     * @param index
     *            the index of the field within the view.
     */
    ViewField(View theview, int index) {
        this.view = theview;
        int rvh = this.view.getRvh();
        int viewHandle = this.view.getView();

        // The index is only used to read the ID and name; every later native call addresses the
        // field by ID.
        this.id = this.view.getFieldID(rvh, viewHandle, index);
        this.name = this.view.getFieldName(rvh, viewHandle, index).trim();

        // Both caches are filled once here. Later accessors refetch them only when the Type or
        // Presentation capability bits mark them as changeable.
        fetchType();
        fetchAttributes();
    }

    /**
     * Returns the current attributes.
     * 
     * @return the current attributes
     */
    public int getAttributes() {
        confirmValid();
        fetchAttributes();
        // Only the state half of the cached word is returned. For example, attrs 0x00820006 yields
        // 0x0082. The mask stops sign extension when bit 31 is set.
        return (attrs >> 16) & 0xFFFF;
    }

    /**
     * Returns the number of digits after the decimal point for a decimal field.
     * 
     * @return the number of digits after the decimal point for a decimal field.
     */
    public int getDecimalPlaces() {
        confirmValid();
        // getType() refreshes the cached type first, so the precision below comes from a current
        // type.
        if (!getType().equals(ViewFieldType.Decimal)) {
            throw new UnsupportedOperationException();
        }
        return type.getPrecision();
    }

    /**
     * The description, which provides a generic description of a field.
     * 
     * @return The description, which provides a generic description of a field.
     */
    public String getDescription() {
        confirmValid();
        View v = getView();

        return v.getProgram().getDecoder().fromA4wFormat(v.getFieldDescription(v.getRvh(), v.getView(), id));
    }

    /**
     * The field ID, of which there is one per field per view.
     * 
     * @return the ID of the field
     */
    public int getID() {
        confirmValid();
        return id;
    }

    /**
     * A length estimate for a text (or <code>char</code>) field.
     * 
     * This length will make some attempt to take into account issues such as
     * multibyte characters
     * 
     * @return a length estimate for a text (or <code>char</code>) field.
     * @throws UnsupportedOperationException
     *             if the field in question is not a text representation.
     */
    public int getLengthEstimate() {
        confirmValid();
        if (!getType().equals(ViewFieldType.Char)) {
            throw new UnsupportedOperationException();
        }
        // The byte size is handed to the decoder, which turns it into a character estimate.
        return getProgram().getDecoder().getRealisticLengthLimit(getNativeSize());
    }

    /**
     * The maximum length, in bytes, of a text field.
     * 
     * @return the maximum length
     * @throws UnsupportedOperationException
     *             if this function is called on a field of a non-text type.
     */
    public int getMaxLength() {
        confirmValid();
        if (!getType().equals(ViewFieldType.Char)) {
            throw new UnsupportedOperationException();
        }
        return getNativeSize();
    }

    /**
     * Returns the maximum number of digits, including digits after the
     * decimals.
     * 
     * @return the maximum number of digits, including digits after the
     *         decimals.
     */
    public int getMaxDigits() {
        confirmValid();
        if (!getType().equals(ViewFieldType.Decimal)) {
            throw new UnsupportedOperationException();
        }
        int size = getNativeSize();

        // This gives two digits per byte, less one: size 6 gives 11. Size 10 is the exception and
        // gives 18 instead of 19.
        return size == 10 ? 18 : 2 * size - 1;
    }

    /**
     * The maximum value of the field, taken from the presentation list if it
     * has one.
     * 
     * @return the maximum value of the field.
     */
    public Object getMaxValue() {
        confirmValid();
        return getMaxMinValue(true);
    }

    /**
     * The minimum value of the field, taken from the presentation list if it
     * has one.
     * 
     * @return the minimum value of the field.
     */
    public Object getMinValue() {
        confirmValid();
        return getMaxMinValue(false);
    }

    /**
     * The name of the field, which is used for internal identification.
     * 
     * @return the name
     */
    public String getName() {
        confirmValid();
        return name;
    }

    /**
     * The precision of the data.
     * 
     * @return the precision of the data
     */
    public int getPrecision() {
        confirmValid();
        ensureType();
        return type.getPrecision();
    }

    /**
     * Gets the presentation list.
     * 
     * @return a presentation list if one exists, null otherwise.
     */
    public synchronized ViewFieldPresentationList getPresentationList() {
        confirmValid();
        ensurePresentationType();
        if (presentationType == ViewFieldPresentationType.List) {
            // The list is built lazily and kept while the type stays List. Switching to another
            // type drops it, so a later switch back rebuilds it from the view.
            if (presentationList == null) {
                presentationList = new ViewFieldPresentationList(this);
            }
        } else {
            presentationList = null;
        }
        return presentationList;
    }

    /**
     * Returns the presentation mask of the field, if it has one.
     * 
     * @return a string representing the presentation mask, or an empty string
     */
    public String getPresentationMask() {
        confirmValid();
        ensurePresentationType();
        // The mask is read from the view on every call and is not cached.
        return presentationType == ViewFieldPresentationType.Mask ? getProgram().getDecoder().fromA4wFormatSz(
                getView().getFieldMask(getView().getRvh(), getView().getView(), id)) : "";
    }

    /**
     * How the field should be presented (currently a list or a mask).
     * 
     * If the presentation type is {@link ViewFieldPresentationType#List}, then
     * use {@link #getPresentationList()} to get the list. The presentation list
     * will be {@link com.zenvonor.accpac.sm.ViewFieldPresentationList
     * ViewFieldPresentationList}.
     * 
     * If the presentation type is {@link ViewFieldPresentationType#Mask}, then
     * use {@link #getPresentationMask()} to get the mask. The mask will be
     * {@link java.lang.String String}.
     * 
     * @return the presentation type
     */
    public ViewFieldPresentationType getPresentationType() {
        confirmValid();
        ensurePresentationType();
        return presentationType;
    }

    /**
     * Returns the type of the field.
     * 
     * If this field is of type {@link ViewFieldType#Decimal decimal}, then use
     * {@link #getMaxDigits()} and {@link #getPrecision()} to get the maximum
     * number of significant digits and maximum precision.
     * 
     * If this field is of type {@link ViewFieldType#Char character}, then you
     * may use {@link #getMaxLength()} to get the maximum length of this string.
     * 
     * @return the type of the field
     */
    public ViewFieldType getType() {
        confirmValid();
        ensureType();
        return ViewFieldType.getEnumOfNative(type.getType());
    }

    /**
     * Returns the current value of the field.
     * 
     * @return the current value of the field
     */
    public Object getValue() {
        confirmValid();
        ensureType();

        try {
            byte buffer[] = getView().getFieldValue(getView().getRvh(), getView().getView(), id, type.getSize());
            Object value = A4wapi.fromA4wType(buffer, 0, type, getProgram().getDecoder());

            // The presentation type is checked after the read, since a dynamic presentation may
            // differ from the cached one.
            ensurePresentationType();

            if (presentationType == ViewFieldPresentationType.List && type.isPresentableChar()
                    && ((String) value).isEmpty()) {
                // A blank single-character list value is returned as a space
                assert type.getSize() == 1;
                value = " ";
            }
            return value;
        } catch (NumberFormatException e) {
            // The new exception carries only the message text, with the field name and view added.
            throw new NumberFormatException(e.getMessage() + " while getting the value of " + name + " from "
                    + view.getDescription() + "(" + view.getViewID() + ")");
        }
    }

    /**
     * Returns the parent view.
     * 
     * @return the parent view.
     */
    public View getView() {
        confirmValid();
        return view;
    }

    /**
     * Returns true if the field has a presentation type that might change as
     * the result of a view put.
     * 
     * @return true, if the field has a presentation type that might change due
     *         to a view put.
     */
    public boolean hasDynamicPresentation() {
        confirmValid();
        // This reads the capability bits cached at the last fetch and does not refetch them. The
        // same holds for hasDynamicType, mightChange and mustCheckEditable.
        return (attrs & ViewFieldAttributes.Presentation) != 0;
    }

    /**
     * Returns true if the field has a datatype that might change when acting on
     * another field.
     * 
     * @return true, if the field has a datatype that might change
     */
    public boolean hasDynamicType() {
        confirmValid();
        return (attrs & ViewFieldAttributes.Type) != 0;
    }

    /**
     * Indicates whether the field is currently editable.
     * 
     * @return true, if the field is currently editable.
     */
    public boolean isEditable() {
        confirmValid();
        if ((attrs & ViewFieldAttributes.CheckEditable) != 0) {
            fetchAttributes(); // Fetch just before fetching the Editable attribute to make it more up-to-date
        }
        return (attrs & ViewFieldAttributes.Editable) != 0;
    }

    /**
     * Indicates whether the field is enabled; not whether it is editable (see
     * {@link #isEditable() isEditable()}).
     * 
     * 
     * @return true, if the field is enabled.
     */
    public boolean isEnabled() {
        confirmValid();
        // Enabled, Required and Changed follow the view's state, so the attributes are fetched on
        // every call.
        fetchAttributes();
        return (attrs & ViewFieldAttributes.Enabled) != 0;
    }

    /**
     * Whether it is required that a field be edited.
     * 
     * @return true, if it the field is required.
     */
    public boolean isRequired() {
        confirmValid();
        fetchAttributes();
        return (attrs & ViewFieldAttributes.Required) != 0;
    }

    /**
     * Whether the field is calculated, so that its value might change.
     * 
     * @return true, if the field is calculated.
     */
    public boolean mightChange() {
        confirmValid();
        return (attrs & ViewFieldAttributes.Calculated) != 0;
    }

    /**
     * Whether it is necessary to fetch the attributes again before checking
     * whether the field is editable.
     * 
     * @return true if the editable attribute must be fetched each time.
     */
    public boolean mustCheckEditable() {
        confirmValid();
        return (attrs & ViewFieldAttributes.CheckEditable) != 0;
    }

    /**
     * Sets a field to the maximum.
     * 
     * @return an A4WAPI error code (0 means no problem).
     * @exception StringTooLongException, if the current string value could not
     *            be written to the given field because it is too long.
     * @exception UncheckedCharacterCodingException if there an error trying to
     *            encode the string value.
     * 
     * @see #setValue(Object, boolean)
     * @see #setToMin()
     */
    public int setToMax() {
        confirmValid();

        // verify is false here. A null maximum from an empty presentation list is passed on to
        // setValue unchanged.
        return setValue(getMaxValue(), false);
    }

    /**
     * Sets a field to the mininum
     * 
     * @return an A4WAPI error code (0 means no problem).
     * @exception StringTooLongException, if the current string value could not
     *            be written to the given field because it is too long.
     * @exception UncheckedCharacterCodingException if there an error trying to
     *            encode the string value.
     * 
     * @see #setValue(Object, boolean)
     * @see #setToMax()
     */
    public int setToMin() {
        confirmValid();

        return setValue(getMinValue(), false);
    }

    /**
     * Sets the value of this field.
     * 
     * The value is converted using the field's own type. If the field is a
     * text field (of type char), then it will be encoded first.
     * 
     * @param newValue
     *            the value to set
     * @param verify
     *            passed on to the view put.
     * 
     * @return An error code, as with any A4WAPI call.
     * 
     * @exception StringTooLongException, if the current string value could not
     *            be written to the given field because it is too long.
     * @exception UncheckedCharacterCodingException if there an error trying to
     *            encode the string value.
     */
    public int setValue(Object newValue, boolean verify) {
        ensureType();
        return coreSetValue(newValue, verify, type);
    }

    /**
     * Sets the value of this field, converting a text value with a shorter
     * length if <code>length</code> is less than the field's size.
     * 
     * @param newValue
     *            the value to set
     * @param verify
     *            passed on to the view put.
     * @param length
     *            the length to use for a text field, if smaller than the
     *            field's size.
     * @return An error code, as with any A4WAPI call.
     */
    public int setValueOptionalField(Object newValue, boolean verify, int length) {
        ensureType();
        A4wapiType usedType;
        // Only char fields are shortened, and only when length is below the size. A 10-byte field
        // with length 4 is encoded as 4 bytes of text; a length of 12 keeps the field's own type.
        if (ViewFieldType.getEnumOfNative(type.getType()) == ViewFieldType.Char && length < type.getSize()) {
            usedType = new A4wapiType(type.getType(), length, type.getPrecision());
        } else {
            usedType = this.type;
        }

        return coreSetValue(newValue, verify, usedType);
    }

    /**
     * Returns true if and only if the field has been changed in the resident
     * view buffer.
     * 
     * @return true, if field has been changed.
     */
    public boolean wasChanged() {
        confirmValid();
        fetchAttributes();
        return (attrs & ViewFieldAttributes.Changed) != 0;
    }

    /**
     * Fetches the attributes from the view. Call when they might have changed.
     */
    void fetchAttributes() {
        assert isValid;
        // This replaces the whole cached word, capability and state halves alike.
        attrs = getView().getAttributes(getView().getRvh(), this.getView().getView(), id);
    }

    /**
     * Returns the A4WAPI type.
     * 
     * This function ensures that the type field is up-to-date.
     * 
     * @return the A4WAPI type
     */
    A4wapiType getA4wapiType() {
        assert isValid;
        ensureType();
        return type;
    }

    /**
     * Returns the native size of this view field.
     * 
     * @return the native size of this view field.
     */
    int getNativeSize() {
        assert isValid;
        return type.getSize();
    }

    /**
     * Returns the native type for this view field.
     * 
     * @return the native type for this view field.
     */
    int getNativeType() {
        assert isValid;
        return type.getType();
    }

    /**
     * Returns the program we belong to.
     * 
     * @return the program we belong to.
     */
    Program getProgram() {
        assert isValid;
        return getView().getProgram();
    }

    /**
     * Marks this field as no longer valid after a schema change.
     */
    synchronized void invalidate() {
        // With assertions enabled, a second invalidation fails here.
        assert isValid;
        this.isValid = false;
    }

    /**
     * Confirms that this <code>ViewField</code> has not been invalidated.
     */
    private synchronized void confirmValid() {
        if (!isValid) {
            throw new IllegalStateException("This ViewKey instance is being used after it was invalidated.");
        }
    }

    /**
     * This always refetches. Unlike ensureType and ensurePresentationType, it checks no cached
     * state first.
     */
    private void ensureAttributes() {
        fetchAttributes();
    }

    /**
     * Ensures that the presentation type has been fetched.
     */
    private void ensurePresentationType() {
        // The type is fetched on first use, then again on every call while the Presentation bit
        // marks it as dynamic.
        if (presentationType == null || (attrs & ViewFieldAttributes.Presentation) != 0) {
            fetchPresentationType();
        }
    }

    /**
     * Fetches the field's type again if it might change.
     */
    private void ensureType() {
        // The type is refetched only when the Type capability bit is set. Otherwise the value read
        // at construction stays.
        if ((attrs & ViewFieldAttributes.Type) != 0) {
            fetchType();
        }
    }

    /**
     * A code not in the map leaves presentationType null, so ensurePresentationType fetches again
     * on its next call.
     */
    private void fetchPresentationType() {
        // 32 (space) = None, 76 ('L') = List, 77 ('M') = Mask
        presentationType = ViewFieldPresentationType.getEnumOfNative(getView().getPresentationType(
                getView().getRvh(), this.getView().getView(), id));

    }

    private void fetchType() {
        type = getView().getFieldType(getView().getRvh(), this.getView().getView(), id);
    }

    /**
     * Returns the maximum or minimum value assumed by this view field.
     * 
     * This value might not be attainable since a presentation list may not be
     * current.
     * 
     * @param max
     *            if true, get the maximum.
     * @return the maximum or minimum value, or null for an empty presentation
     *         list.
     */
    private synchronized Object getMaxMinValue(boolean max) {
        // The attributes are refreshed before the Enabled test below. getPresentationList also
        // refreshes presentationType and presentationList.
        ensureType();
        ensureAttributes();
        getPresentationList();

        // A disabled field ignores its list and falls back to the limits of its type.
        ViewFieldPresentationType assumePresentationType = (attrs & ViewFieldAttributes.Enabled) == 0 ? ViewFieldPresentationType.None
                : presentationType;
        if (assumePresentationType == ViewFieldPresentationType.List) {
            int count = presentationList.getCount();
            // An empty list yields null, which setToMin and setToMax pass on to setValue.
            if (count <= 0) {
                return null;
            } else {
                // The list order is taken as ascending: the last item is the maximum and the first
                // is the minimum.
                return presentationList.getPredefinedValue(max ? count - 1 : 0);
            }
        } else {
            return type.getMaxOrMin(max);
        }
    }

    /**
     * The actual field setter.
     * 
     * @param newValue
     *            the new value to set the value to.
     * @param verify
     *            passed on to the view put.
     * @param usedType
     *            the type used for encoding the value; either the field's type
     *            or a shortened one.
     * @return the error code (0 = success)
     * @throws StringTooLongException
     *             if the string is too long for the field.
     * @throws UncheckedCharacterCodingException
     *             if the string value could not be encoded.
     */
    private int coreSetValue(Object newValue, boolean verify, A4wapiType usedType)
            throws StringTooLongException, UncheckedCharacterCodingException {
        confirmValid();

        int ret = 0;
        // The buffer always has the field's full native size, even when usedType is shorter.
        byte buffer[] = new byte[getNativeSize()];
        // Encoding happens before the lock is taken, so encoding errors are thrown without holding
        // it.
        A4wapi.toA4wType(newValue, buffer, 0, usedType, getProgram().getEncoder());

        getProgram().vnLock();
        // The put runs under the program's vnLock, which is released in finally even if viewPut
        // throws.
        try {
            ret = getView().viewPut(getView().getRvh(), this.getView().getView(), id, buffer, verify);
        } finally {
            getProgram().vnUnlock();
        }

        return ret;
    }
}
