/*
 * Keeps one ClusterShareInfo per template path for the whole process, through a single instance
 * built at class load, so every server's request for a path reaches the same holder table.
 */
package com.fr.web.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The share information of each template path on the main server of a cluster.
 */
public class ReportShare4ClusterManager {
    private static final ReportShare4ClusterManager INSTANCE = new ReportShare4ClusterManager();

    private final Map shareInfos = new HashMap();

    private ReportShare4ClusterManager() {
    }

    public static ReportShare4ClusterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first calls for one path can't each make an info and lose one's
     * holders.
     */
    public synchronized ClusterShareInfo getClusterShareInfo(String bookPath) {
        ClusterShareInfo info = (ClusterShareInfo) shareInfos.get(bookPath);
        if (info == null) {
            info = new ClusterShareInfo(bookPath);
            shareInfos.put(bookPath, info);
        }
        return info;
    }
}
