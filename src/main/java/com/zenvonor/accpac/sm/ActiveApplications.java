/*
 * Holds a fixed list of the applications active on one database link, read through native calls
 * when the list is built. The constructor opens a native enumeration handle and reads one raw byte
 * record per application until it gets null. It then closes the handle and asks native code which
 * of those records can be started up. It keeps those names in uppercase and wraps each record,
 * together with the installed and startup names, in an ActiveApplication. After construction the
 * list is only read, by index or through an iterator that rejects remove.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public class ActiveApplications implements Iterable<ActiveApplication> {
	private final ArrayList<ActiveApplication> apps;

	public int getCount() {
		return apps.size();
	}

	public ActiveApplication get(int index) { return apps.get(index);}

	/**
	 * The selector is uppercased first, so "ar" looks for "AR". Only an entry whose selector
	 * equals its own app ID can match. If no entry matches, the result is null.
	 */
	public ActiveApplication get(String selector) {
		final String ucSelector = ASCIIComparer.toUpperCase(selector);
		for (int i=0; i < apps.size(); i++) {
			ActiveApplication app = apps.get(i);
			if (app.getAppID().equals(ucSelector)) {
				// We want the main selector for this app
				if (app.getAppID().equals(app.getSelector())) {
					return app;
				}
			}
		}
		return null;
	}

	public Iterator<ActiveApplication> iterator() { return new Iter();}

	private class Iter implements Iterator<ActiveApplication> {
		private int n = 0;

		public boolean hasNext() {
			return (n < getCount());
		}

		public ActiveApplication next() {
			// Throws once the iterator has passed the last index, as the Iterator contract
			// requires.
			if (n < 0 || n >= getCount()) {
				throw new NoSuchElementException();
			}
			return (get(n++));
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	ActiveApplications(DBLink link) {
		Program p = link.getParent();
		final Collection<String> installedApps = p.getSession().getProgramSet().getInstalledPrograms();
		final int pib = p.getPIB();
		final int linkid = link.getLinkid();
		final List<byte[]> appInfoList = getAppInfoList(pib, linkid);
		final Collection<String> startupApps = getStartupableApps(pib, appInfoList);

		this.apps = new ArrayList<ActiveApplication>(2);

		for (int i=0; i < appInfoList.size(); i++) {
			this.apps.add(new ActiveApplication(appInfoList.get(i), installedApps, startupApps));
		}
	}

	private static List<byte[]> getAppInfoList(int pib, int linkid) {
		List<byte[]> appInfoList = new ArrayList<byte[]>();
		// The handle ties together the first/next calls on the same pib and linkid. It must stay
		// open until null ends the loop, and only then is it closed.
		final int handle = cpOpenAppl(pib, linkid);
		for (byte[] data = cpGetFirstAppl(pib, linkid, handle); data != null; data = cpGetNextAppl(pib, linkid, handle)) {
			appInfoList.add(data);
		}
		cpCloseAppl(pib, linkid, handle);
		return appInfoList;
	}

	private static Collection<String> getStartupableApps(int pib, List<byte[]> appsToCheckStartup) {
		// First check which applications are startupable
		List<String> startupApps = new ArrayList<String>();
		// For an empty list the native call is skipped. A null array, null names and blank names
		// are ignored.
		if (!appsToCheckStartup.isEmpty()) {
			final String[] apps = getStartupableAppsArray(pib, appsToCheckStartup.toArray(), appsToCheckStartup.size());
			if (apps != null) {
				for (String app : apps) {
					if (app != null && !app.trim().isEmpty()) {
						startupApps.add(ASCIIComparer.toUpperCase(app));
					}
				}
			}
		}
		return startupApps;
	}

	private static native String[] getStartupableAppsArray(int pib, Object[] appInfos, int appcount);
	private static native void cpCloseAppl(int pib, int linkid, int handle);
	private static native byte[] cpGetFirstAppl(int pib, int linkid, int handle);
	private static native byte[] cpGetNextAppl(int pib, int linkid, int handle);
	private static native int cpOpenAppl(int pib, int linkid);
}
