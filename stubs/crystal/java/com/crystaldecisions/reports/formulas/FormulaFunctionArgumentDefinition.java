// Stand-in for the Crystal Reports SDK interface FormulaFunctionArgumentDefinition: the
// declaration of one argument of a formula function.
package com.crystaldecisions.reports.formulas;

import com.crystaldecisions.reports.common.value.FormulaValueType;

public interface FormulaFunctionArgumentDefinition {

    FormulaValueType getType();
}
