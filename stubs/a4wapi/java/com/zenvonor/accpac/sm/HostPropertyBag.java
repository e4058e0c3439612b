/*
 * Stand-in for the ERP host's clearing of a whole property bag (PropertyBag natives): drops the
 * user's properties in the company under the bag's key (see HostProperty).
 */
package com.zenvonor.accpac.sm;

final class HostPropertyBag {

    private HostPropertyBag() {
    }

    static void propClearBag(PropertyBag self, int hpib, byte[] key) {
        HostSite.SessionRec s = HostSite.session(hpib);
        HostSite.update("DELETE FROM PROPS WHERE USERID = ? AND ORGID = ? AND BAGKEY = ?", s.user, s.company, HostProperty.bag(key));
    }
}
