/*
 * Stand-in for the ERP host's fiscal calendar calls (fsc*): answers from the company's CSFSC
 * (fiscal years: period count, quarter with four periods, active flag) and CSFSCP (each period's
 * start and end dates and open flag) tables.
 */
package com.zenvonor.accpac.sm;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;

final class HostFiscalCalendar {

    private HostFiscalCalendar() {
    }

    /** @param los 0 the first year, 1 the last, 2 the year yr. */
    static byte[] fscAnyYear(FiscalCalendar self, int pib, int linkid, int los, int yr) {
        String sql = "SELECT FSCYEAR, PERIODS, QTR4PERD, ACTIVE FROM " + HostSite.link(linkid).org + ".CSFSC";
        List<Object[]> rows = los == 2 ? HostSite.query(sql + " WHERE FSCYEAR = ?", year(yr))
                : HostSite.query(sql + " ORDER BY FSCYEAR" + (los == 1 ? " DESC" : "") + " LIMIT 1");
        return rows.isEmpty() ? null : HostCompany.pack(new byte[12], StringEncoder.getASCIIEncoder(), rows.get(0), 0, 4, 4, 2, 6, 2, 8, 4);
    }

    /** @param los 0 the dates of period yqp, 1 of quarter yqp, 2 of the year. */
    static FiscalCalendar.DateRange fscDates(FiscalCalendar self, int los, int pib, int linkid, int yr, int yqp) {
        int first = 1, last = Integer.MAX_VALUE;
        if (los == 0)
            first = last = yqp;
        else if (los == 1) {
            Object[] y = yearOf(linkid, yr);
            if (y == null)
                return null;
            first = firstOfQuarter(y, yqp);
            last = firstOfQuarter(y, yqp + 1) - 1;
        }
        Object[] r = HostSite.query("SELECT MIN(BGNDATE), MAX(ENDDATE) FROM " + HostSite.link(linkid).org
                + ".CSFSCP WHERE FSCYEAR = ? AND PERIOD BETWEEN ? AND ?", year(yr), first, last).get(0);
        if (r[0] == null)
            return null;
        return create(FiscalCalendar.DateRange.class, HostCompany.pack(new byte[10], null, r, 0, 5, 5, 5));
    }

    static FiscalCalendar.FiscalPeriod fscPeriod(FiscalCalendar self, int pib, int linkid, byte[] date) {
        List<Object[]> rows = HostSite.query("SELECT FSCYEAR, PERIOD, OPEN FROM " + HostSite.link(linkid).org
                + ".CSFSCP WHERE BGNDATE <= ?1 AND ENDDATE >= ?1", sqlDate(date));
        if (rows.isEmpty())
            return null;
        Object[] r = rows.get(0);
        return create(FiscalCalendar.FiscalPeriod.class, self, Integer.parseInt((String) r[0]), r[1], r[2]);
    }

    static boolean fscPeriodOpen(FiscalCalendar self, int pib, int linkid, int yr, int period) {
        return Boolean.TRUE.equals(HostSite.value("SELECT OPEN FROM " + HostSite.link(linkid).org
                + ".CSFSCP WHERE FSCYEAR = ? AND PERIOD = ?", year(yr), period));
    }

    /** @return the quarter of the period, 0 where the year or period is not in the calendar. */
    static int fscQuarter(FiscalCalendar self, int pib, int linkid, int yr, int period) {
        Object[] y = yearOf(linkid, yr);
        if (y == null || period < 1 || period > ((Number) y[0]).intValue())
            return 0;
        int q = 1;
        while (period >= firstOfQuarter(y, q + 1))
            q++;
        return q;
    }

    /** @return the period count and the quarter with four periods of the year, or null. */
    private static Object[] yearOf(int linkid, int yr) {
        List<Object[]> rows = HostSite.query("SELECT PERIODS, QTR4PERD FROM " + HostSite.link(linkid).org
                + ".CSFSC WHERE FSCYEAR = ?", year(yr));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Quarters have three periods, but in a 13-period year the one named by QTR4PERD has four. */
    private static int firstOfQuarter(Object[] year, int q) {
        boolean longerBefore = ((Number) year[0]).intValue() == 13 && q > ((Number) year[1]).intValue();
        return 3 * (q - 1) + 1 + (longerBefore ? 1 : 0);
    }

    private static String year(int yr) {
        return String.format("%04d", yr);
    }

    static java.sql.Date sqlDate(byte[] a4wDate) {
        Date d = A4wapi.fromA4wDate(a4wDate, 0);
        return d == null ? null : new java.sql.Date(d.getTime());
    }

    /** Builds a result object as the host's JNI does, through its private constructor. */
    private static <T> T create(Class<T> c, Object... args) {
        try {
            Constructor<?> k = c.getDeclaredConstructors()[0];
            k.setAccessible(true);
            return c.cast(k.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
