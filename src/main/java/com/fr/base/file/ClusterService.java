/*
 * Holds one cluster server, read from and written to one Service element. readXML takes the four
 * values from the element's attributes, and writeXML writes them back under the same attribute
 * names, so the two match. The fields stay null until readXML reads attributes, and there are no
 * setters.
 */
package com.fr.base.file;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * One server of a cluster: its name and where it is reached (ip, port and web application).
 */
public class ClusterService implements XMLable {
    public static final String XML_TAG = "Service";

    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;

    public ClusterService() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass sets the fields; each missing attribute becomes null.
        if (reader.isAttr()) {
            serviceName = reader.getAttrAsString("name", null);
            ip = reader.getAttrAsString("ip", null);
            port = reader.getAttrAsString("port", null);
            webAppName = reader.getAttrAsString("webAppName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", serviceName).attr("ip", ip).attr("port", port)
                .attr("webAppName", webAppName).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Null fields print as "null", e.g. "a=null:8080/web".
        return serviceName + "=" + ip + ":" + port + "/" + webAppName;
    }
}
