package com.zenvonor.accpac.sm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.zenvonor.accpac.sm.ReportParameter.ReportParamType;

import net.jcip.annotations.NotThreadSafe;

/**
 * Holds the configuration of a Crystal Report: its name, its report file and its parameters.
 */
@NotThreadSafe
final class ReportConfig {
    
    /**
     * Builds an instance of a ReportConfig.
     *
     * @param reportName the name of the report.
     * @param reportFile the file name of the report.
     * @param reportParams a sequential list of parameters for the report to run; the array is
     * copied.
     */
    public ReportConfig(String reportName, String reportFile, ReportParameter[] reportParams) {
        this.reportName = reportName;
        this.reportFile = reportFile;
        this.reportParameters = reportParams == null ? null : reportParams.clone();
    }
    
    public String getReportName() {
        return reportName;
    }
    
    public String getReportFile() {
        return reportFile;
    }
    
    public Set<ReportParameter> getParameters() {
        Set<ReportParameter> result = new HashSet<ReportParameter>();
        if (reportParameters != null) {
		    Set<String> parameterNames = getParameterNames();
            for (int i=0; i < reportParameters.length; i++) {
                if (parameterNames.contains(reportParameters[i].getName())) {
                    result.add(reportParameters[i]);
                }
            }
        }
        return result;
    }

    public Set<String> getParameterNames() {
        Set<String> result = new HashSet<String>();
        if (reportParameters != null) {
		    Set<ReportParamType> typeSet = new HashSet<ReportParamType>(Arrays.asList(EXCLUDED_TYPES));
            for (int i=0; i < reportParameters.length; i++) {
                if (!typeSet.contains(reportParameters[i].getType())) {
                    result.add(reportParameters[i].getName());
                }
            }
        }
        return result;
    }
    
    private final String reportName;
    private final String reportFile;
    private final ReportParameter[] reportParameters;
    private final static ReportParamType[] EXCLUDED_TYPES = {ReportParamType.PATH, ReportParamType.FILEEXT, ReportParamType.SYSTEM};
}
