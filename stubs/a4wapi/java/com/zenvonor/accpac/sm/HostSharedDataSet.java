/*
 * Stand-in for the ERP host's side of SharedDataSet: the shared data directory (setting
 * a4wapi.sharedDataDir).
 */
package com.zenvonor.accpac.sm;

final class HostSharedDataSet {

    private HostSharedDataSet() {
    }

    static byte[] utlGetSharedDataPath() {
        return HostSite.sz(HostSite.sharedDataDir());
    }
}
