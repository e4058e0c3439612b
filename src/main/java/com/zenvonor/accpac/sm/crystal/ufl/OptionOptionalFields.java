package com.zenvonor.accpac.sm.crystal.ufl;

public class OptionOptionalFields extends OptionXX {

    public OptionOptionalFields() {
        super("optionoptionalfields", "OB");
    }
}
