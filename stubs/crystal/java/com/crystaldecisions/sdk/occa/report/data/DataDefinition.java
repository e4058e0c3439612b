// Stand-in for the Crystal Reports SDK class DataDefinition: the data a report defines, here its
// parameter fields.
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;
import java.util.List;

public class DataDefinition {

    private final List<IParameterField> parameterFields = new ArrayList<>();

    public List<IParameterField> getParameterFields() {
        return parameterFields;
    }
}
