// Stand-in for the Crystal Reports SDK interface ITable: a database table that a report reads.
package com.crystaldecisions.sdk.occa.report.data;

public interface ITable {

    String getName();

    void setQualifiedName(String qualifiedName);

    IConnectionInfo getConnectionInfo();

    void setConnectionInfo(IConnectionInfo connectionInfo);
}
