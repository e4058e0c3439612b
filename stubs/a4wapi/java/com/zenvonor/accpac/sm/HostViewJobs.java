/*
 * Stand-in for the work that the ERP host's view programs do for the sample site's own views (see
 * HostView): posting an order (OE0520, a header: the revisions of the views composed with it are
 * posted, the order gets the total of its lines and is marked posted) and the credit limit update
 * (AR0030, a process: the credit limits of a range of customers change by a percentage, one
 * customer after another under a cancelable meter).
 */
package com.zenvonor.accpac.sm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class HostViewJobs {

    private HostViewJobs() {
    }

    /** Posts the current record of a view whose protocol posts (header or batch): of the sample views, an order. */
    static void post(HostView.Rec r) {
        int basic = r.def.protocol & View.Protocol.MaskBasic;
        if (basic != View.Protocol.BasicHeader && basic != View.Protocol.BasicBatch || !r.def.id.equals("OE0520"))
            throw HostView.refuse(r, Ecodes.NO_ACCESS, r.def.description + ": the view does not post.");
        for (HostView.Rec c : r.composed)
            if (c != null)
                HostView.endRevision(c, true);
        Object order = value(r, "ORDNUMBER");
        String lines = HostView.def("OE0500").table;
        Object total = query(r, "SELECT COALESCE(SUM(QTY * PRICE), 0) FROM " + lines + " WHERE ORDNUMBER = ?", order).get(0);
        if (HostView.execute(r, "UPDATE " + r.def.table + " SET ORDTOTAL = ?, POSTED = 1 WHERE ORDNUMBER = ?", total, order) == 0)
            throw HostView.refuse(r, Ecodes.NOT_FOUND, r.def.description + ": the order " + order + " does not exist.");
        HostView.reread(r);
    }

    /** Runs a view's process: of the sample views, the credit limit update. @return the number of customers changed. */
    static int process(HostView.Rec r) {
        if (!r.def.id.equals("AR0030"))
            throw HostView.refuse(r, Ecodes.NO_ACCESS, r.def.description + ": the view has no process.");
        String customers = HostView.def("AR0024").table;
        List<Object> ids = query(r, "SELECT IDCUST FROM " + customers + " WHERE IDCUST BETWEEN ? AND ? ORDER BY IDCUST",
                value(r, "IDCUSTFROM"), value(r, "IDCUSTTO"));
        Object percent = value(r, "PCTCHANGE");
        int meter = HostMeter.create(r.pib, r.def.description, true);
        int done = 0;
        try {
            for (Object id : ids) {
                if (HostMeter.canceled(meter))
                    break;
                HostView.execute(r, "UPDATE " + customers + " SET AMTCRLIMT = ROUND(AMTCRLIMT * (100 + CAST(? AS "
                        + r.def.field("PCTCHANGE").sqlType() + ")) / 100, 3) WHERE IDCUST = ?", percent, id);
                done++;
                HostMeter.label(meter, "Customer " + id);
                HostMeter.level(meter, 100 * done / ids.size());
            }
        } finally {
            HostMeter.destroy(meter);
        }
        return done;
    }

    /** @return the SQL value of a field of the view's current record. */
    private static Object value(HostView.Rec r, String name) {
        HostViewField f = r.def.field(name);
        return f.toSql(r.values[f.index], r.decoder);
    }

    /** @return the first column of the rows of a query on the view's connection. */
    private static List<Object> query(HostView.Rec r, String sql, Object... args) {
        try (PreparedStatement ps = HostView.prepare(r, sql, args); ResultSet rs = ps.executeQuery()) {
            List<Object> values = new ArrayList<>();
            while (rs.next())
                values.add(rs.getObject(1));
            return values;
        } catch (SQLException e) {
            throw HostView.refuse(r, Ecodes.READ, r.def.description + ": " + e.getMessage());
        }
    }
}
