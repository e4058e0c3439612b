package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sign on, organisations, programs and what a program finds on the site. */
class SignOnTest {

    @Test
    void signOnKnowsUserCompanyAndSystemAndDisposesItsPrograms() {
        // The user is given in lower case but reported upper-cased, so signing on does not depend
        // on the case of the user ID.
        Session s = Site.signOn("admin", "ADMIN");
        assertEquals("ADMIN", s.getUserID());
        assertEquals("SAMLTD", s.getCompanyID());
        assertEquals("SAMSYS", s.getSystemID());
        assertEquals("windows-1252", s.getCharacterSet().name());
        Program p = Site.program(s);
        s.dispose();
        // Disposing the session also disposes the programs opened on it. Their calls then throw
        // NullPointerException.
        assertThrows(NullPointerException.class, p::getAppID);
        // A second dispose is not ignored; it throws as well.
        assertThrows(NullPointerException.class, s::dispose);
    }

    @Test
    void signOnIsRefusedWithTheReason() {
        ProgramSet ps = new ProgramSet();
        SharedDataSet sd = new SharedDataSet();
        // Each refusal carries its own Ecodes value: wrong password, unknown user, or unknown
        // company. For an unknown company, the message also names it.
        assertEquals(Ecodes.BAD_PW, assertThrows(A4wapiGenericError.class,
                () -> new Session(ps, sd, "ADMIN", "wrong", "SAMLTD", new Date())).getValue());
        assertEquals(Ecodes.NO_ACCESS, assertThrows(A4wapiGenericError.class,
                () -> new Session(ps, sd, "NOBODY", "ADMIN", "SAMLTD", new Date())).getValue());
        A4wapiGenericError e = assertThrows(A4wapiGenericError.class,
                () -> new Session(ps, sd, "ADMIN", "ADMIN", "NOSUCH", new Date()));
        assertEquals(Ecodes.NOT_FOUND, e.getValue());
        assertTrue(e.getMessage().contains("NOSUCH"));
    }

    @Test
    void organizationsOfTheSite() {
        Organizations orgs = new SharedDataSet().getOrganizations();
        // The company comes first and points at its system. The system entry reports its own ID as
        // its system ID.
        assertEquals(3, orgs.getCount());
        Organization company = orgs.get(0);
        assertEquals("SAMLTD", company.getID());
        assertEquals("Sample Company Limited", company.getName());
        assertEquals(Organization.OrganizationType.COMPANY, company.getType());
        assertEquals("SAMSYS", company.getSystemID());
        assertTrue(company.isSecurityEnabled());
        Organization system = orgs.get(1);
        assertEquals(Organization.OrganizationType.SYSTEM, system.getType());
        assertEquals("SAMSYS", system.getSystemID());
    }

    @Test
    void programsShareTheDesktopUnlessOneTakesItExclusively() {
        Session s = Site.admin();
        try {
            Program p = new Program(s, "AR", "AR0024", "65A");
            assertEquals("AR0024", p.getProgramName());
            assertEquals("AR", p.getAppID());
            assertEquals("65A", p.getAppVersion());
            // While nobody holds the desktop resource, a second program may open beside the first.
            Program beside = new Program(s, "GL", "GL0001", "65A");
            beside.dispose();
            assertTrue(p.getMultiuser().lockRsc("@RSC-SAMLTD-DESKTOP\0", true));
            // Once the first program holds the desktop exclusively, no other program can open.
            assertThrows(IllegalStateException.class, () -> new Program(s, "GL", "GL0001", "65A"));
            p.dispose();
            // Disposing the holder frees the desktop, so a new program opens again.
            new Program(s, "GL", "GL0001", "65A").dispose();
        } finally {
            s.dispose();
        }
    }

    @Test
    void directoriesAreMadeWhereMissing() {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            // The expected paths are built from the a4wapi.sharedDataDir and a4wapi.programDir
            // system properties, so both must be set for the test run.
            String shared = System.getProperty("a4wapi.sharedDataDir");
            assertEquals(new File(shared, "COMPANY/SAMLTD/AR65A"), p.getCompanyDirectory("AR65A"));
            assertEquals(new File(shared, "USER/ADMIN/AR65A"), p.getUserDirectory("AR65A"));
            assertEquals(new File(shared, "USER/ADMIN/SAMLTD/AR65A"), p.getUserCompanyDirectory("AR65A"));
            // Asking for a directory creates it when it is absent.
            assertTrue(p.getUserCompanyDirectory("AR65A").isDirectory());
            File programs = p.getProgramFilesDirectory("AR65A");
            assertEquals(new File(System.getProperty("a4wapi.programDir"), "AR65A"), programs);
            assertTrue(programs.isDirectory());
        } finally {
            s.dispose();
        }
    }

    @Test
    void resourceStringsInstalledProgramsReportsAndIcons() {
        Session s = Site.signOn("CLERK", "CLERK1");
        try {
            Program p = Site.program(s);
            assertEquals("(###) ###-####", p.getRscString("CS", 20007));
            assertTrue(new ProgramSet().getInstalledPrograms().containsAll(List.of("AR65A", "GL65A")));
            assertTrue(Arrays.asList(p.getInstalledReports("AR")).contains("ARCUSTLS.rpt"));
            // An application ID like "ARX" is refused outright rather than answered with an empty
            // array.
            assertThrows(IllegalArgumentException.class, () -> p.getInstalledReports("ARX"));
            List<Icon> icons = List.of(new Icon("1", "AR1300"), new Icon("2", "AR1100"), new Icon("3", "GL1000"));
            // Only icon 1 is displayable. GL1000 belongs to another application, and AR1100 is
            // held back too for this user.
            assertEquals(List.of("1"), p.getDisplayableIcons("AR", "65A", icons));
        } finally {
            s.dispose();
        }
    }

    @Test
    void anApplicationNotInstalledHasNoIcons() {
        Session s = Site.admin();
        try {
            // An application that is not installed gives an empty list, not an exception.
            assertEquals(List.of(), Site.program(s).getDisplayableIcons("ZZ", "99Z", List.of(new Icon("1", "AR1300"))));
        } finally {
            s.dispose();
        }
    }
}
