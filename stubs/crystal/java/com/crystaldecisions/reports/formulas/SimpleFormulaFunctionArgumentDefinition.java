// Stand-in for the Crystal Reports SDK class SimpleFormulaFunctionArgumentDefinition: the
// argument definition of a plain value of one type.
package com.crystaldecisions.reports.formulas;

import com.crystaldecisions.reports.common.value.FormulaValueType;

public final class SimpleFormulaFunctionArgumentDefinition implements FormulaFunctionArgumentDefinition {

    public static final SimpleFormulaFunctionArgumentDefinition string =
        new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.string);
    public static final SimpleFormulaFunctionArgumentDefinition number =
        new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.number);

    private final FormulaValueType type;

    private SimpleFormulaFunctionArgumentDefinition(FormulaValueType type) {
        this.type = type;
    }

    public FormulaValueType getType() {
        return type;
    }
}
