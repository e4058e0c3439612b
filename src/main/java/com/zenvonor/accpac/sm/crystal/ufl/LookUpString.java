package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.FormulaValueType;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionCallException;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.crystaldecisions.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public class LookUpString implements FormulaFunction {

    FormulaFunctionArgumentDefinition[] func_args = 
        new FormulaFunctionArgumentDefinition[] {
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.string,
        SimpleFormulaFunctionArgumentDefinition.string};
    
    public String getIdentifier() {
        return "lookupstring";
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
        StringValue arg2 = (StringValue)formulavaluereferences[1].getFormulaValue();
        StringValue arg3 = (StringValue)formulavaluereferences[2].getFormulaValue();
        String which = arg1.getString();
        String index = arg2.getString();
        String list = arg3.getString();
        String[] s_index = index.split(",");
        int i = 0;
        while(i < s_index.length) {
            if(s_index[i].equals(which)) {
                break;
            }
            i ++;
        }
        FormulaValue result;
        if(i < s_index.length) {
            String[] s_list = list.split(",");
            if(s_list.length > i)
                result = StringValue.fromString(s_list[i]);
            else
                result = StringValue.fromString("");
        } else
            result = StringValue.fromString("");
        return result;
    }
}
