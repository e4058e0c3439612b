package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

/**
 * This is one key of a view: its ID, name, and the IDs and byte sizes of its fields. After a
 * schema refresh it is invalidated, and its public methods then throw IllegalStateException.
 */
@ThreadSafe
public final class ViewKey {

   /**
    * The IDs of the fields in the key.
    */
   private final int[] fields;

   /**
    * The number of fields that represent the header portion of the key. This
    * property is required for linked keys, but not for the primary key.
    * <p>
    * A null value indicates that the current state is unknown.
    */
   private Integer headerFieldCount;

   /**
    * The ID of the key.
    */
   private final int id;

   /**
    * Cleared only by invalidate() and never restored.
    */
   private boolean isValid = true;

   /**
    * Indicates whether the key is unique or not.
    * <p>
    * A null value indicates that the current state is unknown.
    */
   private Boolean isUnique;

   /**
    * The name of the key.
    */
   private final String name;

   /**
    * The parent.
    */
   private final ViewKeys parentViewKeys;

   /**
    * The sizes of the fields in the <code>ViewKey</code> object.
    */
   private final short[] sizes;

   /**
    * The size of a key descriptor in bytes.
    */
   private static final int SIZEOF_KEYDESC = 32;

   /**
    * Creates an instance of <code>ViewKey</code>. A key is only constructed by
    * its parent view keys object.
    * 
    * @param parentKeys
    *           the ViewKeys object which contains this key.
    * @param nativeKeyID
    *           the A4WAPI native key ID.
    */
   ViewKey(ViewKeys parentKeys, int nativeKeyID) {
      parentViewKeys = parentKeys;
      id = nativeKeyID;

      // ID 0 is the primary key. It is fixed as unique here, and setIsUnique refuses it.
      if (id == 0) {
         isUnique = true; // The primary key is always unique
      }

      final View v = getView();
      int _rvh = v.getRvh(), _view = v.getView();
      
      name = v.getProgram().getDecoder().fromA4wFormat(v.getKeyName(_rvh, _view, nativeKeyID));
      // fields must be assigned before the loop below, because getField checks its length.
      fields = v.getKeyFields(_rvh, _view, nativeKeyID);
      sizes = new short[fields.length];
      for (int i = 0; i < fields.length; ++i) {
         // Sizes are cached once, and the cast truncates any size above 32767. A field whose
         // native size later changes keeps its old size here.
         sizes[i] = (short) getField(i).getNativeSize();
      }
   }

   /**
    * Returns the field in this key at the index specified by
    * <code>index</code>.
    * 
    * @param index
    *           the index (position) of the field in the key, not in the view.
    * @return the field in the view.
    * @throws IndexOutOfBoundsException
    *            if <tt>(index &lt; 0 || index &gt;= getFieldCount())</tt>.
    */
   public synchronized ViewField getField(int index) {
      confirmValid();

      if (index < 0 || index >= getFieldCount()) {
         throw new IndexOutOfBoundsException();
      }
      
      // The lookup uses the stored field ID, not the position within the key.
      return getView().getFields().get(fields[index]);
   }

   /**
    * Returns the number of fields in the key.
    * 
    * @return the number of fields.
    */
   public synchronized int getFieldCount() {
      confirmValid();

      return fields.length;
   }

   /**
    * The number of fields in this key which make up the header portion of a
    * linked key; at least one if set.
    * 
    * @return the number of fields in the header part of the linked key, or 0
    *         if it has not been set.
    */
   public synchronized int getHeaderFieldCount() {
      confirmValid();

      // 0 stands for unset, since a count that has been set is always at least 1.
      return headerFieldCount == null ? 0 : headerFieldCount;

   }

   /**
    * Returns the ID of the key.
    * 
    * @return the ID
    */
   public synchronized int getID() {
      confirmValid();

      return id;
   }

   /**
    * Returns the name of the key.
    * 
    * @return the name of the key
    */
   public synchronized String getName() {
      confirmValid();

      return name;
   }

   /**
    * Returns the <code>ViewKeys</code> object which is the parent of this key.
    * 
    * @return the parent view keys object.
    */
   public synchronized ViewKeys getParent() {
      confirmValid();

      return parentViewKeys;
   }

   /**
    * Sets the indicator of how many fields define the header portion of a
    * linked key.
    * 
    * @param count
    *           the number of fields which define the header part of the linked
    *           key.
    * @throws IllegalArgumentException
    *            if the count is not positive or exceeds the number of fields.
    */
   public synchronized void setHeaderFieldCount(int count) {
      confirmValid();

      // With 3 fields, counts 1 to 3 are accepted. Unlike uniqueness, the count may be set again.
      if (count <= 0 || count > fields.length) {
         throw new IllegalArgumentException("The header field count cannot be negative, zero or more than the number of fields.");
      }
      headerFieldCount = count;
   }

   /**
    * Lets the <code>ViewKey</code> know whether it is unique or not.
    * <p>
    * This can be set only once, and not for the primary key.
    * 
    * @param isUnique
    *           whether the key is unique or not.
    * @throws IllegalStateException
    *            if this is the primary key, or if we have already been told
    *            about the uniqueness property.
    */
   public synchronized void setIsUnique(boolean isUnique) {
      confirmValid();

      if (id == 0) {
         throw new IllegalStateException("You cannot set the uniqueness property of a primary key");
      }

      // Once set, uniqueness never changes, and even repeating the same value throws.
      if (this.isUnique != null) {
         throw new IllegalStateException(isUnique == this.isUnique ? "We have already been told about the uniqueness property of this key" : "We have already been told otherwise about the uniqueness property of this key.");
      }

      this.isUnique = isUnique;
   }

   /**
    * Gets the values of the fields in the key.
    * 
    * @return the values of the key's fields.
    */
   synchronized byte[] getCurrentBytes() {
      assert isValid;

      // This returns the bytes of all key fields, in key order, using the cached sizes.
      return getView().blockGetUnmarshaled(getView().getRvh(), getView().getView(), fields.length, fields, sizes);
   }

   /**
    * Returns whether the key is unique or not.
    * 
    * @return <code>true</code> if this is the primary key or the key is marked
    *         as unique; otherwise (also if the uniqueness is unknown)
    *         <code>false</code>.
    */
   synchronized boolean getIsUnique() {
      assert isValid;

      // Unknown uniqueness counts as not unique.
      return (id == 0) || (isUnique != null && isUnique);
   }

   /**
    * Returns whether the header field count for this key has been set.
    * 
    * @return <code>true</code> if a field count has been defined;
    *         <code>false</code> if the number of fields has not been defined.
    */
   synchronized boolean hasHeaderFieldCount() {
      assert isValid;

      return headerFieldCount != null;
   }

   /**
    * Compares the current field values in the key with that of the parameter.
    * 
    * @param b
    *           an array of bytes which might or might not equal the current
    *           byte image of the key.
    * @return true, if the bytes are equal.
    */
   synchronized boolean hasSameBytes(byte[] b) {
      assert isValid;

      // Get current instances of this key
      final byte[] current = getCurrentBytes();

      // A length mismatch means b is not an image of this key, so this throws rather than
      // returning false.
      if (current.length != b.length) {
         throw new IllegalArgumentException();
      }

      for (int i = 0; i < current.length; i++) {
         if (b[i] != current[i]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns true if the linked key in b matches the linked key value in the
    * current instance of the key.
    * 
    * @param b
    *           the byte array of the linked key.
    * @return true if the linked key value is the same.
    */
   synchronized boolean hasSameHeaderBytes(byte[] b) {
      assert isValid;

      final byte[] current = getCurrentHeaderBytes();

      // b may be longer than the header image, for example a full key image. Only the leading
      // header bytes are compared.
      if (current.length > b.length) {
         throw new IllegalArgumentException();
      }

      for (int i = 0; i < current.length; i++) {
         if (b[i] != current[i]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Marks this key as no longer valid after a schema change.
    */
   synchronized void invalidate() {
      assert isValid;

      isValid = false;
   }

   /**
    * Sets the non-header fields of this link key using the data bytes in the
    * parameter <code>data</code>.
    * 
    * @param data
    *           the array containing the data to put in the link fields
    */
   synchronized void setNonHeaderFields(byte[] data) {
      assert isValid;

      final View v = getView();
      // With no header count set, headerFields and offset are both 0, so every field is put from
      // the start of data.
      final int headerFields = getHeaderFieldCount();
      // offset skips the header bytes in data. Header field sizes of 4 and 6 give an offset of 10.
      final int offset = getHeaderLinkedKeyFieldSize();

      // The put runs under the program's vnLock, which is released in finally even if it throws.
      v.getProgram().vnLock();
      try {
         v.blockPutUnmarshaled(v.getRvh(), v.getView(), fields.length - headerFields, headerFields, fields, sizes, data, offset, false);
      } finally {
         v.getProgram().vnUnlock();
      }
   }

   /**
    * Sets all non-header fields of this key to min/max values.
    * 
    * @param min
    *           which field to set. If true, set the minimum; if false, set the
    *           maximum.
    * @exception ViewException
    *               if there is an error in setting a field.
    */
   synchronized void setNonHeaderFieldsToMinOrMax(boolean min) {
      assert isValid;

      final int count = fields.length;
      // Starts after the header fields, which keep their current values.
      for (int i = getHeaderFieldCount(); i < count; i++) {
         final ViewField field = getField(i);
         int iret = min ? field.setToMin() : field.setToMax();

         // Only positive codes abort. Fields set before a failure keep their new values.
         if (iret > 0) {
            throw new ViewException(iret);
         }
      }
   }

   /**
    * Confirms that this <code>ViewKey</code> has not been invalidated.
    */
   private void confirmValid() {
      if (!isValid) {
         throw new IllegalStateException("This ViewKey instance is being used after it was invalidated.");
      }
   }

   /**
    * Return the sum of the field sizes for the header portion of the linked
    * key.
    * 
    * @return the sum of the sizes of the fields in the header portion of the
    *         linked key.
    */
   private int getHeaderLinkedKeyFieldSize() {
      final int n = getHeaderFieldCount();

      int size = 0;
      for (int i = 0; i < n; i++) {
         // This uses each field's current native size, whereas the block get and put use the sizes
         // cached at construction.
         final ViewField vf = getField(i);
         size += vf.getNativeSize();
      }

      return size;
   }

   /**
    * Return a copy of the byte ordered array representation of the header
    * portion of the key.
    * 
    * @return a byte-ordered array of the header portion of the linked key.
    */
   private byte[] getCurrentHeaderBytes() {
      return getView().blockGetUnmarshaled(getView().getRvh(), getView().getView(), getHeaderFieldCount(), fields, sizes);
   }

   /**
    * Returns the parent view to this key.
    * 
    * @return the parent view (of the parent keys) of this one.
    */
   private View getView() {
      // The view is reached through the parent ViewKeys.
      return getParent().getParent();
   }
}
