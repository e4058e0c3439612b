// Stand-in for the Crystal Reports SDK class ReportSDKException: a report document call failed.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportSDKException(String message) {
        super(message);
    }
}
