package com.fr.report.io.xml;

import com.fr.base.Style;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The styles of a report file, shared by index so each style is written once. While a file is
 * written, elements give their style and get its index; the list is then written as a StyleList
 * element. While a file is read, elements register the index they name and get their style when
 * the StyleList is read (or at once, when it was read before them). One list per thread.
 */
public class SynchronizedStyleList {
    /**
     * A fresh, empty list for each thread on first use and again after flushSynchronizedStyleList.
     */
    private static final ThreadLocal THREAD_LIST = new ThreadLocal() {
        protected Object initialValue() {
            return new SynchronizedStyleList();
        }
    };

    private List styleList = new ArrayList();
    /**
     * Keyed by Style equality, so equal styles given while writing share one index.
     */
    private Map styleIndexMap = new HashMap();
    /**
     * Index to the list of elements waiting for that style.
     */
    private Map pendingMap = new HashMap();

    public static SynchronizedStyleList getSynchronizedStyleList() {
        return (SynchronizedStyleList) THREAD_LIST.get();
    }

    /**
     * Forgets the styles of the file just read or written.
     */
    public static void flushSynchronizedStyleList() {
        THREAD_LIST.remove();
    }

    /**
     * The index of the style in the list, adding it when new.
     */
    public int indexOfStyle(Style style) {
        Integer index = (Integer) styleIndexMap.get(style);
        if (index == null) {
            // A new style takes the next index, e.g. the third distinct style gets 2.
            index = new Integer(styleList.size());
            styleList.add(style);
            styleIndexMap.put(style, index);
        }
        return index.intValue();
    }

    /**
     * The style at index, or null while the list has not been read that far.
     */
    public Style getStyle(int index) {
        // Negative or too large indexes give null rather than failing, so put queues the element
        // instead.
        if (index < 0 || index >= styleList.size()) {
            return null;
        }
        return (Style) styleList.get(index);
    }

    /**
     * Gives the element (a cell or float element) the style at index now, or when the list is
     * read.
     */
    public void put(int index, Object element) {
        Style style = getStyle(index);
        if (style != null) {
            applyStyle(element, style);
            return;
        }
        // Several elements may wait for the same index; they are kept in the order they came.
        Integer key = new Integer(index);
        List waiting = (List) pendingMap.get(key);
        if (waiting == null) {
            waiting = new ArrayList();
            pendingMap.put(key, waiting);
        }
        waiting.add(element);
    }

    private static void applyStyle(Object element, Style style) {
        // Elements that are neither cells nor float elements are passed over without a style.
        if (element instanceof CellElement) {
            ((CellElement) element).setStyle(style);
        } else if (element instanceof FloatElement) {
            ((FloatElement) element).setStyle(style);
        }
    }

    /**
     * Reads the StyleList element the reader stands on and styles the waiting elements.
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        // Indexes restart at 0 in the file's own order, and styles given before are dropped.
        // pendingMap is kept, so elements registered before the list still get their style.
        styleList.clear();
        styleIndexMap.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "Style".equals(r.getTagName())) {
                    Style style = BaseXMLUtils.readFullStyle(r);
                    // If the file holds two equal styles, the map keeps the later index. Both
                    // still stay in the list.
                    styleIndexMap.put(style, new Integer(styleList.size()));
                    styleList.add(style);
                }
            }
        });
        for (int i = 0; i < styleList.size(); i++) {
            // Each waiting list is removed once applied. Elements waiting for an index beyond the
            // list stay waiting and get no style.
            List waiting = (List) pendingMap.remove(new Integer(i));
            for (int j = 0; waiting != null && j < waiting.size(); j++) {
                applyStyle(waiting.get(j), (Style) styleList.get(i));
            }
        }
    }

    /**
     * Writes the styles given so far as a StyleList element.
     */
    public void xmlizeStyleList(XMLPrintWriter writer) {
        // With no styles given, nothing is written, not even an empty StyleList tag.
        if (styleList.isEmpty()) {
            return;
        }
        writer.startTAG("StyleList");
        for (int i = 0; i < styleList.size(); i++) {
            BaseXMLUtils.writeStyle(writer, (Style) styleList.get(i));
        }
        writer.end();
    }
}
