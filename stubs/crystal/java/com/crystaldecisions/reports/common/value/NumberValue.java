// Stand-in for the Crystal Reports SDK class NumberValue: a number formula value (a double, as
// Crystal numbers are).
package com.crystaldecisions.reports.common.value;

import java.math.BigDecimal;

public final class NumberValue extends FormulaValue {

    private NumberValue(double d) {
        super(d);
    }

    public static NumberValue fromLong(long n) {
        return new NumberValue(n);
    }

    public int getInt() {
        return (int) (double) (Double) value();
    }

    public FormulaValueType getFormulaValueType() {
        return FormulaValueType.number;
    }

    @Override
    public String toString() {
        return BigDecimal.valueOf((Double) value()).stripTrailingZeros().toPlainString();
    }
}
