/*
 * Keeps the parameters a unit processor reads as an array that is never null, reads and writes
 * them as a Parameters child, and leaves process to subclasses.
 */
package com.fr.report.parameter.processor;

import com.fr.base.Parameter;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A unit processor that declares the parameters it reads, so they can be asked for.
 */
public abstract class AbstractUnitProcessor implements UnitProcessor {

    private Parameter[] parameters = new Parameter[0];

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        // Null becomes an empty array, so callers can use length without a check.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            setParameters(BaseXMLUtils.readParameters(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written when there are no parameters.
        if (parameters.length > 0) {
            BaseXMLUtils.writeParameters(writer, parameters);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractUnitProcessor cloned = (AbstractUnitProcessor) super.clone();
        // The array is copied, so the clone can be given a new set; the Parameter objects are
        // shared.
        cloned.parameters = (Parameter[]) parameters.clone();
        return cloned;
    }
}
