/*
 * Keeps a dictionary as an explicit, ordered list of model-to-view pairs, filled by addMV, by
 * customify from another dictionary, or from XML. get searches the list linearly and returns the
 * view of the first pair whose model equals the key, or null. entrys hands out an iterator over a
 * snapshot copy. writeXML and readXML share one layout: a CustomDictAttr element holding Dict
 * elements, each with K and V children that wrap a BaseXMLUtils object element. The Calculator
 * arguments are not used by lookups here.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义字典: 对应一一列出, 存在XML里.
 */
public class CustomDictionary extends AbstractDict {
    public static final String XML_TAG = "CustomDictAttr";

    /**
     * Pairs in insertion order; duplicate models are kept, and get only ever sees the first of
     * them.
     */
    private List mvList = new ArrayList();

    public CustomDictionary() {
    }

    /**
     * 把任一字典按默认计算环境算出的对应做成自定义字典.
     */
    public static CustomDictionary customify(Dictionary dict) {
        // A CustomDictionary is returned as the same instance, not a copy, and null gives an empty
        // dictionary.
        if (dict instanceof CustomDictionary) {
            return (CustomDictionary) dict;
        }
        CustomDictionary custom = new CustomDictionary();
        if (dict == null) {
            return custom;
        }
        try {
            for (Iterator it = dict.entrys(Calculator.createCalculator()); it.hasNext(); ) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                custom.addMV(mv.getModel(), mv.getView());
            }
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return custom;
    }

    public void addMV(Object model, Object view) {
        mvList.add(new MV(model, view));
    }

    public int getMVCount() {
        return mvList.size();
    }

    public Dictionary.MV getMV(int index) {
        return (Dictionary.MV) mvList.get(index);
    }

    public void clearMVs() {
        mvList.clear();
    }

    public Iterator entrys(Calculator calculator) {
        // The copy lets callers iterate while pairs are added or cleared without disturbing the
        // iteration.
        return new ArrayList(mvList).iterator();
    }

    public Object get(Object key, Calculator calculator) {
        for (int i = 0; i < mvList.size(); i++) {
            Dictionary.MV mv = (Dictionary.MV) mvList.get(i);
            if (ComparatorUtils.equals(mv.getModel(), key)) {
                return mv.getView();
            }
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && (XML_TAG.equals(reader.getTagName()) || "CustomDictAttr".equals(reader.getTagName()))) {
            // Clearing first makes reading replace the pairs rather than append to them.
            mvList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Dict".equals(reader.getTagName())) {
                        // A two-slot array carries the key and value out of the inner reader. A
                        // missing K or V leaves its slot null, and the pair is added only after
                        // the whole Dict element is read.
                        final Object[] mv = new Object[2];
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (!reader.isChildNode()) {
                                    return;
                                }
                                if ("K".equals(reader.getTagName())) {
                                    mv[0] = readValue(reader);
                                } else if ("V".equals(reader.getTagName())) {
                                    mv[1] = readValue(reader);
                                }
                            }
                        });
                        addMV(mv[0], mv[1]);
                    }
                }
            });
        }
    }

    /**
     * Returns the object read from the object element inside a K or V element, or null when there
     * is none.
     */
    private static Object readValue(XMLableReader reader) {
        final Object[] value = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && BaseXMLUtils.OBJECT_TAG.equals(reader.getTagName())) {
                    value[0] = BaseXMLUtils.readObject(reader);
                }
            }
        });
        return value[0];
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Each pair becomes Dict, then K with the model, then V with the view; readXML expects
        // exactly this nesting.
        for (int i = 0; i < mvList.size(); i++) {
            Dictionary.MV mv = (Dictionary.MV) mvList.get(i);
            writer.startTAG("Dict");
            writer.startTAG("K");
            BaseXMLUtils.writeObject(writer, mv.getModel());
            writer.end();
            writer.startTAG("V");
            BaseXMLUtils.writeObject(writer, mv.getView());
            writer.end();
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // The list's equals compares pairs in order, so the same pairs in a different order are
        // not equal.
        return obj instanceof CustomDictionary && mvList.equals(((CustomDictionary) obj).mvList);
    }

    public int hashCode() {
        return mvList.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        CustomDictionary cloned = (CustomDictionary) super.clone();
        // Copies the list so adding or clearing on the clone leaves the original alone; the pair
        // objects themselves are shared.
        cloned.mvList = new ArrayList(mvList);
        return cloned;
    }

    public String toString() {
        return "CustomDict" + mvList;
    }
}
