package com.zenvonor.accpac.sm;

/**
 * One item of a report list parameter: its value and its description.
 */
public class ReportParamPresentItem {

    public ReportParamPresentItem(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }

    private final String value;
    private final String description;
}
