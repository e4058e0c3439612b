package com.zenvonor.accpac.example;

import com.sun.javadoc.Tag;
import com.sun.tools.doclets.Taglet;
import com.zenvonor.accpac.javadoc.ReturnrefTaglet;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the javadoc tool's part with {@link ReturnrefTaglet}: registers it in a taglet map, finds
 * it by tag name and renders the {@code @Sage.returnref} tags of a method comment.
 * <p>
 * Arguments (optional): the texts of the tags; by default a known word and an unknown one.
 */
public final class TagletExample {

    public static void main(String[] args) {
        String[] texts = args.length > 0 ? args
            : new String[] {"ref The list is shared with the view.", "borrowed Valid until the next call."};
        Map<String, Taglet> tagletMap = new HashMap<>();
        ReturnrefTaglet.register(tagletMap);
        Taglet taglet = tagletMap.get("Sage.returnref");
        System.out.println("@" + taglet.getName() + " in methods: " + taglet.inMethod()
            + ", inline: " + taglet.isInlineTag());
        for (String text : texts) {
            Tag tag = () -> text;
            System.out.print("@Sage.returnref " + text + "\n  -> " + taglet.toString(new Tag[] {tag}));
        }
    }
}
