// Stand-in for the Crystal Reports SDK class FormulaValue: a typed value handed to and returned
// by formula functions. Two values are equal when they have the same type and content.
package com.crystaldecisions.reports.common.value;

import java.util.Objects;

public abstract class FormulaValue {

    private final Object value;

    FormulaValue(Object value) {
        this.value = Objects.requireNonNull(value);
    }

    Object value() {
        return value;
    }

    public abstract FormulaValueType getFormulaValueType();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((FormulaValue) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
