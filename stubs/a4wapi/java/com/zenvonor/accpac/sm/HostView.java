/*
 * Stand-in for the ERP host's views: the natives of View, through which ViewFields, ViewField,
 * ViewKeys, ViewKey and ViewFieldPresentationList reach the host too. A view's definition comes
 * from the seed's view catalogue (HostViewField, HostViewKey); its records are the rows of the
 * view's table in the schema of the link's organisation, read and written as SQL on the link's own
 * connection. Each open view (Rec) keeps its current record, its key order and its browse: fetch
 * goes on in the order of the current key from the current key values, under the A4W filter
 * translated to SQL; a detail composed with its header takes the header's key values and stays
 * within them. Changes to a revisioned view wait in its revision: a transaction on a connection of
 * its own, committed when the revision is posted. A read or fetch with lock inside the link's
 * transaction locks the record until unlock, commit or rollback. Views opened with
 * OpenDirectives.InstanceNotify hear notifications through A4wapi.viewListen. The sample views'
 * own post and process are in HostViewJobs.
 */
package com.zenvonor.accpac.sm;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HostView {

    private static final int ERROR = Error.ErrorPriority.Error.ordinal();
    /** View.OpenModes.NoCascade; ViewField's attributes Enabled and Editable; all the rights of View.Security. */
    private static final int NOCASCADE = 1024, ENABLED = 2, EDITABLE = 4, ALL_RIGHTS = 31, INQUIRE = 8;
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
        /** A sum of View.Protocol values. */
        int protocol;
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
        /** The views composed with this one, in the order of its compose list (null where none). */
        Rec[] composed = new Rec[0];
        /** The revision holding the changes not yet posted: a connection of its own in a transaction, or null. */
        Connection revision;
        /** The native values of View.SystemAccess and View.ReferentialIntegrity. */
        int systemAccess;
        int integrity;
        /** The ETag of the record as last read or written, or as the caller set it; null without a record. */
        String etag;

        Connection connection() {
            return revision != null ? revision : HostSite.link(linkid).connection();
        }

        boolean revisioned() {
            return (def.protocol & View.Protocol.MaskRevision) != 0 && (modes & View.OpenModes.UnRevisioned) == 0;
        }
    }

    private static final Map<Integer, Def> defs = new ConcurrentHashMap<>();
    static final Map<Integer, Rec> views = new ConcurrentHashMap<>();
    /** The records locked in a transaction (organisation, table, primary key values), each with the view that locked it. */
    private static final Map<List<Object>, Rec> locks = new ConcurrentHashMap<>();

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
        r.integrity = (modes & NOCASCADE) != 0 ? 0 : 1;
        String org = HostSite.link(linkid).org;
        if (r.def.table != null && ((Number) HostSite.value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", org, r.def.table)).intValue() == 0)
            throw refuse(r, Ecodes.OPEN, r.def.description + ": the table " + r.def.table + " is not in " + org + ".");
        clear(r);
        int view = HostSite.newHandle();
        views.put(view, r);
        return view;
    }

    /** Closes the view; a revision not posted is dropped. */
    static void close(View self, int rvh, int view) {
        Rec r = rec(view);
        notify(r, NativeViewNotification.INSTANCE_CLOSING, 0, 0, null);
        endRevision(r, false);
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
        if (r.systemAccess != 0 && (attributes & ENABLED) != 0)
            attributes |= EDITABLE;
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
        return put(r, r.def.field(fieldID), value, verify) ? 0 : Ecodes.BAD_DATA;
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
            if (!put(r, r.def.field(fieldIDs[i]), Arrays.copyOfRange(data, offset, offset + sizes[i]), verify))
                throw new ViewException(Ecodes.BAD_DATA);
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
        notify(r, NativeViewNotification.INSTANCE_ORDER, order, 0, null);
    }

    static void viewBrowse(View self, int rvh, int view, byte[] filter, boolean ascending) {
        Rec r = rec(view);
        r.filter = where(r, filter);
        r.ascending = ascending;
        r.last = null;
        notify(r, NativeViewNotification.INSTANCE_FILTER, ascending ? 1 : 0, 0, filter.clone());
    }

    /**
     * Fetches the browse's next record: at first the one at or beyond the current key values (a composed detail's
     * header fields taken from its header), then the one beyond the last; a detail composed with its header only
     * among the records of the header's key values.
     */
    static boolean fetchViewRecord(View self, int rvh, int view, boolean lock) {
        Rec r = rec(view);
        if (r.last == null)
            followHeader(r);
        HostViewKey key = r.def.keys.get(r.order);
        List<HostViewField> order = key.order(r.def);
        List<HostViewField> from = r.last == null ? order.subList(0, key.fields.length) : order;
        String operator = (r.ascending ? ">" : "<") + (r.last == null ? "=" : "");
        Object[] args = r.last == null ? sqlValues(r, from) : r.last;
        String within = "";
        Rec header = header(r);
        if (header != null) {
            List<HostViewField> headerKey = header.def.primaryKey(), fields = new ArrayList<>();
            for (HostViewField f : headerKey)
                fields.add(r.def.field(f.name));
            within = " AND " + HostViewKey.compare(fields, "=");
            Object[] values = sqlValues(header, headerKey);
            args = Arrays.copyOf(args, args.length + values.length);
            System.arraycopy(values, 0, args, args.length - values.length, values.length);
        }
        byte[][] found = select(r, "WHERE (" + r.filter + ") AND " + HostViewKey.compare(from, operator) + within + " ORDER BY "
                + HostViewKey.orderBy(order, r.ascending), args);
        if (found == null)
            return false;
        if (lock)
            lock(r, found);
        retrieved(r, found, View.EventReason.Fetch);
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
        if (lock)
            lock(r, found);
        retrieved(r, found, View.EventReason.Read);
        return true;
    }

    static int viewFilterCount(View self, int rvh, int view, byte[] filter) {
        Rec r = rec(view);
        return count(r, where(r, filter));
    }

    static void viewFilterDelete(View self, int rvh, int view, byte[] filter) {
        Rec r = rec(view);
        changing(r);
        execute(r, "DELETE FROM " + r.def.table + " WHERE " + where(r, filter));
    }

    // The record.

    static void viewRecordClear(View self, int rvh, int view) {
        Rec r = rec(view);
        clear(r);
        notify(r, NativeViewNotification.RECORD_INITIALIZED, View.EventReason.Init.ordinal(), 0, null);
    }

    /**
     * Generates a new record: cleared but for the leading fields of its primary key (a composed detail's
     * header fields taken from its header); a numeric last key field gets the next number after the
     * records that share those leading fields (not with DelayKey, which leaves it to the caller); Insert
     * mode also inserts the record.
     */
    static void viewRecordGenerate(View self, int rvh, int view, int mode) {
        Rec r = rec(view);
        List<HostViewField> key = r.def.primaryKey();
        List<HostViewField> leading = key.subList(0, key.size() - 1);
        followHeader(r);
        Object[] kept = sqlValues(r, leading);
        clear(r);
        for (int i = 0; i < kept.length; i++)
            r.values[leading.get(i).index] = leading.get(i).fromSql(kept[i], r.encoder);
        HostViewField last = key.get(key.size() - 1);
        ViewField.ViewFieldType type = ViewField.ViewFieldType.getEnumOfNative(last.type.getType());
        if (mode != View.RecordGenerateMode.DelayKey.ordinal()
                && (type == ViewField.ViewFieldType.Int || type == ViewField.ViewFieldType.Long)) {
            String where = leading.isEmpty() ? "TRUE" : HostViewKey.compare(leading, "=");
            byte[][] found = select(r, "WHERE " + where + " ORDER BY " + last.name + " DESC", kept);
            int next = found == null ? 1 : ((Number) last.toSql(found[last.index], r.decoder)).intValue() + 1;
            r.values[last.index] = last.fromSql(next, r.encoder);
        }
        settle(r);
        notify(r, NativeViewNotification.RECORD_INITIALIZED, View.EventReason.Init.ordinal(), 0, null);
        if (mode == View.RecordGenerateMode.Insert.ordinal())
            viewInsert(self, rvh, view);
    }

    static void viewInsert(View self, int rvh, int view) {
        Rec r = rec(view);
        changing(r);
        checkRequired(r);
        List<HostViewField> fields = r.def.fields;
        String columns = String.join(", ", fields.stream().map(f -> f.name).toList());
        execute(r, "INSERT INTO " + r.def.table + " (" + columns + ") VALUES (" + "?, ".repeat(fields.size() - 1) + "?)",
                sqlValues(r, fields));
        written(r, View.EventReason.AddNew);
    }

    /** Updates the record; refused when the record in the table is no longer the one of the view's ETag. */
    static void viewUpdate(View self, int rvh, int view) {
        Rec r = rec(view);
        changing(r);
        checkRequired(r);
        String stored = stored(r);
        if (r.etag != null && stored != null && !r.etag.equals(stored))
            throw refuse(r, Ecodes.WRITE, r.def.description + ": the record " + keyText(r) + " was changed since it was read.");
        List<HostViewField> key = r.def.primaryKey();
        StringBuilder set = new StringBuilder();
        for (HostViewField f : r.def.fields)
            set.append(set.length() == 0 ? "" : ", ").append(f.name).append(" = ?");
        Object[] args = Arrays.copyOf(sqlValues(r, r.def.fields), r.def.fields.size() + key.size());
        System.arraycopy(sqlValues(r, key), 0, args, r.def.fields.size(), key.size());
        if (execute(r, "UPDATE " + r.def.table + " SET " + set + " WHERE " + HostViewKey.compare(key, "="), args) == 0)
            throw refuse(r, Ecodes.NOT_FOUND, r.def.description + ": the record " + keyText(r) + " does not exist.");
        written(r, View.EventReason.Update);
    }

    static void viewDelete(View self, int rvh, int view) {
        Rec r = rec(view);
        changing(r);
        notify(r, NativeViewNotification.RECORD_DELETING, View.EventReason.Delete.ordinal(), 0, null);
        List<HostViewField> key = r.def.primaryKey();
        if (execute(r, "DELETE FROM " + r.def.table + " WHERE " + HostViewKey.compare(key, "="), sqlValues(r, key)) == 0)
            throw refuse(r, Ecodes.NOT_FOUND, r.def.description + ": the record " + keyText(r) + " does not exist.");
        r.dirty = false;
        r.etag = null;
        notify(r, NativeViewNotification.RECORD_DELETED, View.EventReason.Delete.ordinal(), 0, null);
    }

    /** Goes back to the record as it was last cleared, read or written. */
    static void viewCancel(View self, int rvh, int view) {
        Rec r = rec(view);
        r.values = r.saved.clone();
        settle(r);
    }

    /** Releases the records that the view locked. */
    static void viewUnlock(View self, int rvh, int view) {
        Rec r = rec(view);
        unlock(holder -> holder == r);
    }

    static boolean viewVerify(View self, int rvh, int view) {
        return verified(rec(view));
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

    // Composition, post and process, revisions.

    /** Composes the view with the views of its compose list, given in its order (0 where none). */
    static void viewCompose(View self, int rvh, int view, int[] rvhs, int[] views) {
        Rec r = rec(view);
        Rec[] composed = new Rec[views.length];
        for (int i = 0; i < views.length; i++)
            if (views[i] != 0 && !(composed[i] = rec(views[i])).def.id.equals(r.def.composites[i]))
                throw refuse(r, Ecodes.BAD_DATA, r.def.description + " is composed with " + r.def.composites[i] + ", not "
                        + composed[i].def.id + ", in place " + (i + 1) + ".");
        r.composed = composed;
    }

    static void viewPost(View self, int rvh, int view) {
        HostViewJobs.post(rec(view));
    }

    static int viewProcess(View self, int rvh, int view) {
        return HostViewJobs.process(rec(view));
    }

    /** The stand-in keeps one revision level, 0: a revisioned view has a revision there. */
    static boolean viewRevisionExists(View self, int rvh, int view, int level) {
        return level == 0 && rec(view).revisioned();
    }

    static boolean viewRevisionUnposted(View self, int rvh, int view, int level) {
        return level == 0 && rec(view).revision != null;
    }

    static boolean getUnpostedRevisions(View self, int rvh, int view) {
        return rec(view).revision != null;
    }

    static void viewRevisionPost(View self, int rvh, int view, int level) {
        Rec r = rec(view);
        if (level == 0)
            endRevision(r, true);
    }

    static void viewRevisionCancel(View self, int rvh, int view, int level) {
        Rec r = rec(view);
        if (level == 0)
            endRevision(r, false);
    }

    // Instance settings, ETags, tables.

    /** The user's rights: all with a right on the view's ID, Inquire alone with one on its application's inquiry resource. */
    static int viewSecurity(View self, int rvh, int view) {
        Rec r = rec(view);
        String user = HostSite.session(r.pib).user, org = HostSite.link(r.linkid).org;
        if (HostSite.permitted(user, org, r.def.id))
            return ALL_RIGHTS;
        return HostSite.permitted(user, org, r.def.id.substring(0, 2) + "INQUIRY") ? INQUIRE : 0;
    }

    static int viewSystemAccessGet(View self, int rvh, int view) {
        return rec(view).systemAccess;
    }

    /** Sets the system access: under any but Normal (0) every enabled field is editable. */
    static void viewSystemAccessSet(View self, int rvh, int view, int access) {
        rec(view).systemAccess = access;
    }

    static int viewReferentialIntegrityGet(View self, int rvh, int view) {
        return rec(view).integrity;
    }

    static void viewReferentialIntegritySet(View self, int rvh, int view, int integrity) {
        rec(view).integrity = integrity;
    }

    /** @return 1 for a view, 2 for a subclass (a protocol with a subclass). */
    static int viewRotoType(View self, int rvh, int view) {
        return (rec(view).def.protocol & View.Protocol.MaskSubclass) == 0 ? 1 : 2;
    }

    /** @return the view's protocol, without revisions where the instance is unrevisioned. */
    static int viewInstanceProtocol(View self, int rvh, int view) {
        Rec r = rec(view);
        return r.revisioned() ? r.def.protocol : r.def.protocol & ~View.Protocol.MaskRevision;
    }

    static String getViewETag(View self, int rvh, int view) {
        return rec(view).etag;
    }

    static void setViewETag(View self, int rvh, int view, String tag) {
        rec(view).etag = tag;
    }

    static void viewCreate(int rvh, int hpib, int linkid) {
        Def d = defs.get(rvh);
        StringBuilder columns = new StringBuilder();
        for (HostViewField f : d.fields)
            columns.append(f.name).append(' ').append(f.sqlType()).append(", ");
        String key = String.join(", ", d.primaryKey().stream().map(f -> f.name).toList());
        table(d, hpib, linkid, Ecodes.CREATE, "CREATE TABLE " + d.table + " (" + columns + "PRIMARY KEY (" + key + "))");
    }

    static void viewDrop(int rvh, int hpib, int linkid) {
        Def d = defs.get(rvh);
        table(d, hpib, linkid, Ecodes.DELETE, "DROP TABLE " + d.table);
    }

    static void viewTableEmpty(View self, int rvh, int view) {
        Rec r = rec(view);
        changing(r);
        execute(r, "DELETE FROM " + r.def.table);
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
        List<Object[]> rows = HostSite.query("SELECT DESCRIPTION, TABLENAME, TEMPLATEDATE, TEMPLATEVERSION, PROTOCOL FROM VIEWS"
                + " WHERE VIEWID = ?", viewID);
        if (rows.isEmpty())
            return null;
        Def d = new Def();
        d.id = viewID;
        d.description = (String) rows.get(0)[0];
        d.table = (String) rows.get(0)[1];
        d.templateDate = (Date) rows.get(0)[2];
        d.templateVersion = (String) rows.get(0)[3];
        d.protocol = (Integer) rows.get(0)[4];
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

    /** Raises a notification on a view opened with OpenDirectives.InstanceNotify, as the host does. */
    private static void notify(Rec r, int reason, int info, int extra, byte[] extraa) {
        if ((r.directives & View.OpenDirectives.InstanceNotify) != 0)
            A4wapi.viewListen(r.view, reason, info, extra, extraa);
    }

    /**
     * Puts the field's value; with verify, a value that the field does not take is not put and its error goes on the stack.
     * @return whether the value was put.
     */
    private static boolean put(Rec r, HostViewField f, byte[] value, boolean verify) {
        if (verify && !f.accepts(value, r.decoder)) {
            refuse(r, Ecodes.BAD_DATA, r.def.description + ": " + f.description + " cannot be \"" + f.toSql(value, r.decoder) + "\".");
            return false;
        }
        if (!Arrays.equals(r.values[f.index], value)) {
            r.values[f.index] = value.clone();
            r.changed[f.index] = true;
            r.dirty = true;
            notify(r, NativeViewNotification.FIELD_VALUE, f.id, 0, null);
        }
        return true;
    }

    /** Clears the record: blank fields, but a composed detail's key fields that its header holds. */
    private static void clear(Rec r) {
        r.values = new byte[r.def.fields.size()][];
        for (HostViewField f : r.def.fields)
            r.values[f.index] = f.fromSql(null, r.encoder);
        followHeader(r);
        settle(r);
        r.etag = null;
    }

    private static void retrieved(Rec r, byte[][] found, View.EventReason reason) {
        r.values = found;
        settle(r);
        r.etag = tag(found);
        notify(r, NativeViewNotification.RECORD_RETRIEVED, reason.ordinal(), 0, null);
    }

    private static void written(Rec r, View.EventReason reason) {
        settle(r);
        r.etag = stored(r);
        notify(r, NativeViewNotification.RECORD_WRITTEN, reason.ordinal(), 0, null);
    }

    /** Reads the record of the current primary key values again (after the host changed it). */
    static void reread(Rec r) {
        List<HostViewField> key = r.def.primaryKey();
        byte[][] found = select(r, "WHERE " + HostViewKey.compare(key, "="), sqlValues(r, key));
        if (found != null) {
            r.values = found;
            settle(r);
            r.etag = tag(found);
        }
    }

    /** @return the ETag of the record as stored in the table under the current primary key values, or null. */
    private static String stored(Rec r) {
        List<HostViewField> key = r.def.primaryKey();
        byte[][] found = select(r, "WHERE " + HostViewKey.compare(key, "="), sqlValues(r, key));
        return found == null ? null : tag(found);
    }

    private static String tag(byte[][] record) {
        return Integer.toHexString(Arrays.deepHashCode(record));
    }

    /** Before a change: refused on a read-only view or link; a revisioned view starts its revision, if it has none. */
    private static void changing(Rec r) {
        if ((r.modes & View.OpenModes.Readonly) != 0 || HostSite.link(r.linkid).readOnly)
            throw refuse(r, Ecodes.NO_ACCESS, r.def.description + " is open read-only.");
        if (r.revision == null && r.revisioned()) {
            Connection own = HostSite.connect(HostSite.link(r.linkid).org);
            try {
                own.setAutoCommit(false);
            } catch (SQLException e) {
                throw refuse(r, Ecodes.OPEN, r.def.description + ": " + e.getMessage());
            }
            r.revision = own;
        }
    }

    /** Posts (commits) or cancels (rolls back) the view's revision, if it has one. */
    static void endRevision(Rec r, boolean post) {
        if (r.revision == null)
            return;
        try (Connection c = r.revision) {
            r.revision = null;
            if (post)
                c.commit();
            else
                c.rollback();
        } catch (SQLException e) {
            throw refuse(r, Ecodes.WRITE, r.def.description + ": " + e.getMessage());
        }
    }

    /**
     * Inside a transaction, locks the record found by a read or fetch with lock for the view until unlock, commit or
     * rollback; refused where a view of another link holds it.
     */
    private static void lock(Rec r, byte[][] found) {
        if (HostDBLink.transGetLevel(null, r.pib, r.linkid) == 0)
            return;
        List<Object> id = new ArrayList<>(List.of(HostSite.link(r.linkid).org, r.def.table));
        for (HostViewField f : r.def.primaryKey())
            id.add(f.toSql(found[f.index], r.decoder));
        Rec holder = locks.putIfAbsent(id, r);
        if (holder != null && holder.linkid != r.linkid)
            throw refuse(r, Ecodes.LOCK, r.def.description + ": the record " + id.subList(2, id.size())
                    + " is locked by another program.");
    }

    /** Releases the records that these views locked: one view's at its unlock, a link's views' at the end of its transaction. */
    static void unlock(Predicate<Rec> holders) {
        locks.values().removeIf(holders);
    }

    /** @return the header that a detail is composed with, or null. */
    private static Rec header(Rec r) {
        if ((r.def.protocol & View.Protocol.MaskBasic) == View.Protocol.BasicDetail)
            for (Rec c : r.composed)
                if (c != null && (c.def.protocol & View.Protocol.MaskBasic) == View.Protocol.BasicHeader)
                    return c;
        return null;
    }

    /** A detail composed with its header takes the header's values of its primary key's fields that the header's key holds. */
    private static void followHeader(Rec r) {
        Rec header = header(r);
        if (header != null)
            for (HostViewField h : header.def.primaryKey()) {
                HostViewField f = r.def.field(h.name);
                if (r.def.primaryKey().contains(f))
                    r.values[f.index] = header.values[h.index].clone();
            }
    }

    private static void table(Def d, int pib, int linkid, int code, String sql) {
        try (Statement s = HostSite.link(linkid).connection().createStatement()) {
            s.execute(sql);
        } catch (SQLException e) {
            throw refuse(pib, d.id, code, d.description + ": " + e.getMessage());
        }
    }

    /** The record is as it was cleared, read or written: nothing changed. */
    private static void settle(Rec r) {
        r.saved = r.values.clone();
        r.changed = new boolean[r.values.length];
        r.dirty = false;
    }

    /** @return whether no required field is blank; the first blank one's error goes on the stack. */
    private static boolean verified(Rec r) {
        for (HostViewField f : r.def.fields)
            if (f.isRequired() && Arrays.equals(r.values[f.index], f.fromSql(null, r.encoder))) {
                refuse(r, Ecodes.BAD_DATA, r.def.description + ": " + f.description + " is required.");
                return false;
            }
        return true;
    }

    private static void checkRequired(Rec r) {
        if (!verified(r))
            throw new ViewException(Ecodes.BAD_DATA);
    }

    private static String keyText(Rec r) {
        StringBuilder s = new StringBuilder();
        for (HostViewField f : r.def.primaryKey())
            s.append(s.length() == 0 ? "" : ", ").append(f.description).append(" \"").append(f.toSql(r.values[f.index], r.decoder)).append('"');
        return s.toString();
    }

    static Object[] sqlValues(Rec r, List<HostViewField> fields) {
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

    static PreparedStatement prepare(Rec r, String sql, Object... args) throws SQLException {
        return HostSite.prepare(r.connection(), sql, args);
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

    static int execute(Rec r, String sql, Object... args) {
        try (PreparedStatement ps = prepare(r, sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            if ("23505".equals(e.getSQLState()))
                throw refuse(r, Ecodes.DUPLICATE_KEY, r.def.description + ": the record " + keyText(r) + " already exists.");
            throw refuse(r, Ecodes.WRITE, r.def.description + ": " + e.getMessage());
        }
    }
}
