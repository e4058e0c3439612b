/*
 * Holds one application's entry, decoded from a fixed-layout byte record: selector and sequence
 * from the first four bytes, ID and version from offsets 28 and 30, and the data level from the
 * integer at offset 33, with all text uppercased. Installed and startup status are fixed at
 * construction by checking whether ID and version, concatenated, appear in the given collections.
 */
package com.zenvonor.accpac.sm;

import java.util.Collection;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public final class ActiveApplication {
	private final String appID;
	private final String appVersion;
	private final int dataLevel;
	private final boolean installed;
	private final boolean startupOK;
	private final String selector;
	private final String sequence;

	ActiveApplication(byte[] info, Collection<String> installedApplications, Collection<String> startupApplications) {
		StringDecoder decoder = StringDecoder.getASCIIDecoder();
		this.selector = ASCIIComparer.toUpperCase(decoder.fromA4wFormat(info, 0, 2));
		this.sequence = ASCIIComparer.toUpperCase(decoder.fromA4wFormat(info, 2, 2));
		this.appID = ASCIIComparer.toUpperCase(decoder.fromA4wFormat(info, 28, A4wapi.SIZEOF_PGMID));
		this.appVersion = ASCIIComparer.toUpperCase(decoder.fromA4wFormat(info, 30, A4wapi.SIZEOF_VERSION));
		this.dataLevel = A4wapi.fromA4wInt(info, 33).shortValue();

		// For ID "AB" and version "12C" the key looked up is "AB12C".
		final String appver = appID + appVersion;
		installed = installedApplications.contains(appver);
		startupOK = startupApplications.contains(appver);
	}

	public String getAppID() { return appID;}

	public String getAppVersion() { return appVersion;}

	public int getDataLevel() { return dataLevel;}

	public String getSelector() { return selector;}

	public String getSequence() { return sequence;}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isStartupOK() {
		return startupOK;
	}
}
