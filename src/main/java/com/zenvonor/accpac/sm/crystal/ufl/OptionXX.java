package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;

class OptionXX implements FormulaFunction {

    private final String name;
    private final String value;

    OptionXX(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        };
    
    public String getIdentifier() {
        return name;
    }

    public FormulaValueType getReturnType() {
        return FormulaValueType.string;
    }

    public FormulaFunctionArgumentDefinition[] getArguments() {
        return this.func_args;
    }

    public void validateArgumentValues( FormulaValueReference[] formulavaluereferences ) throws FormulaFunctionCallException {
    }        
    
    public FormulaValue evaluate( FormulaValueReference[] formulavaluereferences ) throws FormulaFunctionCallException {
        return StringValue.fromString(value);
    }
}
