/*
 * Stand-in for the ERP host's side of DBLink: link handles (read-only or not) to an organisation
 * of the sample site, its database driver, the user's rights in it and transactions on the link's
 * connection (nested levels are savepoints; the outermost's end releases the records its views locked).
 */
package com.zenvonor.accpac.sm;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HostDBLink {

    /** The open transaction of each link: a savepoint a level, none for the outermost. */
    private static final Map<Integer, List<Savepoint>> transactions = new ConcurrentHashMap<>();

    private HostDBLink() {
    }

    static int construct(DBLink self, int pib, String orgID, int linkFlags) {
        HostSite.program(pib);
        if (HostSite.value("SELECT ORGID FROM ORGS WHERE ORGID = ?", orgID) == null)
            throw new DBLinkException(Ecodes.NOT_FOUND, "No organization " + orgID);
        HostSite.LinkRec l = new HostSite.LinkRec();
        l.pib = pib;
        l.org = orgID;
        l.readOnly = linkFlags == DBLink.LinkFlags.ReadOnly.ordinal() || linkFlags == DBLink.LinkFlags.ReadOnlyShared.ordinal();
        int link = HostSite.newHandle();
        HostSite.links.put(link, l);
        return link;
    }

    static void destroy(DBLink self, int link) {
        HostSite.LinkRec l = HostSite.links.get(link);
        if (l == null)
            return;
        while (transGetLevel(self, l.pib, link) > 0)
            end(l.pib, link, false);
        transactions.remove(link);
        HostSite.links.remove(link);
        l.close();
    }

    static int getA4WDriverID(int link) {
        return ((Number) HostSite.value("SELECT DRIVERID FROM ORGS WHERE ORGID = ?", HostSite.link(link).org)).intValue();
    }

    static boolean secCheck(DBLink self, int pib, int link, byte[] resource, boolean global) {
        HostSite.SessionRec s = HostSite.session(pib);
        return HostSite.permitted(s.user, HostSite.link(link).org, HostSite.text(resource));
    }

    static int transBegin(DBLink self, int pib, int link) {
        Connection c = HostSite.link(link).connection();
        List<Savepoint> levels = transactions.computeIfAbsent(link, k -> new ArrayList<>());
        try {
            if (levels.isEmpty())
                c.setAutoCommit(false);
            levels.add(levels.isEmpty() ? null : c.setSavepoint());
        } catch (SQLException e) {
            throw new DBLinkException(Ecodes.WRITE, e.getMessage());
        }
        return Ecodes.SUCCESS;
    }

    static int transGetLevel(DBLink self, int pib, int link) {
        HostSite.link(link);
        return transactions.getOrDefault(link, List.of()).size();
    }

    static int transCommit(DBLink self, int pib, int link) {
        return end(pib, link, true);
    }

    static int transRollback(DBLink self, int pib, int link) {
        return end(pib, link, false);
    }

    /** Ends the innermost level: the outermost commits or rolls back, a nested one rolls back to its savepoint. */
    private static int end(int pib, int link, boolean commit) {
        HostSite.LinkRec l = HostSite.link(link);
        List<Savepoint> levels = transactions.getOrDefault(link, new ArrayList<>());
        if (levels.isEmpty()) {
            HostSite.error(pib, Error.ErrorPriority.SevereError.ordinal(), Ecodes.BAD_DATA, "DBLink", "No transaction is open");
            return Ecodes.BAD_DATA;
        }
        Savepoint level = levels.remove(levels.size() - 1);
        Connection c = l.connection();
        try {
            if (level == null) {
                if (commit)
                    c.commit();
                else
                    c.rollback();
                c.setAutoCommit(true);
                HostView.unlock(holder -> holder.linkid == link);
            } else if (!commit) {
                c.rollback(level);
            }
        } catch (SQLException e) {
            throw new DBLinkException(Ecodes.WRITE, e.getMessage());
        }
        return Ecodes.SUCCESS;
    }
}
