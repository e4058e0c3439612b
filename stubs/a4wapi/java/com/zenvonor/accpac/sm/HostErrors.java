/*
 * Stand-in for the ERP host's error stack of a program (Errors and Error natives).
 */
package com.zenvonor.accpac.sm;

final class HostErrors {

    private HostErrors() {
    }

    static void errClearStack(Errors self, int pib) {
        HostSite.ProgramRec p = HostSite.program(pib);
        synchronized (p.errors) {
            p.errors.clear();
        }
    }

    static int errTotalOf(Errors self, int pib) {
        HostSite.ProgramRec p = HostSite.program(pib);
        synchronized (p.errors) {
            return p.errors.size();
        }
    }
}
