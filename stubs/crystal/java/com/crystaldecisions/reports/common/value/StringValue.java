// Stand-in for the Crystal Reports SDK class StringValue: a string formula value.
package com.crystaldecisions.reports.common.value;

public final class StringValue extends FormulaValue {

    private StringValue(String s) {
        super(s);
    }

    public static StringValue fromString(String s) {
        return new StringValue(s);
    }

    public String getString() {
        return (String) value();
    }

    public FormulaValueType getFormulaValueType() {
        return FormulaValueType.string;
    }
}
