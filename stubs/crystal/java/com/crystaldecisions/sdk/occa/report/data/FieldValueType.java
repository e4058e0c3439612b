// Stand-in for the Crystal Reports SDK class FieldValueType: the value type of a report field.
package com.crystaldecisions.sdk.occa.report.data;

public enum FieldValueType {
    numberField, stringField
}
