// Stand-in for the Crystal Reports SDK class Strings: a list of strings.
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.ArrayList;

public class Strings extends ArrayList<String> implements IStrings {

    private static final long serialVersionUID = 1L;

    public String getString(int i) {
        return get(i);
    }
}
