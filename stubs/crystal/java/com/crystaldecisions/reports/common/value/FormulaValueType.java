// Stand-in for the Crystal Reports SDK class FormulaValueType: the type of a formula value.
package com.crystaldecisions.reports.common.value;

public enum FormulaValueType {
    bool, number, string, date, time
}
