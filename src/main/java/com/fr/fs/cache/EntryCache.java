/*
 * Keeps a process-wide, in-memory index of the report server's folder tree and its leaf entries,
 * loaded from five DAOs. listMap maps an EntryTypeAndID key to either an EntryTreeFolderNode (type
 * 0) or a leaf Entry. Each folder node also holds its own children, so every change must update
 * both the map and the parent node. initCacheTree or reInit must run before map lookups find
 * anything; cache and removeCache then keep map and tree in step as entries are saved or deleted.
 * Entry lookups hand out clones rather than the cached objects.
 */
package com.fr.fs.cache;

import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FolderEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Report Server's Cache Management.
 */
public class EntryCache {

    /**
     * DAO singletons obtained once at class load; only initCacheTree uses them, each through
     * findAll.
     */
    private static FolderEntryDAO folderDao;
    private static ReportletEntryDAO reportletDao;
    private static FileEntryDAO fileDao;
    private static URLEntryDAO urlDao;
    private static AnalysisEntryDAO analysisDao;
    static {
        folderDao = FolderEntryDAO.getInstance();
        reportletDao = ReportletEntryDAO.getInstance();
        fileDao = FileEntryDAO.getInstance();
        urlDao = URLEntryDAO.getInstance();
        analysisDao = AnalysisEntryDAO.getInstance();
    }
    /**
     * Synthetic root folder with id -1 and parent -2; its key (0, -1) lets folders whose parent id
     * is -1 attach to it. reInit replaces this object, so a reference taken earlier from
     * getRootNode keeps pointing at the old tree.
     */
    private static EntryTreeFolderNode root;
    static {
        FolderEntry rootEntry = new FolderEntry("管理目录", "This is the root.");
        rootEntry.setId(-1);
        rootEntry.setParentId(-2);
        root = new EntryTreeFolderNode(rootEntry);
    }
    
    /**
     * Values under type 0 are EntryTreeFolderNode, all others are Entry. Hashtable makes single
     * calls thread-safe; compound updates rely on the class lock held by the synchronized methods,
     * while the lookups read without it.
     */
    private static final Map listMap = new Hashtable(128);
    
    /**
     * getFolderTreeNode and getCacheEntry reject ids below this, while cache, removeCache and
     * getParentFolderID reject any negative id, so the root itself is never updated or removed
     * through them.
     */
    public static final long ROOT_FOLDER_ID = -1L;

    public synchronized static void initCacheTree() throws Exception {
        synchronized (listMap) {
            // Loads only when the map is empty, so a second call does nothing; reInit empties the
            // map first to force a reload.
            if (listMap.size() == 0) {
                try {
                    // The root is registered first so top-level folders, whose parent id is -1,
                    // find it in the linking pass below.
                    listMap.put(EntryTypeAndID.getInstance(0, ROOT_FOLDER_ID), root);
                    List folderList = folderDao.findAll();
                    List reportletList = reportletDao.findAll();
                    List fileList = fileDao.findAll();
                    List urlList = urlDao.findAll();
                    List analysisList = analysisDao.findAll();
                    // Gathers folders and entries whose parent folder is not in the map.
                    List lose = new ArrayList();
                    FolderEntry folderEntry;
                    EntryTreeFolderNode node;
                    if (folderList != null) {
                        // First pass registers every folder node, so the second pass can link a
                        // child to its parent whatever order findAll returns them in.
                        for (int i = 0, size = folderList.size(); i < size; i++) {
                            folderEntry = (FolderEntry) (folderList.get(i));
                            listMap.put(
                                    EntryTypeAndID.getInstance(
                                            0,
                                            folderEntry.getId()),
                                    new EntryTreeFolderNode(folderEntry));
                        }
                        // Second pass attaches each node to its parent's folderMap under its own
                        // id. Example: folder 5 with parent 9, listed before folder 9, still links
                        // because node 9 already exists after the first pass.
                        for (int i = 0, size = folderList.size(); i < size; i++) {
                            folderEntry = (FolderEntry) (folderList.get(i));
                            node = (EntryTreeFolderNode) listMap.get(EntryTypeAndID
                                    .getInstance(
                                            0,
                                            folderEntry.getParentId()));
                            if (node != null) {
                                node.addFolder(
                                        folderEntry.getId(),
                                        (EntryTreeFolderNode) listMap.get(EntryTypeAndID
                                                .getInstance(
                                                        0,
                                                        folderEntry.getId())));
                            } else {
                                // An orphan folder stays reachable through listMap but is attached
                                // under no parent, so walks from the root do not reach it.
                                lose.add(folderEntry);
                            }
                        }
                        // Leaf entries are attached only after all folders exist, and only when
                        // folderList is not null.
                        addEntry(reportletList, lose);
                        addEntry(urlList, lose);
                        addEntry(analysisList, lose);
                        addEntry(fileList, lose);
                    }
                } catch (Exception ex) {
                    // Emptying the map on failure means the next call sees size 0 and retries the
                    // whole load instead of keeping a half-built index.
                    listMap.clear();
                    throw ex;
                }
            }
        }
    }

    /**
     * A fresh root replaces the old one and the map is emptied, so initCacheTree sees size 0 and
     * reloads. Both locks are re-entrant, so the nested synchronized call does not block.
     */
    public synchronized static void reInit() throws Exception {
        synchronized (listMap) {
            FolderEntry rootEntry = new FolderEntry("管理目录", "This is the root.");
            rootEntry.setId(ROOT_FOLDER_ID);
            rootEntry.setParentId(-2);
            root = new EntryTreeFolderNode(rootEntry);
            listMap.clear();
            initCacheTree();
        }
    }

    /**
     * Attaches each leaf entry to the folder node of its parent id and registers it under its own
     * type and id; entries whose parent folder is not cached go to lose and end up in neither the
     * map nor the tree.
     */
    private static void addEntry(List list, List lose) {
        if (list != null) {
            int size = list.size();
            EntryTreeFolderNode node;
            Entry entry;
            for (int i = 0; i < size; i++) {
                entry = (Entry) (list.get(i));
                node = (EntryTreeFolderNode) listMap.get(EntryTypeAndID
                        .getInstance(0, entry
                                .getParentId()));
                if (node != null) {
                    node.addNode(entry);
                    listMap.put(EntryTypeAndID.getInstance(entry.getEntryType(),
                            entry.getId()), entry);
                } else {
                    lose.add(entry);
                }
            }
        }
    }

    public static EntryTreeFolderNode getRootNode() {
        return root;
    }

    /**
     * 根据folderID直接获得目录.
     * 
     * @param folderID folder id
     * @return node
     */
    public static EntryTreeFolderNode getFolderTreeNode(long folderID) {
        // Ids below -1 cannot name a folder; -1 returns the root once initCacheTree has registered
        // it. Unlike getCacheEntry, this returns the live node, not a copy.
        if (folderID < ROOT_FOLDER_ID) {
            return null;
        }
        return ((EntryTreeFolderNode) listMap.get(EntryTypeAndID.getInstance(
                0, folderID)));
    }

    /**
     * Get the parent ID
     * 
     * @param entryType
     *            EntryType
     * @param entryID
     *            EntryID
     * @return parentId
     */
    public static long getParentFolderID(int entryType, long entryID) {
        // -100 means unknown: any negative id, including the root's -1, and any uncached key give
        // it, so the root's stored parent -2 is never reported.
        if (entryID < 0) {
            return -100L;
        }
        Object o = listMap.get(EntryTypeAndID.getInstance(entryType, entryID));
        if (o == null) {
            return -100L;
        }
        // Folder values are tree nodes, so the parent comes from the node's current FolderEntry;
        // other types are stored as Entry.
        if (entryType == 0) {
            return ((EntryTreeFolderNode) o).getFolderParentID();
        } else {
            return ((Entry) o).getParentId();
        }
    }

    /**
     * Get the entry
     * 
     * @param entryType
     *            EntryType
     * @param entryID
     *            EntryID
     * @return entry
     */
    public static Entry getCacheEntry(int entryType, long entryID) {
        // Ids below -1 are rejected; type 0 with id -1 yields a copy of the root folder.
        if (entryID < ROOT_FOLDER_ID) {
            return null;
        }
        if (entryType == 0) {
            EntryTreeFolderNode node = (EntryTreeFolderNode) listMap
                    .get(EntryTypeAndID.getInstance(entryType, entryID));
            if (node != null) {
                return node.getLClonedFolderEntry();
            } else {
                return null;
            }
        } else {
            BaseEntry be = (BaseEntry) listMap.get(EntryTypeAndID.getInstance(
                    entryType, entryID));
            if (be == null) {
                return null;
            }
            try {
                // A clone is returned so the caller never holds the cached instance; the checked
                // clone failure is rethrown unchecked.
                return (Entry) be.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Inserts or updates one entry in both listMap and its parent folder node, returning true on
     * success. A new entry needs its parent folder already cached, otherwise false; an update that
     * changes the parent id throws. Null entries and negative ids return false.
     */
    public static synchronized boolean cache(Entry entry) {
        if (entry == null || entry.getId() < 0) {
            return false;
        }
        if (entry instanceof FolderEntry) {
            // folder
            EntryTreeFolderNode node = (EntryTreeFolderNode) listMap
                    .get(EntryTypeAndID.getInstance(entry.getEntryType(), entry
                            .getId()));
            // Not cached yet: attach a new node under the parent folder, or return false when the
            // parent is unknown.
            if (node == null) {
                node = (EntryTreeFolderNode) listMap.get(EntryTypeAndID
                        .getInstance(0, entry
                                .getParentId()));
                if (node != null) {
                    EntryTreeFolderNode fNode = new EntryTreeFolderNode(
                            (FolderEntry) entry);
                    node.addFolder(entry.getId(), fNode);
                    listMap.put(EntryTypeAndID.getInstance(entry
                            .getEntryType(), entry.getId()), fNode);
                    return true;
                }
                return false;
            } else {
                if (node.getFolderParentID() != entry.getParentId()) {
                    throw new RuntimeException(
                            "Can not update parent-folder!");
                }
                // Swapping only the FolderEntry keeps the node, so its child folders and entries
                // stay attached.
                node.setFolder((FolderEntry) entry);
                return true;
            }
        } else {
            // not folder
            Entry oldEntry = (Entry) listMap
                    .get(EntryTypeAndID.getInstance(entry.getEntryType(), entry
                            .getId()));
            EntryTreeFolderNode node;
            if (oldEntry == null) {
                node = (EntryTreeFolderNode) listMap.get(EntryTypeAndID
                        .getInstance(0, entry
                                .getParentId()));
                if (node != null) {
                    node.addNode(entry);
                    listMap.put(EntryTypeAndID.getInstance(entry
                            .getEntryType(), entry.getId()), entry);
                    return true;
                }
                return false;
            } else {
                // A move to another folder is refused with an exception rather than applied.
                if (oldEntry.getParentId() != entry.getParentId()) {
                    throw new RuntimeException(
                            "Can not update parent-folder!");
                }
                node = (EntryTreeFolderNode) listMap.get(EntryTypeAndID
                        .getInstance(0, entry
                                .getParentId()));
                if (node != null) {
                    // The old object leaves the parent's item map before the new one is put in, so
                    // the parent ends up holding the new entry for this type and id.
                    node.removeNode(oldEntry);
                    node.addNode(entry);
                    listMap.put(EntryTypeAndID.getInstance(entry
                            .getEntryType(), entry.getId()), entry);
                    return true;
                } else {
                    // Parent folder no longer cached: the stale entry is dropped from the map and
                    // control falls through to return false.
                    listMap.remove(EntryTypeAndID.getInstance(entry
                            .getEntryType(), entry.getId()));
                }
            }
        }
        return false;
    }

    /**
     * Deletes an entry and, for a folder, everything beneath it from listMap, then detaches it
     * from its parent node; negative ids are ignored and unknown keys change nothing.
     */
    public static synchronized void removeCache(int entryType, long entryID) {
        if (entryID < 0) {
            return;
        }
        if (entryType == 0) {
            EntryTreeFolderNode delFolder = (EntryTreeFolderNode) listMap
                    .remove(EntryTypeAndID.getInstance(entryType, entryID));
            if (delFolder != null) {
                // removeAll gathers every descendant folder entry and leaf entry; each is then
                // dropped from the map by the key built from its own getEntryType and getId.
                List list = delFolder.removeAll();
                int size = list.size();
                Entry entry;
                for (int index = 0; index < size; index++) {
                    entry = (Entry) list.get(index);
                    listMap.remove(EntryTypeAndID.getInstance(entry
                            .getEntryType(), entry.getId()));
                }
                // The parent is found through the removed node's own parent id, then loses this
                // child from its folderMap.
                EntryTreeFolderNode parent = (EntryTreeFolderNode) listMap
                        .get(EntryTypeAndID.getInstance(
                                0, delFolder
                                        .getFolderParentID()));
                if (parent != null) {
                    parent.removeFolderNode(entryID);
                }
            }
        } else {
            // Same two steps for a leaf: remove it from the map, then from its parent folder's
            // item map if that folder is still cached.
            Entry delEntry = (Entry) listMap.remove(EntryTypeAndID
                    .getInstance(entryType, entryID));
            if (delEntry != null) {
                EntryTreeFolderNode parent = (EntryTreeFolderNode) listMap
                        .get(EntryTypeAndID.getInstance(
                                0, delEntry
                                        .getParentId()));
                if (parent != null) {
                    parent.removeNode(delEntry);
                }
            }
        }
    }
}
