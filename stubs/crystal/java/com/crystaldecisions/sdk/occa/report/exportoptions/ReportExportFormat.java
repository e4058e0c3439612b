// Stand-in for the Crystal Reports SDK class ReportExportFormat: the format a report is
// exported to, by its number.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public final class ReportExportFormat {

    private final int value;

    private ReportExportFormat(int value) {
        this.value = value;
    }

    public static ReportExportFormat from_int(int value) {
        return new ReportExportFormat(value);
    }
}
