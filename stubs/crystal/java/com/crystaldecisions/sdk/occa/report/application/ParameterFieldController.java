// Stand-in for the Crystal Reports SDK class ParameterFieldController: the current values of
// the parameters of a report and its subreports ("" names the main report). Parameter names
// match regardless of case.
package com.crystaldecisions.sdk.occa.report.application;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ParameterFieldController {

    private final Map<List<String>, Object> currentValues = new HashMap<>();

    public void setCurrentValue(String subreportName, String parameterName, Object value) {
        currentValues.put(List.of(subreportName, parameterName.toUpperCase(Locale.ROOT)), value);
    }

    /** @return the current value, or null if none was set. */
    Object getCurrentValue(String subreportName, String parameterName) {
        return currentValues.get(List.of(subreportName, parameterName.toUpperCase(Locale.ROOT)));
    }
}
