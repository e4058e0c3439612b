package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zenvonor.accpac.sm.ViewField.ViewFieldPresentationType;
import com.zenvonor.accpac.sm.ViewField.ViewFieldType;

/** Views of the sample site: AR0024 customers (seeded 1100 1105 1200 1210 1300 1400), AR0001 options, AS0001 users. */
class ViewTest {

    /**
     * Lets a lambda throw checked exceptions.
     */
    private interface Job {
        void run(Program p, View v) throws Exception;
    }

    /** Runs the job on the customer view; the customers it adds (IDs from "T") are removed after. */
    private static void onCustomers(Job job) throws Exception {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            View v = p.openView("AR0024");
            try {
                job.run(p, v);
            } finally {
                // Cleanup runs even when the job fails, and before the session is disposed.
                v.filterDelete("IDCUST >= \"T\"");
            }
        } finally {
            s.dispose();
        }
    }

    private static void key(View v, String id) {
        // Clearing first stops fields of the last record from lingering under the new key.
        v.recordClear();
        v.set("IDCUST", id);
    }

    private static List<String> walk(View v, boolean forward) {
        List<String> ids = new ArrayList<>();
        for (boolean found = forward ? v.goTop() : v.goBottom(); found; found = forward ? v.goNext() : v.goPrev())
            ids.add((String) v.get("IDCUST"));
        return ids;
    }

    private static ViewException refused(int code, Runnable call) {
        ViewException e = assertThrows(ViewException.class, call::run);
        assertEquals(code, e.getCode());
        return e;
    }

    @Test
    void describesTheViewItsFieldsAndKeys() throws Exception {
        onCustomers((p, v) -> {
            assertEquals("AR0024", v.getViewID());
            assertEquals("Customers", v.getDescription());
            assertEquals("2019-03-15", new SimpleDateFormat("yyyy-MM-dd").format(v.getTemplateDate()));
            assertEquals("65A", v.getTemplateVersion());
            ViewFields fields = v.getFields();
            List<ViewFieldType> types = new ArrayList<>();
            fields.forEach(f -> types.add(f.getType()));
            assertEquals(List.of(ViewFieldType.Char, ViewFieldType.Char, ViewFieldType.Char, ViewFieldType.Int, ViewFieldType.Date,
                    ViewFieldType.Time, ViewFieldType.Decimal, ViewFieldType.Long, ViewFieldType.Real, ViewFieldType.Bool,
                    ViewFieldType.Char), types);
            // Field numbers and indexes differ: field number 20 sits at index 10 of the 11 fields.
            ViewField phone = fields.get(20);
            assertSame(phone, fields.getFieldByIndex(10));
            assertSame(phone, fields.get("TEXTPHON1"));
            assertEquals("Telephone", phone.getDescription());
            ViewField id = fields.getFieldByIndex(0);
            assertEquals("IDCUST", id.getName());
            assertEquals(12, id.getMaxLength());
            assertTrue(id.isRequired() && id.isEnabled() && id.isEditable());
            ViewField limit = fields.get("AMTCRLIMT");
            assertEquals(3, limit.getDecimalPlaces());
            assertEquals(18, limit.getMaxDigits());
            // 18 digits with 3 decimals leaves 15 digits before the point.
            assertEquals(new BigDecimal("-999999999999999.999"), limit.getMinValue());
            ViewField open = fields.get("CNTOPENINV");
            assertFalse(open.isEditable() || open.isRequired());
            assertTrue(open.mightChange());
            assertEquals(Integer.MAX_VALUE, open.getMaxValue());
            ViewKeys keys = v.getKeys();
            assertEquals(2, keys.getCount());
            assertEquals("Customer Number", keys.get(0).getName());
            assertEquals(id, keys.get(0).getField(0));
            assertEquals("IDGRP", keys.get(1).getField(0).getName());
            // Key 0 refuses a uniqueness change, while key 1 accepts being made non-unique.
            assertThrows(IllegalStateException.class, () -> keys.get(0).setIsUnique(true));
            keys.get(1).setIsUnique(false);
            View users = p.openView("AS0001");
            // The users view opens through the system link, not the company's.
            assertEquals(DBLink.LinkType.System, users.getParent().getType());
            assertTrue(users.goTop());
            assertEquals("ADMIN", users.get("USERID"));
            refused(Ecodes.NOT_FOUND, () -> p.openView("AR9999"));
        });
    }

    @Test
    void presentationListMaskAndLimits() throws Exception {
        onCustomers((p, v) -> {
            ViewField status = v.getFields().get("SWACTV");
            assertEquals(ViewFieldPresentationType.List, status.getPresentationType());
            ViewFieldPresentationList list = status.getPresentationList();
            assertEquals(2, list.getCount());
            assertEquals("Active", list.getPredefinedString(1));
            // Predefined values are shorts; list index 0 holds value 0.
            assertEquals((short) 0, list.getPredefinedValue(0));
            key(v, "1200");
            assertTrue(v.read(false));
            assertEquals("Inactive", list.getFieldString());
            // setFieldValue takes a list index and returns 0 on success. Index 1 puts the value 1.
            assertEquals(0, list.setFieldValue(1));
            assertEquals((short) 1, v.get("SWACTV"));
            assertEquals("Active", list.getFieldString());
            ViewField phone = v.getFields().get("TEXTPHON1");
            assertEquals(ViewFieldPresentationType.Mask, phone.getPresentationType());
            assertEquals("(###) ###-####", phone.getPresentationMask());
            // A field without a mask gives "", not null.
            assertEquals("", v.getFields().get("NAMECUST").getPresentationMask());
            assertEquals("00:00:00.000", new SimpleDateFormat("HH:mm:ss.SSS").format(v.getFields().get("TIMECALL").getMinValue()));
            status.setToMin();
            assertEquals((short) 0, status.getValue());
            v.getFields().get("AMTCRLIMT").setToMax();
            assertEquals(new BigDecimal("999999999999999.999"), v.get("AMTCRLIMT"));
            v.getFields().get("IDGRP").setToMax();
            // A character field at its maximum is filled with '~' to its length of 6.
            assertEquals("~~~~~~", v.get("IDGRP"));
            View.createTables(p, "OE0190");
            View ship = p.openView("OE0190");
            ship.set("MODE", "G");
            assertEquals("Ground", ship.getFields().get("MODE").getPresentationList().getFieldString());
            ship.recordClear();
            // A value not in the list, as after recordClear, gives null.
            assertNull(ship.getFields().get("MODE").getPresentationList().getFieldString());
            ship.dispose();
            View.dropTables(p, "OE0190");
        });
    }

    @Test
    void aVerifiedPutOutsideThePresentationListIsRefused() throws Exception {
        onCustomers((p, v) -> {
            key(v, "1200");
            assertTrue(v.read(false));
            ViewField status = v.getFields().get("SWACTV");
            // A verified setValue returns the error code instead of throwing, and records an error
            // naming the field. blkPut throws instead. Neither changes the value.
            assertEquals(Ecodes.BAD_DATA, status.setValue((short) 7, true));
            assertTrue(p.getErrors().get(0).getMessage().contains("Status"));
            refused(Ecodes.BAD_DATA, () -> v.blkPut(true, new int[] { 4 }, new Object[] { (short) 7 }));
            assertEquals((short) 0, status.getValue());
        });
    }

    @Test
    void insertedRecordsReadBackAsPutAndADuplicateIsRefused() throws Exception {
        onCustomers((p, v) -> {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            key(v, "T100");
            v.set("NAMECUST", "");
            v.set("IDGRP", "TST");
            v.set("SWACTV", (short) 1);
            // A leap day, a time to the hundredth, a negative decimal and an empty name must all
            // read back unchanged, apart from scaling.
            v.set("DATESTART", day.parse("2024-02-29"));
            v.set("TIMECALL", "14:30:15.25");
            v.set("AMTCRLIMT", new BigDecimal("-1234.5"));
            v.set("CNTOPENINV", -5);
            v.set("PCTDISC", -0.125);
            v.set("SWHOLD", true);
            v.set(20, "6045550100");
            v.insert();
            key(v, "T100");
            assertTrue(v.read(false));
            assertEquals("", v.get("NAMECUST"));
            assertEquals(day.parse("2024-02-29"), v.get("DATESTART"));
            assertEquals("14:30:15.250", new SimpleDateFormat("HH:mm:ss.SSS").format(v.get("TIMECALL")));
            // Decimals come back at the field's three places.
            assertEquals(new BigDecimal("-1234.500"), v.get("AMTCRLIMT"));
            assertEquals(List.of("TST", (short) 1, -5, -0.125, true, "6045550100"), Arrays.asList(v.get("IDGRP"),
                    v.get("SWACTV"), v.get("CNTOPENINV"), v.get("PCTDISC"), v.get("SWHOLD"), v.get(20)));
            v.set("AMTCRLIMT", 1.0E7);
            // A double is converted to the decimal field: 1.0E7 becomes 10000000.000.
            assertEquals(new BigDecimal("10000000.000"), v.get("AMTCRLIMT"));

            refused(Ecodes.DUPLICATE_KEY, v::insert);
            Errors errors = p.getErrors();
            // The duplicate leaves exactly one error on the program's list.
            assertEquals(1, errors.getCount());
            Error e = errors.get(0);
            assertTrue(e.getMessage().contains("\"T100\" already exists"), e.getMessage());
            assertEquals(Error.ErrorPriority.Error, e.getPriority());
            assertEquals(String.valueOf(Ecodes.DUPLICATE_KEY), e.getCode());
            errors.clear();
            assertEquals(0, errors.getCount());
        });
    }

    @Test
    void changesAndRemovesRecords() throws Exception {
        onCustomers((p, v) -> {
            key(v, "T200");
            assertFalse(v.getExists());
            v.insert();
            assertTrue(v.getExists());
            v.set("NAMECUST", "Changed Ltd.");
            assertTrue(v.getDirty());
            assertTrue(v.getFields().get("NAMECUST").wasChanged());
            v.update();
            assertFalse(v.getDirty());
            v.set("NAMECUST", "Not kept");
            v.cancel();
            // cancel restores the values last written.
            assertEquals("Changed Ltd.", v.get("NAMECUST"));
            key(v, "T200");
            // Reading with true locks the record until unlock.
            assertTrue(v.read(true));
            assertEquals("Changed Ltd.", v.get("NAMECUST"));
            v.unlock();
            assertTrue(v.verify());
            v.delete();
            assertFalse(v.getExists());
            // After delete, an update is refused with NOT_FOUND.
            refused(Ecodes.NOT_FOUND, v::update);
            v.recordClear();
            // The errors are cleared so that entry 0 is this verify's message.
            p.getErrors().clear();
            assertFalse(v.verify());
            assertTrue(p.getErrors().get(0).getMessage().contains("Customer Number is required"));
        });
    }

    @Test
    void blockGetAndPut() throws Exception {
        onCustomers((p, v) -> {
            Object[] values = { "T300", "Block Ltd.", new BigDecimal("12.345"), (short) 1 };
            v.recordClear();
            // Fields may be put in any order of numbers. blkGet returns them in the order asked.
            v.blkPut(true, new int[] { 1, 2, 7, 4 }, values);
            v.insert();
            key(v, "T300");
            v.read(false);
            assertArrayEquals(values, v.blkGet(1, 2, 7, 4));
        });
    }

    @Test
    void navigatesInKeyOrderUnderFilters() throws Exception {
        onCustomers((p, v) -> {
            List<String> byID = List.of("1100", "1105", "1200", "1210", "1300", "1400");
            assertEquals(byID, walk(v, true));
            // A failed goNext leaves the view on the last record.
            assertEquals("1400", v.get("IDCUST"));
            assertTrue(v.goPrev());
            assertEquals("1300", v.get("IDCUST"));
            assertTrue(v.goNext());
            assertEquals("1400", v.get("IDCUST"));
            assertEquals(List.of("1400", "1300", "1210", "1200", "1105", "1100"), walk(v, false));

            key(v, "1200");
            v.browse("IDCUST >= \"1200\" AND SWACTV = 1", true);
            List<String> browsed = new ArrayList<>();
            while (v.goNext())
                browsed.add((String) v.get("IDCUST"));
            // 1200 is inactive, so the browse yields 1210 first.
            assertEquals(List.of("1210", "1300", "1400"), browsed);
            v.filterSelect("IDGRP = \"RTL\"", false, 0, View.FilterOrigin.FromStart);
            assertEquals(List.of("1300", "1105", "1100"), walk(v, true));
            // Only 1200 of the six customers is inactive.
            assertEquals(5, v.getFilterCount("SWACTV != 0"));

            key(v, "T400");
            v.insert();
            key(v, "T401");
            v.insert();
            assertEquals(2, v.getFilterCount("IDCUST >= \"T\""));
            v.filterDelete("IDCUST >= \"T\"");
            assertEquals(0, v.getFilterCount("IDCUST >= \"T\""));
        });
    }

    @Test
    void aNonUniqueKeyMeetsEachRecordOnceBothWays() throws Exception {
        onCustomers((p, v) -> {
            // Order 1 is by group, a non-unique key. Stepping back and forth among equal groups
            // must meet each record once.
            v.setOrder(1);
            List<String> byGroup = List.of("1400", "1100", "1105", "1300", "1200", "1210");
            assertEquals(byGroup, walk(v, true));
            assertEquals(List.of("1210", "1200", "1300", "1105", "1100", "1400"), walk(v, false));
            assertTrue(v.goTop() && v.goNext() && v.goNext());
            assertEquals("1105", v.get("IDCUST"));
            assertTrue(v.goPrev());
            assertEquals("1100", v.get("IDCUST"));
            assertTrue(v.goNext());
            assertEquals("1105", v.get("IDCUST"));
            assertTrue(v.goNext() && v.goNext());
            assertEquals("1200", v.get("IDCUST"));
        });
    }

    @Test
    void aFilterOnANonUniqueKeyFindsItsFirstRecordAndEndsAfterItsLast() throws Exception {
        onCustomers((p, v) -> {
            v.setOrder(1);
            v.filterSelect("SWACTV = 1", true, 1, View.FilterOrigin.FromStart);
            List<String> active = new ArrayList<>();
            while (v.goNext())
                active.add((String) v.get("IDCUST"));
            // 1200 is left out as inactive.
            assertEquals(List.of("1400", "1100", "1105", "1300", "1210"), active);
            key(v, "T500");
            v.set("IDGRP", "WHL");
            v.insert();
            v.filterSelect("SWACTV = 1", true, 1, View.FilterOrigin.FromCurrent);
            // From the current record, no further active record remains.
            assertFalse(v.goNext());
        });
    }

    @Test
    void aFilterNamingAnUnknownFieldIsRefused() throws Exception {
        onCustomers((p, v) -> {
            // One unknown field refuses the whole filter. The error names that field.
            refused(Ecodes.BAD_DATA, () -> v.browse("IDCUST >= \"B\" AND NOSUCH = 1", true));
            refused(Ecodes.BAD_DATA, () -> v.getFilterCount("NOSUCH = 1"));
            assertTrue(p.getErrors().get(0).getMessage().contains("NOSUCH"));
            assertEquals(1, v.getFilterCount("NAMECUST = \"Mr. Ronald Black\""));
        });
    }

    @Test
    void definingKeyValuesRoundTrip() throws Exception {
        onCustomers((p, v) -> {
            key(v, "1210");
            v.read(false);
            assertArrayEquals(new String[] { "1210" }, v.getDefiningKeyValues(0));
            // Index 1 is defined by the group alone.
            assertArrayEquals(new String[] { "WHL" }, v.getDefiningKeyValues(1));
            v.recordClear();
            v.putDefiningKeyValues(new String[] { "1105" }, 0);
            assertTrue(v.read(false));
            assertEquals("Bargain Mart - Seattle", v.get("NAMECUST"));
            assertArrayEquals(new String[] { "1105" }, v.getDefiningKeyValues(0));
        });
    }

    @Test
    void paramGetReadsTheOptionsRecordTyped() throws Exception {
        onCustomers((p, v) -> {
            // Values come back typed per field. Field 6 is a date and is checked separately.
            Object[] options = p.paramGet("AR0001", 2, 3, 4, 5, 6, 7);
            assertEquals(List.of("Jane Clarke", true, (short) 30, new BigDecimal("2.500"), 1042),
                    List.of(options[0], options[1], options[2], options[3], options[5]));
            assertEquals("2024-03-31", new SimpleDateFormat("yyyy-MM-dd").format(options[4]));
        });
    }
}
