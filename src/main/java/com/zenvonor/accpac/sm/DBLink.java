package com.zenvonor.accpac.sm;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

/**
 * A DBLink object allows an application to establish a connection to a
 * Line and retrieve information, initiate and end transactions, and
 * create a View object.
 *
 * A thread should not try to use any of the methods of this class AFTER the
 * DBLink's dispose method has been called.
 *
 */

@ThreadSafe
public final class DBLink {
	/** Connection type flag. */
	public enum LinkFlags {
		/** Specifies read/write access. */
		ReadWrite,
		/** Specifies read access. */
		ReadOnly,
		/** Specifies read uncommitted. */
		ReadUncommitted,
		/** Allows for provision of a read/write shared instance of a connection to more than one object. */
		ReadWriteShared,
		/** Allows for provision of a read shared instance of a connection to more than one object. */
		ReadOnlyShared };

	/** Link type flag, that should match what the program expects. */
	public enum LinkType {
		/** Connection is tied to the Accpac System Manager database. */
		System,
		/** Connection is tied to a Line company database. */
		Company };
	/** Database types for underlying database storage. */
	public enum DatabaseType{
		/** Btrieve */
		BTRV,
		/** Microsoft SQL Server */
		MSSQL,
		/** IBM DB/2 */
		DB2,
		/** Oracle */
		ORACLE,
		/** Ingres */
		INGRES,
		/** MySQL */
		MYSQL
	}

    /**
     * Native driver IDs mapped to database types. ID 1 has no entry, so getDatabaseType throws for
     * it and for any other unlisted ID. The map is filled once at class load and only read
     * afterwards.
     */
    private static Map<Integer, DatabaseType> a4wDatabaseIDToType =
        new HashMap<Integer, DatabaseType>(){
            private static final long serialVersionUID = 1L;

            {
            put(0, DatabaseType.BTRV);
            put(2, DatabaseType.MSSQL);
            put(3, DatabaseType.DB2);
            put(4, DatabaseType.ORACLE);
            put(5, DatabaseType.INGRES);
            put(6, DatabaseType.MYSQL);
        }}
    ;

	/** This DB link connection type. */
	private final LinkFlags flags;

	/** The corresponding Line/Accpac connection. */
	private final int link;

	/** The parent Program instance of this DBLink. */
	private final Program parentProgram;

	/** This DB link type. */
	private final LinkType type;

	/** Set of associated View objects. */
	private final Set<View> views;

	/** A flag indicating whether this instance has been disposed. */
	private boolean disposed;

	/**
	 * Constructs a DBLink instance of the associated program with the
	 * specified link type and connection type.
	 *
	 * All DBLink instances are registered with the associated Program
	 * so that they can be disposed of when the program is disposed.
	 * In addition, all View instances are registered with the
	 * associated DBLink instance.
	 *
	 * @param parent
	 *            Pass a Program object to associate with this DBLink
	 *            instance. (Required)
	 * @param type
	 *            Pass a linktype constant to specify the type of
	 *            connection. (Required)
	 * @param flags
	 *            Pass a connection constant to indicate whether this
	 *            connection is read/write, read only, or uncommitted.
	 *            (Required)
	 */
	DBLink(final Program parent, final LinkType type, final LinkFlags flags) {
		this.flags = flags;
		this.parentProgram = parent;
		this.type = type;

		// The flag is sent as its ordinal, so the declaration order of LinkFlags must match the
		// native values. Reordering or inserting constants changes what is sent. The organization
		// ID is chosen by link type.
		this.link = construct(this.parentProgram.getPIB(), this.parentProgram
				.getOrgID(type), flags.ordinal());

		this.views = new HashSet<View>();

		this.disposed = false;

		// Registration is the last step, so a link whose native construct call throws is never
		// added to the program.
		this.parentProgram.registerDBLink(this);
	}

	/**
	 * Disposes this instance and all its views.
	 */
	public void dispose() {
		// A disposed link reports any further use with NullPointerException, the same convention
		// used by the public methods. Calling this a second time therefore throws instead of being
		// ignored.
		if (this.disposed)
			throw new NullPointerException();

		dispose(DisposeReason.Public);
	}

	/**
	 * Create a new Currency instance bound to the database associated with
	 * this parent program.
	 *
	 * @param currencyCode currency code
	 * @return A currency instance.
	 */
	public Currency getCurrency(final String currencyCode) {
		if (this.disposed)
			throw new NullPointerException();

		return new Currency(this.link,
				this.parentProgram.getSession().getCharacterSet(), currencyCode);
	}

	/**
	 * Get a rate from the foreign currency to the home currency based on
 	 * the specified effective date.
	 *
	 * @param homeCurrency
	 *            The home currency code for this rate.
	 * @param rateType
	 *            The rate type for this rate.
	 * @param sourceCurrency
	 *            The source (foreign) currency code for this rate.
	 * @param date
	 *            The effective date to look up the rate.
	 * @return A CurrencyRate object.
	 */
	public CurrencyRate getCurrencyRate(final String homeCurrency, final String rateType,
			final String sourceCurrency, final Date date) {
		if (this.disposed)
			throw new NullPointerException();

		// The three rate methods differ only in the RateType they pass.
		return new CurrencyRate(this.link, homeCurrency, rateType, sourceCurrency, date,
				CurrencyRate.RateType.RateTable);
	}

	/**
	 * Get a rate from the foreign currency to the home currency based on
	 * the specified effective date. This variant returns the composite rate.
	 *
	 * @param homeCurrency
	 *            The home currency code for this rate.
	 * @param rateType
	 *            The rate type for this rate.
	 * @param sourceCurrency
	 *            The source (foreign) currency code for this rate.
	 * @param date
	 *            The effective date to look up the rate.
	 * @return A CurrencyRate object.
	 */
	public CurrencyRate getCurrencyRateComposite(final String homeCurrency, final String rateType,
			final String sourceCurrency, final Date date) {
		if (this.disposed)
			throw new NullPointerException();

		return new CurrencyRate(this.link, homeCurrency, rateType, sourceCurrency, date,
				CurrencyRate.RateType.RateComposite);
	}

	/**
	 * Get a rate from the foreign currency to the home currency based on
	 * the specified effective date. This variant returns the floating rate.
	 *
	 * @param homeCurrency
	 *            The home currency code for this rate.
	 * @param rateType
	 *            The rate type for this rate.
	 * @param sourceCurrency
	 *            The source (foreign) currency code for this rate.
	 * @param date
	 *            The effective date to look up the rate.
	 * @return A CurrencyRate object.
	 */
	public CurrencyRate getCurrencyRateFloating(final String homeCurrency, final String rateType,
			final String sourceCurrency, final Date date) {
		if (this.disposed)
			throw new NullPointerException();

		return new CurrencyRate(this.link, homeCurrency, rateType, sourceCurrency, date,
				CurrencyRate.RateType.RateFloating);
	}

	/**
	 * Create a new CurrencyTable object and return it.
	 *
	 * @param currency
	 *            currency code for the table
	 * @param type
	 *            rate type for the table
	 * @return A CurrencyTable instance.
	 */
	public CurrencyTable getCurrencyTable(final String currency, final String type) {
		if (this.disposed)
			throw new NullPointerException();

		return new CurrencyTable(this.link,
				this.parentProgram.getSession().getCharacterSet(),
				currency, type);
	}

	/**
	 * Return a result set containing the results of an SQL query.
	 *
	 * @param query query to execute.
	 * @return result set of the query.
	 */
	public ResultSet getDirectQuery(final String query) {
		if (this.disposed)
			throw new NullPointerException();

		try {
			return new DBQueryResultSet(this.link,
					this.parentProgram.getSession().getCharacterSet(),
					query);
		} catch (SQLException e) {
			// The checked SQLException is wrapped with its cause kept, because ResultSet creation
			// is not declared to throw here.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the Program object bound the organization associated with this link.
	 *
	 * @return the parent Program object.
	 */
	public Program getParent() {
		if (this.disposed)
			throw new NullPointerException();

		return this.parentProgram;
	}

	/**
	 * Get the number of open transactions on the Line, if any.
	 *
	 * @return An integer indicating the number of open
	 *         transactions in this instance of Line.
	 */
	public int getTransactionLevel() {
		if (this.disposed)
			throw new NullPointerException();

		return transGetLevel(this.parentProgram.getPIB(), this.link);
	}

	/**
	 * Returns the access and sharing flags of the database link.
	 *
	 * @return The access and sharing flags of the database link.
	 */
	public LinkFlags getFlags() {
		if (this.disposed)
			throw new NullPointerException();

		return this.flags;
	}

	/**
	 * Returns the type of the database link.
	 *
	 * @return The type of the database link.
	 */
	public LinkType getType() {
		if (this.disposed)
			throw new NullPointerException();

		return this.type;
	}

	/**
	 * Determine from the security specification if the user can access the specified resource.
	 * This function is used by an application interface program to enable or disable various
	 * Forms or features that have been secured in System Manager.
	 *
	 * @param resource
	 *            The resource label to check (for example, v100).
	 *
	 * @return 'true' if the user can access this resource; 'false' if the user cannot
	 *         or the resource label cannot be encoded.
	 */
	public boolean isPermitted(final String resource) {
		if (this.disposed)
			throw new NullPointerException();

		// The label is written into a fixed buffer of SIZEOF_RSCID bytes. A label that is too long
		// or not ASCII yields false rather than an exception.
		final byte[] byte_resource = new byte[A4wapi.SIZEOF_RSCID];
		try {
			StringEncoder.getASCIIEncoder().toA4wFormat(resource, byte_resource,
					0, byte_resource.length);
		} catch (final StringTooLongException e) {
			return false;
		} catch (final UncheckedCharacterCodingException e) {
			return false;
		}
		// true selects the global-only check. isPermittedNonGlobal passes false.
		return secCheck(this.parentProgram.getPIB(), this.link, byte_resource, true);
	}

	/**
	 * Create a new View instance that is bound to the specified resource and is
	 * associated with the DB link.
	 *
	 * @param viewid
	 *            The ID of the view to open.
	 * @param modes
	 *            The modes for the view.
	 * @param prefetch
	 *            The prefetch setting for the view.
	 * @param directives
	 *            The directives for the view.
	 * @return A view instance based on the criteria specified for the view.
	 */
	public View openView(final String viewid, final int modes, final int prefetch,
			final int directives) {
		if (this.disposed)
			throw new NullPointerException();

		return new View(this, viewid, modes, prefetch, directives);
	}

	/**
	 * Create a new View instance that is bound to the specified resource
	 * and is associated with the DB link.
	 *
	 * @see #openView(String, int, int, int)
	 * @param viewid
	 *            The ID of the view to open.
	 * @return A view instance based on the viewID specified for the view.
	 */
	public View openView(final String viewid) {
		if (this.disposed)
			throw new NullPointerException();

		return new View(this, viewid);
	}

	/**
	 * Marks the beginning of a transaction.
	 *
	 * @return The result code of the native call.
	 */
	public int transactionBegin() {
		if (this.disposed)
			throw new NullPointerException();

		return transBegin(this.parentProgram.getPIB(), this.link);
	}

	/**
	 * Marks the end of a transaction, writing any changes in any views that were affected.
	 *
	 * @return The result code of the native call.
	 */
	public int transactionCommit() {
		if (this.disposed)
			throw new NullPointerException();

		return transCommit(this.parentProgram.getPIB(), this.link);
	}

	/**
	 * Abort a transaction, restoring any views that were affected to the state
	 * they held when this transaction started.
	 *
	 * @return The result code of the native call.
	 */
	public int transactionRollback() {
		if (this.disposed)
			throw new NullPointerException();

		return transRollback(this.parentProgram.getPIB(), this.link);
	}

	/**
	 * Get a metadata object describing a database table.
	 *
	 * @param tableName name of table to describe.
	 * @return table metadata.
	 */
	public DBTableMetaData getTableMetaData(final String tableName) {
		try {
			return new DBTableMetaData(this.link, tableName,
					this.parentProgram.getSession().getCharacterSet());
		} catch (final SQLException e) {
			// Only the message is carried over; the SQLException itself is not attached as the
			// cause.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Gets the linkid for use by package members.
	 *
	 * @return the linkid.
	 */
	int getLinkid () {
		return this.link;
	}

	/**
	 * Throws through getDatabaseType if the link is disposed or the driver ID is unlisted.
	 */
	boolean isBtrv() {
	    assert this.parentProgram != null;
	    return getDatabaseType() == DatabaseType.BTRV;
	}

	public DatabaseType getDatabaseType() {
        if (this.disposed)
            throw new NullPointerException();
	    DatabaseType type = a4wDatabaseIDToType.get(getA4WDriverID(this.link));
	    // An unknown driver ID gives null from the map, which is turned into an exception rather
	    // than returned.
	    if (type == null) {
	        throw new RuntimeException("getDatabaseType failed");
	    }
        return type;
	}

	/**
	 * Determine from the security specification if the user can access the specified resource.
	 * This function is used by an application interface program to enable or disable various
	 * forms or features that have been secured in System Manager.
	 *
	 * This variant performs the check without the global flag.
	 *
	 * @param resource
	 *            The resource label to check (for example, v100).
	 *
	 * @return 'true' if the user can access this resource; 'false' if the user cannot
	 *         or the resource label cannot be encoded.
	 */
    boolean isPermittedNonGlobal(String resource) {
        if (disposed)
            throw new NullPointerException();

        final byte[] byte_resource = new byte[A4wapi.SIZEOF_RSCID];
        try {
            StringEncoder.getASCIIEncoder().toA4wFormat(resource, byte_resource, 0, byte_resource.length);
        } catch (final StringTooLongException e) {
            return false;
        } catch (final UncheckedCharacterCodingException e) {
            return false;
        }
        return secCheck(this.parentProgram.getPIB(), this.link, byte_resource, false);
    }

	/**
	 * Disposes this instance and all its views due to parent disposal.
	 */
	void parentDispose() {
		dispose(DisposeReason.Parent);
	}

	/**
	 * Register the View instance with this instance.
	 *
	 * @param v View to register.
	 */
	void registerView(final View v) {
		// The views set is guarded by its own monitor, not by this object's.
		assert v.getParent().equals(this);

		boolean wasNotPresent;
		synchronized (this.views) {
			wasNotPresent = this.views.add(v);
		}

		// Registering the same view twice trips this assertion when assertions are enabled.
		assert wasNotPresent;
	}

	/**
	 * Unregister a View instance from this DBLink
	 * instance.
	 *
	 * @param v View to unregister.
	 */
	void unregisterView(final View v) {
		assert v.getParent().equals(this);

		boolean wasPresent;
		synchronized (this.views) {
			wasPresent = this.views.remove(v);
		}

		assert wasPresent;
	}

	/**
	 * Safe to reach after an explicit dispose, because the private dispose does nothing once the
	 * flag is set.
	 */
	@Override
	protected void finalize() {
		this.dispose(DisposeReason.Garbage);
	}

	/**
	 * Lock order is this, then views. Views are disposed before the native link is destroyed. A
	 * repeated call returns silently, unlike the public dispose.
	 */
	private void dispose(final DisposeReason reason) {
		synchronized (this) {
			if (!this.disposed) {
				synchronized (this.views) {
					for (final View v : this.views)
						v.parentDispose();
				}

				// A Parent-reason disposal leaves the program's registry untouched; the other
				// reasons remove this link from it.
				if (reason != DisposeReason.Parent) {
					this.parentProgram.unregisterDBLink(this);
				}

				// disposed is set only after destroy returns, so if destroy throws, the link still
				// counts as live.
				destroy(this.link);
				this.disposed = true;
			}
		}
	}

	/* Native methods */
	private native int transBegin(final int pib, final int linkid);

	private native int transCommit(final int pib, final int linkid);

	private native int transGetLevel(final int pib, final int linkid);

	private native int transRollback(final int pib, final int linkid);

	private native int construct(int pib, String orgID, final int linkFlags);

	private native boolean secCheck(int pib, int link, byte[] resource,
			boolean onlyGlobal);

	private native void destroy(int link);

	/**
	 * Static. Its result is the key into a4wDatabaseIDToType.
	 */
	private static native int getA4WDriverID(int link);
}
