package com.fr.web.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Which server of a cluster holds the shared result of one template for each set of parameters.
 * The first server that asks for a set of parameters holds it for the valid time it asked with;
 * until then every server is sent to it.
 */
public class ClusterShareInfo {
    private final String bookPath;
    private final Map holders = new HashMap();

    public ClusterShareInfo(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * The first server to ask for a set of parameters becomes its holder; validTime is in
     * milliseconds from now.
     */
    public synchronized String getServiceName(String serverName, Map parameters, long validTime) {
        long now = System.currentTimeMillis();
        // Expired holders go first, so a set whose time has run out is taken by the next server
        // that asks.
        removeExpired(now);
        // Keyed by a copy of the parameters, so equal maps share one holder and later changes to
        // the caller's map leave the key alone.
        Map key = new HashMap(parameters);
        Holder holder = (Holder) holders.get(key);
        if (holder == null) {
            holder = new Holder(serverName, now + validTime);
            holders.put(key, holder);
        }
        return holder.serverName;
    }

    private void removeExpired(long now) {
        for (Iterator it = holders.values().iterator(); it.hasNext();) {
            // A holder is gone at validUntil itself, not only after it.
            if (((Holder) it.next()).validUntil <= now) {
                it.remove();
            }
        }
    }

    private static class Holder {
        private final String serverName;
        private final long validUntil;

        Holder(String serverName, long validUntil) {
            this.serverName = serverName;
            this.validUntil = validUntil;
        }
    }
}
