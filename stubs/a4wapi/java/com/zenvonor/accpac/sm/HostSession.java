/*
 * Stand-in for the ERP host's sign-on: checks the user, password and company against the
 * sample site's USERS, RIGHTS and ORGS, and gives out the session handle.
 */
package com.zenvonor.accpac.sm;

final class HostSession {

    private HostSession() {
    }

    static int signon(Session self, byte[] userID, byte[] password, byte[] companyID, byte[] sessionDate) {
        String user = HostSite.text(userID);
        String company = HostSite.text(companyID);
        Object[] org = HostSite.query("SELECT SYSORG, CHARSET, ORGTYPE FROM ORGS WHERE ORGID = ?", company).stream()
                .findFirst().orElse(null);
        if (org == null || ((Number) org[2]).intValue() != 1)
            return Ecodes.NOT_FOUND;
        Object pw = HostSite.value("SELECT PASSWORD FROM USERS WHERE USERID = ?", user);
        if (pw == null)
            return Ecodes.NO_ACCESS;
        if (!pw.equals(HostSite.text(password)))
            return Ecodes.BAD_PW;
        if (HostSite.value("SELECT COUNT(*) FROM RIGHTS WHERE USERID = ? AND ORGID = ?", user, company) instanceof Number n
                && n.intValue() == 0)
            return Ecodes.NO_ACCESS;
        HostSite.SessionRec s = new HostSite.SessionRec();
        s.user = user;
        s.company = company;
        s.sysorg = (String) org[0];
        s.charset = (String) org[1];
        int sib = HostSite.newHandle();
        HostSite.sessions.put(sib, s);
        HostSite.set(self, "hsib", sib);
        return Ecodes.SUCCESS;
    }

    static void signoff(Session self, int sib) {
        HostSite.sessions.remove(sib);
    }

    static String getSystemOrgID(int sib) {
        return HostSite.sessions.get(sib).sysorg;
    }

    static String getCharacterSetName(int sib) {
        return HostSite.sessions.get(sib).charset;
    }
}
