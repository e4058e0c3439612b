package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.NumberValue;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.crystaldecisions.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public class pwFormatString implements FormulaFunction {

    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.number,
        SimpleFormulaFunctionArgumentDefinition.string
    };
    
    public String getIdentifier() {
        return "pwformatstring";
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
        StringValue data = (StringValue)formulavaluereferences[1].getFormulaValue();
        String s = data.getString();
        NumberValue type = (NumberValue)formulavaluereferences[2].getFormulaValue();
        int typeValue = type.getInt();
        ((StringValue)formulavaluereferences[3].getFormulaValue()).getString();
        FormulaValue result = StringValue.fromString(s);
        switch(typeValue) {
        case 1: result = StringValue.fromString(s);
            break;
        case 9: int val;
            try {
             val = Integer.decode(s).intValue();
            } catch(NumberFormatException e) {
             val = 0;
            }
            s = val == 0 ? "No" : "Yes";
            result = StringValue.fromString(s);
            break;
        default:
           throw new RuntimeException("Invalid type " + typeValue + " for pwFormatString");
        }
        return result;
    }
}
