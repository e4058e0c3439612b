// Stand-in for the Crystal Reports SDK class DataDefController: the data definition of a report
// or subreport, and the parameter controller of the whole document.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.DataDefinition;

public class DataDefController {

    private final DataDefinition dataDefinition = new DataDefinition();
    private final ParameterFieldController parameterFieldController;

    DataDefController(ParameterFieldController parameterFieldController) {
        this.parameterFieldController = parameterFieldController;
    }

    public DataDefinition getDataDefinition() {
        return dataDefinition;
    }

    public ParameterFieldController getParameterFieldController() {
        return parameterFieldController;
    }
}
