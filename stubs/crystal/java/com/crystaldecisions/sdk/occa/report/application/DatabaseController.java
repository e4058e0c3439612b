// Stand-in for the Crystal Reports SDK class DatabaseController: the tables of a report and
// where they point.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class DatabaseController {

    private final Database database = new Database();

    public Database getDatabase() {
        return database;
    }

    /** Replaces a table of the report by the given one (its new location). */
    public void setTableLocation(ITable table, ITable newTable) throws ReportSDKException {
        int i = database.getTables().indexOf(table);
        if (i < 0) {
            throw new ReportSDKException("no table " + table.getName() + " in the report");
        }
        database.getTables().set(i, newTable);
    }
}
