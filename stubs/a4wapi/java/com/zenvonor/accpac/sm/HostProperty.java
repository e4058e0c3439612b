/*
 * Stand-in for the ERP host's property bags (Property natives): each property is kept in the
 * sample site's PROPS per user and company, under its bag's key and its name, so that a later
 * program of the same user and company finds it.
 */
package com.zenvonor.accpac.sm;

import java.util.Arrays;

final class HostProperty {

    /** The PROPKEY's bag part (application ID and version, object ID, menu ID) and its name's size. */
    static final int SIZEOF_BAGKEY = 13;
    private static final int SIZEOF_NAME = 20;

    private HostProperty() {
    }

    static void propSet(Property self, int hpib, byte[] key, byte[] value) {
        HostSite.SessionRec s = HostSite.session(hpib);
        HostSite.update("MERGE INTO PROPS KEY(USERID, ORGID, BAGKEY, NAME) VALUES (?, ?, ?, ?, ?)",
                s.user, s.company, bag(key), name(key), value);
    }

    static byte[] propGet(Property self, int hpib, byte[] key) {
        HostSite.SessionRec s = HostSite.session(hpib);
        return (byte[]) HostSite.value("SELECT VAL FROM PROPS WHERE USERID = ? AND ORGID = ? AND BAGKEY = ? AND NAME = ?",
                s.user, s.company, bag(key), name(key));
    }

    static void propClear(Property self, int hpib, byte[] key) {
        HostSite.SessionRec s = HostSite.session(hpib);
        HostSite.update("DELETE FROM PROPS WHERE USERID = ? AND ORGID = ? AND BAGKEY = ? AND NAME = ?",
                s.user, s.company, bag(key), name(key));
    }

    static byte[] bag(byte[] key) {
        return Arrays.copyOf(key, SIZEOF_BAGKEY);
    }

    private static String name(byte[] key) {
        return StringDecoder.getASCIIDecoder().fromA4wFormat(key, SIZEOF_BAGKEY, SIZEOF_NAME);
    }
}
