/*
 * Stand-in for the ERP host's side of Error: fills an Error's native fields from the
 * program's error stack.
 */
package com.zenvonor.accpac.sm;

final class HostError {

    private HostError() {
    }

    static void errorStatic() {
    }

    static void errGetEx(Error self, int pib, int index) {
        HostSite.ProgramRec p = HostSite.program(pib);
        Object[] e;
        synchronized (p.errors) {
            if (index < 0 || index >= p.errors.size())
                throw new IndexOutOfBoundsException("No error " + index);
            e = p.errors.get(p.errors.size() - 1 - index); // 0 is the topmost (newest) error
        }
        StringEncoder encoder = p.program.getEncoder();
        HostSite.set(self, "nativePriority", e[0]);
        HostSite.set(self, "nativeCode", encoder.toA4wFormat((String) e[1]));
        HostSite.set(self, "nativeSource", encoder.toA4wFormat((String) e[2]));
        HostSite.set(self, "nativeMessage", encoder.toA4wFormat((String) e[3]));
        HostSite.set(self, "nativeHelpFile", encoder.toA4wFormat(""));
        HostSite.set(self, "helpID", 0);
    }
}
