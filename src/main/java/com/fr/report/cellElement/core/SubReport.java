package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.KV;
import com.fr.report.io.TemplateWorkBookIO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A cell value that is a whole report of its own: the template it holds (its packee) is executed
 * for each result cell, with the parameters its key/value pairs give (their values are evaluated
 * by the expander) and, when it extends them, the parameters of the report it sits in.
 */
public class SubReport implements XMLable, Serializable {

    public static final String XML_TAG = "SubReport";

    private TemplateWorkBook packee;
    private String packeePath;
    private KV[] parameterKVS = new KV[0];
    private boolean extendOwnerParameters = false;

    public SubReport() {
    }

    public SubReport(TemplateWorkBook packee) {
        this.packee = packee;
    }

    public TemplateWorkBook getPackee() {
        return packee;
    }

    public void setPackee(TemplateWorkBook packee) {
        this.packee = packee;
    }

    /**
     * The path of the template, under the reportlets, the sub report was made from.
     */
    public String getPackeePath() {
        return packeePath;
    }

    public void setPackeePath(String packeePath) {
        this.packeePath = packeePath;
    }

    public KV[] getParameterKVS() {
        return parameterKVS;
    }

    public void setParameterKVS(KV[] parameterKVS) {
        // Null becomes an empty array so writeXML and clone can loop over it.
        this.parameterKVS = parameterKVS == null ? new KV[0] : parameterKVS;
    }

    public boolean isExtendOwnerParameters() {
        return extendOwnerParameters;
    }

    public void setExtendOwnerParameters(boolean extendOwnerParameters) {
        this.extendOwnerParameters = extendOwnerParameters;
    }

    /**
     * Executes the packee into pages with the parameters; with no packee the result holds no book.
     */
    public ResultSubReport execute(Map parameters) {
        // Null parameters become an empty map; a given map is passed on as it is.
        Map params = parameters == null ? new HashMap() : parameters;
        // With no packee the result still carries the path, with a null book.
        return new ResultSubReport(packee == null ? null : packee.execute(params), packeePath);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only the path is stored. The template is loaded again from the current environment
            // on every read.
            packeePath = reader.getAttrAsString("path", null);
            if (packeePath != null) {
                try {
                    // A load failure is logged, and the packee stays as it was (null for a fresh
                    // SubReport).
                    packee = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), packeePath);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            extendOwnerParameters = reader.getAttrAsBoolean("extendParameters", false);
        } else if (reader.isChildNode() && KV.ARRAY_XML_TAG.equals(reader.getTagName())) {
            parameterKVS = KV.readKTVArray(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The packee itself is never written, only its path; a packee with no path does not
        // survive writing.
        if (packeePath != null) {
            writer.attr("path", packeePath);
        }
        if (extendOwnerParameters) {
            writer.attr("extendParameters", true);
        }
        if (parameterKVS.length > 0) {
            writer.startTAG(KV.ARRAY_XML_TAG);
            for (int i = 0; i < parameterKVS.length; i++) {
                parameterKVS[i].writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloned = (SubReport) super.clone();
        // The KVs are copied one by one; the packee is the same object in the clone and the
        // original.
        cloned.parameterKVS = new KV[parameterKVS.length];
        for (int i = 0; i < parameterKVS.length; i++) {
            cloned.parameterKVS[i] = (KV) parameterKVS[i].clone();
        }
        return cloned;
    }

    public String toString() {
        return "SubReport[" + (packeePath == null ? "" : packeePath) + "]";
    }
}
