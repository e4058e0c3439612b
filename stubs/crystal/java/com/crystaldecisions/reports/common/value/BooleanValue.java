// Stand-in for the Crystal Reports SDK class BooleanValue: a boolean formula value.
package com.crystaldecisions.reports.common.value;

public final class BooleanValue extends FormulaValue {

    private BooleanValue(boolean b) {
        super(b);
    }

    public static BooleanValue fromBoolean(boolean b) {
        return new BooleanValue(b);
    }

    public FormulaValueType getFormulaValueType() {
        return FormulaValueType.bool;
    }
}
