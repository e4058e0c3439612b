/*
 * Stand-in for the ERP host (System Manager): the sample site's state. Its data is an H2
 * in-memory database seeded at first use from site.sql; its settings are the system properties
 * a4wapi.programDir and a4wapi.sharedDataDir. It also holds the handles that the host gives out
 * (sessions, programs, links) and each program's error stack.
 */
package com.zenvonor.accpac.sm;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class HostSite {

    private HostSite() {
    }

    /** A signed-on session. */
    static final class SessionRec {
        String user;
        String company;
        String sysorg;
        String charset;
    }

    /** A started program. */
    static final class ProgramRec {
        int sib;
        Program program;
        String appID;
        String appVersion;
        String name;
        final List<Object[]> errors = new ArrayList<>();
    }

    /** An open database link; its SQL runs on a connection of its own, in its organisation's schema. */
    static final class LinkRec {
        int pib;
        String org;
        /** Opened with DBLink.LinkFlags ReadOnly or ReadOnlyShared: its views do not write. */
        boolean readOnly;
        private Connection connection;

        synchronized Connection connection() {
            if (connection == null)
                connection = connect(org);
            return connection;
        }

        synchronized void close() {
            try {
                if (connection != null)
                    connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final Map<Integer, SessionRec> sessions = new ConcurrentHashMap<>();
    static final Map<Integer, ProgramRec> programs = new ConcurrentHashMap<>();
    static final Map<Integer, LinkRec> links = new ConcurrentHashMap<>();
    private static final AtomicInteger handles = new AtomicInteger(100);
    private static Connection db;

    static int newHandle() {
        return handles.incrementAndGet();
    }

    static synchronized Connection db() {
        if (db == null) {
            try (InputStream in = HostSite.class.getResourceAsStream("/site.sql")) {
                db = DriverManager.getConnection("jdbc:h2:mem:a4wsite;DB_CLOSE_DELAY=-1", "sa", "");
                String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                try (Statement s = db.createStatement()) {
                    for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
                        if (!sql.isBlank())
                            s.execute(sql);
                }
            } catch (Exception e) {
                throw new IllegalStateException("The sample site cannot be seeded", e);
            }
        }
        return db;
    }

    /** @return a new connection to the sample site, in the organisation's schema. */
    static Connection connect(String org) {
        try {
            db();
            Connection c = DriverManager.getConnection("jdbc:h2:mem:a4wsite", "sa", "");
            c.setSchema(org);
            return c;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the statement of sql on the connection, its parameters set to args. */
    static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** @return the rows of a query, each an array of its column values. */
    static List<Object[]> query(String sql, Object... args) {
        try (PreparedStatement ps = prepare(db(), sql, args)) {
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++)
                        row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the first column of the first row, or null. */
    static Object value(String sql, Object... args) {
        List<Object[]> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    static int update(String sql, Object... args) {
        try (PreparedStatement ps = prepare(db(), sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static String programDir() {
        return System.getProperty("a4wapi.programDir");
    }

    static String sharedDataDir() {
        return System.getProperty("a4wapi.sharedDataDir");
    }

    static ProgramRec program(int pib) {
        ProgramRec p = programs.get(pib);
        if (p == null)
            throw new IllegalArgumentException("No program of handle " + pib);
        return p;
    }

    static SessionRec session(int pib) {
        return sessions.get(program(pib).sib);
    }

    static LinkRec link(int link) {
        LinkRec l = links.get(link);
        if (l == null)
            throw new DBLinkException(Ecodes.BAD_HANDLE, "No link of handle " + link);
        return l;
    }

    /** @return whether the user may use the resource in the organisation (always, where its security is off). */
    static boolean permitted(String user, String org, String resource) {
        if (Boolean.FALSE.equals(value("SELECT SECENABLED FROM ORGS WHERE ORGID = ?", org)))
            return true;
        return value("SELECT COUNT(*) FROM RIGHTS WHERE USERID = ? AND ORGID = ? AND (RESOURCE = '*' OR RESOURCE = ?)",
                user, org, resource.trim()) instanceof Number n && n.intValue() > 0;
    }

    /**
     * Pushes an error on the program's stack, as the host does for a refused call.
     * @param priority the ordinal of Error.ErrorPriority.
     */
    static void error(int pib, int priority, int code, String source, String message) {
        ProgramRec p = programs.get(pib);
        if (p != null)
            synchronized (p.errors) {
                p.errors.add(new Object[] { priority, String.valueOf(code), source, message });
            }
    }

    static byte[] sz(String s) {
        return StringEncoder.getDefaultEncoder().toA4wFormat(s);
    }

    static String text(byte[] b) {
        return b == null ? null : StringDecoder.getDefaultDecoder().fromA4wFormatSz(b).trim();
    }

    /** Sets a field that the comments say the host sets. */
    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
