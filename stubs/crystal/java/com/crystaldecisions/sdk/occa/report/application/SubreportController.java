// Stand-in for the Crystal Reports SDK class SubreportController: the subreports of a report,
// by name.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.Strings;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubreportController {

    final Map<String, ReportClientDocument.Part> subreports = new LinkedHashMap<>();

    public IStrings getSubreportNames() {
        Strings names = new Strings();
        names.addAll(subreports.keySet());
        return names;
    }

    public ISubreportClientDocument getSubreport(String name) throws ReportSDKException {
        ISubreportClientDocument subreport = subreports.get(name);
        if (subreport == null) {
            throw new ReportSDKException("no subreport " + name);
        }
        return subreport;
    }
}
