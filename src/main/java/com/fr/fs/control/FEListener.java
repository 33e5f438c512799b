/*
 * Receives FileEntry updates and writes each non-null updated entry into EntryCache, keeping
 * cached entries current.
 */
package com.fr.fs.control;

import com.fr.fs.cache.EntryCache;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FileEntryUpdateListener;

public class FEListener implements FileEntryUpdateListener {

    /**
     * 更新后的FileEntry
     * 
     * @param entry
     */
    public void doAction(FileEntry entry) {
        if (entry != null)
            EntryCache.cache(entry);
    }
}
