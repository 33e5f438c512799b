package com.fr.base.xml;

/**
 * The version of the XML file being read, set from its XMLVersion element.
 */
public class XMLVersion {
    public static final double REPORT_REFECT_FOR65_XML_VERSION = 6.5;
    /**
     * 6.54 is how setXmlVersionByString reads "6.5.4", the CURRENT version.
     */
    public static final double REPORT_REFECT_FOR65_4_XML_VERSION = 6.54;

    /**
     * The version of what this server writes.
     */
    public static final String CURRENT = "6.5.4";

    /**
     * This stays 0 until an XMLVersion element is read, so both checks below answer false until
     * then.
     */
    private double version = 0;

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
        return version >= REPORT_REFECT_FOR65_XML_VERSION;
    }

    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return version >= REPORT_REFECT_FOR65_4_XML_VERSION;
    }
}
