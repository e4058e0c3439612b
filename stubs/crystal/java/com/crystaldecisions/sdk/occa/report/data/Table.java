// Stand-in for the Crystal Reports SDK class Table: a database table that a report reads, and
// the connection that locates it.
package com.crystaldecisions.sdk.occa.report.data;

public class Table implements ITable {

    private final String name;
    private String qualifiedName;
    private IConnectionInfo connectionInfo = new ConnectionInfo();

    public Table(String name) {
        this.name = name;
        this.qualifiedName = name;
    }

    public String getName() {
        return name;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public IConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(IConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
}
