package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.crystaldecisions.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public class SpellMoney implements FormulaFunction {

    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.string
    };
    
    public String getIdentifier() {
        return "spellmoney";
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
        ((StringValue)formulavaluereferences[0].getFormulaValue()).getString();
        StringValue dollars = (StringValue)formulavaluereferences[1].getFormulaValue();
        String cur = dollars.getString();
        ((StringValue)formulavaluereferences[2].getFormulaValue()).getString();
        ((StringValue)formulavaluereferences[3].getFormulaValue()).getString();
        FormulaValue result;
        result = StringValue.fromString(cur);
        return result;
    }
}
