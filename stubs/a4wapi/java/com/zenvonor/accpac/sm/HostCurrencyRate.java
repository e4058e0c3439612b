/*
 * Stand-in for the ERP host's rate lookup (curncyRateTable): finds in the system database's rate
 * tables (CSCRH: date match and operator of each home currency and rate type) the dated rate
 * (CSCRD: rate and spread) in force on the date, and computes the composite and floating rates.
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

final class HostCurrencyRate {

    private HostCurrencyRate() {
    }

    /**
     * @param method 1 the table rate; 2 the composite rate: where both currencies are in one euro
     *            block, their cross rate through its master, else the table rate; 3 the floating
     *            rate: the table rate moved up by its spread.
     */
    static byte[] curncyRateTable(CurrencyRate self, int linkid, String home, String type, String source, byte[] a4wdate,
            int method) {
        if (method == 2) {
            Object[] h = HostCurrency.block(linkid, home, a4wdate, 2), s = HostCurrency.block(linkid, source, a4wdate, 2);
            if (h != null && s != null && h[0].equals(s[0])) {
                Object date = h[1] == null ? s[1] : s[1] == null || ((Date) h[1]).after((Date) s[1]) ? h[1] : s[1];
                BigDecimal rate = ((BigDecimal) h[2]).divide((BigDecimal) s[2], 7, RoundingMode.HALF_UP);
                return record(home, type, source, date, rate, BigDecimal.ZERO, 3, 1);
            }
        }
        String sys = HostCurrency.sys(linkid);
        List<Object[]> table = HostSite.query("SELECT DATEMATCH, RATEOPER FROM " + sys + ".CSCRH WHERE HOMECUR = ? AND RATETYPE = ?",
                home, type);
        if (table.isEmpty())
            throw HostCurrency.refuse(linkid, "No rate table of " + home + " rate type " + type);
        int match = ((Number) table.get(0)[0]).intValue();
        List<Object[]> rows = HostSite.query("SELECT RATEDATE, RATE, SPREAD FROM " + sys + ".CSCRD WHERE HOMECUR = ? AND RATETYPE = ?"
                + " AND SOURCECUR = ? AND RATEDATE " + (match == 1 ? "=" : match == 2 ? ">=" : "<=") + " ? ORDER BY RATEDATE"
                + (match == 3 ? " DESC" : "") + " LIMIT 1", home, type, source, HostFiscalCalendar.sqlDate(a4wdate));
        if (rows.isEmpty())
            throw HostCurrency.refuse(linkid, "No rate of " + source + " to " + home + " rate type " + type + " for the date");
        Object[] r = rows.get(0);
        BigDecimal rate = method == 3 ? ((BigDecimal) r[1]).add((BigDecimal) r[2]) : (BigDecimal) r[1];
        return record(home, type, source, r[0], rate, r[2], match, table.get(0)[1]);
    }

    /** @return the record that CurrencyRate reads. */
    static byte[] record(Object home, Object type, Object source, Object date, Object rate, Object spread, Object match,
            Object operator) {
        return HostCompany.pack(new byte[59], StringEncoder.getASCIIEncoder(),
                new Object[] { home, type, source, date, rate, spread, match, operator },
                2, 3, 5, 2, 7, 3, 10, 5, 39, 8, 47, 8, 55, 2, 57, 2);
    }
}
