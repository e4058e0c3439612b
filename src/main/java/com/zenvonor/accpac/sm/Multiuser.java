/*
 * Takes and releases multiuser locks on an organization, on an application within it, or on a
 * named resource, for the program whose PIB handle it reads on each call. The public methods
 * validate their arguments, encode them into fixed-size ASCII byte arrays and call native code.
 * Lock and regrade calls repeat while native code answers MU_RETRY, then return true only for
 * MU_SUCCESS and false for MU_LOCKED. Unlock calls return nothing.
 */
package com.zenvonor.accpac.sm;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class Multiuser {
	/**
	 * These are the return codes of the native lock and regrade calls; once the retries end, only
	 * MU_SUCCESS and MU_LOCKED are expected.
	 */
	private static final int MU_SUCCESS = 0;
	private static final int MU_LOCKED = 1;
	private static final int MU_NOT_LOCKED = 2;
	private static final int MU_RETRY = 3;

	private static final int SIZEOF_RESOURCE = 20;

	/**
	 * These are the return codes of native testRsc, which tell no lock apart from a shared or an
	 * exclusive one.
	 */
	private static final int TEST_RETURN_NOT_LOCKED = 0;
	private static final int TEST_RETURN_SHARED = 1;
	private static final int TEST_RETURN_EXCLUSIVE = 2;

	private final Program program;

	Multiuser(Program program) {
		this.program = program;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "I presume we will need it")
	private boolean isLocked(String resource) {
		// A lock of either kind, shared or exclusive, counts as locked.
		return testRsc(resource) != TEST_RETURN_NOT_LOCKED;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "I presume we will need it")
	private boolean isLockedExclusive(String resource) {
		return testRsc(resource) == TEST_RETURN_EXCLUSIVE;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "I presume we will need it")
	private boolean isLockedShared(String resource) {
		return testRsc(resource) == TEST_RETURN_SHARED;
	}

	public boolean lockApp(DBLink.LinkType orgType, String appID, boolean exclusive) {
		int hpib = program.getPIB();
		int iOrgType = validOrgType(orgType);
		byte[] bAppID = validApp(appID);

		// Starting at MU_RETRY forces at least one native call. The loop repeats with no delay or
		// limit until native code stops answering MU_RETRY.
		int semRet = MU_RETRY;
		while (semRet == MU_RETRY)
			semRet = lockApp(hpib, iOrgType, bAppID, exclusive);

		assert (semRet == MU_SUCCESS || semRet == MU_LOCKED);
		return semRet == MU_SUCCESS;
	}

	public boolean lockOrg(DBLink.LinkType orgType, boolean exclusive) {
		int hpib = program.getPIB();
		int iOrgType = validOrgType(orgType);

		int semRet = MU_RETRY;
		while (semRet == MU_RETRY)
			semRet = lockOrg(hpib, iOrgType, exclusive);

		assert (semRet == MU_SUCCESS || semRet == MU_LOCKED);
		return semRet == MU_SUCCESS;
	}

	public boolean lockRsc(String resource, boolean exclusive) {
		int hpib = program.getPIB();
		byte[] bResource = validResource(resource);

		int semRet = MU_RETRY;
		while (semRet == MU_RETRY)
			semRet = lockRsc(hpib, bResource, exclusive);

		assert (semRet == MU_SUCCESS || semRet == MU_LOCKED);
		return semRet == MU_SUCCESS;
	}

	/**
	 * Uses the same retry loop and result rule as lockApp, and passes upgrade through to native
	 * code.
	 */
	public boolean regradeApp(DBLink.LinkType orgType, String appID, boolean upgrade) {
		int hpib = program.getPIB();
		int iOrgType = validOrgType(orgType);
		byte[] bAppID = validApp(appID);

		int semRet = MU_RETRY;
		while (semRet == MU_RETRY)
			semRet = regradeApp(hpib, iOrgType, bAppID, upgrade);

		assert (semRet == MU_SUCCESS || semRet == MU_LOCKED);
		return semRet == MU_SUCCESS;
	}

	public boolean regradeOrg(DBLink.LinkType orgType, boolean upgrade) {
		int hpib = program.getPIB();
		int iOrgType = validOrgType(orgType);

		int semRet = MU_RETRY;
		while (semRet == MU_RETRY)
			semRet = regradeOrg(hpib, iOrgType, upgrade);

		assert (semRet == MU_SUCCESS || semRet == MU_LOCKED);
		return semRet == MU_SUCCESS;
	}

	/**
	 * No status comes back, so a failed unlock cannot be seen here.
	 */
	public void unlockApp(DBLink.LinkType orgType, String appID) {
		int hpib = program.getPIB();
		int iOrgType = validOrgType(orgType);
		byte[] bAppID = validApp(appID);

		unlockApp(hpib, iOrgType, bAppID);
	}

	public void unlockOrg(DBLink.LinkType orgType) {
		int hpib = program.getPIB();
		int iOrgType = validOrgType(orgType);

		unlockOrg(hpib, iOrgType);
	}

	public void unlockRsc(String resource) {
		int hpib = program.getPIB();
		byte[] bResource = validResource(resource);

		unlockRsc(hpib, bResource);
	}

	private static native int lockApp(int hpib, int orgType, byte[] appId,
			boolean exclusive);

	private static native int lockOrg(int hpib, int orgType, boolean exclusive);

	private static native int lockRsc(int hpib, byte[] resource,
			boolean exclusive);

	private static native int regradeApp(int hpib, int orgType, byte[] appId,
			boolean upgrade);

	private static native int regradeOrg(int hpib, int orgType, boolean upgrade);

	private int testRsc(String resource) {
		return testRsc(program.getPIB(), validResource(resource));
	}

	private static native int testRsc(int hpib, byte[] resource);

	private static native void unlockApp(int hpib, int orgType, byte[] appId);

	private static native void unlockOrg(int hpib, int orgType);

	private static native void unlockRsc(int hpib, byte[] resource);

	private static byte[] validApp(String app) {
		// app must be non-null and at most SIZEOF_PGMID characters long, and it is then encoded to
		// exactly that size.
		if (app == null || app.length() > A4wapi.SIZEOF_PGMID)
			throw new IllegalArgumentException();
		byte[] result = StringEncoder.getASCIIEncoder().toA4wFormat(app, A4wapi.SIZEOF_PGMID);
		// The first two encoded bytes must be ASCII capitals, codes 65 to 90. For example, "AR"
		// passes, while "ar" or "1A" throws InvalidCharacterException.
		if (result[0] < 65 || result[0] > 90 || result[1] < 65
				|| result[1] > 90)
			throw new InvalidCharacterException(app, 0, "ASCII");
		return result;
	}

	private static int validOrgType(DBLink.LinkType type) {
		// The native org type is the enum's declaration index, so reordering DBLink.LinkType
		// changes the codes sent. A null type throws NullPointerException.
		return type.ordinal();
	}

	private static byte[] validResource(String resource) {
		// Rejects null, names longer than SIZEOF_RESOURCE (20) characters, and any name that
		// starts with "@SEM-".
		if (resource == null || resource.length() > SIZEOF_RESOURCE
				|| resource.matches("^@SEM-.*"))
			throw new IllegalArgumentException();
		byte[] result = StringEncoder.getASCIIEncoder().toA4wFormat(resource,
				SIZEOF_RESOURCE);
		// Every encoded byte must be printable ASCII, 32 to 126. A zero byte is allowed only for
		// names that start with "@RSC-" and end with "-DESKTOP" followed by a null character.
		for (byte b : result)
			if (b < 32 || b > 126)
				if (0 == b && resource.startsWith("@RSC-")
						&& resource.endsWith("-DESKTOP\0")) {
					// A null char is allowed in desktop resource names.
				} else {
					throw new InvalidCharacterException(resource, 0, "ASCII");
				}
		return result;
	}
}
