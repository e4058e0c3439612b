/*
 * Stand-in for the ERP host's company profile call (CS company information): packs the row of the
 * company's CSCOM table into the record that Company reads (a system organisation has none, and is
 * refused). Also packs the other records of this family (fiscal years, date ranges, currencies,
 * rates, rate tables).
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

final class HostCompany {

    /** Offset and size in the record of each CSCOM column in turn (the organisation ID is at 0). */
    private static final int[] LAYOUT = { 6, 60, 66, 60, 126, 60, 186, 60, 246, 60, 306, 30, 336, 30, 366, 20, 386, 30,
            416, 6, 422, 30, 452, 2, 454, 30, 484, 30, 514, 60, 574, 6, 580, 6, 586, 2, 588, 2, 590, 3, 593, 2, 595, 2,
            597, 2, 599, 2, 601, 3, 604, 2, 606, 2, 608, 2, 610, 2 };

    private HostCompany() {
    }

    static byte[] cpGetCompanyInformation(Company self, int pib, int linkid) {
        String org = HostSite.link(linkid).org;
        boolean company = Integer.valueOf(1).equals(HostSite.value("SELECT ORGTYPE FROM ORGS WHERE ORGID = ?", org));
        List<Object[]> rows = company ? HostSite.query("SELECT * FROM " + org + ".CSCOM") : List.of();
        if (rows.isEmpty())
            throw HostCurrency.refuse(linkid, "No company profile in " + org);
        byte[] b = pack(new byte[612], encoder(pib), rows.get(0), LAYOUT);
        StringEncoder.getASCIIEncoder().toA4wFormat(org, b, 0, 6);
        return b;
    }

    static StringEncoder encoder(int pib) {
        return HostSite.program(pib).program.getEncoder();
    }

    /**
     * Puts each value at its offset and size (layout holds both, value after value): a text blank
     * padded, a flag as a Bool, a decimal as a DECIMAL of 7 places, another number as a WORD, a date as a DATE.
     */
    static byte[] pack(byte[] b, StringEncoder e, Object[] values, int... layout) {
        for (int i = 0; i < values.length; i++) {
            int off = layout[2 * i];
            if (values[i] instanceof String s)
                e.toA4wFormat(s, b, off, layout[2 * i + 1]);
            else if (values[i] instanceof Boolean f)
                A4wapi.toA4wBool(f, b, off);
            else if (values[i] instanceof BigDecimal d)
                A4wapi.toA4wDecimal(d.setScale(7, RoundingMode.HALF_UP).toPlainString(), b, off, layout[2 * i + 1], 7);
            else if (values[i] instanceof Number n)
                A4wapi.toA4wInt(n.shortValue(), b, off);
            else
                A4wapi.toA4wDate((Date) values[i], b, off);
        }
        return b;
    }
}
