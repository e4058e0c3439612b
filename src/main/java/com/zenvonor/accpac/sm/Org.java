package com.zenvonor.accpac.sm;

class Org { // corresponds to the handle WORG
	static {
		A4wapi.force();
		orgStatic();
	}

	Org() {
		open();
		isOpen = true;
	}

	public void dispose() {
		close();
		isOpen = false;
	}

	@Override
	protected void finalize() {
		if (isOpen)
			dispose();
	}

	/**
	 * Retrieves the organization whose ID was set.
	 * 
	 * @return true if the organization was found.
	 */
	boolean get() {
		return doget(0);
	}

	/**
	 * Sets the cursor at the first organization of the set that is greater
	 * or equal than the set organization ID.
	 * 
	 * @return true if an organization was found.
	 */
	boolean getGE() {
		return doget(1);
	}

	/**
	 * Sets the cursor at the next organization of the set.
	 * 
	 * @return false if there is no next organization.
	 */
	boolean next() {
		return doget(2);
	}

	/**
	 * @return the organization ID.
	 */
	String getID() {
		return sOrgID;
	}

	/**
	 * @param id
	 *            the organization ID. IMPORTANT: the ID must be set before
	 *            using get.
	 */
	void setId(String id) {
		sOrgID = id;
	}

	/**
	 * @return the organization description
	 */
	String getDescription() {
		return StringDecoder.getDefaultDecoder().fromA4wFormat(sDesc);
	}

	/**
	 * @return the organization type. It has to be interpreted: 0: system; 1:
	 *         company; 2: combined
	 */
	int getType() {
		return wOrgType;
	}

	/**
	 * @return the database of the organization
	 */
	String getDatabase() {
		return sDatabase;
	}

	/**
	 * @return field SignonID of the WORG
	 */
	String getSignonID() {
		return sSignonID;
	}

	/**
	 * @return the SignonPW field of the WORG
	 */
	byte[] getSignonPW() {
		return sSignonPW;
	}

	/**
	 * @return The organization ID of the system database for this organization.
	 */
	String getSysOrg() {
		return sSystemOrgID;
	}

	/**
	 * @return field fSecEnabled of the WORG
	 */
	boolean getSecEnabled() {
		return fSecEnabled;
	}

	/**
	 * @return field wDriverID of the WORG
	 */
	int getDatabaseType() {
		return wDriverID;
	}

	/**
	 * @return field wSecLevel of the WORG
	 */
	int getSecurityLevel() {
		return wSecLevel;
	}

	/**
	 * @return field wStatus of the WORG
	 */
	int getStatus() {
		return wStatus;
	}

	private native void open();

	private native void close();

	private native boolean doget(int mode);

	private static native void orgStatic();

	private boolean isOpen = false;
	private String sOrgID;
	private byte[] sDesc;
	private int wOrgType;
	private String sSystemOrgID;
	private int wDriverID;
	private String sDatabase;
	private int wSecLevel;
	private String sSignonID;
	private byte[] sSignonPW;
	private boolean fSecEnabled;
	private int wStatus;
}
