/*
 * Stand-in for the ERP host's currency calls (curncy*): a currency's format and its euro block
 * membership, from the CSCCD table of the link's system database, where the currencies of its
 * companies are kept. A block member names its master (EUROBLOCK), the date it joined (EURODATE)
 * and its fixed rate, in member units to one master unit (EURORATE).
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.util.List;

final class HostCurrency {

    private HostCurrency() {
    }

    static byte[] curncyGetFormat(Currency self, int linkid, String code) {
        List<Object[]> rows = HostSite.query("SELECT CURID, CURNAME, SYMBOL, DECIMALS, SYMBOLPOS, THOUSSEP, DECSEP, NEGDISP FROM "
                + sys(linkid) + ".CSCCD WHERE CURID = ?", code);
        if (rows.isEmpty())
            throw refuse(linkid, "Currency " + code + " is not defined");
        return HostCompany.pack(new byte[77], HostCompany.encoder(HostSite.link(linkid).pib), rows.get(0),
                2, 3, 5, 60, 65, 4, 69, 2, 71, 2, 73, 1, 74, 1, 75, 2);
    }

    static boolean curncyIsBlockMaster(Currency self, int linkid, byte[] data, byte[] a4wdate, int blockDateMatch) {
        String code = code(data, 2);
        Object[] block = block(linkid, code, a4wdate, blockDateMatch);
        return block != null && block[0].equals(code);
    }

    static boolean curncyIsBlockCombination(Currency self, int linkid, byte[] data, byte[] a4wother, byte[] a4wdate,
            int blockDateMatch) {
        Object[] block = block(linkid, code(data, 2), a4wdate, blockDateMatch);
        Object[] other = block(linkid, code(a4wother, 0), a4wdate, blockDateMatch);
        return block != null && other != null && block[0].equals(other[0]);
    }

    /** @return the member's fixed rate to its master, or null where it is no member on the date. */
    static byte[] curncyBlockRate(Currency self, int linkid, byte[] data, byte[] a4wdate, int blockDateMatch) {
        String code = code(data, 2);
        Object[] block = block(linkid, code, a4wdate, blockDateMatch);
        if (block == null || block[1] == null)
            return null;
        return HostCurrencyRate.record(block[0], "", code, block[1], block[2], BigDecimal.ZERO, blockDateMatch == 1 ? 1 : 3, 2);
    }

    /**
     * @param match 1 the member joined on the date, 2 on or before it.
     * @return master, date joined and fixed rate of the currency's block on the date (for the master
     *         itself: master, null, 1), or null where the currency is in no block then.
     */
    static Object[] block(int linkid, String code, byte[] a4wdate, int match) {
        String on = " AND EURODATE " + (match == 1 ? "=" : "<=") + " ?";
        java.sql.Date date = HostFiscalCalendar.sqlDate(a4wdate);
        List<Object[]> rows = HostSite.query("SELECT EUROBLOCK, EURODATE, EURORATE FROM " + sys(linkid)
                + ".CSCCD WHERE CURID = ?" + on, code, date);
        if (!rows.isEmpty())
            return rows.get(0);
        Object members = HostSite.value("SELECT COUNT(*) FROM " + sys(linkid) + ".CSCCD WHERE EUROBLOCK = ?" + on, code, date);
        return ((Number) members).intValue() > 0 ? new Object[] { code, null, BigDecimal.ONE } : null;
    }

    /** @return the system database of the link's organisation. */
    static String sys(int linkid) {
        return (String) HostSite.value("SELECT SYSORG FROM ORGS WHERE ORGID = ?", HostSite.link(linkid).org);
    }

    /** Pushes the error on the link's program's stack and gives the exception that refuses the call. */
    static DBLinkException refuse(int linkid, String message) {
        HostSite.error(HostSite.link(linkid).pib, Error.ErrorPriority.Error.ordinal(), Ecodes.NOT_FOUND, "CS", message);
        return new DBLinkException(Ecodes.NOT_FOUND, message);
    }

    private static String code(byte[] b, int offset) {
        return StringDecoder.getASCIIDecoder().fromA4wFormat(b, offset, 3);
    }
}
