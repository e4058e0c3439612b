package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

/**
 * Representation of a view field presentation list in a A4WAPI-based view.
 * Instances of this class represent a presentation list associated with a
 * field, and offer a mapping between strings and values.
 *
 *
 */
@ThreadSafe
public final class ViewFieldPresentationList {

    /**
     * The items in the view field.
     */
    private volatile PresentationItem[] items;

    /**
     * The parent to this list.
     */
    private final ViewField parentViewField;

    /**
     * Creates an instance of a presentation list and automatically fetches a
     * description of the items.
     *
     * @param parent
     *            the parent view field.
     */
    ViewFieldPresentationList(ViewField parent) {
        this.parentViewField = parent;
        fetchItems();
    }

    /**
     * Returns the number of items in the presentation list.
     *
     * @return the number of items in the presentation list.
     */
    public int getCount() {
        // This counts the array from the latest fetch; it does not refetch.
        return items.length;
    }

    /**
     * The presentation string of the field's value.
     *
     * Examine the current value of the field that this list is associated with,
     * and match it to the table of items. For a text field only the first
     * character of the value is compared.
     *
     * @return the display string of the matching item, or null if there is
     *         none.
     */
    public String getFieldString() {
        Object currentValue = parentViewField.getValue();
        // For a non-empty text value only its first character is matched. An empty string is
        // compared as it is.
        if (parentViewField.getType() == ViewField.ViewFieldType.Char && !((String) currentValue).isEmpty()) {
            currentValue = String.valueOf(((String) currentValue).toCharArray()[0]);
        }

        // A local copy of the volatile array keeps the whole loop on one list if refresh swaps it
        // concurrently.
        PresentationItem[] items = this.items;
        for (int i = 0; i < items.length; i++) {
            // The first matching item wins.
            if (items[i].getValue().equals(currentValue)) {
                return items[i].getDisplayString(getProgram().getDecoder());
            }
        }

        return null;
    }

    /**
     * Returns the parent field to this presentation list.
     *
     * @return the parent field to this presentation list.
     */
    public ViewField getParent() {
        return parentViewField;
    }

    /**
     * Returns the display string of a predefined value.
     *
     * @param index
     *            the index of the predefined value.
     * @return String the display string.
     * @throws IndexOutOfBoundsException
     *             if the index is out of range (index < 0 || index >= count).
     */
    public String getPredefinedString(int index) {
        // This reads a single snapshot of the array, as in getFieldString, so the bounds check and
        // the read see the same list.
        PresentationItem[] items = this.items;
        if (index >= 0 && index < items.length) {
            return items[index].getDisplayString(getProgram().getDecoder());
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns a predefined value.
     *
     * @param index
     *            The index of the predefined value.
     * @return The predefined value.
     * @throws IndexOutOfBoundsException
     *             if the index is out of range (index < 0 || index >= count).
     */
    public Object getPredefinedValue(int index) {
        PresentationItem[] items = this.items;
        if (index >= 0 && index < items.length) {
            return items[index].getValue();
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Refreshes the presentation list by fetching its items again.
     */
    public void refresh() {
        fetchItems();
    }

    /**
     * Sets the field value represented by an integer lookup in the
     * presentation list.
     *
     * @param index
     *            the index of the item we want in the presentation list.
     * @return the result of the put operation (0 = success).
     * @see ViewField#setValue(Object, boolean)
     */
    public int setFieldValue(int index) {
        // This always puts with verify set to true.
        return parentViewField.setValue(getPredefinedValue(index), true);
    }

    /**
     * Returns the program that this view field is in.
     *
     * @return the program that this view field is in.
     */
    Program getProgram() {
        return getParent().getProgram();
    }

    View getView() {
        return getParent().getView();
    }

    /**
     * Fetches the presentation list from A4WAPI.
     */
    void fetchItems() {
        // A whole new array is assigned, so readers holding the old one still see a consistent
        // list. The native type comes from the parent's cached type and is not refreshed here.
        items = getView().getPresentationList(getView().getRvh(), getView().getView(), parentViewField.getID(),
                parentViewField.getNativeType());
    }
}
