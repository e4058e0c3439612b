// Stand-in for the Crystal Reports SDK class ConnectionInfo: where and how a report table
// connects to its database (its attributes, here its URI, and its logon).
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public class ConnectionInfo implements IConnectionInfo {

    private PropertyBag attributes = new PropertyBag();
    private String userName;
    private String password;
    private ConnectionInfoKind kind;

    public void setAttributes(PropertyBag attributes) {
        this.attributes = attributes;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKind(ConnectionInfoKind kind) {
        this.kind = kind;
    }

    public PropertyBag getAttributes() {
        return attributes;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public ConnectionInfoKind getKind() {
        return kind;
    }
}
