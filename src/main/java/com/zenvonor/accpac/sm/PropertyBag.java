package com.zenvonor.accpac.sm;

import net.jcip.annotations.NotThreadSafe;

/**
 * A bag of properties belonging to a Program.<br>
 * <br>
 * Properties are identified by a <code>PROPKEY</code> struct containing the following:
 * <li> Application ID 2 bytes
 * <li> Application version 3 bytes
 * <li> Object ID 4 bytes
 * <li> Menu ID 4 bytes
 * <li> Property name 20 bytes <br>
 * <br>
 * Thread safeness: this class is declared as NotThreadSafe, because it depends on the underlying program.
 */
@NotThreadSafe
public class PropertyBag
{
  static
  {
    A4wapi.force();
  }
  
  /**
   * Size of the property name.
   */
  private static final int SIZEOF_PROPERTY_NAME = 20;
  
  /**
   * Offset in the key structure of the applicationID.
   */
  private static final int OFFSETOF_PROPKEY_APPID = 0;
  
  /**
   * Offset in the key structure of the applicationVersion
   */
  private static final int OFFSETOF_PROPKEY_APPVER = 2;
  
  /**
   * Offset in the key structure of the object ID
   */
  private static final int OFFSETOF_PROPKEY_OBJID = 5;
  
  /**
   * Offset of the menu ID in the key
   */
  private static final int OFFSETOF_PROPKEY_MENUID = 9;
  
  /**
   * Offset of the property name in the key
   */
  private static final int OFFSETOF_PROPKEY_NAME = 13;
  
  /**
   * Size of the property key struct.
   */
  private static final int SIZEOF_PROPKEY_STRUCT = OFFSETOF_PROPKEY_NAME + SIZEOF_PROPERTY_NAME;
  
  /**
   * The program owning this bag.
   */
  private final Program program;
  
  /**
   * The menuID
   */
  private final int menuID;
  
  /**
   * The object ID.
   */
  private final int objectID;
  
  /**
   * Creates a property bag with an empty menu ID.
   * @param program The program instance.
   */
  public PropertyBag(final Program program)
  {
    this(program, "");
  }
  
  /**
   * Creates a property bag.
   * @param program The program instance.
   * @param menuID The menu ID, resolved relative to the program's object ID.
   */
  public PropertyBag(final Program program, final String menuID)
  {
    this.program = program;
    // The object ID is taken once from the program name, and the menu ID is resolved against it. A
    // later bag for the same program may resolve differently only if the name changes.
    this.objectID = program.getObjectID();
    this.menuID = program.determineMenuID(objectID, menuID);
  }
  
  /**
   * Clears all the properties of the bag.
   */
  public void clear()
  {
    final Program program = getProgram();
    // Clearing the whole bag passes a key built with an empty property name. The app, version,
    // object and menu fields identify the bag.
    final byte[] key = getKey("");
    final int hpib = program.getPIB();
    
    propClearBag(hpib, key);
  }
  
  /**
   * Gets the specific property from the bag.
   * @param name - Name of the property.
   */
  public Property getProperty(String name)
  {
    return new Property(this, name);
  }
  
  /**
   * Creates a property key (struct) for a property name.
   */
  byte[] getKey(String property)
  {
    // Each call returns a new array, so returned keys are independent of each other.
    final byte[] result = getKey();
    // The name is written into the 20-byte slot that starts at offset 13.
    StringEncoder.getASCIIEncoder().toA4wFormat(property, result, OFFSETOF_PROPKEY_NAME, SIZEOF_PROPERTY_NAME);
    return result;
  }
  
  /**
   * Accessor for program.
   */
  Program getProgram()
  {
    return program;
  }
  
  /**
   * Creates the property key (struct) without the property name.
   */
  private byte[] getKey()
  {
    // The key is 33 bytes. Each slot width is the difference of adjacent offsets: app 2, version
    // 3, object 4, menu 4 and name 20.
    final byte[] result = new byte[SIZEOF_PROPKEY_STRUCT];
    final StringEncoder encoder = StringEncoder.getASCIIEncoder();
    encoder.toA4wFormat(program.getAppID(), result, OFFSETOF_PROPKEY_APPID, (OFFSETOF_PROPKEY_APPVER - OFFSETOF_PROPKEY_APPID));
    encoder.toA4wFormat(program.getAppVersion(), result, OFFSETOF_PROPKEY_APPVER,
      (OFFSETOF_PROPKEY_OBJID - OFFSETOF_PROPKEY_APPVER));
    // The object and menu IDs each fill a 4-byte slot, at offsets 5 and 9.
    A4wapi.toA4wLong(objectID, result, OFFSETOF_PROPKEY_OBJID);
    A4wapi.toA4wLong(menuID, result, OFFSETOF_PROPKEY_MENUID);
    return result;
  }
  
  /**
   * Clears all the properties of the bag.
   * @param hpib The program handle.
   * @param key A PROPKEY structure identifying the bag.
   */
  private native void propClearBag(int hpib, byte[] key);
}
