package com.zenvonor.accpac.sm.crystal.ufl;

public class OptionNationalAccounts extends OptionXX {

    public OptionNationalAccounts() {
        super("optionnationalaccounts", "NA");
    }
}
