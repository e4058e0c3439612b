// Stand-in for the old javadoc doclet API interface com.sun.tools.doclets.Taglet: a custom tag
// that the javadoc tool finds by name in its taglet map and asks where it applies and how it
// renders.
package com.sun.tools.doclets;

import com.sun.javadoc.Tag;

public interface Taglet {

    String getName();

    boolean isInlineTag();

    boolean inField();

    boolean inConstructor();

    boolean inMethod();

    boolean inOverview();

    boolean inPackage();

    boolean inType();

    String toString(Tag tag);

    String toString(Tag[] tags);
}
