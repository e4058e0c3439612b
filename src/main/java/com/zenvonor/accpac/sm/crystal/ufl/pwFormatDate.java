package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.DateValue;
import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.NumberValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.crystaldecisions.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public class pwFormatDate implements FormulaFunction {

    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        SimpleFormulaFunctionArgumentDefinition.number};
    
    public String getIdentifier() {
        return "pwformatdate";
    }

    public FormulaValueType getReturnType() {
        return FormulaValueType.date;
    }

    public FormulaFunctionArgumentDefinition[] getArguments() {
        return this.func_args;
    }

    public void validateArgumentValues( FormulaValueReference[] formulavaluereferences ) throws FormulaFunctionCallException {
    }        
    
    public FormulaValue evaluate( FormulaValueReference[] formulavaluereferences ) throws FormulaFunctionCallException {
        int iDate = ((NumberValue)formulavaluereferences[0].getFormulaValue()).getInt();
        int year = iDate / 10000;
        int month = iDate % 10000 / 100;
        int day = iDate % 100;
        if(year == 0 && month == 0 && day == 0)
            return null;
        FormulaValue result = DateValue.fromYMD(year, month, day);
        return result;
    }
}
