package com.zenvonor.accpac.sm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import net.jcip.annotations.ThreadSafe;

/**
 * Representation of fields in a {@link View}.
 * <p>
 * This class is thread-safe.
 * 
 * 
 */
@ThreadSafe
public final class ViewFields implements Iterable<ViewField> {

   /**
    * Maps from field ID and field name to the index in the fields array.
    */
   private Map<Integer, Integer> fieldByID;
   private Map<String, Integer> fieldByName;

   /**
    * An array of fields in the view.
    */
   private ViewField[] fields;

   /**
    * The parent view of this fields list.
    */
   private final View parentView;

   /**
    * Creates an instance of view fields, and subsequently creates the fields. A
    * fields object is only constructed by its parent object.
    * 
    * @param parent
    *           the parent view.
    */
   ViewFields(View parent) {
      this.parentView = parent;
      populateFields();
   }

   /**
    * Returns the number of fields in the view.
    *
    * @return the number of fields.
    */
   public synchronized int getCount() {
      return fields.length;
   }

   /**
    * Returns the field with the given ID.
    * <p>
    * To refresh the schema for this view, call
    * {@link View#refreshSchema() View.refreshSchema()}.
    * 
    * @param fieldID
    *           the ID of the field.
    * @return the field.
    * @throws IndexOutOfBoundsException
    *            if the field does not exist.
    */
   public synchronized ViewField get(int fieldID) {
      if (fieldByID.containsKey(fieldID)) {
         return fields[fieldByID.get(fieldID)];
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Returns a field by name.
    * <p>
    * To refresh the schema for this view, call
    * {@link View#refreshSchema() View.refreshSchema()}.
    * 
    * @param name
    *           the name of the field.
    * @return the field.
    * @throws IndexOutOfBoundsException
    *            if the field does not exist.
    */
   public synchronized ViewField get(String name) {
      if (fieldByName.containsKey(name)) {
         return fields[fieldByName.get(name)];
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Returns a field by index.
    * <p>
    * To refresh the schema for this view, call
    * {@link View#refreshSchema() View.refreshSchema()}.
    * 
    * @param index
    *           the index of the field.
    * @return the field.
    * @throws IndexOutOfBoundsException
    *            if the field does not exist.
    */
   public synchronized ViewField getFieldByIndex(int index) {
      return fields[index];
   }

   /**
    * Returns an iterator over the fields.
    * <p>
    * To refresh the schema for this view, call
    * {@link View#refreshSchema() View.refreshSchema()}.
    * 
    * @return an iterator over the fields.
    */
   @Override
   public Iterator<ViewField> iterator() {
      return new Iter();
   }

   /**
    * The parent view of which these fields are part.
    * 
    * @return the parent view.
    */
   public View getParent() {
      return parentView;
   }

   /**
    * The parent view has updated its schema.
    */
   synchronized void refreshSchema() {
      for (ViewField field : fields) {
         field.invalidate();
      }
      populateFields();
   }

   /**
    * Fill up the list of fields.
    */
   private void populateFields() {
      int fieldCount = parentView.getNumFields(parentView.getRvh(), parentView.getView());
      fields = new ViewField[fieldCount];
      fieldByID = new HashMap<Integer, Integer>(fieldCount);
      fieldByName = new HashMap<String, Integer>(fieldCount);
      for (int fieldNum = 0; fieldNum < fieldCount; fieldNum++) {
         fields[fieldNum] = new ViewField(parentView, fieldNum);
         fieldByID.put(fields[fieldNum].getID(), fieldNum);
         fieldByName.put(fields[fieldNum].getName(), fieldNum);
      }
   }

   /**
    * An iterator over the fields in index order.
    * 
    */
   private class Iter implements Iterator<ViewField> {

      /**
       * The next index in the iterator.
       */
      private int index = 0;

      /**
       * Indicates whether the iterator has another valid element.
       * 
       * @return true, if the iterator has another valid element.
       */
      @Override
      public boolean hasNext() {
         return index < getCount();
      }

      /**
       * Return the next field.
       * 
       * @return the next field.
       * @throws NoSuchElementException
       *            if there are no more fields in the list.
       */
      @Override
      public ViewField next() {
         if (index >= 0 && index < getCount()) {
            return getFieldByIndex(index++);
         } else {
            throw new NoSuchElementException();
         }
      }

      /**
       * Illegal since fields can't be changed.
       */
      @Override
      public void remove() {
         throw new UnsupportedOperationException();
      }

   }
}
