/*
 * Keeps, in memory and as XML, a list of entries, each pairing one combination of the many-valued
 * parameters with the names of the files made for it. addMapTemplateFileName and the get*Name
 * lookups both reduce a full parameter map to that combination with combination(), which keys it
 * only by the names in fArrayParameters, and then search the entries with findEntry. The
 * parameters must therefore be set before files are added or looked up. readXML and writeXML keep
 * one shape: a FArrayParameters element of P names, then one Entry element per combination holding
 * P name/value pairs and File names.
 */
package com.fr.schedule;

import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLFileReader;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a run of a view schedule task saved (its info.xml): the parameters with many values, whose
 * combinations the run went through, and for each combination the names of the files made for it.
 */
public class ViewScheduleSavedInfo implements XMLable, XMLFileReader {

    /**
     * Root element that writeXML opens; readXML itself looks only at the child nodes below it.
     */
    public static final String XML_TAG = "ViewScheduleSavedInfo";

    /**
     * Never null, because the setter turns null into an empty array, and every combination loops
     * over it.
     */
    private Parameter[] fArrayParameters = new Parameter[0];

    /**
     * One entry a combination: its values of the many-valued parameters (name to text) and the
     * names of its files.
     */
    private List entryList = new ArrayList();

    public ViewScheduleSavedInfo() {
    }

    public Parameter[] getFArrayParameters() {
        return fArrayParameters;
    }

    public void setFArrayParameters(Parameter[] fArrayParameters) {
        this.fArrayParameters = fArrayParameters == null ? new Parameter[0] : fArrayParameters;
    }

    /**
     * Records the file as made for the combination of the parameter map.
     */
    public void addMapTemplateFileName(Map templateParametersMap, String fileName) {
        // Entries are found by equal combinations, so a second file for the same values, for
        // instance an .xls after a .pdf, joins the existing entry instead of starting a new one.
        Map values = combination(templateParametersMap);
        Entry entry = findEntry(values);
        if (entry == null) {
            entry = new Entry(values);
            entryList.add(entry);
        }
        // Names are appended without a duplicate check, so adding the same name twice lists it
        // twice.
        entry.fileNames.add(fileName);
    }

    public String getExcelName(Map paraMap) {
        return getFileName(paraMap, ".xls");
    }

    public String getWordName(Map paraMap) {
        return getFileName(paraMap, ".doc");
    }

    public String getPDFName(Map paraMap) {
        return getFileName(paraMap, ".pdf");
    }

    /**
     * The name of the file with the suffix made for the combination of the parameter map, or
     * null when there is none.
     */
    private String getFileName(Map paraMap, String suffix) {
        Entry entry = findEntry(combination(paraMap));
        if (entry == null) {
            return null;
        }
        // The first name ending with the suffix wins; only the name is lowercased, so "REPORT.PDF"
        // matches ".pdf", but the suffix must be given in lower case.
        for (int i = 0; i < entry.fileNames.size(); i++) {
            String name = (String) entry.fileNames.get(i);
            if (name != null && name.toLowerCase().endsWith(suffix)) {
                return name;
            }
        }
        return null;
    }

    /**
     * The values of the many-valued parameters in the map as text, the names found ignoring case.
     */
    private Map combination(Map parameterMap) {
        // Only the names in fArrayParameters become keys, and other keys of the map are ignored; a
        // name missing from the map still gets a key, holding what Utils.objectToString makes of
        // null.
        Map values = new HashMap();
        for (int i = 0; i < fArrayParameters.length; i++) {
            String name = fArrayParameters[i].getName();
            values.put(name, Utils.objectToString(valueOf(parameterMap, name)));
        }
        return values;
    }

    private static Object valueOf(Map map, String name) {
        if (map == null || name == null) {
            return null;
        }
        // An exact key is tried first, so a map holding both "Area" and "area" gives the value for
        // the exact name; failing that, the first key equal ignoring case is taken, in the map's
        // iteration order.
        if (map.containsKey(name)) {
            return map.get(name);
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() != null && name.equalsIgnoreCase(e.getKey().toString())) {
                return e.getValue();
            }
        }
        return null;
    }

    private Entry findEntry(Map values) {
        for (int i = 0; i < entryList.size(); i++) {
            Entry entry = (Entry) entryList.get(i);
            // Linear scan costing one map comparison per saved combination; the first equal entry
            // is returned.
            if (ComparatorUtils.equals(entry.values, values)) {
                return entry;
            }
        }
        return null;
    }

    public Object readFileContent(XMLableReader reader) {
        reader.readXMLObject(this);
        return this;
    }

    /**
     * A file that does not parse reads as this info, with nothing saved in it.
     */
    public Object errorHandler() {
        return this;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled; attributes and text of the root element itself are
        // skipped.
        if (!reader.isChildNode()) {
            return;
        }
        if ("FArrayParameters".equals(reader.getTagName())) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "P".equals(r.getTagName())) {
                        // Only the names are read back, and a P without a name attribute is passed
                        // on as a null name.
                        list.add(new Parameter(r.getAttrAsString("name", null)));
                    }
                }
            });
            // Replaces any parameters read before, so the last FArrayParameters element wins.
            setFArrayParameters((Parameter[]) list.toArray(new Parameter[list.size()]));
        } else if ("Entry".equals(reader.getTagName())) {
            // Values are kept as stored text, and a P without a value gets the empty string; the
            // entry is added even when it holds no P or File.
            final Entry entry = new Entry(new HashMap());
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (!r.isChildNode()) {
                        return;
                    }
                    if ("P".equals(r.getTagName())) {
                        entry.values.put(r.getAttrAsString("name", null), r.getAttrAsString("value", ""));
                    } else if ("File".equals(r.getTagName())) {
                        entry.fileNames.add(r.getAttrAsString("name", null));
                    }
                }
            });
            // Entries read are not merged with equal ones, and findEntry returns the first of
            // equal entries.
            entryList.add(entry);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("FArrayParameters");
        for (int i = 0; i < fArrayParameters.length; i++) {
            writer.startTAG("P").attr("name", fArrayParameters[i].getName()).end();
        }
        writer.end();
        for (int i = 0; i < entryList.size(); i++) {
            Entry entry = (Entry) entryList.get(i);
            writer.startTAG("Entry");
            // Keys and values are cast to String, as combination and readXML store text; the order
            // of the P elements follows the HashMap's iteration.
            for (Iterator it = entry.values.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                writer.startTAG("P").attr("name", (String) e.getKey()).attr("value", (String) e.getValue()).end();
            }
            for (int j = 0; j < entry.fileNames.size(); j++) {
                writer.startTAG("File").attr("name", (String) entry.fileNames.get(j)).end();
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ViewScheduleSavedInfo cloned = (ViewScheduleSavedInfo) super.clone();
        // The array, the entry list and each entry's map and name list are new, so adding files or
        // entries to the clone leaves this info unchanged; the Parameter objects and strings are
        // shared.
        cloned.fArrayParameters = (Parameter[]) fArrayParameters.clone();
        cloned.entryList = new ArrayList();
        for (int i = 0; i < entryList.size(); i++) {
            Entry entry = (Entry) entryList.get(i);
            Entry copy = new Entry(new HashMap(entry.values));
            copy.fileNames.addAll(entry.fileNames);
            cloned.entryList.add(copy);
        }
        return cloned;
    }

    private static class Entry {
        private Map values;
        private List fileNames = new ArrayList();

        Entry(Map values) {
            this.values = values;
        }
    }
}
