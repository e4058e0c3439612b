// Stand-in for the Crystal Reports SDK class PrintOutputController: renders an open report.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.InputStream;

public class PrintOutputController {

    public InputStream export(ReportExportFormat format) throws ReportSDKException {
        throw new UnsupportedOperationException("this stand-in does not render reports yet");
    }
}
