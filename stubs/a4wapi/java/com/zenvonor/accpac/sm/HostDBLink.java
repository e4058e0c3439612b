/*
 * Stand-in for the ERP host's side of DBLink: link handles to an organisation of the sample
 * site, its database driver and the user's rights in it.
 */
package com.zenvonor.accpac.sm;

final class HostDBLink {

    private HostDBLink() {
    }

    static int construct(DBLink self, int pib, String orgID, int linkFlags) {
        HostSite.program(pib);
        if (HostSite.value("SELECT ORGID FROM ORGS WHERE ORGID = ?", orgID) == null)
            throw new DBLinkException(Ecodes.NOT_FOUND, "No organization " + orgID);
        HostSite.LinkRec l = new HostSite.LinkRec();
        l.pib = pib;
        l.org = orgID;
        l.flags = linkFlags;
        int link = HostSite.newHandle();
        HostSite.links.put(link, l);
        return link;
    }

    static void destroy(DBLink self, int link) {
        HostSite.LinkRec l = HostSite.links.remove(link);
        if (l != null)
            l.close();
    }

    static int getA4WDriverID(int link) {
        return ((Number) HostSite.value("SELECT DRIVERID FROM ORGS WHERE ORGID = ?", HostSite.link(link).org)).intValue();
    }

    static boolean secCheck(DBLink self, int pib, int link, byte[] resource, boolean global) {
        HostSite.SessionRec s = HostSite.session(pib);
        return HostSite.permitted(s.user, HostSite.link(link).org, HostSite.text(resource));
    }
}
