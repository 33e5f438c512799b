/*
 * Gives a SubmitJob a name for storage. It is written as a NameSubmitJob element with a name
 * attribute wrapping a SubmitJob child, and reading restores both from that structure. Cloning
 * also clones the wrapped job.
 */
package com.fr.report.write;

import com.fr.base.Nameable;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.SubmitJob;
import com.fr.report.io.xml.ReportXMLUtils;

public class NameSubmitJob implements XMLable, Nameable{
    /**
     * Tag used when writing; readXML does not check it.
     */
    public static final String XML_TAG = "NameSubmitJob";
    private String name;
    private SubmitJob submitJob;

    public NameSubmitJob(){

    }

    public NameSubmitJob(String name, SubmitJob submitJob){
        setName(name);
        setSubmitJob(submitJob);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SubmitJob getSubmitJob() {
        return submitJob;
    }

    public void setSubmitJob(SubmitJob submitJob) {
        this.submitJob = submitJob;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", getName());
        BaseXMLUtils.writeXMLable(writer, submitJob, "SubmitJob");
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The element's attributes set the name, which is null when absent. The job comes only
            // from a SubmitJob child.
            setName(reader.getAttrAsString("name",null));
        } else if (reader.isChildNode() && "SubmitJob".equals(reader.getTagName())) {
            setSubmitJob(ReportXMLUtils.readSubmitJob(reader));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        NameSubmitJob clone = (NameSubmitJob) super.clone();
        if (submitJob != null) {
            clone.submitJob = (SubmitJob) submitJob.clone();
        }
        return clone;
    }

}
