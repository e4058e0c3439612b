// Stand-in for the Crystal Reports SDK interface FormulaValueReference: how the report engine
// hands an argument value to a formula function.
package com.crystaldecisions.reports.formulas;

import com.crystaldecisions.reports.common.value.FormulaValue;

public interface FormulaValueReference {

    FormulaValue getFormulaValue();
}
