package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zenvonor.accpac.sm.DBLink.LinkFlags;
import com.zenvonor.accpac.sm.DBLink.LinkType;

/** Database links, transactions, security, locks, property bags and active applications. */
class LinkTest {

    @Test
    void linksToTheCompanyAndTheSystem() {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            // One program can hold a company link and a system link with different flags.
            DBLink company = p.openDBLink(LinkType.Company, LinkFlags.ReadOnly);
            DBLink system = p.openDBLink(LinkType.System, LinkFlags.ReadWrite);
            assertEquals(LinkType.Company, company.getType());
            assertEquals(LinkFlags.ReadOnly, company.getFlags());
            assertEquals(LinkType.System, system.getType());
            assertEquals(DBLink.DatabaseType.MSSQL, company.getDatabaseType());
            assertEquals(DBLink.DatabaseType.MSSQL, system.getDatabaseType());
            View customers = company.openView("AR0024");
            // Once the link is disposed, both the link and views opened through it throw
            // NullPointerException.
            company.dispose();
            assertThrows(NullPointerException.class, company::getType);
            assertThrows(NullPointerException.class, customers::goTop);
            assertEquals(p, system.getParent());
        } finally {
            s.dispose();
        }
    }

    @Test
    void transactionsNestAndEndAtTheOutermostLevel() {
        Session s = Site.admin();
        try {
            DBLink link = Site.program(s).openDBLink(LinkType.Company, LinkFlags.ReadWrite);
            // The level counts nested begins. A commit at level 2 only drops to 1, and the
            // rollback at level 1 ends the transaction.
            assertEquals(0, link.getTransactionLevel());
            assertEquals(Ecodes.SUCCESS, link.transactionBegin());
            link.transactionBegin();
            assertEquals(2, link.getTransactionLevel());
            assertEquals(Ecodes.SUCCESS, link.transactionCommit());
            assertEquals(1, link.getTransactionLevel());
            assertEquals(Ecodes.SUCCESS, link.transactionRollback());
            assertEquals(0, link.getTransactionLevel());
            // A commit with no transaction returns an error code; it does not throw.
            assertNotEquals(Ecodes.SUCCESS, link.transactionCommit());

            View v = link.openView("AR0024");
            link.transactionBegin();
            addCustomer(v, "TX1");
            link.transactionCommit();
            link.transactionBegin();
            addCustomer(v, "TX2");
            link.transactionRollback();
            // Only TX1 is left, because its transaction was committed and TX2's was rolled back.
            // The delete removes TX1 again, so a rerun starts from the same rows.
            assertEquals(1, v.getFilterCount("IDCUST >= \"TX\""));
            v.filterDelete("IDCUST >= \"TX\"");
        } finally {
            s.dispose();
        }
    }

    @Test
    void aLockedReadHoldsTheRecordUntilUnlockOrTheTransactionEnds() {
        Session s = Site.admin();
        try {
            // Two programs in one session have separate links, so their record locks contend.
            Program p = Site.program(s), q = Site.program(s);
            DBLink a = p.openDBLink(LinkType.Company, LinkFlags.ReadWrite);
            DBLink b = q.openDBLink(LinkType.Company, LinkFlags.ReadWrite);
            View va = a.openView("AR0024"), vb = b.openView("AR0024");
            a.transactionBegin();
            b.transactionBegin();
            va.set("IDCUST", "1100");
            vb.set("IDCUST", "1100");
            assertTrue(va.read(true));
            // The refused read reports LOCK, and the message goes to the second program's error
            // list.
            assertEquals(Ecodes.LOCK, assertThrows(ViewException.class, () -> vb.read(true)).getCode());
            assertTrue(q.getErrors().get(0).getMessage().contains("locked"));
            // Unlock frees the record although a's transaction stays open.
            va.unlock();
            assertTrue(vb.read(true));
            b.transactionCommit();
            // Committing b's transaction releases b's lock, so a can read the record locked again.
            assertTrue(va.read(true));
        } finally {
            s.dispose();
        }
    }

    @Test
    void viewsOfAReadOnlyLinkDoNotWrite() {
        Session s = Site.admin();
        try {
            // ReadOnly and ReadOnlyShared both refuse writes with NO_ACCESS.
            for (LinkFlags flags : List.of(LinkFlags.ReadOnly, LinkFlags.ReadOnlyShared)) {
                View v = Site.program(s).openDBLink(LinkType.Company, flags).openView("AR0024");
                v.set("IDCUST", "TRO");
                assertEquals(Ecodes.NO_ACCESS, assertThrows(ViewException.class, v::insert).getCode());
            }
        } finally {
            s.dispose();
        }
    }

    private static void addCustomer(View v, String id) {
        // Clearing first keeps fields of the previous customer from carrying into the new record.
        v.recordClear();
        v.set("IDCUST", id);
        v.set("NAMECUST", "Transaction " + id);
        v.insert();
    }

    @Test
    void securityAnswersFromTheUsersRights() {
        Session admin = Site.admin();
        // The clerk may use AR inquiry but not GL posting.
        Session clerk = Site.signOn("CLERK", "CLERK1");
        try {
            Program a = Site.program(admin);
            Program c = Site.program(clerk);
            assertTrue(a.isPermitted("ARINQUIRY"));
            assertTrue(a.isPermitted("GLPOST"));
            assertTrue(c.isPermitted("ARINQUIRY"));
            assertFalse(c.isPermitted("GLPOST"));
            assertTrue(a.openDBLink(LinkType.System, LinkFlags.ReadOnly).isPermitted("CSSETUP"));
            // Rights are checked per link type, so the clerk's system link denies ARINQUIRY, which
            // the program allows.
            assertFalse(c.openDBLink(LinkType.System, LinkFlags.ReadOnly).isPermitted("ARINQUIRY"));
            assertTrue(c.openDBLink(LinkType.Company, LinkFlags.ReadOnly).isPermitted("AR1300"));
            // Labels that cannot be encoded: too long, not ASCII.
            assertFalse(a.isPermitted("ARINQUIRY12"));
            assertFalse(a.openDBLink(LinkType.Company, LinkFlags.ReadOnly).isPermitted("ARÉ"));
        } finally {
            admin.dispose();
            clerk.dispose();
        }
    }

    @Test
    void locksOfResourcesApplicationsAndOrganisations() {
        Session admin = Site.admin();
        Session clerk = Site.signOn("CLERK", "CLERK1");
        try {
            Multiuser a = Site.program(admin).getMultiuser();
            Multiuser c = Site.program(clerk).getMultiuser();
            // An exclusive resource lock refuses any other user until it is released.
            assertTrue(a.lockRsc("ARBATCH", true));
            assertFalse(c.lockRsc("ARBATCH", true));
            a.unlockRsc("ARBATCH");
            assertTrue(c.lockRsc("ARBATCH", true));
            c.unlockRsc("ARBATCH");

            // Shared application locks coexist, but an upgrade to exclusive fails while another
            // user shares.
            assertTrue(a.lockApp(LinkType.Company, "AR", false));
            assertTrue(c.lockApp(LinkType.Company, "AR", false));
            assertFalse(a.regradeApp(LinkType.Company, "AR", true));
            c.unlockApp(LinkType.Company, "AR");
            assertTrue(a.regradeApp(LinkType.Company, "AR", true));
            // After the upgrade even a shared request by another user fails, while a different
            // application, GL, is unaffected.
            assertFalse(c.lockApp(LinkType.Company, "AR", false));
            assertTrue(c.lockApp(LinkType.Company, "GL", true));
            // Downgrading back to shared lets the other user share again.
            assertTrue(a.regradeApp(LinkType.Company, "AR", false));
            assertTrue(c.lockApp(LinkType.Company, "AR", false));

            // An exclusive lock on the system organisation does not block the company one.
            assertTrue(a.lockOrg(LinkType.System, false));
            assertTrue(a.regradeOrg(LinkType.System, true));
            assertFalse(c.lockOrg(LinkType.System, false));
            assertTrue(c.lockOrg(LinkType.Company, false));
            a.unlockOrg(LinkType.System);
            assertTrue(c.lockOrg(LinkType.System, true));
        } finally {
            admin.dispose();
            clerk.dispose();
        }
    }

    @Test
    void badResourceNamesAndApplicationIDsAreRefused() {
        Session s = Site.admin();
        try {
            Multiuser m = Site.program(s).getMultiuser();
            // A name that is too long or starts with "@" is refused as an argument, and a tab
            // counts as an invalid character.
            assertThrows(IllegalArgumentException.class, () -> m.lockRsc("A-RESOURCE-NAME-TOO-LONG", true));
            assertThrows(IllegalArgumentException.class, () -> m.lockRsc("@SEM-HOST", true));
            assertThrows(InvalidCharacterException.class, () -> m.lockRsc("TAB\tNAME", true));
            // A three-character application ID is refused, and "a1" fails on its characters.
            assertThrows(IllegalArgumentException.class, () -> m.lockApp(LinkType.Company, "ARX", true));
            assertThrows(InvalidCharacterException.class, () -> m.lockApp(LinkType.Company, "a1", true));
        } finally {
            s.dispose();
        }
    }

    @Test
    void propertyBagsKeepValuesForTheUserAndCompany() {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            // Bag values outlive the Program that set them and are found again by a later one in
            // the same session.
            p.getPropertyBag().getProperty("columns").setValue(new ArrayList<>(List.of("IDCUST", "NAMECUST")));
            p.getPropertyBag("AR1300").getProperty("columns").setValue("ONE");
            p.getPropertyBag("AR1400").getProperty("columns").setValue("TWO");
            p.getPropertyBag("AR1400").getProperty("width").setValue(12);
            Program later = Site.program(s);
            assertEquals(List.of("IDCUST", "NAMECUST"), later.getPropertyBag().getProperty("columns").getValue());
            assertEquals("ONE", later.getPropertyBag("AR1300").getProperty("columns").getValue());
            assertEquals("TWO", later.getPropertyBag("AR1400").getProperty("columns").getValue());
            // Clearing a property removes only its value, while clearing a bag removes all of the
            // bag's properties and leaves other bags as they were.
            later.getPropertyBag("AR1400").getProperty("columns").clear();
            assertNull(p.getPropertyBag("AR1400").getProperty("columns").getValue());
            assertEquals(12, p.getPropertyBag("AR1400").getProperty("width").getValue());
            p.getPropertyBag("AR1400").clear();
            assertNull(p.getPropertyBag("AR1400").getProperty("width").getValue());
            assertEquals("ONE", p.getPropertyBag("AR1300").getProperty("columns").getValue());

            Session clerk = Site.signOn("CLERK", "CLERK1");
            try {
                // Bags are kept per user, so the clerk does not see the admin's values.
                assertNull(Site.program(clerk).getPropertyBag("AR1300").getProperty("columns").getValue());
            } finally {
                clerk.dispose();
            }
            Property big = p.getPropertyBag().getProperty("big");
            // A 10200-byte value is over the limit, so it is refused and nothing is stored.
            assertThrows(IllegalArgumentException.class, () -> big.setValue(new byte[10200]));
            assertNull(big.getValue());
        } finally {
            s.dispose();
        }
    }

    @Test
    void activeApplicationsOfTheCompany() {
        Session admin = Site.admin();
        Session clerk = Site.signOn("CLERK", "CLERK1");
        try {
            ActiveApplications apps = Site.program(admin).getActiveApplications();
            List<String> ids = new ArrayList<>();
            for (ActiveApplication app : apps)
                ids.add(app.getSelector() + app.getSequence() + app.getAppID() + app.getAppVersion() + app.getDataLevel());
            // Each entry joins selector, sequence, ID, version and data level. "A103AR65A4" is a
            // second AR entry under selector A1 with sequence 03.
            assertEquals(List.of("CS00CS65A3", "GL01GL65A5", "AR02AR65A4", "A103AR65A4"), ids);
            ActiveApplication cs = apps.get("CS");
            assertFalse(cs.isInstalled());
            assertFalse(cs.isStartupOK());
            // Lookup by selector ignores case, and an unknown selector gives null.
            assertTrue(apps.get("gl").isInstalled());
            assertTrue(apps.get("GL").isStartupOK());
            assertEquals("AR", apps.get("AR").getSelector());
            assertNull(apps.get("OE"));

            ActiveApplications ofClerk = Site.program(clerk).getActiveApplications();
            assertTrue(ofClerk.get("AR").isStartupOK());
            assertTrue(ofClerk.get("GL").isInstalled());
            // Whether startup is OK depends on the user: GL is installed but does not start for
            // the clerk.
            assertFalse(ofClerk.get("GL").isStartupOK());
        } finally {
            admin.dispose();
            clerk.dispose();
        }
    }
}
