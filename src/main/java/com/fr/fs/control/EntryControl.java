/*
 * Handles entries of five kinds: folders, files, reportlets, URLs and analysis entries. Reads go
 * to EntryCache. Writes pick one of five DAO singletons by the entry's numeric type, and after a
 * successful write the cache is updated, or rebuilt with EntryCache.reInit if that update throws.
 * getRootShowFolder asks the cached root node for the folders to show for a given id and returns
 * their configs as JSON.
 */
package com.fr.fs.control;

import com.fr.base.core.json.JSONArray;
import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FolderEntry;
import com.fr.web.platform.entry.ReportletEntry;
import com.fr.web.platform.entry.URLEntry;

/**
 * Entry 相关的方法
 */
public class EntryControl {

    /**
     * There is one DAO per entry type; saveOrUpdateEntry and getEntryDAO choose among them using
     * the same type codes.
     */
    private static FolderEntryDAO folderDao = FolderEntryDAO.getInstance();

    private static ReportletEntryDAO reportletDao = ReportletEntryDAO.getInstance();
    
    private static FileEntryDAO fileDao = FileEntryDAO.getInstance();
    
    private static URLEntryDAO urlDao = URLEntryDAO.getInstance();
    
    private static AnalysisEntryDAO analysisDao = AnalysisEntryDAO.getInstance();
    
    /**
     * 获取 Entry 对象通过id
     * 
     * @param typeID
     * @param id
     * @return
     */
    public static Entry getEntry(int typeID, long id) {
        return EntryCache.getCacheEntry(typeID, id);
    }
    
    /**
     * 获取 根Folder的树
     * @return
     */
    public static EntryTreeFolderNode getRootNode() {
        return EntryCache.getRootNode();
    }
    
    /**
     * 获取指定Folder的树
     * @return
     */
    public static EntryTreeFolderNode getFolderNode(long id) {
        return EntryCache.getFolderTreeNode(id);
    }
    
    /**
     * 保存 Entry，更新Cache
     * @param entry
     * @return 
     * @throws Exception
     */
    public static boolean saveOrUpdateEntry(Entry entry) throws Exception {
        if(entry == null) {
            return false;
        }
        boolean result = false;
        // FSContext.setUseingFS runs before the type is checked, so even an entry with an unknown
        // type sets the flag.
        FSContext.setUseingFS();        //已经使用 FS 了
        // 类型: 0 文件夹, 1 文件, 2 报表, 3 URL, 4 分析
        if(entry.getEntryType() == 0) {
            result = folderDao.saveOrUpdate((FolderEntry)entry);
        } else if(entry.getEntryType() == 2) {
            result = reportletDao.saveOrUpdate((ReportletEntry)entry);
        } else if(entry.getEntryType() == 1) {
            result = fileDao.saveOrUpdate((FileEntry)entry);
        } else if(entry.getEntryType() == 3) {
            result = urlDao.saveOrUpdate((URLEntry)entry);
        } else if(entry.getEntryType() == 4) {
            result = analysisDao.saveOrUpdate((AnalysisEntry)entry);
        }
        if(result) {
            try{
                EntryCache.cache(entry);
            }catch(Exception ex){
                EntryCache.reInit();
            }
            return true;
        }
        return false;
    }
    
    public static boolean deleteEntry(Entry entry) throws Exception {
        if(entry == null) {
            return false;
        }
        // Delegates with the entry's own type and id, so a negative id also ends in false.
        return deleteEntry(entry.getEntryType(), entry.getId());
    } 
    
    public static boolean deleteEntry(int entryType, long entryID) throws Exception {
        if(entryID < 0) {
            return false;
        }
        // Unlike saveOrUpdateEntry, an unknown type here throws IllegalArgumentException from
        // getEntryDAO before anything is deleted.
        boolean ret = getEntryDAO(entryType).deleteByID(entryID);
        if(ret) {
            try{
                EntryCache.removeCache(entryType, entryID);
            }catch(Exception ex){
                EntryCache.reInit();
            }
            return true;
        }
        return false;
    }
    
    /**
     * A negative id returns null rather than an empty array; a null folder array from the root
     * node gives an empty array.
     */
    public static JSONArray getRootShowFolder(long adid) throws Exception {
        if(adid < 0) {
            return null;
        }
        EntryTreeFolderNode rootNode = EntryCache.getRootNode();
        FolderEntry[] fe = rootNode.getShowFolderEntrys(adid);
        JSONArray ja = new JSONArray();
        if(fe != null) {
            for(int iter = 0; iter < fe.length; iter ++) {
                ja.put(fe[iter].createJSONConfig());
            }
        }
        return ja;
    }
    
    /**
     * Type codes map as 0 folder, 1 file, 2 reportlet, 3 URL, 4 analysis; any other value throws.
     */
    private static EntryDAO getEntryDAO(int entryType) {
        if(entryType == 0) {
            return folderDao;
        } else if(entryType == 2) {
            return reportletDao;
        } else if(entryType == 1) {
            return fileDao;
        } else if(entryType == 3) {
            return urlDao;
        } else if(entryType == 4) {
            return analysisDao;
        } else {
            throw new IllegalArgumentException("Illegal Type!");
        }
    }
}
