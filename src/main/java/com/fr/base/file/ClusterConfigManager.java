package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The cluster settings, kept in cluster.xml: whether the server works in a cluster, whether the
 * servers share their results, the servers of the cluster, which of them is this one and which
 * is the main one.
 */
public class ClusterConfigManager extends XMLFileManager {
    static {
        // Drops the instance when the env changes, so the next getInstance reads cluster.xml of
        // the new env.
        FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
            public void envChanged() {
                ClusterConfigManager.envChanged();
            }
        });
    }

    private static ClusterConfigManager manager = null;

    private boolean useCluster = false;
    private boolean useShare = false;
    private String selfServiceName = null;
    private String mainServiceName = null;
    private List services = new ArrayList();

    private ClusterConfigManager() {
    }

    /**
     * Synchronized with envChanged, so a reset during reading waits.
     */
    public static synchronized ClusterConfigManager getInstance() {
        if (manager == null) {
            manager = new ClusterConfigManager();
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        manager = null;
    }

    public String fileName() {
        return "cluster.xml";
    }

    public boolean isUseCluster() {
        return useCluster;
    }

    /**
     * Whether the servers share results; only in a cluster.
     */
    public boolean isUseShare() {
        // The share setting is ignored when the cluster is off.
        return useCluster && useShare;
    }

    /**
     * The server of the name, or null.
     */
    public ClusterService getService(String name) {
        if (name == null) {
            return null;
        }
        // When two servers share a name, the first listed wins.
        for (int i = 0; i < services.size(); i++) {
            ClusterService s = (ClusterService) services.get(i);
            if (name.equals(s.getServiceName())) {
                return s;
            }
        }
        return null;
    }

    /**
     * This server, when the settings name it; else null.
     */
    public ClusterService resolveSelfServices() {
        return getService(selfServiceName);
    }

    /**
     * The server listed with the ip and port, or null.
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        for (int i = 0; i < services.size(); i++) {
            ClusterService s = (ClusterService) services.get(i);
            // Only the listed ip and port are trimmed, not the given ones. They compare as text,
            // so "080" does not match "80". A null ip or port finds nothing.
            if (ip != null && port != null && ip.equals(trim(s.getIp())) && port.equals(trim(s.getPort()))) {
                return s;
            }
        }
        return null;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * The main server, which decides where shared results are made; null when none is named.
     */
    public ClusterService resolveMainServices() {
        return getService(mainServiceName);
    }

    /**
     * Every server of the cluster but the given one.
     */
    public List getOtherServices(ClusterService self) {
        List others = new ArrayList();
        for (int i = 0; i < services.size(); i++) {
            Object s = services.get(i);
            // Compared by identity, so only the very object from this list is left out. A null
            // self gives every server.
            if (s != self) {
                others.add(s);
            }
        }
        return others;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Cluster".equals(tagName)) {
                useCluster = reader.getAttrAsBoolean("useCluster", false);
                useShare = reader.getAttrAsBoolean("useShare", false);
                selfServiceName = reader.getAttrAsString("selfService", null);
                mainServiceName = reader.getAttrAsString("mainService", null);
            } else if ("Services".equals(tagName)) {
                // Cleared first, so a second Services tag replaces the list instead of adding to
                // it.
                services.clear();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Child tags other than Service are skipped.
                        if (reader.isChildNode() && ClusterService.XML_TAG.equals(reader.getTagName())) {
                            ClusterService s = new ClusterService();
                            reader.readXMLObject(s);
                            services.add(s);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClusterConfigManager");
        writer.startTAG("Cluster").attr("useCluster", useCluster).attr("useShare", useShare)
                .attr("selfService", selfServiceName).attr("mainService", mainServiceName).end();
        writer.startTAG("Services");
        for (int i = 0; i < services.size(); i++) {
            ((ClusterService) services.get(i)).writeXML(writer);
        }
        writer.end();
        writer.end();
    }
}
