// Stand-in for the old javadoc doclet API interface com.sun.javadoc.Tag: one block tag of a
// documentation comment.
package com.sun.javadoc;

public interface Tag {

    /** @return the text of the tag, after its name */
    String text();
}
