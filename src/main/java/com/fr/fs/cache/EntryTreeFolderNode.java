/*
 * Represents one folder in the cached tree: its FolderEntry, child folder nodes in a TreeMap keyed
 * by Long id and ordered by IDComparator, and leaf entries in a TreeMap keyed by EntryTypeAndID.
 * EntryCache builds and edits the tree through the protected methods, while the public methods
 * walk it recursively to answer per-user queries. Permission sets come from
 * UserControl.getAllEntryPrivileges, and when building JSON a grant on a folder is passed down the
 * recursion so everything beneath it counts as granted. Walks read copied arrays of the children,
 * so the maps are locked only while copying.
 */
package com.fr.fs.cache;

import com.fr.base.ArrayUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FolderEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EntryTreeFolderNode {
    /**
     * Current folder data; setFolder may swap it while the child maps stay in place.
     */
    private FolderEntry entry;
    /**
     * Long child id to child EntryTreeFolderNode, iterated in ascending id order.
     */
    private Map folderMap;
    /**
     * EntryTypeAndID to leaf Entry, in the order EntryComparator defines.
     */
    private Map nodeMap;

    protected EntryTreeFolderNode(FolderEntry entry) {
        this.folderMap = new TreeMap(IDComparator.getIstance());
        this.nodeMap = new TreeMap(EntryComparator.getInstance());
        this.entry = entry;
    }

    /**
     * Null nodes and negative ids are ignored, so the root (-1) is never added as a child; a
     * repeated id replaces the earlier node.
     */
    protected void addFolder(long entryID, EntryTreeFolderNode node) {
        if (node == null || entryID < 0) {
            return;
        }
        synchronized (folderMap) {
            folderMap.put(new Long(entryID), node);
        }
    }

    protected void addNode(Entry entry) {
        // Null entries and negative ids are ignored.
        if (entry == null || entry.getId() < 0) {
            return;
        }
        synchronized (this.nodeMap) {
            if (this.nodeMap == null) {
                this.nodeMap = new Hashtable();
            }
            this.nodeMap.put(EntryTypeAndID.getInstance(
                    entry.getEntryType(), entry.getId()), entry);
        }
    }

    protected void removeNode(Entry entry) {
        if (entry == null || entry.getId() < 0) {
            return;
        }
        synchronized (nodeMap) {
            nodeMap.remove(EntryTypeAndID.getInstance(
                    entry.getEntryType(), entry.getId()));
        }
    }

    /**
     * Takes the child off by id only; the child's own maps and its listMap keys are left to the
     * caller.
     */
    protected void removeFolderNode(long entryID) {
        if (entryID < 0) {
            return;
        }
        synchronized (this.folderMap) {
            this.folderMap.remove(new Long(entryID));
        }
    }

    /**
     * Collects, depth first, each subfolder's FolderEntry followed by that subfolder's contents,
     * then this folder's own leaf entries; this folder's entry is not included and no map is
     * emptied. Example: folder A holding subfolder B (with report r) and leaf x yields [B, r, x].
     */
    protected List removeAll() {
        List list = new ArrayList();
        EntryTreeFolderNode[] folders = this.getFolderNodes();
        int index;
        if (folders != null) {
            for (index = 0; index < folders.length; index++) {
                list.add(folders[index].getFolder());
                list.addAll(folders[index].removeAll());
            }
        }
        Entry[] nodes = this.getNodes();
        if (nodes != null) {
            for (index = 0; index < nodes.length; index++) {
                list.add(nodes[index]);
            }
        }
        return list;
    }

    private Entry[] getNodes() {
        // Values are copied under the map's lock so callers iterate a snapshot without holding it;
        // an empty map gives an empty array.
        synchronized (this.nodeMap) {
            Iterator itr = nodeMap.entrySet().iterator();
            List tmp = new ArrayList(nodeMap.size());
            while (itr.hasNext()) {
                tmp.add(((Map.Entry) itr.next()).getValue());
            }
            return (Entry[]) tmp.toArray(new Entry[tmp.size()]);
        }
    }

    private EntryTreeFolderNode[] getFolderNodes() {
        // Same snapshot for child folders, in ascending id order.
        synchronized (this.folderMap) {
            Iterator itr = folderMap.entrySet().iterator();
            List tmp = new ArrayList(folderMap.size());
            while (itr.hasNext()) {
                tmp.add(((Map.Entry) itr.next()).getValue());
            }
            return (EntryTreeFolderNode[]) tmp
                    .toArray(new EntryTreeFolderNode[tmp.size()]);
        }
    }

    private FolderEntry getFolder() {
        return this.entry;
    }

    protected FolderEntry getLClonedFolderEntry() {
        try {
            // A clone is handed out so EntryCache callers never receive the cached FolderEntry;
            // clone failure is rethrown unchecked.
            return (FolderEntry) this.entry.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    protected long getFolderParentID() {
        return this.entry.getParentId();
    }

    protected void setFolder(FolderEntry folder) {
        this.entry = folder;
    }

    public JSONObject createManagerJSONConfig(long userID) throws JSONException {
        // Starts the recursion with the user's privilege set and no inherited grant; the result is
        // null when the user may see no folder in this subtree.
        return createManagerJSONConfig(UserControl.getAllEntryPrivileges(userID), false);
    }

    /**
     * 构造管理页面左边树用的JSONObject.
     */
    private JSONObject createManagerJSONConfig(Set allPermission, boolean parentHasPermission)
            throws JSONException {
        FolderEntry folder = this.entry;
        // A grant on this folder is passed down as parentHasPermission, so every descendant folder
        // is marked permitted.
        if (!parentHasPermission && allPermission != null) {
            if (allPermission.contains(EntryTypeAndID.getInstance(
                    folder.getEntryType(), folder.getId()))) {
                // 自己有权限就赋值为true
                parentHasPermission = true;
            }
        }
        EntryTreeFolderNode[] folders = this.getFolderNodes();
        JSONArray JSONArray = null;
        // The array exists only when there are subfolders; with none the loop does not run and the
        // folder is marked as a leaf below.
        if (!ArrayUtils.isEmpty(folders)) {
            JSONArray = new JSONArray();
        }
        for (int i = 0, len = folders.length; i < len; i++) {
            JSONObject JSONObject = folders[i]
                    .createManagerJSONConfig(allPermission, parentHasPermission);
            if (JSONObject != null) {
                JSONArray.put(JSONObject);
            }
        }
        // A folder without own or inherited grant is kept only if some descendant folder was
        // returned; leaf entries are not looked at here.
        if (!parentHasPermission && (JSONArray == null || JSONArray.length() == 0)) {
            // 整下面都没有权限
            return null;
        }
        // Output is createJSONConfig(false), plus permission true when granted, then ChildNodes
        // when subfolders exist (possibly empty if none were kept) or leaf true otherwise.
        JSONObject JSONObject = this.entry.createJSONConfig(false);
        if (parentHasPermission) {
            JSONObject.put("permission", true);
        }
        if (JSONArray != null) {
            JSONObject.put("ChildNodes", JSONArray);
        } else {
            JSONObject.put("leaf", true);
        }
        return JSONObject;
    }

    public JSONArray createAllEntryJSONArrayNoCheck() throws JSONException {
        // parentHasP true with no permission set includes every folder and entry, without
        // favourite ids; an empty tree gives an empty array instead of null.
        JSONArray JSONArray = createAllFSEntryJSONArray(null, null, true);
        if (JSONArray == null) {
            return new JSONArray();
        }
        return JSONArray;
    }

    public JSONArray createAllEntryJSONArray(long userID, boolean other)
            throws Exception {
        
        // A grant on the root key (0, -1) makes the whole tree visible; otherwise visibility
        // follows the privilege set.
        Set allPermission = UserControl.getAllEntryPrivileges(userID);

        boolean root = false;
        if((allPermission != null)){
            if(allPermission.contains(EntryTypeAndID.getInstance(0, EntryCache.ROOT_FOLDER_ID))){
                root = true;
            }
        }

        Map map = null;
        // With other true, each favourite is keyed by its type and entry id and mapped to the
        // favourite's own id, so matching leaves get a favoriteid field.
        if (other) {
            List list = UserControl.getFavoriteNodes(userID);
            if(list != null){
                map = new HashMap();
                FavoriteNode node;
                for (int i = 0, size = list.size(); i < size; i++) {
                    node = (FavoriteNode) (list.get(i));
                    map.put(EntryTypeAndID.getInstance(node.getType(), node
                            .getEntryid()), new Long(node.getId()));
                }
            }
        }
        JSONArray JSONArray = createAllFSEntryJSONArray(allPermission, map, root);
        // null from the recursion means nothing visible and becomes an empty array.
        if (JSONArray == null) {
            return new JSONArray();
        }
        return JSONArray;
    }

    /**
     * 不作权限判断的返回当前目录下的所有目录.
     * 
     * @return folders
     */
    public FolderEntry[] getAllShowFolderNoPVCheck() {
        // Only direct child folders are returned, as clones in ascending id order.
        EntryTreeFolderNode[] folders = this.getFolderNodes();
        List list = new ArrayList();
        if (folders != null) {
            for (int i = 0; i < folders.length; i++) {
                list.add(folders[i].getLClonedFolderEntry());
            }
            return ((FolderEntry[]) list.toArray(new FolderEntry[list.size()]));
        }
        return null;
    }

    /**
     * Lists direct child folders: all of them with a root grant, otherwise those isVisible
     * accepts. A grant on this folder alone does not list its children. Example: with a grant only
     * on folder 5, calling this on folder 5's node lists subfolder 7 only if 7 or something inside
     * 7 is granted.
     */
    public FolderEntry[] getShowFolderEntrys(long userID) {
        Set allPermission = UserControl.getAllEntryPrivileges(userID);
        boolean root = false;
        if((allPermission != null)){
            root = allPermission.contains(
                    EntryTypeAndID.getInstance(
                            0, EntryCache.ROOT_FOLDER_ID));
        }

        EntryTreeFolderNode[] folders = this.getFolderNodes();
        List list = new ArrayList();
        if (folders != null) {
            for (int i = 0; i < folders.length; i++) {
                if (root || folders[i].isVisible(allPermission)) {
                    list.add(folders[i].getLClonedFolderEntry());
                }
            }
            return ((FolderEntry[]) list.toArray(new FolderEntry[list.size()]));
        }
        return null;
    }
    
    /**
     * True when the set holds this folder, one of its leaf entries, or recursively anything in a
     * descendant folder; a null set means nothing is visible.
     */
    private boolean isVisible(Set allPermission){
        if(allPermission == null) {
            return false;
        }
        FolderEntry folder = this.getFolder();
        if(allPermission.contains(EntryTypeAndID.getInstance(folder.getEntryType(), folder.getId()))){
            return true;
        }
        Entry[] nodes = this.getNodes();
        if(nodes != null){
            for(int i = 0; i < nodes.length; i++){
                if(allPermission.contains(
                        EntryTypeAndID.getInstance(nodes[i].getEntryType(), nodes[i].getId()))){
                    return true;
                }
            }
        }
        
        EntryTreeFolderNode[] folders = this.getFolderNodes();
        if(folders != null){
            for(int i = 0; i < folders.length; i++){
                if(folders[i].isVisible(allPermission)){
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * 构建JSONObject.
     */
    private JSONObject createFSJSONConfig(Set allPermission, Map favoriteMap, boolean parentHasP)
            throws JSONException {
        // A child folder is kept when it has an own or inherited grant, or when something beneath
        // it is visible; ChildNodes carries the child array, which may be null.
        JSONArray array = this.createAllFSEntryJSONArray(
                allPermission, favoriteMap, parentHasP);
        if (parentHasP || array != null) {
            JSONObject j = this.entry.createJSONConfig(true);
            j.put("ChildNodes", array);
            return j;
        }
        return null;
    }

    /**
     * 构造文件树JSONArray.
     */
    private JSONArray createAllFSEntryJSONArray(Set allPermission, Map favoriteMap, boolean parentHasP)
            throws JSONException {
        // Subfolders come first in ascending id order, then leaf entries rendered with
        // createShowJSONConfig; an empty result is returned as null so the caller can drop this
        // folder.
        JSONArray array = new JSONArray();
        // 包含自己就更改父的权限
        if (allPermission != null) {
            if (allPermission
                    .contains(EntryTypeAndID
                            .getInstance(this.entry.getEntryType(), this.entry
                                    .getId()))) {
                parentHasP = true;
            }
        }
        EntryTreeFolderNode[] folders = this.getFolderNodes();
        if(folders != null){
            for (int i = 0; i < folders.length; i++) {
                JSONObject j = folders[i].createFSJSONConfig(allPermission,
                        favoriteMap, parentHasP);
                if (j != null) {
                    array.put(j);
                }
            }
        }
        this.addLeafEntryJSONArray(array, allPermission, favoriteMap, parentHasP, true);
        if (array.length() == 0) {
            return null;
        }
        return array;
    }

    /**
     * 构造叶子JSONArray.
     */
    public JSONArray createLeafEntryJSONArray() throws JSONException {
        // Lists only this folder's own leaf entries, unfiltered, through createJSONConfig and
        // without favourite ids.
        JSONArray array = new JSONArray();
        this.addLeafEntryJSONArray(array, null, null, true, false);
        return array;
    }
    
    /**
     * 构造叶子JSONArray.
     */
    private void addLeafEntryJSONArray(JSONArray array, Set allPermission,
            Map favoriteMap, boolean parentHasP, boolean child) throws JSONException {
        // child selects createShowJSONConfig over createJSONConfig for each leaf.
        Long favoriteID;
        Entry[] nodes = this.getNodes();
        if (nodes != null) {
            for (int i = 0, size = nodes.length; i < size; i++) {
                // The key is built inside the test only when parentHasP is false, since ||
                // short-circuits and && binds tighter, so it may still be null below and is built
                // there for the favourite lookup.
                EntryTypeAndID temp = null;
                // 只有有权限或者父父辈有权限才能看的到
                if (parentHasP
                        || allPermission != null
                        && allPermission
                                .contains(temp = EntryTypeAndID
                                        .getInstance(nodes[i].getEntryType(),
                                                nodes[i].getId()))) {
                    JSONObject j = child ? nodes[i].createShowJSONConfig() : nodes[i].createJSONConfig();
                    if (favoriteMap != null) {
                        if(temp == null){
                            temp = EntryTypeAndID
                                    .getInstance(nodes[i].getEntryType(),
                                            nodes[i].getId());
                        }
                        // Favourite keys use the same type and id as the leaf's key; the stored
                        // value is the favourite record's own id.
                        if ((favoriteID = (Long) favoriteMap.get(temp)) != null) {
                            j.put("favoriteid",favoriteID.longValue());
                        }
                    }
                    array.put(j);
                }
            }
            
        }
    }

}
