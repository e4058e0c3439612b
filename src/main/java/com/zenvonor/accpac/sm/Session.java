package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

/**
 * A user's session with a company: signs on when made and signs off when disposed,
 * disposing its programs.
 */
@ThreadSafe
public final class Session
{
  static
  {
    A4wapi.force();
  }
  
  private final Connection connection = Connection.getInstance();
  
  private final ProgramSet programSet;
  
  private final SharedDataSet sharedDataSet;
  
  private final String userID;
  
  private final String companyID;
  
  private final Date sessionDate;
  
  /**
   * Session Interface Block, set by native code on sign-on.
   */
  private int hsib;
  
  /**
   * ID of the company's system organisation.
   */
  private final String systemID;
  
  /**
   * Character set of the company's strings.
   */
  private final Charset characterSet;
  
  private final StringEncoder encoder;
  
  private final StringDecoder decoder;
  
  private final Set<Program> programs = new HashSet<Program>();
  
  private boolean disposed;
  
  /**
   * Signs on.
   * @param programSet - the program set.
   * @param sharedDataSet - the shared data set.
   * @param userID - the user's ID.
   * @param password - the user's password.
   * @param companyID - the company's organisation ID.
   * @param sessionDate - the session date.
   * @throws NullPointerException - an argument is null.
   * @throws A4wapiGenericError - the host refused the sign-on; its value is the code (see Ecodes).
   */
  public Session(ProgramSet programSet, SharedDataSet sharedDataSet, String userID, String password, String companyID,
    Date sessionDate)
  {
    if (programSet == null || sharedDataSet == null || userID == null || password == null || companyID == null
      || sessionDate == null)
    {
      throw new NullPointerException();
    }
    this.programSet = programSet;
    this.sharedDataSet = sharedDataSet;
    this.userID = ASCIIComparer.toUpperCase(userID.trim());
    this.companyID = ASCIIComparer.toUpperCase(companyID.trim());
    this.sessionDate = new Date(sessionDate.getTime());
    
    StringEncoder ascii = StringEncoder.getASCIIEncoder();
    int rc = signon(ascii.toA4wFormat(this.userID, A4wapi.SIZEOF_USERID), ascii.toA4wFormat(password, A4wapi.SIZEOF_PASSWORD),
      ascii.toA4wFormat(this.companyID, A4wapi.SIZEOF_ORGID), A4wapi.toA4wDate(sessionDate));
    if (rc != Ecodes.SUCCESS)
    {
      throw new A4wapiGenericError("signon", rc, "User " + this.userID + " cannot sign on to " + this.companyID);
    }
    systemID = getSystemOrgID(hsib);
    characterSet = Charset.forName(getCharacterSetName(hsib));
    encoder = new StringEncoder(characterSet);
    decoder = new StringDecoder(characterSet);
    connection.registerSession(this);
  }
  
  /**
   * Signs off, disposing the session's programs.
   * @throws NullPointerException - the session has already been disposed.
   */
  public void dispose()
  {
    if (disposed)
    {
      throw new NullPointerException();
    }
    dispose(DisposeReason.Public);
  }
  
  public String getUserID()
  {
    return userID;
  }
  
  public String getCompanyID()
  {
    return companyID;
  }
  
  public String getSystemID()
  {
    return systemID;
  }
  
  public Date getSessionDate()
  {
    return new Date(sessionDate.getTime());
  }
  
  public Charset getCharacterSet()
  {
    return characterSet;
  }
  
  public ProgramSet getProgramSet()
  {
    return programSet;
  }
  
  public SharedDataSet getSharedDataSet()
  {
    return sharedDataSet;
  }
  
  int getSIB()
  {
    return hsib;
  }
  
  Connection getConnection()
  {
    return connection;
  }
  
  StringEncoder getEncoder()
  {
    return encoder;
  }
  
  StringDecoder getDecoder()
  {
    return decoder;
  }
  
  void registerProgram(Program p)
  {
    synchronized (programs)
    {
      programs.add(p);
    }
  }
  
  void unregisterProgram(Program p)
  {
    synchronized (programs)
    {
      programs.remove(p);
    }
  }
  
  /**
   * Internal call for disposal by the connection.
   */
  void parentDispose()
  {
    dispose(DisposeReason.Parent);
  }
  
  private void dispose(DisposeReason reason)
  {
    synchronized (this)
    {
      if (!disposed)
      {
        ArrayList<Program> toDispose;
        synchronized (programs)
        {
          toDispose = new ArrayList<Program>(programs);
          programs.clear();
        }
        for (Program p : toDispose)
        {
          p.parentDispose();
        }
        if (reason != DisposeReason.Parent)
        {
          connection.unregisterSession(this);
        }
        signoff(hsib);
        disposed = true;
      }
    }
  }
  
  /**
   * Signs on; sets hsib.
   * @return the A4W code (Ecodes.SUCCESS when signed on).
   */
  private native int signon(byte[] userID, byte[] password, byte[] companyID, byte[] sessionDate);
  
  private native void signoff(int sib);
  
  private static native String getSystemOrgID(int sib);
  
  private static native String getCharacterSetName(int sib);
}
