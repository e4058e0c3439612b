/*
 * Holds an immutable copy of one organization record read through Org, and turns its native type
 * and driver codes into OrganizationType and DatabaseType. It is built either from an Org already
 * positioned on a record, or from an ID that orgOfId checks and looks up. The sign-on name,
 * password and database details stay package-private.
 */
package com.zenvonor.accpac.sm;

import java.util.HashMap;
import java.util.Map;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public class Organization {
	public enum OrganizationType {
		SYSTEM, COMPANY, COMBINED;
	}

	/**
	 * Indexed by the native type code 0, 1 or 2; any other code throws
	 * ArrayIndexOutOfBoundsException in the constructor.
	 */
	private static final OrganizationType[] orgmap;
	static {
		/* maps the native organization type codes to OrganizationType */
		orgmap = new OrganizationType[3];
		orgmap[0] = OrganizationType.SYSTEM;
		orgmap[1] = OrganizationType.COMPANY;
		orgmap[2] = OrganizationType.COMBINED;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSystemID() {
		return system;
	}

	public OrganizationType getType() {
		return type;
	}

	public boolean isSecurityEnabled() {
		return securityIsEnabled;
	}

	String getUserName() {
		return username;
	}

	byte[] getPassword() {
		return password;
	}

	String getDatabase() {
		return database;
	}

	DatabaseType getDatabaseType() {
		return dbType;
	}

	private final String id, name;
	private final OrganizationType type;
	private final boolean securityIsEnabled;
	private final String system;
	private final String username;
	private final byte[] password;
	private final String database;
	private final DatabaseType dbType;

	Organization(Org org) {
		id = org.getID();
		name = org.getDescription();
		type = orgmap[org.getType()];
		securityIsEnabled = org.getSecEnabled();
		// A system organization is its own system database, so its ID is reused; other
		// organizations take the system org ID from the record.
		system = type == OrganizationType.SYSTEM ? id : org.getSysOrg();
		username = org.getSignonID();
		password = org.getSignonPW();
		database = org.getDatabase();
		dbType = DatabaseType.getEnumOfNative(org.getDatabaseType());
	}

	Organization(SharedDataSet sharedDataSet, String orgID) {
		this(orgOfId(sharedDataSet, orgID));
	}

	private static Org orgOfId(SharedDataSet sharedDataSet, String orgID) {
		Org orgset = null;
		boolean got;
		// A null, non-ASCII or too-long ID (over SIZEOF_ORGID) fails the same way as an unknown
		// one, with IllegalArgumentException.
		if (orgID == null || !(ASCIIComparer.isASCII(orgID))
				|| orgID.length() > A4wapi.SIZEOF_ORGID)
			got = false;
		else {
			orgset = new Org();
			orgset.setId(orgID);
			// The Org is disposed even when get throws.
			try {
				got = orgset.get();
			} finally {
				orgset.dispose();
			}
		}
		if (!got)
			throw new IllegalArgumentException(String.format(
					"%s is not a known organization", orgID));
		else
			return orgset;
	}

	enum DatabaseType {
		Pervasive, SQLServer, DB2, Oracle, MySQL;

		private static final HashMap<Integer, DatabaseType> A4wapiValue;
		static {
			// Native driver codes are sparse: 0, 2, 3, 4 and 6. Any other code gives a null
			// DatabaseType.
			A4wapiValue = new HashMap<Integer, DatabaseType>(5);
			A4wapiValue.put(0, Pervasive);
			A4wapiValue.put(2, SQLServer);
			A4wapiValue.put(3, DB2);
			A4wapiValue.put(4, Oracle);
			A4wapiValue.put(6, MySQL);
		}

		static DatabaseType getEnumOfNative(int i) {
			return A4wapiValue.get(i);
		}

		/**
		 * Looks up the code by scanning the map; for example, Oracle gives 4. Every constant has
		 * an entry, so the throw is not reached.
		 */
		int getNativeOfEnum() {
			for (Map.Entry<Integer, DatabaseType> entry : A4wapiValue.entrySet())
				if (entry.getValue() == this)
					return entry.getKey();
			assert false; // the next instruction must not be reached
			throw new IllegalArgumentException();
		}
	}
}
