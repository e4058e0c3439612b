package com.zenvonor.accpac.javadoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javadoc.Tag;
import com.sun.tools.doclets.Taglet;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The javadoc tool's use of the taglet: registered in its map, then asked to render tags. */
class ReturnrefTagletTest {

    @Test
    void rendersKnownAndUnknownWords() {
        Map<String, Taglet> tagletMap = new HashMap<>();
        ReturnrefTaglet.register(tagletMap);
        // The taglet is looked up under the name it registers itself with, so a change to that
        // name must change this key too.
        Taglet taglet = tagletMap.get("Sage.returnref");
        assertTrue(taglet.inMethod() && !taglet.isInlineTag());

        String head = "<DT><B>Dereferencing return value: </B><DD><table cellpadding=2 cellspacing=0>";
        // A leading "ref" or "value" adds a fixed first row, and the rest of the tag text becomes
        // a second row.
        assertEquals(head + "<tr><td>Returns a new reference to an existing object.  The caller may need"
            + " to synchronize access to the referenced object.</td></tr><tr><td>Shared with the view.</td></tr>"
            + "</table></DD>\n", taglet.toString(new Tag[] {() -> "ref Shared with the view."}));
        // A first word the taglet does not know adds no lead row, and the whole text, that word
        // included, stays as one row.
        assertEquals(head + "<tr><td>borrowed Valid until the next call.</td></tr></table></DD>\n",
            taglet.toString(new Tag[] {() -> "borrowed Valid until the next call."}));
        assertEquals(head + "<tr><td>Returns a value type and so there is no potential for dereferencing conflict."
            + "</td></tr><tr><td>A copy,\n made per call.</td></tr></table></DD>\n",
            taglet.toString(new Tag[] {() -> "value A copy,\n made per call."}));
        // A newline straight after "value" still ends the word. A newline later in the text is
        // kept as it is, as the case above shows.
        assertEquals(head + "<tr><td>Returns a value type and so there is no potential for dereferencing conflict."
            + "</td></tr><tr><td>A copy.</td></tr></table></DD>\n", taglet.toString(new Tag[] {() -> "value\n A copy."}));
        // With no tags the taglet yields null, not an empty block.
        assertNull(taglet.toString(new Tag[0]));
    }
}
