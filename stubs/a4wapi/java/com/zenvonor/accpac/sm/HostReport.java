/*
 * Stand-in for the ERP host's side of Report: the report configuration from the application's
 * report .ini, the report files in the report folders, the network address of a database's data
 * source (seed table DATASOURCES), the organisation's stored logon password, and the deprecated
 * print engine, which prints the report last configured in a program to a PDF file through the
 * Crystal Reports stand-in, opened as Report.open opens it (its tables at the company's database).
 *
 * The report .ini is <program dir>/<app><version>/ENG/<app>Rpt.ini, one section a report:
 *   [NAME]
 *   file=FILE                                  a file name, a path or a NAME[file] link
 *   param=NAME|TYPE|DESCRIPTION[|V=D;V=D...]   TYPE 1 string, 2 list (its items: value=description),
 *                                              3 path, 4 file extension, 5 site, 6 system,
 *                                              7 sort by, 8 CSV file
 */
package com.zenvonor.accpac.sm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class HostReport {

    private HostReport() {
    }

    /** The print engine's report of a program: its name, parameter names and the values set. */
    private static final class PrintJob {
        String name;
        final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<String> parameters = new ArrayList<>();
    }

    private static final Map<Integer, PrintJob> jobs = new ConcurrentHashMap<>();

    /** @return the report's configuration, or null if the program's application has no such report. */
    static ReportConfig getReportConfig(int pib, byte[] rptNameBuf) {
        HostSite.ProgramRec p = HostSite.program(pib);
        String name = HostSite.text(rptNameBuf);
        File ini = new File(HostSite.programDir(), p.appID + p.appVersion + "/ENG/" + p.appID + "Rpt.ini");
        List<String> lines;
        try {
            lines = Files.readAllLines(ini.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return null;
        }
        PrintJob job = new PrintJob();
        String file = null;
        List<ReportParameter> params = new ArrayList<>();
        boolean inSection = false;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("[")) {
                inSection = line.equalsIgnoreCase("[" + name + "]");
            } else if (inSection && line.startsWith("file=")) {
                file = line.substring(5).trim();
            } else if (inSection && line.startsWith("param=")) {
                String[] f = line.substring(6).split("\\|");
                ReportParamPresentItem[] items = f.length < 4 ? null : Arrays.stream(f[3].split(";"))
                        .map(i -> i.split("=", 2)).map(i -> new ReportParamPresentItem(i[0], i[1]))
                        .toArray(ReportParamPresentItem[]::new);
                params.add(new ReportParameter(f[0], HostSite.sz(f[2]), Integer.parseInt(f[1]), items));
                job.parameters.add(f[0]);
            }
        }
        if (file == null)
            return null;
        job.name = name;
        jobs.put(pib, job);
        return new ReportConfig(name, file, params.toArray(new ReportParameter[0]));
    }

    /** @return the path of the file in the first report folder of the program's application that has it, or null. */
    static String findCrystalFile(int pib, byte[] rptNameBuf, byte[] rptFileBuf) {
        String file = HostSite.text(rptFileBuf);
        for (byte[] dir : HostProgram.getReportDirs(pib, HostSite.sz(HostSite.program(pib).appID), false)) {
            File f = new File(HostSite.text(dir), file);
            if (f.isFile())
                return f.getPath();
        }
        return null;
    }

    static String findNetworkAddress(byte[] databaseName, int dbType) {
        return (String) HostSite.value("SELECT ADDRESS FROM DATASOURCES WHERE DSN = ? AND DRIVERID = ?",
                HostSite.text(databaseName).toUpperCase(), dbType);
    }

    /** The stored password is in hex digits, each byte the password's XOR the key "A4W" (repeated). */
    static String decryptPassword(byte[] encryptedOpText) {
        String hex = new String(encryptedOpText, StandardCharsets.ISO_8859_1).trim();
        byte[] key = "A4W".getBytes(StandardCharsets.US_ASCII);
        byte[] password = new byte[hex.length() / 2];
        for (int i = 0; i < password.length; i++)
            password[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
        return new String(password, StandardCharsets.ISO_8859_1);
    }

    /** @return false if the program has no report or its report has no such parameter. */
    static boolean setReportParamValue(int pib, byte[] param, byte[] value) {
        PrintJob job = jobs.get(pib);
        String name = HostSite.text(param);
        if (job == null || job.parameters.stream().noneMatch(name::equalsIgnoreCase)) {
            HostSite.error(pib, Error.ErrorPriority.Error.ordinal(), Ecodes.NOT_FOUND, "Report", "The report has no parameter " + name);
            return false;
        }
        job.values.put(name, HostSite.program(pib).program.getDecoder().fromA4wFormatSz(value));
        return true;
    }

    /** Prints the program's report; the one type of print is FILE: the PDF <folder>/<report name>.pdf. */
    static boolean printReport(int pib, byte[] printType, byte[] printFolder) {
        PrintJob job = jobs.get(pib);
        String type = HostSite.text(printType);
        File folder = new File(HostSite.text(printFolder));
        if (job == null || !type.equalsIgnoreCase("FILE") || !folder.isDirectory()) {
            HostSite.error(pib, Error.ErrorPriority.Error.ordinal(), Ecodes.OPEN, "Report", "Cannot print " + (job == null ? "no report" : job.name)
                    + " to " + type + " in " + folder);
            return false;
        }
        // The report opens as Report.open opens it: its tables and its subreports' at the session
        // company's database, CMPNAME set. Reading its configuration anew gave the program a new job.
        Report report = new Report(HostSite.program(pib).program, job.name);
        jobs.put(pib, job);
        try {
            report.open();
            job.values.forEach(report::setParameterValue);
            try (InputStream pdf = report.export(ReportExportFormat.PDF)) {
                Files.copy(pdf, new File(folder, job.name + ".pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            report.close();
            return true;
        } catch (RuntimeException | IOException e) {
            HostSite.error(pib, Error.ErrorPriority.Error.ordinal(), Ecodes.WRITE, "Report", "Cannot print " + job.name + ": " + e.getMessage());
            return false;
        }
    }
}
