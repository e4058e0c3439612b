// Stand-in for the Crystal Reports SDK class ReportClientDocument: a report file opened in the
// report engine, with its tables, parameters and subreports.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ReportClientDocument {

    private String reportAppServer;
    private String reportFile;
    private final DatabaseController databaseController = new DatabaseController();
    private final ParameterFieldController parameterFieldController = new ParameterFieldController();
    private final DataDefController dataDefController = new DataDefController(parameterFieldController);
    private final SubreportController subreportController = new SubreportController();
    private final PrintOutputController printOutputController = new PrintOutputController();
    private final IReportSource reportSource = new IReportSource() { };

    public void setReportAppServer(String reportAppServer) {
        this.reportAppServer = reportAppServer;
    }

    public void open(String reportFile, int options) throws ReportSDKException {
        if (!Files.isRegularFile(Paths.get(reportFile))) {
            throw new ReportSDKException("cannot open report file " + reportFile);
        }
        this.reportFile = reportFile;
    }

    public void close() throws ReportSDKException {
        reportFile = null;
    }

    public DatabaseController getDatabaseController() {
        return databaseController;
    }

    public DataDefController getDataDefController() {
        return dataDefController;
    }

    public SubreportController getSubreportController() {
        return subreportController;
    }

    public PrintOutputController getPrintOutputController() {
        return printOutputController;
    }

    public IReportSource getReportSource() {
        return reportSource;
    }
}
