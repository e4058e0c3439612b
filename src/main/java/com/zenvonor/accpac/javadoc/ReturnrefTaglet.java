/*
 * Renders a block-level Javadoc tag that is allowed only on methods, as an HTML definition entry
 * holding a small table. The first word of the tag text is looked up in a fixed table of keyword
 * descriptions. A known keyword is replaced by its sentence, and the rest of the text follows in a
 * second row. Otherwise the whole text becomes the single row. The static register method installs
 * one instance under the tag name.
 */
package com.zenvonor.accpac.javadoc;

import com.sun.javadoc.Tag;
import com.sun.tools.doclets.Taglet;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Javadoc taglet that documents how the return value of a method may be dereferenced.
 */
public class ReturnrefTaglet implements Taglet {

    /**
     * Tag name as written after the at-sign in doc comments, and also the key used by register.
     */
    private static final String NAME = "Sage.returnref";
    private static final String HEADER = "Dereferencing return value: ";

    public String getName() {
        return NAME;
    }
    
    public boolean isInlineTag() {
        return false;
    }

    public boolean inField() {
        return false;
    }

    public boolean inConstructor() {
        return false;
    }

    public boolean inMethod() {
        return true;
    }

    public boolean inOverview() {
        return false;
    }

    public boolean inPackage() {
        return false;
    }

    public boolean inType() {
        return false;
    }

    public String toString(Tag tag) {
        // Separate the first word from the rest:
        Pattern p = Pattern.compile("(\\S*)\\s*(.*)", Pattern.DOTALL);
        Matcher m = p.matcher(tag.text());
        String value = null;
        String comment = null;
        // With DOTALL this pattern matches any text, including multi-line text; for example "ref
        // caller must lock" yields value "ref" and comment "caller must lock".
        if (m.matches()) {
            value = m.group(1);
            comment = m.group(2);
            // Lookup is case-sensitive. An unknown first word such as "see notes" is not dropped:
            // value becomes null and the full original text is shown instead.
            if (trans.containsKey(value)) {
                value = trans.get(value);
            }
            else {
                value = null;
                comment = tag.text();
            }
        }
        String result = "<DT><B>"+HEADER+"</B><DD><table cellpadding=2 cellspacing=0>";
        if (value != null) {
            result += "<tr><td>"+value+"</td></tr>";
        }
        // With text consisting only of a keyword, such as "void", comment is the empty string, so
        // an empty second row is still emitted.
        if (comment != null) {
            result += "<tr><td>"+comment+"</td></tr>";
        }
        result += "</table></DD>\n";
        
        return result;
    }

    public String toString(Tag[] tags) {
        if (tags.length == 0) {
            return null;
        }
        // Only the first occurrence on a method is rendered; any further tags are ignored.
        return toString(tags[0]);
    }

    /**
     * Register this Taglet.
     * @param tagletMap  the map to register this tag to.
     */
    public static void register(Map<String, Taglet> tagletMap) {
        ReturnrefTaglet tag = new ReturnrefTaglet();
        // Any taglet already registered under the same name is replaced by this one.
        Taglet t = tagletMap.get(tag.getName());
        if (t != null) {
            tagletMap.remove(tag.getName());
        }
        tagletMap.put(tag.getName(), tag);
    }

    /**
     * Keys are the recognised first-word keywords, and values are the HTML-ready sentences
     * substituted for them.
     */
    private static Map<String,String> trans = new HashMap<String,String>();
    static {
        trans.put("ref", "Returns a new reference to an existing object.  The caller may need to synchronize access to the referenced object.");
        trans.put("value", "Returns a value type and so there is no potential for dereferencing conflict.");
        trans.put("void", "Does not return anything and so there is no potential for dereferencing conflict.");
        trans.put("immutable", "Returns a reference to an immutable object and so there is no need to synchronize access to the referenced object.");
        trans.put("new", "Returns a (reference to a) new object and so there is no need at this stage to synchronize access to the referenced object.");
    }
}
