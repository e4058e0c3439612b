package com.zenvonor.accpac.sm;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

import net.jcip.annotations.ThreadSafe;

/**
 * The program set, holding the program directory and the native library connection.
 */
@ThreadSafe
public class ProgramSet
{
  /**
   * Static initializers run in textual order, so force() runs before only_directory calls the
   * native utlGetPlusPath.
   */
  static
  {
    A4wapi.force();
  }
  
  /**
   * The program directory, read once at class load.
   */
  private static final String only_directory = getOnlyDirectory();
  
  /**
   * The connection with the Native Library.
   */
  private final Connection connection = Connection.getInstance();
  
  /**
   * Gets the installed programs.
   * @return a collection of the installed programs.
   */
  public final Collection<String> getInstalledPrograms()
  {
    String[] names = getInstalledProgramsArray();
    // The Vector is sized to the native count, and the names are copied in native order.
    Collection<String> programs = new Vector<String>(names.length);
    for (String s : names)
    {
      programs.add(s);
    }
    return programs;
  }
  
  /**
   * Gets the list of installed programs.
   */
  private native String[] getInstalledProgramsArray();
  
  /**
   * Gets the native library connection.
   * @return the native library connection.
   */
  Connection getConnection()
  {
    return connection;
  }
  
  /**
   * Gets the single instance directory.
   * @return the single instance directory.
   */
  String getDirectory()
  {
    return only_directory;
  }
  
  private static String getOnlyDirectory()
  {
    String dir = StringDecoder.getDefaultDecoder().fromA4wFormat(utlGetPlusPath());
    // The path check only runs when assertions are enabled, and the returned directory does not
    // depend on it.
    assert runtimeIsInPath(dir);
    return dir;
  }
  
  /**
   * Checks that the runtime sub directory is on the library search path.
   */
  private static boolean runtimeIsInPath(final String dir)
  {
    // Only Windows-style (";" and "\\") or Unix-style (":" and "/") separators are expected.
    assert (File.pathSeparator.equals(";") && File.separator.equals("\\") || File.pathSeparator.equals(":") && File.separator.equals("/"));
    boolean linuxy = File.pathSeparator.equals(":");
    String path = System.getenv(linuxy ? "LD_LIBRARY_PATH" : "PATH");
    File runtime_dir = new File(dir, "runtime");
    assert runtime_dir.isDirectory();
    String runtime_dir_name = runtime_dir.getPath();

    boolean found = false;
    for (String path_dir : path.split(File.pathSeparator))
    {
      // Entries must equal the runtime path exactly as File.getPath renders it. The match is
      // case-sensitive on Unix and case-insensitive on Windows.
      if (linuxy ? path_dir.equals(runtime_dir_name) : path_dir.equalsIgnoreCase(runtime_dir_name))
      {
        found = true;
        break;
      }
    }
    assert found;
    
    return found;
  }
  
  private static native byte[] utlGetPlusPath();
}
