package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

/**
 * The shared data set of the site: the directory that holds the company and user data files,
 * and the organisations of the site.
 */
@ThreadSafe
public class SharedDataSet
{
  static
  {
    A4wapi.force();
  }
  
  /**
   * The shared data directory, as the host names it.
   */
  private final String directory;
  
  public SharedDataSet()
  {
    directory = StringDecoder.getDefaultDecoder().fromA4wFormat(utlGetSharedDataPath());
  }
  
  /**
   * Gets the organisations (system and companies) of the site.
   * @return the organisations.
   */
  public Organizations getOrganizations()
  {
    return new Organizations(this);
  }
  
  /**
   * Gets the shared data directory.
   * @return the shared data directory.
   */
  String getDirectory()
  {
    return directory;
  }
  
  private static native byte[] utlGetSharedDataPath();
}
