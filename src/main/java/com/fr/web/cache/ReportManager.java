package com.fr.web.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The report cache: one entry for each template path of the current env.
 */
public class ReportManager {

    private static ReportManager instance = new ReportManager();

    /**
     * Guarded by this manager's lock.
     */
    private final Map entries = new HashMap();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * The entry of the template path, made when first asked for.
     */
    public synchronized ReportEntry getReportEntry(String bookPath) {
        // Looking up and adding run under one lock, so concurrent requests for one path share one
        // entry and one read template.
        ReportEntry entry = (ReportEntry) entries.get(bookPath);
        if (entry == null) {
            entry = new ReportEntry(bookPath);
            entries.put(bookPath, entry);
        }
        return entry;
    }

    /**
     * Forgets the entry of the template path.
     */
    public synchronized void removeReportEntry(String bookPath) {
        // A caller already holding the removed entry keeps using it; the next getReportEntry makes
        // a new one.
        entries.remove(bookPath);
    }

    /**
     * Forgets every entry, as when the env changes.
     */
    public synchronized void clear() {
        entries.clear();
    }
}
