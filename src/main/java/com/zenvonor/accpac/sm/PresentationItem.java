/*
 * Holds one selectable value, stored as a one-character String, Short or Boolean, with its label
 * kept as raw bytes until a caller decodes it.
 */
package com.zenvonor.accpac.sm;

final class PresentationItem
{
  private final Object value;
  private final byte[] displayString;
  
  PresentationItem(char value, byte[] displayString)
  {
    // The char becomes a String, so getValue returns a String here, not a Character.
    char[] chars = new char[1];
    chars[0] = value;
    this.value = new String(chars);
    this.displayString = displayString;
  }
  
  PresentationItem(short value, byte[] displayString)
  {
    this.value = Short.valueOf(value);
    this.displayString = displayString;
  }
  
  PresentationItem(boolean value, byte[] displayString)
  {
    this.value = Boolean.valueOf(value);
    this.displayString = displayString;
  }
  
  Object getValue()
  {
    return value;
  }
  
  /**
   * Decodes the stored bytes again on every call; nothing is cached.
   */
  String getDisplayString(StringDecoder decoder)
  {
    return decoder.fromA4wFormat(displayString);
  }
}
