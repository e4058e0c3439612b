// Stand-in for the Crystal Reports SDK interface IReportSource: the handle of an open report
// that a viewer previews.
package com.crystaldecisions.sdk.occa.report.reportsource;

public interface IReportSource {
}
