package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.crystaldecisions.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public class RemoveLeadZero implements FormulaFunction {

    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        SimpleFormulaFunctionArgumentDefinition.string};
    
    public String getIdentifier() {
        return "removeleadzero";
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
        StringValue arg1 = (StringValue)formulavaluereferences[0].getFormulaValue();
        String s = arg1.getString();
        int i = 0;
        int len = s.length();
        while(i < len) {
            if(Character.isDigit(s.charAt(i))) break;
            i ++;
        }
        String lead = i == 0 ? "" : s.substring(0,i);
        while(i < len) {
            char ch = s.charAt(i);
            if(!Character.isDigit(ch) || Character.getNumericValue(ch) != 0) break;
            i ++;
        }
        lead = lead + (i < len ? s.substring(i) : "");
        return StringValue.fromString(lead);
    }
}
