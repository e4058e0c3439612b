/*
 * Stand-in for the ERP host's key descriptors of a view (ViewKey has no natives of its own: it
 * reaches the host through View's natives, see HostView): a key of the seed's view catalogue and
 * the SQL order of the view's records in it.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.List;

final class HostViewKey {

    final String name;
    /** The IDs of the key's fields. */
    final int[] fields;

    private HostViewKey(String name, int[] fields) {
        this.name = name;
        this.fields = fields;
    }

    /** @return the keys of the view in the catalogue, key 0 first. */
    static List<HostViewKey> of(String viewID) {
        List<HostViewKey> keys = new ArrayList<>();
        for (Object[] row : HostSite.query("SELECT KEYID, NAME FROM VIEWKEYS WHERE VIEWID = ? ORDER BY KEYID", viewID)) {
            int[] fields = HostSite.query("SELECT FIELDID FROM VIEWKEYFIELDS WHERE VIEWID = ? AND KEYID = ? ORDER BY SEQ", viewID, row[0])
                    .stream().mapToInt(f -> (Integer) f[0]).toArray();
            keys.add(new HostViewKey((String) row[1], fields));
        }
        return keys;
    }

    /** @return the fields that order the records in this key: its own, then those of the primary key. */
    List<HostViewField> order(HostView.Def def) {
        List<HostViewField> order = new ArrayList<>();
        for (int id : fields)
            order.add(def.field(id));
        for (int id : def.keys.get(0).fields)
            if (!order.contains(def.field(id)))
                order.add(def.field(id));
        return order;
    }

    /** @return the SQL condition comparing the fields' columns, as one row value, with as many parameters. */
    static String compare(List<HostViewField> fields, String operator) {
        StringBuilder columns = new StringBuilder(), params = new StringBuilder();
        for (HostViewField f : fields) {
            columns.append(columns.length() == 0 ? "" : ", ").append(f.name);
            params.append(params.length() == 0 ? "?" : ", ?");
        }
        return "(" + columns + ") " + operator + " (" + params + ")";
    }

    /** @return the SQL order of the fields' columns. */
    static String orderBy(List<HostViewField> fields, boolean ascending) {
        StringBuilder s = new StringBuilder();
        for (HostViewField f : fields)
            s.append(s.length() == 0 ? "" : ", ").append(f.name).append(ascending ? "" : " DESC");
        return s.toString();
    }
}
