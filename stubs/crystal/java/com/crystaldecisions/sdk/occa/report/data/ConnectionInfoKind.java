// Stand-in for the Crystal Reports SDK class ConnectionInfoKind: the kind of a table's connection.
package com.crystaldecisions.sdk.occa.report.data;

public enum ConnectionInfoKind {
    SQL
}
