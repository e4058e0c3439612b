/*
 * Stand-in for the ERP host's organisation cursor (WORG): reads the sample site's ORGS in ID
 * order and fills the Org's fields as the host does.
 */
package com.zenvonor.accpac.sm;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class HostOrg {

    private HostOrg() {
    }

    static void orgStatic() {
    }

    static void open(Org self) {
    }

    static void close(Org self) {
    }

    /** @param mode 0 the org of the current ID, 1 the first at or after it, 2 the one after it. */
    static boolean doget(Org self, int mode) {
        String id = (String) HostSite.get(self, "sOrgID");
        String op = mode == 0 ? "=" : mode == 1 ? ">=" : ">";
        List<Object[]> rows = HostSite.query("SELECT ORGID, NAME, ORGTYPE, SYSORG, DRIVERID, DBNAME, SECLEVEL, SIGNONID,"
                + " SIGNONPW, SECENABLED, STATUS FROM ORGS WHERE ORGID " + op + " ? ORDER BY ORGID LIMIT 1",
                id == null ? "" : id.trim().toUpperCase());
        if (rows.isEmpty())
            return false;
        Object[] r = rows.get(0);
        HostSite.set(self, "sOrgID", r[0]);
        HostSite.set(self, "sDesc", StringEncoder.getDefaultEncoder().toA4wFormat((String) r[1]));
        HostSite.set(self, "wOrgType", ((Number) r[2]).intValue());
        HostSite.set(self, "sSystemOrgID", r[3]);
        HostSite.set(self, "wDriverID", ((Number) r[4]).intValue());
        HostSite.set(self, "sDatabase", r[5]);
        HostSite.set(self, "wSecLevel", ((Number) r[6]).intValue());
        HostSite.set(self, "sSignonID", r[7]);
        HostSite.set(self, "sSignonPW", ((String) r[8]).getBytes(StandardCharsets.ISO_8859_1));
        HostSite.set(self, "fSecEnabled", r[9]);
        HostSite.set(self, "wStatus", ((Number) r[10]).intValue());
        return true;
    }
}
