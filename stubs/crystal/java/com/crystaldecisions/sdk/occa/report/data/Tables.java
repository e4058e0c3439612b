// Stand-in for the Crystal Reports SDK class Tables: the tables of a report's database.
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Tables extends ArrayList<ITable> {

    private static final long serialVersionUID = 1L;

    public ITable getTable(int i) {
        return get(i);
    }
}
