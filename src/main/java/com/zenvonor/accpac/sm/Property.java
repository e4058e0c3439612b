package com.zenvonor.accpac.sm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.jcip.annotations.NotThreadSafe;

/**
 * A named property in a {@link PropertyBag}.
 */
@NotThreadSafe
public class Property
{
  static
  {
    A4wapi.force();
  }
  
  /**
   * The property bag that this item belongs to.
   */
  private final PropertyBag bag;
  
  /**
   * The name of the property.
   */
  private final String name;
  
  /**
   * Constructor.
   * @param bag - PropertyBag to which the property belongs.
   * @param name - Name of the property.
   */
  Property(final PropertyBag bag, final String name)
  {
    this.bag = bag;
    this.name = name;
  }
  
  /**
   * Clears the property. Please see {@link #setValue}.
   */
  public void clear()
  {
    final Program program = bag.getProgram();
    // The key is rebuilt on every call from the program's app ID. Once the program is disposed,
    // every property operation throws NullPointerException.
    final byte[] key = getKey();
    final int hpib = program.getPIB();
    
    propClear(hpib, key);
  }
  
  /**
   * Sets the property's value. The value is stored in its Java serialized form.
   * @param value - The value of the property.
   * @throws IllegalArgumentException - When the serialized value is longer than 10207 bytes.
   */
  public void setValue(Object value)
  {
    final byte[] buffer;
    ByteArrayOutputStream bs;
    try
    {
      bs = new ByteArrayOutputStream();
      // The value is stored in Java serialized form, so only Serializable values can be stored.
      // Any other value raises NotSerializableException, which is wrapped below.
      ObjectOutputStream os = new ObjectOutputStream(bs);
      os.writeObject(value);
      buffer = bs.toByteArray();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    
    // The limit applies to the full serialized stream, header included. It is checked before the
    // native store is touched.
    if (buffer.length > 10207)
    {
      throw new IllegalArgumentException("Object is too large");
    }
    
    final Program program = bag.getProgram();
    final byte[] key = getKey();
    final int hpib = program.getPIB();
    
    propSet(hpib, key, buffer);
  }
  
  /**
   * Get the key to the property.
   * @return the key to the property.
   */
  private byte[] getKey()
  {
    return bag.getKey(name);
  }
  
  /**
   * Gets the property's value.
   * @return the deserialized value of the property, or <code>null</code> if there is none.
   */
  public Object getValue()
  {
    final Program program = bag.getProgram();
    final byte[] key = getKey();
    final int hpib = program.getPIB();
    
    byte[] buffer = propGet(hpib, key);
    // A null buffer means nothing is stored. setValue(null) stores a non-null buffer that reads
    // back as null, so the two cases look the same to callers.
    if (buffer == null)
    {
      return buffer;
    }
    else
    {
      try
      {
        // This throws ClassNotFoundException, wrapped, if the stored value's class is not on the
        // current classpath.
        return new ObjectInputStream(new ByteArrayInputStream(buffer)).readObject();
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
      catch (ClassNotFoundException e)
      {
        throw new RuntimeException(e);
      }
    }
  }
  
  /**
   * Clears the property.
   * @param hpib - The program handle.
   * @param key - The PROPKEY structure identifying the property.
   */
  private native void propClear(int hpib, byte[] key);
  
  /**
   * Sets the property's value.
   * @param hpib The program handle.
   * @param key The property key.
   * @param value The property value.
   */
  private native void propSet(int hpib, byte[] key, byte[] value);
  
  /**
   * Gets the property's value.
   * @param hpib The program handle.
   * @param key The property key.
   */
  private native byte[] propGet(int hpib, byte[] key);
}
