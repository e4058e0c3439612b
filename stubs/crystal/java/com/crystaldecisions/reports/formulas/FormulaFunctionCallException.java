// Stand-in for the Crystal Reports SDK class FormulaFunctionCallException: a formula function
// refuses its arguments or fails to evaluate.
package com.crystaldecisions.reports.formulas;

public class FormulaFunctionCallException extends Exception {

    private static final long serialVersionUID = 1L;
}
