package com.zenvonor.accpac.sm.crystal.ufl;

import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionLibrary;

public class capw implements FormulaFunctionLibrary {

    private FormulaFunction[] funcs = 
        new FormulaFunction[] {
            new IsTrue(),
            new LicenseStatus(),
            new LookUpString(),
            new OptionNationalAccounts(),
            new OptionOptionalFields(),
            new PrintNonNull(),
            new pwFormatDate(),
            new pwFormatString(),
            new pwFormatTime(),
            new RemoveLeadZero(),
            new SpellMoney(),
            new smGetSeries()
    };

    public FormulaFunction getFunction( int i ) {
        return funcs[i];
    }

    public int size() {
        return funcs.length;
    }
}
