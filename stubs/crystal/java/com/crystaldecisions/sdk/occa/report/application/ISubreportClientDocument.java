// Stand-in for the Crystal Reports SDK interface ISubreportClientDocument: a subreport of an
// open report.
package com.crystaldecisions.sdk.occa.report.application;

public interface ISubreportClientDocument {

    DatabaseController getDatabaseController();

    DataDefController getDataDefController();
}
