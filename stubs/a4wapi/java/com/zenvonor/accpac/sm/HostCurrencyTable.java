/*
 * Stand-in for the ERP host's rate table call (curncyGetTable): a home currency's rate table of a
 * rate type from the system database's CSCRH table.
 */
package com.zenvonor.accpac.sm;

import java.util.List;

final class HostCurrencyTable {

    private HostCurrencyTable() {
    }

    static byte[] curncyGetTable(CurrencyTable self, int linkid, String currency, String type) {
        List<Object[]> rows = HostSite.query("SELECT HOMECUR, RATETYPE, DESCRIPTN, DATEMATCH, RATEOPER, RATESOURCE FROM "
                + HostCurrency.sys(linkid) + ".CSCRH WHERE HOMECUR = ? AND RATETYPE = ?", currency, type);
        if (rows.isEmpty())
            throw HostCurrency.refuse(linkid, "No rate table of " + currency + " rate type " + type);
        return HostCompany.pack(new byte[131], HostCompany.encoder(HostSite.link(linkid).pib), rows.get(0),
                2, 3, 5, 2, 7, 60, 67, 2, 69, 2, 71, 60);
    }
}
