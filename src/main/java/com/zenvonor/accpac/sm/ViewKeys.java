package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

/**
 * Contains all the keys for a particular view.
 * <p>
 * This class is thread-safe.
 * 
 * 
 */
@ThreadSafe
public final class ViewKeys {
   
   /**
    * An array of keys for this view.
    */
   private ViewKey[] keys;

   /**
    * The parent view.
    */
   private final View parentView;

   /**
    * Creates an instance of view keys, immediately creating the {@link ViewKey} objects that represent the individual keys.
    * @param parent the parent View object.
    */
   ViewKeys(View parent) {
      parentView = parent;
      // Keys are built eagerly, and each ViewKey reads its name and fields from the view at once.
      populateKeys();
   }

   /**
    * Returns the number of keys in the view.
    * 
    * @return the number of keys in the view.
    */
   public synchronized int getCount() {
      return keys.length;
   }

   /**
    * Returns the key with the given index.
    *
    * @param i
    *           - the index of the key.
    * @return the key.
    * @throws IndexOutOfBoundsException
    *            if the index doesn't refer to a key.
    */
   public synchronized ViewKey get(int i) {
      if (i >= 0 && i < keys.length) {
         return keys[i];
      } else {
         throw new IndexOutOfBoundsException("Invalid key (" + i + ").  There are " + keys.length + " keys.");
      }
   }

   /**
    * The parent view of which these keys are part.
    * 
    * @return the parent view.
    */
   public View getParent() {
      // Not synchronized, since parentView is final.
      return parentView;
   }

   /**
    * The parent view has updated its schema.
    */
   synchronized void refreshSchema() {
      // Old keys are invalidated before new ones are built. Anyone still holding a previous
      // ViewKey then gets IllegalStateException rather than stale data.
      for (ViewKey key : keys) {
         key.invalidate();
      }
      populateKeys();
   }

   /**
    * Fills up the list of keys.
    */
   private void populateKeys() {
      int _rvh = parentView.getRvh(), _view = parentView.getView();
      final int keyCount = parentView.getNumKeys(_rvh, _view);
      // Key IDs equal their positions, so key 0, the primary key, is at index 0.
      keys = new ViewKey[keyCount];
      for (int keyNum = 0; keyNum < keyCount; keyNum++) {
         keys[keyNum] = new ViewKey(this, keyNum);
      }
   }
}
