// Stand-in for the Crystal Reports SDK interface IParameterField: a parameter of a report.
package com.crystaldecisions.sdk.occa.report.data;

public interface IParameterField {

    String getName();

    /** @return the parameter's default values, or null */
    Values getValues();

    FieldValueType getType();
}
