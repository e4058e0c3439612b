package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Composition, post and process, meters, notifications, revisions, instance settings, ETags and tables on the sample
 * site's orders (OE0520; lines OE0500: ORD0001 lines 1-3, ORD0002 lines 1-2), credit limit update (AR0030), customers
 * (AR0024) and ship-via codes (OE0190, without a table).
 */
class ViewProcessTest {

    /**
     * Lets a lambda throw checked exceptions.
     */
    private interface Job {
        void run(Program p) throws Exception;
    }

    /** Runs the job as ADMIN, then removes the customers, orders and lines it added (IDs from "T"). */
    private static void run(Job job) throws Exception {
        Session s = Site.admin();
        try {
            job.run(Site.program(s));
        } finally {
            s.dispose();
        }
        s = Site.admin();
        try {
            Program p = Site.program(s);
            p.openView("AR0024").filterDelete("IDCUST >= \"T\"");
            p.openView("OE0520").filterDelete("ORDNUMBER >= \"T\"");
            p.openView("OE0500", View.OpenModes.UnRevisioned, 0, 0).filterDelete("ORDNUMBER >= \"T\"");
        } finally {
            s.dispose();
        }
    }

    /** @return the customer view, after adding the customers T501, T502 ... of these credit limits. */
    private static View customers(Program p, int... limits) {
        View v = p.openView("AR0024");
        for (int i = 0; i < limits.length; i++) {
            // The record is cleared before each insert so fields from the previous customer are
            // not carried over.
            v.recordClear();
            v.set("IDCUST", "T50" + (i + 1));
            v.set("AMTCRLIMT", new BigDecimal(limits[i]));
            v.insert();
        }
        return v;
    }

    private static BigDecimal limit(View v, String id) {
        // Leaves the view positioned on the customer that was read. The ETag test relies on this.
        v.recordClear();
        v.set("IDCUST", id);
        assertTrue(v.read(false));
        return (BigDecimal) v.get("AMTCRLIMT");
    }

    /** @return the credit limit update of the customers from..to by 10 percent. */
    private static View creditUpdate(Program p, String from, String to) {
        View v = p.openView("AR0030");
        v.set("IDCUSTFROM", from);
        v.set("IDCUSTTO", to);
        v.set("PCTCHANGE", BigDecimal.TEN);
        return v;
    }

    private static void line(View d, String order, int line, int qty, String price) {
        d.recordClear();
        d.set("ORDNUMBER", order);
        d.set("LINENUM", line);
        d.set("QTY", qty);
        d.set("PRICE", new BigDecimal(price));
        d.insert();
    }

    private static List<Integer> lines(View d) {
        List<Integer> lines = new ArrayList<>();
        for (boolean found = d.goTop(); found; found = d.goNext())
            lines.add((Integer) d.get("LINENUM"));
        return lines;
    }

    private static void refused(int code, Runnable call) {
        assertEquals(code, assertThrows(ViewException.class, call::run).getCode());
    }

    /** Hears a view operation run in another thread. */
    private static final class Listener implements ThreadEventListener {
        final List<Meter> meters = new ArrayList<>();
        final CompletableFuture<Object> finished = new CompletableFuture<>();

        public void threadFinished(Throwable t) {
            finished.complete(t == null ? "done" : t);
        }

        public void meterAdded(Meter m) {
            meters.add(m);
        }

        Object await() throws Exception {
            return finished.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void composesHeaderAndDetail() throws Exception {
        run(p -> {
            View h = p.openView("OE0520"), d = p.openView("OE0500");
            // Each view names the other as its composite.
            assertEquals(List.of("OE0500"), h.getComposites());
            assertEquals(List.of("OE0520"), d.getComposites());
            d.autocompose(p.openView("AR0024"), h);
            h.compose(d);
            // The detail's first key begins with one field taken from the header, the order
            // number.
            assertEquals(1, d.getKeys().get(0).getHeaderFieldCount());
            assertTrue(h.goTop());
            // The detail follows whichever order the header is on.
            assertEquals(List.of(1, 2, 3), lines(d));
            assertTrue(h.goNext());
            assertEquals(List.of(1, 2), lines(d));
            assertArrayEquals(new String[] { "2" }, d.getDefiningKeyValues(0));
            d.putDefiningKeyValues(new String[] { "1" }, 0);
            assertTrue(d.read(false));
            assertEquals(List.of("ORD0002", "A1-450/0"), List.of(d.get("ORDNUMBER"), d.get("ITEM")));
        });
    }

    @Test
    void aComposedDetailTakesItsHeadersKey() throws Exception {
        run(p -> {
            View h = p.openView("OE0520"), d = p.openView("OE0500");
            d.compose(h);
            h.compose(d);
            h.set("ORDNUMBER", "ORD0002");
            assertTrue(h.read(false));
            assertEquals(List.of(1, 2), lines(d));
            h.set("ORDNUMBER", "ORD0001");
            assertTrue(h.read(false));
            assertEquals(List.of(1, 2, 3), lines(d));
            d.recordClear();
            d.recordGenerate(View.RecordGenerateMode.NoInsert);
            assertEquals(List.of("ORD0001", 4), List.of(d.get("ORDNUMBER"), d.get("LINENUM")));
        });
    }

    @Test
    void processesAndPostsInTheCallersThread() throws Exception {
        run(p -> {
            View c = customers(p, 1000, 2000, 3000);
            // process returns the number of customers changed; T503 is outside the range. With 10
            // percent, 1000 becomes 1100.000 and 2000 becomes 2200.000, at three decimals.
            assertEquals(2, creditUpdate(p, "T501", "T502").process());
            assertEquals(List.of(new BigDecimal("1100.000"), new BigDecimal("2200.000"), new BigDecimal("3000.000")),
                    List.of(limit(c, "T501"), limit(c, "T502"), limit(c, "T503")));
            View h = p.openView("OE0520"), d = p.openView("OE0500");
            h.compose(d);
            h.set("ORDNUMBER", "T1");
            h.insert();
            line(d, "T1", 1, 2, "10.5");
            line(d, "T1", 2, 1, "4");
            // Posting totals the lines (2 × 10.5 + 1 × 4 = 25.000) and leaves the detail with no
            // unposted revisions.
            h.post();
            assertEquals(List.of(new BigDecimal("25.000"), true), List.of(h.get("ORDTOTAL"), h.get("POSTED")));
            assertFalse(d.getHasUnpostedRevisions());
        });
    }

    @Test
    void theCreditLimitUpdateKeepsTheDecimalsOfThePercentage() throws Exception {
        run(p -> {
            View c = customers(p, 15000, 40000), u = creditUpdate(p, "T501", "T502");
            // 12.50 percent is applied exactly: 15000 × 1.125 = 16875.000 and 40000 × 1.125 =
            // 45000.000.
            u.set("PCTCHANGE", new BigDecimal("12.50"));
            assertEquals(2, u.process());
            assertEquals(List.of(new BigDecimal("16875.000"), new BigDecimal("45000.000")),
                    List.of(limit(c, "T501"), limit(c, "T502")));
        });
    }

    @Test
    void processesAndPostsInAnotherThread() throws Exception {
        run(p -> {
            View c = customers(p, 1000);
            Listener l = new Listener();
            // Runs in another thread; the outcome arrives through the listener, not as a return
            // value.
            creditUpdate(p, "T501", "T501").process(l);
            assertEquals("done", l.await());
            assertEquals(1, l.meters.size());
            assertEquals("Credit Limit Update", l.meters.get(0).getCaption());
            assertEquals(Meter.State.Finished, l.meters.get(0).getState());
            assertEquals(new BigDecimal("1100.000"), limit(c, "T501"));
            Listener first = new Listener(), next = new Listener();
            View u = creditUpdate(p, "T501", "T501");
            // The second process starts from the first one's completion callback. It must be
            // accepted from inside that finishing thread.
            first.finished.thenRun(() -> u.process(next));
            u.process(first);
            assertEquals("done", next.await());
            assertEquals(1, next.meters.size());
            View h = p.openView("OE0520");
            h.set("ORDNUMBER", "T2");
            h.insert();
            l = new Listener();
            h.post(l);
            assertEquals("done", l.await());
            assertEquals(true, h.get("POSTED"));
            l = new Listener();
            // The customer view cannot be posted. The ViewException reaches the listener instead
            // of being thrown to the caller.
            c.post(l);
            assertEquals(Ecodes.NO_ACCESS, ((ViewException) l.await()).getCode());
        });
    }

    @Test
    void metersFollowTheProcessAndCancelStopsIt() throws Exception {
        run(p -> {
            View c = customers(p, 1000, 2000, 3000);
            List<String> heard = new ArrayList<>();
            // A one-element array, so the anonymous listener sees the flag set later.
            boolean[] cancel = { false };
            MeterEventListener l = new MeterEventListener() {
                public void labelChanged(MeterEvent e) {
                    heard.add(e.getMeter().getLabel());
                }

                public void levelChanged(MeterEvent e) {
                    // While it runs, the process's meter is the program's meter. Afterwards the
                    // program has none.
                    assertSame(e.getMeter(), p.getMeter());
                    heard.add(String.valueOf((int) e.getMeter().getLevel()));
                    if (cancel[0])
                        e.getMeter().cancel();
                }

                public void stateChanged(MeterEvent e) {
                    heard.add(e.getMeter().getState().name());
                }
            };
            assertEquals(3, creditUpdate(p, "T501", "T503").process(l));
            // Levels are whole percents of three customers, truncated by the int cast: 1/3 is 33
            // and 2/3 is 66.
            assertEquals(List.of("Customer T501", "33", "Customer T502", "66", "Customer T503", "100", "Finished"), heard);
            assertNull(p.getMeter());
            heard.clear();
            cancel[0] = true;
            // Cancelling at the first level stops after one customer. T501 has now been raised
            // twice (1000, 1100, 1210), while T502 keeps 2200 from the first run.
            assertEquals(1, creditUpdate(p, "T501", "T503").process(l));
            assertEquals(List.of("Customer T501", "33", "RequestCancel", "Canceling", "Canceled"), heard);
            assertEquals(new BigDecimal("1210.000"), limit(c, "T501"));
            assertEquals(new BigDecimal("2200.000"), limit(c, "T502"));
        });
    }

    @Test
    void notificationsArriveAfterTheOutermostCall() throws Exception {
        run(p -> {
            View plain = p.openView("AR0024");
            // Listeners are refused unless the view was opened with InstanceNotify.
            assertThrows(IllegalStateException.class, () -> plain.addNotificationListener(new NotificationAdapter() { }));
            View v = p.openView("AR0024", 0, 0, View.OpenDirectives.InstanceNotify);
            List<String> heard = new ArrayList<>();
            NotificationListener l = new NotificationAdapter() {
                public void fieldValueChanged(FieldChangeEvent e) {
                    // Field events are delivered only after blkPut returns. That is why NAMECUST
                    // already reads "Notified" when field 1 is heard.
                    heard.add(e.getFieldID() + " " + v.get("NAMECUST"));
                }

                public void indexChanged(InstanceEvent e) {
                    heard.add("index " + e.getOrder());
                }

                public void filterChanged(InstanceEvent e) {
                    heard.add(e.getFilter());
                }

                public void closing(InstanceEvent e) {
                    heard.add("closing");
                }

                public void initialized(RecordChangeEvent e) {
                    heard.add("initialized");
                }

                public void retrieved(RecordChangeEvent e) {
                    heard.add("retrieved");
                }

                public void written(RecordChangeEvent e) {
                    heard.add("written");
                }

                public void deleted(RecordChangeEvent e) {
                    heard.add("deleted");
                }
            };
            v.addNotificationListener(l);
            v.recordClear();
            v.blkPut(false, new int[] { 1, 2 }, new Object[] { "T600", "Notified" });
            v.insert();
            v.setOrder(1);
            v.browse("IDGRP = \"RTL\"", true);
            v.setOrder(0);
            assertTrue(v.read(false));
            v.delete();
            List<String> expected = List.of("initialized", "1 Notified", "2 Notified", "written", "index 1", "IDGRP = \"RTL\"",
                    "index 0", "retrieved", "deleted");
            assertEquals(expected, heard);
            v.removeNotificationListener(l);
            // After removal, changes are no longer heard.
            v.recordClear();
            assertEquals(expected, heard);
            v.addNotificationListener(l);
            v.dispose();
            // Disposing the view sends closing to the listener added again just before.
            assertEquals("closing", heard.get(expected.size()));
        });
    }

    @Test
    void revisionsHoldChangesUntilPostedOrCancelled() throws Exception {
        run(p -> {
            View d = p.openView("OE0500"), other = p.openView("OE0500", View.OpenModes.UnRevisioned, 0, 0);
            String t3 = "ORDNUMBER = \"T3\"";
            // A revisioned view starts with revision 0 and nothing unposted; the UnRevisioned view
            // has no revisions.
            assertTrue(d.revisionExists(0));
            assertFalse(d.revisionUnposted(0) || d.revisionExists(1) || other.revisionExists(0));
            line(d, "T3", 1, 1, "5");
            assertTrue(d.revisionUnposted(0) && d.getHasUnpostedRevisions());
            // The new line is visible only in the view that holds the revision, until that
            // revision is posted.
            assertEquals(List.of(1, 0), List.of(d.getFilterCount(t3), other.getFilterCount(t3)));
            // Cancelling the revision discards the line.
            d.revisionCancel(0);
            assertFalse(d.getHasUnpostedRevisions());
            assertEquals(0, d.getFilterCount(t3));
            line(d, "T3", 2, 1, "5");
            d.revisionPost(0);
            assertFalse(d.revisionUnposted(0));
            assertEquals(1, other.getFilterCount(t3));
        });
    }

    @Test
    void recordGenerateNumbersTheNextLineOfTheOrder() throws Exception {
        run(p -> {
            View d = p.openView("OE0500", View.OpenModes.UnRevisioned, 0, 0);
            d.recordClear();
            d.set("ORDNUMBER", "ORD0001");
            d.recordGenerate(View.RecordGenerateMode.NoInsert);
            // With NoInsert, the next line after ORD0001's three is 4, and QTY is left at 0.
            assertEquals(List.of("ORD0001", 4, 0), List.of(d.get("ORDNUMBER"), d.get("LINENUM"), d.get("QTY")));
            d.set("ORDNUMBER", "T4");
            // Each Insert adds a new line, so the two calls give T4 two lines.
            d.recordGenerate(View.RecordGenerateMode.Insert);
            d.recordGenerate(View.RecordGenerateMode.Insert);
            assertEquals(2, d.getFilterCount("ORDNUMBER = \"T4\""));
            // DelayKey leaves LINENUM at 0.
            d.recordGenerate(View.RecordGenerateMode.DelayKey);
            assertEquals(List.of("T4", 0), List.of(d.get("ORDNUMBER"), d.get("LINENUM")));
        });
    }

    @Test
    void instanceSettingsAndAReadOnlyViewRefusingInsert() throws Exception {
        run(p -> {
            View v = p.openView("AR0024");
            View.Security all = v.getSecuritySettings();
            assertTrue(all.getAdd() && all.getModify() && all.getDelete() && all.getInquire() && all.getPost());
            ViewField open = v.getFields().get("CNTOPENINV");
            assertEquals(View.SystemAccess.Normal, v.getSystemAccess());
            assertFalse(open.isEditable());
            // Import access makes CNTOPENINV editable, although it is read-only under Normal
            // access.
            v.setSystemAccess(View.SystemAccess.Import);
            assertEquals(View.SystemAccess.Import, v.getSystemAccess());
            assertTrue(open.isEditable());
            assertEquals(View.ReferentialIntegrity.Cascade, v.getReferentialIntegrity());
            v.setReferentialIntegrity(View.ReferentialIntegrity.None);
            assertEquals(View.ReferentialIntegrity.None, v.getReferentialIntegrity());
            assertEquals(View.RotoType.View, v.getType());
            // Opening UnRevisioned drops RevisionOrdered from the protocol; the prefetch of 5 is
            // kept.
            assertEquals(View.Protocol.BasicDetail + View.Protocol.RevisionOrdered, p.openView("OE0500").getInstanceProtocol());
            View ro = p.openView("OE0500", View.OpenModes.Readonly + View.OpenModes.UnRevisioned, 5, 0);
            assertEquals(View.Protocol.BasicDetail, ro.getInstanceProtocol());
            assertTrue(ro.getInstanceReadOnly() && ro.getInstanceUnrevisioned());
            assertFalse(ro.getInstanceRawPut() || ro.getInstanceUnValidated() || ro.getInstanceNonheritable()
                    || ro.getInstanceNoncascading());
            assertEquals(5, ro.getInstancePrefetch());
            ro.set("ORDNUMBER", "T4");
            ro.set("LINENUM", 1);
            // A Readonly view refuses insert with NO_ACCESS.
            refused(Ecodes.NO_ACCESS, ro::insert);
        });
        Session clerk = Site.signOn("CLERK", "CLERK1");
        try {
            // CLERK may only inquire on AR0001.
            View.Security inquiry = Site.program(clerk).openView("AR0001").getSecuritySettings();
            assertTrue(inquiry.getInquire());
            assertFalse(inquiry.getAdd() || inquiry.getModify() || inquiry.getDelete() || inquiry.getPost());
        } finally {
            clerk.dispose();
        }
    }

    @Test
    void eTagsRefuseAStaleUpdate() throws Exception {
        run(p -> {
            View a = customers(p, 1000), b = p.openView("AR0024");
            assertTrue(a.supportsETag());
            String tag = a.getETag();
            limit(b, "T501");
            // Two views that read the same record share its ETag. An update changes the tag.
            assertEquals(tag, b.getETag());
            b.set("NAMECUST", "Changed");
            b.update();
            assertNotEquals(tag, b.getETag());
            limit(a, "T501");
            a.setETag(tag);
            a.set("NAMECUST", "Stale");
            // The update is refused with WRITE because the stale tag no longer matches.
            refused(Ecodes.WRITE, a::update);
            View old = p.openView("AR0030");
            assertFalse(old.supportsETag());
            // Views without ETag support throw rather than return a tag.
            assertThrows(UnsupportedOperationException.class, old::getETag);
        });
    }

    @Test
    void createsEmptiesAndDropsAViewsTable() throws Exception {
        run(p -> {
            // The table must be created before the view opens. After the drop, opening is refused
            // with OPEN.
            View.createTables(p, "OE0190");
            View v = p.openView("OE0190");
            v.set("CODE", "TRUCK");
            v.insert();
            assertEquals(1, v.getFilterCount(""));
            v.tableEmpty();
            assertEquals(0, v.getFilterCount(""));
            // The view is disposed before its table is dropped.
            v.dispose();
            View.dropTables(p, "OE0190");
            refused(Ecodes.OPEN, () -> p.openView("OE0190"));
        });
    }
}
