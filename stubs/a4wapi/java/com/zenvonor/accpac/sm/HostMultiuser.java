/*
 * Stand-in for the ERP host's multiuser locks: named resources locked shared or exclusive by
 * programs, across the site. Application and organisation locks are resources named after them,
 * under the prefix @SEM- that the library keeps from callers.
 */
package com.zenvonor.accpac.sm;

import java.util.HashMap;
import java.util.Map;

final class HostMultiuser {

    private static final int MU_SUCCESS = 0;
    private static final int MU_LOCKED = 1;

    /** Resource name to the programs that hold it, each with whether it holds it exclusively. */
    private static final Map<String, Map<Integer, Boolean>> locks = new HashMap<>();

    private HostMultiuser() {
    }

    static synchronized int lockRsc(int hpib, byte[] resource, boolean exclusive) {
        return lock(rsc(resource), hpib, exclusive);
    }

    static synchronized int lockApp(int hpib, int orgType, byte[] appId, boolean exclusive) {
        return lock(app(hpib, orgType, appId), hpib, exclusive);
    }

    static synchronized int lockOrg(int hpib, int orgType, boolean exclusive) {
        return lock(org(hpib, orgType), hpib, exclusive);
    }

    static synchronized int regradeApp(int hpib, int orgType, byte[] appId, boolean upgrade) {
        return regrade(app(hpib, orgType, appId), hpib, upgrade);
    }

    static synchronized int regradeOrg(int hpib, int orgType, boolean upgrade) {
        return regrade(org(hpib, orgType), hpib, upgrade);
    }

    /** @return 0 not locked, 1 shared, 2 exclusive. */
    static synchronized int testRsc(int hpib, byte[] resource) {
        Map<Integer, Boolean> holders = locks.get(rsc(resource));
        if (holders == null || holders.isEmpty())
            return 0;
        return holders.containsValue(true) ? 2 : 1;
    }

    static synchronized void unlockRsc(int hpib, byte[] resource) {
        unlock(rsc(resource), hpib);
    }

    static synchronized void unlockApp(int hpib, int orgType, byte[] appId) {
        unlock(app(hpib, orgType, appId), hpib);
    }

    static synchronized void unlockOrg(int hpib, int orgType) {
        unlock(org(hpib, orgType), hpib);
    }

    /** Releases every lock of a program that ends. */
    static synchronized void releaseAll(int hpib) {
        for (Map<Integer, Boolean> holders : locks.values())
            holders.remove(hpib);
    }

    private static int lock(String name, int hpib, boolean exclusive) {
        Map<Integer, Boolean> holders = locks.computeIfAbsent(name, k -> new HashMap<>());
        for (Map.Entry<Integer, Boolean> h : holders.entrySet())
            if (h.getKey() != hpib && (exclusive || h.getValue()))
                return MU_LOCKED;
        holders.merge(hpib, exclusive, Boolean::logicalOr);
        return MU_SUCCESS;
    }

    private static int regrade(String name, int hpib, boolean upgrade) {
        Map<Integer, Boolean> holders = locks.get(name);
        if (holders == null || !holders.containsKey(hpib))
            return MU_LOCKED;
        if (upgrade && holders.size() > 1)
            return MU_LOCKED;
        holders.put(hpib, upgrade);
        return MU_SUCCESS;
    }

    private static void unlock(String name, int hpib) {
        Map<Integer, Boolean> holders = locks.get(name);
        if (holders != null)
            holders.remove(hpib);
    }

    private static String rsc(byte[] resource) {
        return new String(resource, java.nio.charset.StandardCharsets.US_ASCII).trim();
    }

    private static String orgID(int hpib, int orgType) {
        HostSite.SessionRec s = HostSite.session(hpib);
        return orgType == DBLink.LinkType.System.ordinal() ? s.sysorg : s.company;
    }

    private static String app(int hpib, int orgType, byte[] appId) {
        return "@SEM-APP-" + orgID(hpib, orgType) + "-" + rsc(appId);
    }

    private static String org(int hpib, int orgType) {
        return "@SEM-ORG-" + orgID(hpib, orgType);
    }
}
