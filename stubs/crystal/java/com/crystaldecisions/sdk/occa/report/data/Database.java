// Stand-in for the Crystal Reports SDK class Database: the tables of a report.
package com.crystaldecisions.sdk.occa.report.data;

public class Database {

    private final Tables tables = new Tables();

    public Tables getTables() {
        return tables;
    }
}
