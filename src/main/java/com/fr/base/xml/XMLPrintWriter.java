/*
 * Streams XML through a PrintWriter and keeps a stack of the elements still open. A start tag
 * stays unfinished until a child, text or end arrives, so an element with no content can be closed
 * as a self-closing tag. Each start tag goes on a new line, indented one space per enclosing
 * element. A closing tag gets its own line only when its element held no text. Calls must nest,
 * one end per startTAG, and close does not finish elements left open.
 */
package com.fr.base.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML as a chain of calls: startTAG opens an element, attr adds to it while nothing has
 * been written inside it, textNode writes escaped text, and end closes the innermost element.
 */
public class XMLPrintWriter {
    private PrintWriter out;
    /**
     * Tag names of the elements started but not yet ended, innermost last; its size is the
     * indentation depth.
     */
    private List tagStack = new ArrayList();
    private boolean tagOpen = false;
    /**
     * Set once text is written into the innermost element, so that element's closing tag follows
     * the text on the same line.
     */
    private boolean hasText = false;

    private XMLPrintWriter(Writer writer) {
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
    }

    /**
     * A writer in UTF-8 that starts with the XML declaration.
     */
    public static XMLPrintWriter create(OutputStream out) {
        try {
            return create(new OutputStreamWriter(out, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static XMLPrintWriter create(Writer writer) {
        XMLPrintWriter xmlWriter = new XMLPrintWriter(writer);
        // No newline is printed here because the first startTAG begins with one.
        xmlWriter.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return xmlWriter;
    }

    public XMLPrintWriter startTAG(String tag) {
        closeOpenTag();
        newLine();
        out.print('<');
        out.print(tag);
        tagStack.add(tag);
        tagOpen = true;
        hasText = false;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        // Once a child or text has closed the start tag, attributes are dropped without error, and
        // so are null values.
        if (value == null || !tagOpen) {
            return this;
        }
        out.print(' ');
        out.print(name);
        out.print("=\"");
        out.print(escape(value, true));
        out.print('"');
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        closeOpenTag();
        out.print(escape(text, false));
        hasText = true;
        return this;
    }

    public XMLPrintWriter end() {
        if (tagStack.isEmpty()) {
            return this;
        }
        String tag = (String) tagStack.remove(tagStack.size() - 1);
        // Nothing was written inside the element. For example, startTAG("A").attr("x","1").end()
        // gives <A x="1"/>, and startTAG("A").startTAG("B").end().end() gives <A>, then an
        // indented <B/>, then </A> on its own line.
        if (tagOpen) {
            out.print("/>");
            tagOpen = false;
        } else {
            if (!hasText) {
                newLine();
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        // The enclosing element now ends with a closed child rather than text, so its own end tag
        // goes on a new line.
        hasText = false;
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    private void closeOpenTag() {
        if (tagOpen) {
            out.print('>');
            tagOpen = false;
        }
    }

    private void newLine() {
        out.print('\n');
        for (int i = 0; i < tagStack.size(); i++) {
            out.print(' ');
        }
    }

    /**
     * Attribute values also encode quotes, newlines and tabs, because XML attribute-value
     * normalisation would turn a literal newline or tab into a space. Carriage returns are encoded
     * everywhere because parsers fold them into line feeds.
     */
    private static String escape(String text, boolean attribute) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
