/*
 * Builds an element through chained calls that each return the same Tag, then writes it depth
 * first: the opening tag with class, style and then the other attributes, the children in the
 * order they were added, and the closing tag. The attribute and style maps keep insertion order,
 * and a null value removes an entry. Text children are written as given, while attribute values
 * pass through writeAttr's escaping.
 */
package com.fr.base.core.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element built in code: attributes, css properties, classes and sub elements or text,
 * written out as HTML. A Tag with no name writes only what it holds.
 */
public class Tag {
    private String tagName;
    private Map attributes = new LinkedHashMap();
    private Map styles = new LinkedHashMap();
    /**
     * Classes are collected as one space-separated string; a class added twice is written twice.
     */
    private StringBuffer classBuffer = new StringBuffer();
    private List children = new ArrayList();

    public Tag() {
    }

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public Tag attr(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        return this;
    }

    public Tag css(String name, String value) {
        if (value == null) {
            styles.remove(name);
        } else {
            styles.put(name, value);
        }
        return this;
    }

    public Tag cls(String cls) {
        if (cls != null && cls.length() > 0) {
            if (classBuffer.length() > 0) {
                classBuffer.append(' ');
            }
            classBuffer.append(cls);
        }
        return this;
    }

    /**
     * Answers the live buffer, so a caller's changes show up in the next class attribute written.
     */
    public StringBuffer classBuffer() {
        return classBuffer;
    }

    public Tag sub(Tag tag) {
        if (tag != null) {
            children.add(tag);
        }
        return this;
    }

    /**
     * Text put in as it is, markup included.
     */
    public Tag sub(String html) {
        if (html != null) {
            children.add(html);
        }
        return this;
    }

    public void writeHtml(PrintWriter writer) {
        if (tagName != null) {
            writer.print('<');
            writer.print(tagName);
            if (classBuffer.length() > 0) {
                writeAttr(writer, "class", classBuffer.toString());
            }
            if (!styles.isEmpty()) {
                StringBuffer style = new StringBuffer();
                for (Iterator it = styles.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    // Each entry becomes name:value followed by a semicolon; for example,
                    // css("color", "red") then css("width", "10px") gives
                    // style="color:red;width:10px;".
                    style.append(e.getKey()).append(':').append(e.getValue()).append(';');
                }
                writeAttr(writer, "style", style.toString());
            }
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                writeAttr(writer, (String) e.getKey(), (String) e.getValue());
            }
            writer.print('>');
        }
        // With no tag name only these children are written, so a nameless Tag groups siblings
        // without a wrapping element.
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof Tag) {
                ((Tag) child).writeHtml(writer);
            } else {
                writer.print(child);
            }
        }
        if (tagName != null) {
            // A named tag always gets a closing tag, even an element such as br.
            writer.print("</");
            writer.print(tagName);
            writer.print('>');
        }
    }

    private static void writeAttr(PrintWriter writer, String name, String value) {
        writer.print(' ');
        writer.print(name);
        writer.print("=\"");
        // Only the double quote, ampersand and less-than are replaced; for example, a"b&c becomes
        // a&quot;b&amp;c, which keeps the value inside its quotes.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                writer.print("&quot;");
            } else if (c == '&') {
                writer.print("&amp;");
            } else if (c == '<') {
                writer.print("&lt;");
            } else {
                writer.print(c);
            }
        }
        writer.print('"');
    }

    /**
     * The PrintWriter is flushed before the StringWriter is read, so no buffered text is lost;
     * toString answers this same text.
     */
    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        return toHtml();
    }
}
