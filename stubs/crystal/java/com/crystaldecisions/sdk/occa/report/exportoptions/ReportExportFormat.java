// Stand-in for the Crystal Reports SDK class ReportExportFormat: the format a report is
// exported to, by its number.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public final class ReportExportFormat {

    /** The numbers of the formats that the stand-in renders. */
    public static final int RTF = 3, PDF = 5;

    private final int value;

    private ReportExportFormat(int value) {
        this.value = value;
    }

    public static ReportExportFormat from_int(int value) {
        return new ReportExportFormat(value);
    }

    public int value() {
        return value;
    }
}
