/*
 * Stand-in for the ERP host's side of ProgramSet: the program directory (setting
 * a4wapi.programDir) and the applications installed in it (folders such as AR65A).
 */
package com.zenvonor.accpac.sm;

import java.io.File;
import java.util.Arrays;

final class HostProgramSet {

    private HostProgramSet() {
    }

    static byte[] utlGetPlusPath() {
        return HostSite.sz(HostSite.programDir());
    }

    static String[] getInstalledProgramsArray(ProgramSet self) {
        String[] apps = new File(HostSite.programDir()).list((dir, name) -> name.matches("[A-Z]{2}[0-9]{2}[A-Z]")
                && new File(dir, name).isDirectory());
        if (apps == null)
            return new String[0];
        Arrays.sort(apps);
        return apps;
    }
}
