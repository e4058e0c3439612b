package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.BooleanValue;
import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.crystaldecisions.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public class IsTrue implements FormulaFunction {

    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        SimpleFormulaFunctionArgumentDefinition.string};
    
    public String getIdentifier() {
        return "istrue";
    }

    public FormulaValueType getReturnType() {
        return FormulaValueType.bool;
    }

    public FormulaFunctionArgumentDefinition[] getArguments() {
        return this.func_args;
    }

    public void validateArgumentValues( FormulaValueReference[] formulavaluereferences ) throws FormulaFunctionCallException {
    }        
    
    public FormulaValue evaluate( FormulaValueReference[] formulavaluereferences ) throws FormulaFunctionCallException {
        StringValue arg1 = (StringValue)formulavaluereferences[0].getFormulaValue();
        String s = arg1.getString();
        s.equals("true");
        FormulaValue result = BooleanValue.fromBoolean(s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("T"));
        return result;
    }
}
