// Stand-in for the Crystal Reports SDK class Values: the values of a report parameter.
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Values extends ArrayList<IValue> {

    private static final long serialVersionUID = 1L;

    /** @return the i-th value, or null if there is none */
    public IValue getValue(int i) {
        return i < size() ? get(i) : null;
    }
}
