// Stand-in for the Crystal Reports SDK class PropertyBag: named attributes, here of a table's
// connection.
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.HashMap;

public class PropertyBag extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
