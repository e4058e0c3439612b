/*
 * Stand-in for the ERP host's views: the natives of View, through which ViewFields, ViewField,
 * ViewKeys, ViewKey and ViewFieldPresentationList reach the host too. A view's definition comes
 * from the seed's view catalogue (HostViewField, HostViewKey); its records are the rows of the
 * view's table in the schema of the link's organisation, read and written as SQL on the link's own
 * connection. Each open view (Rec) keeps its current record, its key order and its browse: fetch
 * goes on in the order of the current key from the current key values, under the A4W filter
 * translated to SQL.
 */
package com.zenvonor.accpac.sm;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HostView {

    private static final int ERROR = Error.ErrorPriority.Error.ordinal();
    private static final Set<String> FILTER_WORDS = Set.of("AND", "OR", "NOT", "LIKE");
    /** A filter's double-quoted strings, single-quoted strings, names and the operator != . */
    private static final Pattern FILTER_TOKEN = Pattern.compile("\"([^\"]*)\"|'[^']*'|([A-Za-z_]\\w*)|!=");

    /** A view's definition in the catalogue. */
    static final class Def {
        String id;
        String description;
        String table;
        Date templateDate;
        String templateVersion;
        List<HostViewField> fields;
        List<HostViewKey> keys;
        String[] composites;

        HostViewField field(int fieldID) {
            for (HostViewField f : fields)
                if (f.id == fieldID)
                    return f;
            throw new ViewException(Ecodes.NOT_FOUND);
        }

        /** @return the field of that name (in any case), or null. */
        HostViewField field(String name) {
            for (HostViewField f : fields)
                if (f.name.equalsIgnoreCase(name))
                    return f;
            return null;
        }

        List<HostViewField> primaryKey() {
            return keys.get(0).order(this);
        }
    }

    /** An open view: its link, its key order, its current record (A4W bytes by field index) and its browse. */
    static final class Rec {
        View view;
        Def def;
        int pib;
        int linkid;
        int modes;
        int directives;
        StringEncoder encoder;
        StringDecoder decoder;
        int order;
        byte[][] values;
        /** The record as last cleared, read or written, to which cancel goes back. */
        byte[][] saved;
        boolean[] changed;
        boolean dirty;
        /** The browse's SQL condition and direction. */
        String filter = "TRUE";
        boolean ascending = true;
        /** The SQL values that order the record fetched last, or null before the first fetch. */
        Object[] last;

        Connection connection() {
            return HostSite.link(linkid).connection();
        }
    }

    private static final Map<Integer, Def> defs = new ConcurrentHashMap<>();
    static final Map<Integer, Rec> views = new ConcurrentHashMap<>();

    private HostView() {
    }

    static void viewStatic() {
    }

    static int load(int hpib, String rid) {
        Def d = def(rid);
        if (d == null)
            throw refuse(hpib, rid, Ecodes.NOT_FOUND, "The view " + rid + " is not installed.");
        int rvh = HostSite.newHandle();
        defs.put(rvh, d);
        return rvh;
    }

    static void unload(int rvh) {
        defs.remove(rvh);
    }

    static int open(View self, int rvh, int hpib, int linkid, int modes, int directives) {
        Rec r = new Rec();
        r.view = self;
        r.def = defs.get(rvh);
        r.pib = hpib;
        r.linkid = linkid;
        r.modes = modes;
        r.directives = directives;
        r.encoder = self.getProgram().getEncoder();
        r.decoder = self.getProgram().getDecoder();
        String org = HostSite.link(linkid).org;
        if (((Number) HostSite.value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
                org, r.def.table)).intValue() == 0)
            throw refuse(r, Ecodes.OPEN, r.def.description + ": the table " + r.def.table + " is not in " + org + ".");
        clear(r);
        int view = HostSite.newHandle();
        views.put(view, r);
        return view;
    }

    static void close(View self, int rvh, int view) {
        views.remove(view);
    }

    static byte[] getViewTemplateDate(View self, int rvh) {
        return A4wapi.toA4wDate(defs.get(rvh).templateDate);
    }

    static String getViewTemplateVersion(View self, int rvh) {
        return defs.get(rvh).templateVersion;
    }

    static String[] getComposeList(View self, int rvh, int view) {
        return defs.get(rvh).composites.clone();
    }

    static byte[] getViewDescription(View self, int rvh, int view) {
        Rec r = rec(view);
        return r.encoder.toA4wFormat(r.def.description);
    }

    // Fields: getFieldID and getFieldName take the field's index, the others its ID.

    static int getNumFields(View self, int rvh, int view) {
        return rec(view).def.fields.size();
    }

    static int getFieldID(View self, int rvh, int view, int index) {
        return rec(view).def.fields.get(index).id;
    }

    static String getFieldName(View self, int rvh, int view, int index) {
        return rec(view).def.fields.get(index).name;
    }

    static A4wapiType getFieldType(View self, int rvh, int view, int fieldID) {
        return rec(view).def.field(fieldID).type;
    }

    static byte[] getFieldDescription(View self, int rvh, int view, int fieldID) {
        Rec r = rec(view);
        return r.encoder.toA4wFormat(r.def.field(fieldID).description);
    }

    /** @return the field's attributes, with Changed (1) while it was put since the record was last settled; the same in both halves. */
    static int getAttributes(View self, int rvh, int view, int fieldID) {
        Rec r = rec(view);
        HostViewField f = r.def.field(fieldID);
        int attributes = f.attributes | (r.changed[f.index] ? 1 : 0);
        return attributes | attributes << 16;
    }

    static int getPresentationType(View self, int rvh, int view, int fieldID) {
        return rec(view).def.field(fieldID).presentationType();
    }

    static byte[] getFieldMask(View self, int rvh, int view, int fieldID) {
        Rec r = rec(view);
        return r.encoder.toA4wFormat(r.def.field(fieldID).mask);
    }

    static PresentationItem[] getPresentationList(View self, int rvh, int view, int fieldID, int type) {
        Rec r = rec(view);
        return r.def.field(fieldID).presentationList(r.encoder);
    }

    static byte[] getFieldValue(View self, int rvh, int view, int fieldID, int size) {
        Rec r = rec(view);
        return r.values[r.def.field(fieldID).index].clone();
    }

    static int viewPut(View self, int rvh, int view, int fieldID, byte[] value, boolean verify) {
        Rec r = rec(view);
        put(r, r.def.field(fieldID), value);
        return 0;
    }

    static byte[] blockGetUnmarshaled(View self, int rvh, int view, int count, int[] fieldIDs, short[] sizes) {
        Rec r = rec(view);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++)
            out.writeBytes(r.values[r.def.field(fieldIDs[i]).index]);
        return out.toByteArray();
    }

    /** Puts the fields fieldIDs[first ..] from data[offset ..], each sizes[i] bytes long. */
    static void blockPutUnmarshaled(View self, int rvh, int view, int count, int first, int[] fieldIDs, short[] sizes,
            byte[] data, int offset, boolean verify) {
        Rec r = rec(view);
        for (int i = first; i < first + count; offset += sizes[i++])
            put(r, r.def.field(fieldIDs[i]), Arrays.copyOfRange(data, offset, offset + sizes[i]));
    }

    // Keys and navigation.

    static int getNumKeys(View self, int rvh, int view) {
        return rec(view).def.keys.size();
    }

    static byte[] getKeyName(View self, int rvh, int view, int key) {
        Rec r = rec(view);
        return r.encoder.toA4wFormat(r.def.keys.get(key).name);
    }

    static int[] getKeyFields(View self, int rvh, int view, int key) {
        return rec(view).def.keys.get(key).fields.clone();
    }

    /** Orders the records in the key; the browse goes on from the current key values. */
    static void setOrder(View self, int rvh, int view, int order) {
        Rec r = rec(view);
        r.order = order;
        r.last = null;
    }

    static void viewBrowse(View self, int rvh, int view, byte[] filter, boolean ascending) {
        Rec r = rec(view);
        r.filter = where(r, filter);
        r.ascending = ascending;
        r.last = null;
    }

    /** Fetches the browse's next record: at first the one at or beyond the current key values, then the one beyond the last. */
    static boolean fetchViewRecord(View self, int rvh, int view, boolean lock) {
        Rec r = rec(view);
        HostViewKey key = r.def.keys.get(r.order);
        List<HostViewField> order = key.order(r.def);
        List<HostViewField> from = r.last == null ? order.subList(0, key.fields.length) : order;
        String operator = (r.ascending ? ">" : "<") + (r.last == null ? "=" : "");
        byte[][] found = select(r, "WHERE (" + r.filter + ") AND " + HostViewKey.compare(from, operator) + " ORDER BY "
                + HostViewKey.orderBy(order, r.ascending), r.last == null ? sqlValues(r, from) : r.last);
        if (found == null)
            return false;
        r.values = found;
        settle(r);
        r.last = sqlValues(r, order);
        return true;
    }

    /** Reads the (first) record of the current key values. */
    static boolean read(View self, int rvh, int view, boolean lock) {
        Rec r = rec(view);
        HostViewKey key = r.def.keys.get(r.order);
        List<HostViewField> order = key.order(r.def);
        List<HostViewField> fields = order.subList(0, key.fields.length);
        byte[][] found = select(r, "WHERE " + HostViewKey.compare(fields, "=") + " ORDER BY " + HostViewKey.orderBy(order, true),
                sqlValues(r, fields));
        if (found == null)
            return false;
        r.values = found;
        settle(r);
        return true;
    }

    static int viewFilterCount(View self, int rvh, int view, byte[] filter) {
        Rec r = rec(view);
        return count(r, where(r, filter));
    }

    static void viewFilterDelete(View self, int rvh, int view, byte[] filter) {
        Rec r = rec(view);
        execute(r, "DELETE FROM " + r.def.table + " WHERE " + where(r, filter));
    }

    // The record.

    static void viewRecordClear(View self, int rvh, int view) {
        clear(rec(view));
    }

    static void viewInsert(View self, int rvh, int view) {
        Rec r = rec(view);
        checkRequired(r);
        List<HostViewField> fields = r.def.fields;
        String columns = String.join(", ", fields.stream().map(f -> f.name).toList());
        execute(r, "INSERT INTO " + r.def.table + " (" + columns + ") VALUES (" + "?, ".repeat(fields.size() - 1) + "?)",
                sqlValues(r, fields));
        settle(r);
    }

    static void viewUpdate(View self, int rvh, int view) {
        Rec r = rec(view);
        checkRequired(r);
        List<HostViewField> key = r.def.primaryKey();
        StringBuilder set = new StringBuilder();
        for (HostViewField f : r.def.fields)
            set.append(set.length() == 0 ? "" : ", ").append(f.name).append(" = ?");
        Object[] args = Arrays.copyOf(sqlValues(r, r.def.fields), r.def.fields.size() + key.size());
        System.arraycopy(sqlValues(r, key), 0, args, r.def.fields.size(), key.size());
        if (execute(r, "UPDATE " + r.def.table + " SET " + set + " WHERE " + HostViewKey.compare(key, "="), args) == 0)
            throw refuse(r, Ecodes.NOT_FOUND, r.def.description + ": the record " + keyText(r) + " does not exist.");
        settle(r);
    }

    static void viewDelete(View self, int rvh, int view) {
        Rec r = rec(view);
        List<HostViewField> key = r.def.primaryKey();
        if (execute(r, "DELETE FROM " + r.def.table + " WHERE " + HostViewKey.compare(key, "="), sqlValues(r, key)) == 0)
            throw refuse(r, Ecodes.NOT_FOUND, r.def.description + ": the record " + keyText(r) + " does not exist.");
        r.dirty = false;
    }

    /** Goes back to the record as it was last cleared, read or written. */
    static void viewCancel(View self, int rvh, int view) {
        Rec r = rec(view);
        r.values = r.saved.clone();
        settle(r);
    }

    /** The stand-in locks no records, so there is nothing to unlock. */
    static void viewUnlock(View self, int rvh, int view) {
        rec(view);
    }

    static boolean viewVerify(View self, int rvh, int view) {
        Rec r = rec(view);
        HostViewField f = missing(r);
        if (f != null)
            HostSite.error(r.pib, ERROR, Ecodes.BAD_DATA, r.def.id, r.def.description + ": " + f.description + " is required.");
        return f == null;
    }

    static boolean getViewDirty(View self, int rvh, int view) {
        return rec(view).dirty;
    }

    /** @return whether the table holds a record of the current primary key values. */
    static boolean getViewExists(View self, int rvh, int view) {
        Rec r = rec(view);
        List<HostViewField> key = r.def.primaryKey();
        return count(r, HostViewKey.compare(key, "="), sqlValues(r, key)) > 0;
    }

    /** Program.paramGet: the fields of the (one) record of a view, one after another. */
    static ParamResult paramGet(int pib, int linkid, String viewID, int[] fieldIDs, StringEncoder encoder) {
        Def d = def(viewID);
        if (d == null)
            throw refuse(pib, viewID, Ecodes.NOT_FOUND, "The view " + viewID + " is not installed.");
        String sql = "SELECT * FROM " + d.table + " ORDER BY " + HostViewKey.orderBy(d.primaryKey(), true);
        try (PreparedStatement ps = HostSite.link(linkid).connection().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            if (!rs.next())
                throw refuse(pib, viewID, Ecodes.NOT_FOUND, d.description + ": the record is missing.");
            byte[][] record = record(d, rs, encoder);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            A4wapiType[] types = new A4wapiType[fieldIDs.length];
            for (int i = 0; i < fieldIDs.length; i++) {
                data.writeBytes(record[d.field(fieldIDs[i]).index]);
                types[i] = d.field(fieldIDs[i]).type;
            }
            return new ParamResult(data.toByteArray(), types);
        } catch (SQLException e) {
            throw refuse(pib, viewID, Ecodes.READ, e.getMessage());
        }
    }

    // Helpers.

    static Rec rec(int view) {
        Rec r = views.get(view);
        if (r == null)
            throw new ViewException(Ecodes.BAD_HANDLE);
        return r;
    }

    /** @return the view's definition in the catalogue, or null. */
    static Def def(String viewID) {
        List<Object[]> rows = HostSite.query("SELECT DESCRIPTION, TABLENAME, TEMPLATEDATE, TEMPLATEVERSION FROM VIEWS WHERE VIEWID = ?", viewID);
        if (rows.isEmpty())
            return null;
        Def d = new Def();
        d.id = viewID;
        d.description = (String) rows.get(0)[0];
        d.table = (String) rows.get(0)[1];
        d.templateDate = (Date) rows.get(0)[2];
        d.templateVersion = (String) rows.get(0)[3];
        d.fields = HostViewField.of(viewID);
        d.keys = HostViewKey.of(viewID);
        d.composites = HostSite.query("SELECT COMPID FROM VIEWCOMPS WHERE VIEWID = ? ORDER BY SEQ", viewID).stream()
                .map(c -> (String) c[0]).toArray(String[]::new);
        return d;
    }

    /** Pushes the message on the program's error stack. @return the exception to throw. */
    static ViewException refuse(int pib, String source, int code, String message) {
        HostSite.error(pib, ERROR, code, source, message);
        return new ViewException(code);
    }

    static ViewException refuse(Rec r, int code, String message) {
        return refuse(r.pib, r.def.id, code, message);
    }

    private static void put(Rec r, HostViewField f, byte[] value) {
        if (!Arrays.equals(r.values[f.index], value)) {
            r.values[f.index] = value.clone();
            r.changed[f.index] = true;
            r.dirty = true;
        }
    }

    private static void clear(Rec r) {
        r.values = new byte[r.def.fields.size()][];
        for (HostViewField f : r.def.fields)
            r.values[f.index] = f.fromSql(null, r.encoder);
        settle(r);
    }

    /** The record is as it was cleared, read or written: nothing changed. */
    private static void settle(Rec r) {
        r.saved = r.values.clone();
        r.changed = new boolean[r.values.length];
        r.dirty = false;
    }

    /** @return the first required field that is blank, or null. */
    private static HostViewField missing(Rec r) {
        for (HostViewField f : r.def.fields)
            if (f.isRequired() && Arrays.equals(r.values[f.index], f.fromSql(null, r.encoder)))
                return f;
        return null;
    }

    private static void checkRequired(Rec r) {
        HostViewField f = missing(r);
        if (f != null)
            throw refuse(r, Ecodes.BAD_DATA, r.def.description + ": " + f.description + " is required.");
    }

    private static String keyText(Rec r) {
        StringBuilder s = new StringBuilder();
        for (HostViewField f : r.def.primaryKey())
            s.append(s.length() == 0 ? "" : ", ").append(f.description).append(" \"").append(f.toSql(r.values[f.index], r.decoder)).append('"');
        return s.toString();
    }

    private static Object[] sqlValues(Rec r, List<HostViewField> fields) {
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = fields.get(i).toSql(r.values[fields.get(i).index], r.decoder);
        return values;
    }

    private static byte[][] record(Def d, ResultSet rs, StringEncoder encoder) throws SQLException {
        byte[][] record = new byte[d.fields.size()][];
        for (HostViewField f : d.fields)
            record[f.index] = f.fromSql(rs.getObject(f.name, f.sqlClass()), encoder);
        return record;
    }

    /** @return the SQL condition of an A4W filter: its strings in SQL quotes, its names checked against the view's fields. */
    private static String where(Rec r, byte[] filter) {
        String text = r.decoder.fromA4wFormatSz(filter);
        if (text.isBlank())
            return "TRUE";
        StringBuilder sql = new StringBuilder();
        Matcher m = FILTER_TOKEN.matcher(text);
        int at = 0;
        while (m.find()) {
            sql.append(text, at, m.start());
            at = m.end();
            String name = m.group(2);
            if (m.group(1) != null)
                sql.append('\'').append(m.group(1).replace("'", "''")).append('\'');
            else if (name == null)
                sql.append(m.group().equals("!=") ? "<>" : m.group());
            else if (FILTER_WORDS.contains(name.toUpperCase()))
                sql.append(name);
            else if (r.def.field(name) != null)
                sql.append(r.def.field(name).name);
            else
                throw refuse(r, Ecodes.BAD_DATA, r.def.description + ": the filter " + text + " names " + name + ", which is not a field.");
        }
        sql.append(text.substring(at));
        try (PreparedStatement ps = r.connection().prepareStatement("SELECT COUNT(*) FROM " + r.def.table + " WHERE " + sql)) {
            return sql.toString();
        } catch (SQLException e) {
            throw refuse(r, Ecodes.BAD_DATA, r.def.description + ": the filter " + text + " is not valid.");
        }
    }

    private static PreparedStatement prepare(Rec r, String sql, Object... args) throws SQLException {
        PreparedStatement ps = r.connection().prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        return ps;
    }

    private static byte[][] select(Rec r, String clause, Object... args) {
        try (PreparedStatement ps = prepare(r, "SELECT * FROM " + r.def.table + " " + clause + " LIMIT 1", args);
                ResultSet rs = ps.executeQuery()) {
            return rs.next() ? record(r.def, rs, r.encoder) : null;
        } catch (SQLException e) {
            throw refuse(r, Ecodes.READ, r.def.description + ": " + e.getMessage());
        }
    }

    private static int count(Rec r, String where, Object... args) {
        try (PreparedStatement ps = prepare(r, "SELECT COUNT(*) FROM " + r.def.table + " WHERE " + where, args);
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw refuse(r, Ecodes.READ, r.def.description + ": " + e.getMessage());
        }
    }

    private static int execute(Rec r, String sql, Object... args) {
        try (PreparedStatement ps = prepare(r, sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            if ("23505".equals(e.getSQLState()))
                throw refuse(r, Ecodes.DUPLICATE_KEY, r.def.description + ": the record " + keyText(r) + " already exists.");
            throw refuse(r, Ecodes.WRITE, r.def.description + ": " + e.getMessage());
        }
    }
}
