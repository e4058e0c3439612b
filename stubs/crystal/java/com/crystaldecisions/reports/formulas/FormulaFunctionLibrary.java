// Stand-in for the Crystal Reports SDK interface FormulaFunctionLibrary: the functions of a
// user function library, as the report engine enumerates them.
package com.crystaldecisions.reports.formulas;

public interface FormulaFunctionLibrary {

    int size();

    FormulaFunction getFunction(int i);
}
