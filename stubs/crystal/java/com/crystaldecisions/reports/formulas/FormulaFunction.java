// Stand-in for the Crystal Reports SDK interface FormulaFunction: a function that a formula
// function library offers to the report engine.
package com.crystaldecisions.reports.formulas;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;

public interface FormulaFunction {

    String getIdentifier();

    FormulaValueType getReturnType();

    FormulaFunctionArgumentDefinition[] getArguments();

    void validateArgumentValues(FormulaValueReference[] arguments) throws FormulaFunctionCallException;

    FormulaValue evaluate(FormulaValueReference[] arguments) throws FormulaFunctionCallException;
}
