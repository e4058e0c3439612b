package com.zenvonor.accpac.sm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import net.jcip.annotations.ThreadSafe;

/**
 * A program running within a {@link Session}.
 * A Program holds its Session and lazily opens company and system database links.
 * When a Program is disposed, it releases its links and unregisters from the session.<br>
 * <br>
 * Thread safeness: Program is ThreadSafe
 */
@ThreadSafe
public class Program
{
  /**
   * A4wapi.force() runs before programStatic(), so A4wapi is initialized before this class makes
   * its first native call.
   */
  static
  {
    A4wapi.force();
    programStatic();
  }
  
  /**
   * COMPANY Directory Name
   */
  private static final String COMPANY = "COMPANY";
  
  /**
   * String for User Directory Name
   */
  private static final String USER = "USER";
  
  /**
   * System Views
   */
  private static final Set<String> systemViews;
  
  /**
   * View names here open on the system link, and every other name opens on the company link.
   * Lookup is exact and case-sensitive after getLinkForView trims the name.
   */
  static
  {
    systemViews = new HashSet<String>(10);
    systemViews.add("AS0001");
    systemViews.add("AS0002");
    systemViews.add("AS0005");
    systemViews.add("AS0006");
    systemViews.add("AS0007");
    systemViews.add("CS0003");
    systemViews.add("CS0004");
    systemViews.add("CS0005");
    systemViews.add("CS0006");
    systemViews.add("CS0010");
  }
  
  /**
   * appID
   */
  private final String appID;
  
  /**
   * appVersion
   */
  private final String appVersion;
  
  /**
   * errors.
   */
  private final Errors errors;
  
  /**
   * Company Database Link.
   */
  private DBLink companyLink;
  
  /**
   * Resource lock for the desktop.
   */
  private final Multiuser multiuser;
  
  private final String programName;
  
  private final Set<DBLink> links;
  
  /**
   * active session
   */
  private final Session session;
  
  /**
   * Program Interface Block
   */
  private int hpib;
  
  /**
   * System Database Link.
   */
  private DBLink systemLink = null;
  
  /**
   * program is disposed.
   */
  private boolean disposed;
  
  /**
   * public user data.
   */
  public Object userData = null;
  
  /**
   * View Notification Lock. This lock is recursive for a given nesting of calls.
   */
  private final ReentrantLock viewNotificationLock;
  
  /**
   * View Notification Events.
   * List of objects to be processed after a View Notification nesting is over.
   */
  private final LinkedList<NativeViewNotification> viewNotificationEvents;
  
  /**
   * Menu ID used for property bags of this program's own object.
   */
  private final int inheritedMenuID;
  
  /**
   * Filename filter accepting report (.rpt) files.
   */
  private static final class ReportFilenameFilter implements FilenameFilter
  {
    /**
     * The report filename filter pattern.
     */
    private final Pattern pattern = Pattern.compile("(.*)\\.(?i)rpt$");
    
    /**
     * matches() must cover the whole name, and (?i) makes only "rpt" case-insensitive. "a.RPT" and
     * ".rpt" pass, while "a.rpt.bak" fails.
     */
    @Override
    public boolean accept(File dir, String name)
    {
      return pattern.matcher(name).matches();
    }
  }
  
  /**
   * Constructor.
   * @param session - Session object.
   * @param appID - application ID of the application.
   * @param programName - Name of the Program.
   * @param appVersion - Version of the application.
   * @throws NullPointerException - session, appID, appVersion, or programName is null.
   * @throws IllegalStateException - An exclusive resource could not be locked out.
   */
  public Program(Session session, String appID, String programName, String appVersion)
  {
    // All four arguments are checked before any field is set or any native handle is built.
    if (session == null || appID == null || programName == null || appVersion == null)
    {
      throw new NullPointerException();
    }
    
    this.session = session;
    this.appID = appID;
    this.appVersion = appVersion;
    this.programName = programName;
    links = new HashSet<DBLink>(); // must be created before the first dispose.
    companyLink = null;
    systemLink = null;
    
    viewNotificationLock = new ReentrantLock();
    viewNotificationEvents = new LinkedList<NativeViewNotification>();
    
    
    // construct must run before anything that reads hpib, because no Java code in this class
    // assigns it. loadProgramResources, Errors and Multiuser all come after it.
    construct(session.getSIB());
    errors = new Errors(this);
    loadProgramResources(hpib);
    
    // This is always 0, so determineMenuID maps this program's own object with a blank or self
    // menu ID to menu 0.
    inheritedMenuID = 0;
    
    // If the desktop lock fails, destroy releases the native handle. disposed is then set to true,
    // so a later finalize does not unlock or destroy a second time. The program is never
    // registered with the session.
    multiuser = new Multiuser(this);
    if (!multiuser.lockRsc(getDesktopResourceName(), false))
    {
      destroy();
      disposed = true;
      throw new IllegalStateException("The database is currently not available");
    }
    
    // Registration comes last, so the session only ever holds a fully built program.
    disposed = false;
    session.registerProgram(this);
  }
  
  /**
   * Builds the desktop resource name for the current company.
   * @return the desktop resource name.
   */
  private String getDesktopResourceName()
  {
    // "@RSC-" is 5 characters, so the company ID overwrites the six blanks starting at offset 5,
    // and the trailing \0 is kept. For example, "AB" gives "@RSC-AB    -DESKTOP\0" and "ABC123"
    // gives "@RSC-ABC123-DESKTOP\0".
    char[] resourceName = "@RSC-      -DESKTOP\0".toCharArray();
    char[] companyID = session.getCompanyID().toCharArray();
    assert companyID.length <= A4wapi.SIZEOF_ORGID;
    int offset = 5;
    
    // The ID is copied as is, with no padding or truncation. The assert is the only bound on its
    // length.
    for (final char c : companyID)
    {
      resourceName[offset++] = c;
    }
    return String.copyValueOf(resourceName);
  }
  
  /**
   * Dispose of the Program. This disposes of all the DBLinks that were opened.
   * @throws NullPointerException - Program has already been disposed.
   */
  public void dispose()
  {
    // A second public dispose throws. The internal dispose is a no-op on an already disposed
    // program.
    confirmNotDisposed();
    dispose(DisposeReason.Public);
  }
  
  /**
   * Gets an object corresponding to application activity.
   * @return Object corresponding to application activity.
   * @throws NullPointerException - Program has already been disposed.
   */
  public ActiveApplications getActiveApplications()
  {
    confirmNotDisposed();
    return new ActiveApplications(getCompanyLink());
  }
  
  /**
   * Confirms that this Program has not been disposed.
   * @throws NullPointerException - This Program has been disposed.
   */
  private void confirmNotDisposed() throws java.lang.NullPointerException
  {
    // Every public accessor reports use after dispose as a NullPointerException.
    if (disposed)
    {
      throw new NullPointerException();
    }
  }
  
  /**
   * Accessor for appID.
   * @return application ID of the application represented by this Program.
   */
  public String getAppID()
  {
    confirmNotDisposed();
    return appID;
  }
  
  /**
   * Getter for appVersion.
   * @return application version.
   */
  public String getAppVersion()
  {
    confirmNotDisposed();
    return appVersion;
  }
  
  /**
   * Gets a Company object for this Program.
   * @return a Company object for this Program.
   * @throws NullPointerException - Program has already been disposed.
   */
  public Company getCompany()
  {
    confirmNotDisposed();
    return new Company(getCompanyLink());
  }
  
  /**
   * Gets the file system directory of the company data files.
   * The directory will exist.
   * @param area - Name of the sub directory to be appended to the base directory.
   * @return a File instance of the sub directory.
   * @throws NullPointerException - Program has already been disposed.
   */
  public File getCompanyDirectory(String area)
  {
    confirmNotDisposed();
    File directory = newFile(session.getSharedDataSet().getDirectory(), COMPANY, session.getCompanyID(), area);
    ensureUsableDirectoryExists(directory, true);
    return directory;
  }
  
  /**
   * Gets a list of the displayable icons.
   * @param appID - application ID.
   * @param appVersion - application version.
   * @param iconsToCheckDisplay - iconsToCheckDisplay.
   * @return the list of the displayable icons.
   * @throws NullPointerException - Program has already been disposed.
   */
  public final List<String> getDisplayableIcons(String appID, String appVersion, List<Icon> iconsToCheckDisplay)
  {
    confirmNotDisposed();
    final List<String> displayableIcons = new ArrayList<String>();
    // A null or empty list returns an empty list without a native call.
    if (iconsToCheckDisplay != null && !iconsToCheckDisplay.isEmpty())
    {
      StringEncoder encoder = StringEncoder.getASCIIEncoder();
      byte[] app = encoder.toA4wFormat(appID);
      byte[] ver = encoder.toA4wFormat(appVersion);
      
      // The ID must encode to exactly 3 bytes and the version to exactly 4 bytes. Any other length
      // returns an empty list rather than throwing.
      if (app != null && app.length == 3 && ver != null && ver.length == 4)
      {
        String[] icons = getDisplayableIconsArray(this.getPIB(), app, ver, iconsToCheckDisplay.toArray(), iconsToCheckDisplay
          .size());
        if (icons != null)
        {
          for (String icon : icons)
          {
            // Null and blank entries from the native array are dropped.
            if (icon != null && !icon.trim().isEmpty())
            {
              displayableIcons.add(icon);
            }
          }
        }
      }
    }
    return displayableIcons;
  }
  
  private static native String[] getDisplayableIconsArray(int PIB, byte[] appID, byte[] applicationVersion, Object[] iconsToCheckDisplay, int iconsCount);
  
  /**
   * Accessor for errors.
   * @return errors.
   * @throws NullPointerException - Program has already been disposed.
   */
  public Errors getErrors()
  {
    confirmNotDisposed();
    return errors;
  }
  
  /**
   * Gets the FiscalCalendar for this Program.
   * @return the FiscalCalendar for this Program.
   * @throws NullPointerException - Program has already been disposed.
   */
  public FiscalCalendar getFiscalCalendar()
  {
    confirmNotDisposed();
    return new FiscalCalendar(getCompanyLink());
  }
  
  /**
   * Scans the report directories of the application for *.rpt files.
   * @param appID - application ID.
   * @return a String array containing the report names.
   * @throws NullPointerException - Program has already been disposed.
   * @throws IllegalArgumentException - the application ID is not 3 characters long.
   */
  public String[] getInstalledReports(String appID)
  {
    confirmNotDisposed();
    // This may open the company link lazily, even though only its type is needed here.
    boolean isBtrv = getCompanyLink().isBtrv();
    StringEncoder encoder = StringEncoder.getASCIIEncoder();
    byte[] app = encoder.toA4wFormat(appID);
    // Unlike getDisplayableIcons, a wrong ID length here throws instead of returning an empty
    // result.
    if (app.length != 3)
    {
      throw new IllegalArgumentException();
    }
    
    byte[][] directories = getReportDirs(this.getPIB(), app, isBtrv);
    // Only bare file names are kept, so a report found in several directories is listed once. The
    // result order follows HashSet iteration and is not stable.
    Set<File> s = new HashSet<File>();
    for (byte[] dirBytes : directories)
    {
      // Null entries and paths that are not directories are skipped.
      if (dirBytes != null)
      {
        File dir = new File(getDecoder().fromA4wFormatSz(dirBytes));
        if (dir.isDirectory())
        {
          String[] reports = dir.list(new ReportFilenameFilter());
          for (String t : reports)
          {
            s.add(new File(t));
          }
        }
      }
    }
    
    String[] result = new String[s.size()];
    int i = 0;
    for (File t : s)
    {
      result[i] = t.toString();
      i++;
    }
    return result;
  }
  
  /**
   * Gets the meter of this Program.
   * @return meter.
   * @throws NullPointerException - Program has already been disposed.
   */
  public Meter getMeter()
  {
    confirmNotDisposed();
    return Meter.getMeterOfPIB(hpib);
  }
  
  /**
   * Gets a multiuser locker object for this Program.
   * @return a multiuser locker object for this Program.
   * @throws NullPointerException - Program has already been disposed.
   */
  public Multiuser getMultiuser()
  {
    confirmNotDisposed();
    return multiuser;
  }
  
  /**
   * Retrieves a PropertyBag for the Program with an empty menu ID.
   * @return the PropertyBag.
   * @throws NullPointerException - Program has already been disposed.
   */
  public PropertyBag getPropertyBag()
  {
    confirmNotDisposed();
    return new PropertyBag(this);
  }
  
  /**
   * Gets a PropertyBag for the Program for the given menu ID.
   * @param menuID - the menu ID.
   * @return the PropertyBag.
   * @throws NullPointerException - Program has already been disposed.
   */
  public PropertyBag getPropertyBag(String menuID)
  {
    confirmNotDisposed();
    return new PropertyBag(this, menuID);
  }
  
  /**
   * Returns a File instance for a sub directory of the program set directory.
   * @param area - Name of the sub directory to be appended to the base directory.
   * @return a File instance for the sub directory.
   */
  public File getProgramFilesDirectory(String area)
  {
    // There is no disposed check, and the directory only has to be readable, not writable.
    final File directory = new File(session.getProgramSet().getDirectory(), area);
    ensureUsableDirectoryExists(directory, false);
    return directory;
  }
  
  /**
   * Gets the program name.
   * @return the program name.
   * @throws NullPointerException - Program has already been disposed.
   */
  public String getProgramName()
  {
    confirmNotDisposed();
    // The name is ASCII upper-cased and trimmed. getObjectID converts this form.
    return ASCIIComparer.toUpperCase(ibGetPgmName(hpib)).trim();
  }
  
  /**
   * Gets a specific resource string.
   * @return the retrieved text.
   * @throws NullPointerException - Program has already been disposed.
   */
  public String getRscString(String pgmID, int strID)
  {
    confirmNotDisposed();
    byte[] a4wFormat = rscLoadText(hpib, pgmID, strID);
    return getDecoder().fromA4wFormat(a4wFormat);
  }
  
  /**
   * Accessor for session.
   * @return the active Session.
   */
  public Session getSession()
  {
    return session;
  }
  
  /**
   * Gets the file system directory of the company/user files.
   * The directory will exist.
   * @param area - Name of the sub directory to be appended to the base directory.
   * @return A File instance of the directory.
   * @throws NullPointerException - Program has already been disposed.
   */
  public File getUserCompanyDirectory(String area)
  {
    confirmNotDisposed();
    File directory =
      newFile(session.getSharedDataSet().getDirectory(), USER, session.getUserID(), session.getCompanyID(), area);
    ensureUsableDirectoryExists(directory, true);
    return directory;
  }
  
  /**
   * Gets the file system directory of the user data files.
   * The directory will exist.
   * @param area - Name of the sub directory to be appended to the base directory.
   * @return A File instance of the directory.
   * @throws NullPointerException - Program has already been disposed.
   */
  public File getUserDirectory(String area)
  {
    confirmNotDisposed();
    File directory = newFile(session.getSharedDataSet().getDirectory(), USER, session.getUserID(), area);
    ensureUsableDirectoryExists(directory, true);
    return directory;
  }
  
  /**
   * Gets the permission for the specific resource.
   * @param resource - Name of the resource.
   * @return true if the user has permission for that resource else false.
   * @throws NullPointerException - Program has already been disposed.
   */
  public boolean isPermitted(String resource)
  {
    confirmNotDisposed();
    return getCompanyLink().isPermittedNonGlobal(resource);
  }

  /**
   * Creates a new DBLink object for this Program.
   * @param linkType - DBLink type.
   * @param dbLinkFlags - DBLink flags.
   * @return the newly created DBLink.
   * @throws NullPointerException - Program has already been disposed.
   */
  public DBLink openDBLink(DBLink.LinkType linkType, DBLink.LinkFlags dbLinkFlags)
  {
    confirmNotDisposed();
    return new DBLink(this, linkType, dbLinkFlags);
  }
  
  /**
   * Opens the named view with specified modes, prefetch count and directives.
   * @param view - Name of the view. System views are opened on the system link.
   * @param readWriteMode - view open modes.
   * @param nPreFetchCount - Number of records to be pre-fetched.
   * @param directives - view directives.
   * @throws NullPointerException - Program has already been disposed.
   */
  public View openView(String view, int readWriteMode, int nPreFetchCount, int directives)
  {
    confirmNotDisposed();
    return new View(this.getLinkForView(view), view, readWriteMode, nPreFetchCount, directives);
  }

  /**
   * Opens the named view with the default Prefetch and directives.
   * @param view - Name of the view. System views are opened on the system link.
   * @throws NullPointerException - Program has already been disposed.
   */
  public View openView(String view)
  {
    confirmNotDisposed();
    return new View(this.getLinkForView(view), view);
  }
  
  
  public Object[] paramGet(String viewID, int... parameters)
  {
    confirmNotDisposed();
    // The view ID is trimmed for the native call, and getLinkForView also trims it when choosing
    // the link.
    ParamResult res = programParamGet(getPIB(), getLinkForView(viewID).getLinkid(), viewID.trim(), parameters);
    return A4wapi.fromA4wVarious(res.getData(), res.getType(), getDecoder());
  }
  
  
  
  /**
   * Converts a string containing an object ID to an int object ID.
   * @param str - String containing an object ID.
   * @return int object ID.
   */
  int determineObjectID(String str)
  {
    return A4wapi.utlObjStrToID(str);
  }
  
  /**
   * Converts the Menu ID to an int.
   * If the object is this program's own object and the menu ID is blank or equal to it, the inherited menu ID is used.
   * @param objectID - Referenced object ID. NOT its menu ID.
   * @param menuID - Menu ID (could be blank)
   * @return the converted int.
   */
  int determineMenuID(int objectID, String menuID)
  {
    int iMenuID = 0;
    
    // An empty menu ID stays 0 and is not converted.
    if (menuID.length() > 0)
    {
      iMenuID = A4wapi.utlObjStrToID(menuID);
    }
    
    // Object ID 0 is never substituted. For this program's own object, a blank menu ID or one
    // equal to the object ID becomes inheritedMenuID, while any other menu ID is kept.
    if (objectID != 0 && objectID == this.getObjectID() && (iMenuID == 0 || iMenuID == objectID))
    {
      iMenuID = inheritedMenuID;
    }
    
    return iMenuID;
  }
  
  /**
   * Chooses the system link for system views and the company link for all others.
   */
  DBLink getLinkForView(String view)
  {
    // Trimming lets padded names such as "CS0003  " match the system view set.
    return systemViews.contains(view.trim()) ? getSystemLink() : getCompanyLink();
  }
  
  /**
   * Converts the program name to an object id.
   * @return the object id.
   */
  int getObjectID()
  {
    return A4wapi.utlObjStrToID(getProgramName());
  }
  
  /**
   * Get the organization id for the given connection type. Used by the DBLink class.
   * @return the organization id.
   * @throws IllegalArgumentException - Connection was neither Company nor System.
   */
  String getOrgID(DBLink.LinkType connectionType)
  {
    if (connectionType == DBLink.LinkType.Company)
    {
      return session.getCompanyID();
    }
    else if (connectionType == DBLink.LinkType.System)
    {
      return session.getSystemID();
    }
    
    // Only Company and System have an organization ID, and every other link type throws.
    throw new IllegalArgumentException();
  }
  
  
  /**
   * Accessor for hpib.
   * @return Program Interface Block (program handle).
   */
  int getPIB()
  {
    return hpib;
  }
  
  /**
   * Accessor for encoder.
   * @return the string encoder for this program.
   */
  StringEncoder getEncoder()
  {
    return session.getEncoder();
  }
  
  /**
   * Accessor for decoder.
   * @return the string decoder for this program.
   */
  StringDecoder getDecoder()
  {
    return session.getDecoder();
  }

  /**
   * Internal call for disposal by the parent session.
   */
  void parentDispose()
  {
    dispose(DisposeReason.Parent);
  }
  
  /**
   * Register the database link with the parent Program.
   * @param l the database link to register, which cannot be associated with another Program.
   */
  void registerDBLink(DBLink l)
  {
    assert l.getParent().equals(this);
    final boolean wasNotPresent;
    // links has its own monitor, separate from the Program monitor used by dispose and the lazy
    // link getters.
    synchronized (links)
    {
      wasNotPresent = links.add(l);
    }
    assert wasNotPresent;
  }
  
  /**
   * Unregister the database link with the parent Program.
   * @param l the database link to unregister, which was meant to be registered with this Program.
   */
  void unregisterDBLink(DBLink l)
  {
    assert l.getParent().equals(this);
    final boolean wasPresent;
    synchronized (links)
    {
      wasPresent = links.remove(l);
    }
    assert wasPresent;
  }
  
  /**
   * Acquires the View Notification Lock. This is a recursive Lock for a given nesting of calls.
   */
  void vnLock()
  {
    viewNotificationLock.lock();
    // When the outermost lock is entered, no events may be queued. Nested entries on the same
    // thread may already have events queued.
    assert viewNotificationLock.getHoldCount() > 1 || viewNotificationEvents.isEmpty() : "List of events is not empty on starting a new call";
  }
  
  /**
   * Queue a View Notification Event, to be processed once the outermost call is done.
   * @param event
   */
  void vnStackEvent(NativeViewNotification event)
  {
    assert (viewNotificationLock.isLocked()) : "Notification events occuring without the program being locked.";
    // Events whose queues() is false are dropped here and never delivered.
    if (event.queues())
    {
      viewNotificationEvents.add(event);
    }
  }
  
  /**
   * Release the View Notification Lock. If this is the outermost lock, then queued notifications are processed.
   */
  void vnUnlock()
  {
    assert viewNotificationLock.isHeldByCurrentThread();
    // Only the outermost unlock drains the queue. A listener that re-enters and queues more events
    // only reaches hold count 2, so those events join this same loop, which polls until the queue
    // is empty.
    if (viewNotificationLock.getHoldCount() == 1)
    {
      NativeViewNotification e;
      while ((e = viewNotificationEvents.poll()) != null)
      {
        e.view.notify(e);
      }
    }
    // The lock is released only after draining, so the next thread to enter finds an empty queue,
    // as the assert in vnLock expects.
    viewNotificationLock.unlock();
  }
  
  /**
   * Prepares the program interface block for the given session interface block.
   */
  private native void construct(int sib) throws java.lang.RuntimeException;
  
  /**
   * Release a program handle.
   */
  private native void destroy() throws java.lang.RuntimeException;
  
  /**
   * Set the program as disposed: unlocks the desktop resource, disposes the database links,
   * unregisters from the session (unless the session itself is disposing) and releases the handle.
   * Synchronizing on the program makes repeated disposals harmless.
   * @param reason of the dispose. Can be set by the parent, the user, or garbage collecting.
   */
  private void dispose(DisposeReason reason)
  {
    // Disposal runs under the Program monitor, so it cannot interleave with lazy link creation.
    synchronized (this)
    {
      if (!disposed)
      {
        // The order is: release the desktop lock, dispose the lazy links, dispose every registered
        // link, unregister, and only then destroy the native handle.
        multiuser.unlockRsc(getDesktopResourceName());
        if (companyLink != null)
        {
          companyLink.dispose();
        }
        if (systemLink != null)
        {
          systemLink.dispose();
        }
        
        synchronized (links)
        {
          for (DBLink l : links)
          {
            l.parentDispose();
          }
        }
        
        // When the session itself is disposing the program, it handles removal, so this does not
        // call back into it.
        if (reason != DisposeReason.Parent)
        {
          session.unregisterProgram(this);
        }
        
        destroy();
        
        // This flag is set only after destroy returns. If destroy throws, the program still counts
        // as not disposed.
        disposed = true;
      }
    }
  }
  
  /**
   * Dispose of this program and its database links.
   */
  @Override
  protected void finalize()
  {
    // The assert only flags a missing dispose when assertions are enabled. The dispose call still
    // cleans up, and it does nothing if the program is already disposed.
    assert disposed : "dispose has not been called on a Program";
    dispose(DisposeReason.Garbage);
  }
  
  /**
   * Accessor/Generator for companyLink.
   * @return Company DBLink
   */
  private DBLink getCompanyLink()
  {
    synchronized (this)
    {
      // Creation is lazy under the Program monitor, so concurrent callers share a single company
      // link.
      if (companyLink == null)
      {
        companyLink = new DBLink(this, DBLink.LinkType.Company, DBLink.LinkFlags.ReadWrite);
      }
      assert companyLink != null;
      return companyLink;
    }
  }
  
  /**
   * Retrieves the report directories of the application.
   * @param appID - Application ID.
   * @param isBtrv - whether the company database is Btrieve.
   * @return a list of directory paths (byte arrays).
   */
  private static native byte[][] getReportDirs(int pib, byte[] app, boolean isBtrv);
  
  /**
   * Gets the Program name.
   * @return program name.
   */
  private static native String ibGetPgmName(int pib);
  
  /**
   * Accessor/Generator for systemLink.
   * @return System DBLink
   */
  private DBLink getSystemLink()
  {
    synchronized (this)
    {
      // This follows the same rule as the company link: one system link, created on first use
      // under the Program monitor.
      if (systemLink == null)
      {
        systemLink = new DBLink(this, DBLink.LinkType.System, DBLink.LinkFlags.ReadWrite);
      }
      assert systemLink != null;
      return systemLink;
    }
  }
  
  /**
   * Loads the resources needed by Program.
   */
  private static synchronized native void loadProgramResources(int context);
  
  /**
   * Loads the static part of the program's resources.
   */
  private static native void programStatic();
  
  /**
   * Gets the specific resource string.
   */
  private native byte[] rscLoadText(int pib, String pgmID, int strID);
  
  private native ParamResult programParamGet(int pib, int linkID, String viewID, int[] fieldIDs);
  
  /**
   * Chains the given names into one path.
   */
  private static File newFile(String... directory)
  {
    // A null parent makes the first name stand alone. ("base", "USER", "U1", "x") gives
    // base/USER/U1/x with the platform separator.
    File current = null;
    for (String thisDirectory : directory)
    {
      current = new File(current, thisDirectory);
    }
    return current;
  }
  
  /**
   * Checks that a directory is usable: can be read and (conditionally) written to.
   * If the directory does not exist, an attempt to make it is made.
   * @param directory - Directory to check.
   * @param writable - whether or not the directory has to be writeable.
   * @throws RuntimeException - Thrown if the directory is not usable.
   */
  private static void ensureUsableDirectoryExists(File directory, boolean writable) throws java.lang.RuntimeException
  {
    // mkdirs also creates any missing parents. The checks then run in order: existence, type,
    // readability, and writability when requested.
    if (!directory.exists())
    {
      if (!directory.mkdirs())
      {
        throw new RuntimeException("Failed to make directory " + directory.getAbsolutePath());
      }
    }
    else if (!directory.isDirectory())
    {
      throw new RuntimeException("The directory " + directory.getAbsolutePath() + " is not actually a directory");
    }
    
    if (!directory.canRead())
    {
      throw new RuntimeException("The directory " + directory.getAbsolutePath() + " cannot be read");
    }
    
    if (writable && !directory.canWrite())
    {
      throw new RuntimeException("The directory " + directory.getAbsolutePath() + " cannot be written to");
    }
  }
  
}
