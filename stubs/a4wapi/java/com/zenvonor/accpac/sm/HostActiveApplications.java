/*
 * Stand-in for the ERP host's cursor over the applications activated in an organisation (the
 * CSAPP table of its schema in the sample site) and its startup check: an application may start
 * where it is installed in the program directory and the user has a right in it.
 */
package com.zenvonor.accpac.sm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HostActiveApplications {

    /** Layout of an application's info, as ActiveApplication decodes it. */
    private static final int OFFSETOF_SEQUENCE = 2;
    private static final int OFFSETOF_APPID = 28;
    private static final int OFFSETOF_APPVER = 30;
    private static final int OFFSETOF_DATALEVEL = 33;
    private static final int SIZEOF_INFO = 35;

    /** Each open cursor's applications still to read. */
    private static final Map<Integer, Deque<byte[]>> cursors = new ConcurrentHashMap<>();

    private HostActiveApplications() {
    }

    static int cpOpenAppl(int pib, int linkid) {
        HostSite.link(linkid);
        int handle = HostSite.newHandle();
        cursors.put(handle, new ArrayDeque<>());
        return handle;
    }

    static byte[] cpGetFirstAppl(int pib, int linkid, int handle) {
        Deque<byte[]> cursor = cursors.get(handle);
        cursor.clear();
        StringEncoder ascii = StringEncoder.getASCIIEncoder();
        for (Object[] r : HostSite.query("SELECT SELECTOR, SEQUENCE, PGMID, PGMVER, DATALEVEL FROM "
                + HostSite.link(linkid).org + ".CSAPP ORDER BY SEQUENCE, SELECTOR")) {
            byte[] info = new byte[SIZEOF_INFO];
            ascii.toA4wFormat((String) r[0], info, 0, OFFSETOF_SEQUENCE);
            ascii.toA4wFormat((String) r[1], info, OFFSETOF_SEQUENCE, 2);
            ascii.toA4wFormat((String) r[2], info, OFFSETOF_APPID, 2);
            ascii.toA4wFormat((String) r[3], info, OFFSETOF_APPVER, 3);
            A4wapi.toA4wInt(((Number) r[4]).shortValue(), info, OFFSETOF_DATALEVEL);
            cursor.add(info);
        }
        return cursor.poll();
    }

    static byte[] cpGetNextAppl(int pib, int linkid, int handle) {
        return cursors.get(handle).poll();
    }

    static void cpCloseAppl(int pib, int linkid, int handle) {
        cursors.remove(handle);
    }

    /** @return the ID and version (e.g. AR65A) of each of the applications that may start. */
    static String[] getStartupableAppsArray(int pib, Object[] appInfos, int appcount) {
        HostSite.SessionRec s = HostSite.session(pib);
        List<String> installed = Arrays.asList(HostProgramSet.getInstalledProgramsArray(null));
        List<String> result = new ArrayList<>();
        for (int i = 0; i < appcount; i++) {
            byte[] info = (byte[]) appInfos[i];
            String appID = new String(info, OFFSETOF_APPID, 2, StandardCharsets.US_ASCII);
            String app = appID + new String(info, OFFSETOF_APPVER, 3, StandardCharsets.US_ASCII);
            if (installed.contains(app) && (HostSite.permitted(s.user, s.company, "*")
                    || HostSite.value("SELECT COUNT(*) FROM RIGHTS WHERE USERID = ? AND ORGID = ? AND RESOURCE LIKE ?",
                            s.user, s.company, appID + "%") instanceof Number n && n.intValue() > 0))
                result.add(app);
        }
        return result.toArray(new String[0]);
    }
}
