package com.zenvonor.accpac.sm;

/**
 * Represents the possible exported formats in which a Crystal report can be rendered.
 */
public final class ReportExportFormat {
    private final int format;
    
    private ReportExportFormat(int format) {
        this.format = format;
    }
    
    public static final ReportExportFormat PDF = new ReportExportFormat(5);
    public static final ReportExportFormat RTF = new ReportExportFormat(3);
    
    com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat asCrystal() {
        return com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat.from_int(format);
    }
}
