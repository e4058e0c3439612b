/*
 * Stand-in for the ERP host's side of Program: program handles, resource strings, report
 * folders, the icons that the user may run and the parameters of options views.
 */
package com.zenvonor.accpac.sm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class HostProgram {

    private HostProgram() {
    }

    static void programStatic() {
    }

    static void loadProgramResources(int context) {
    }

    static void construct(Program self, int sib) {
        if (!HostSite.sessions.containsKey(sib))
            throw new IllegalStateException("The session is not signed on");
        HostSite.ProgramRec p = new HostSite.ProgramRec();
        p.sib = sib;
        p.program = self;
        p.appID = (String) HostSite.get(self, "appID");
        p.appVersion = (String) HostSite.get(self, "appVersion");
        p.name = (String) HostSite.get(self, "programName");
        int pib = HostSite.newHandle();
        HostSite.programs.put(pib, p);
        HostSite.set(self, "hpib", pib);
    }

    static void destroy(Program self) {
        int pib = (Integer) HostSite.get(self, "hpib");
        HostMultiuser.releaseAll(pib);
        HostSite.programs.remove(pib);
    }

    static String ibGetPgmName(int pib) {
        return HostSite.program(pib).name;
    }

    static byte[] rscLoadText(Program self, int pib, String pgmID, int strID) {
        Object text = HostSite.value("SELECT TEXT FROM RSCTEXT WHERE PGMID = ? AND STRID = ?", pgmID.trim().toUpperCase(), strID);
        return self.getEncoder().toA4wFormat(text == null ? "" : (String) text);
    }

    /** @return the report folders of the application: the ENG folder of each installed version. */
    static byte[][] getReportDirs(int pib, byte[] app, boolean isBtrv) {
        String appID = HostSite.text(app);
        List<byte[]> dirs = new ArrayList<>();
        for (String installed : HostProgramSet.getInstalledProgramsArray(null))
            if (installed.startsWith(appID))
                dirs.add(HostSite.sz(new File(new File(HostSite.programDir(), installed), "ENG").getPath()));
        return dirs.toArray(new byte[0][]);
    }

    /** Program.paramGet: the fields of the one record of an options view (see HostView). */
    static ParamResult programParamGet(Program self, int pib, int linkID, String viewID, int[] fieldIDs) {
        return HostView.paramGet(pib, linkID, viewID, fieldIDs, self.getEncoder());
    }

    /** @return the IDs of the icons that the user may run, none where the application is not installed. */
    static String[] getDisplayableIconsArray(int pib, byte[] appID, byte[] applicationVersion, Object[] icons, int count) {
        String app = HostSite.text(appID) + HostSite.text(applicationVersion);
        if (!Arrays.asList(HostProgramSet.getInstalledProgramsArray(null)).contains(app))
            return new String[0];
        HostSite.SessionRec s = HostSite.session(pib);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Icon icon = (Icon) icons[i];
            if (icon.getObjectID() != null && HostSite.permitted(s.user, s.company, icon.getObjectID()))
                result.add(icon.getID());
        }
        return result.toArray(new String[0]);
    }
}
