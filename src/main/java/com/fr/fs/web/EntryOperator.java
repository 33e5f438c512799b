/*
 * Handles the report-manager requests for the entry tree: folders, reportlets, URL and analysis
 * entries, and sort-order swaps. action checks module privilege, picks a branch by the sign
 * string, and writes the JSON result to the response. Each static helper parses its JSON or id
 * string, checks per-entry privilege through UserControl, and then saves or deletes through
 * EntryControl. Entries are named in strings as a one-digit type followed by an id, with type 0
 * used for folders; type 2 is also tied to schedule tasks by groupId, and its swaps move those
 * tasks as well.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.entry.IdGenerator;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.EntryManager;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FileEntryUpdateListenerManager;
import com.fr.web.platform.entry.FolderEntry;
import com.fr.web.platform.entry.ReportletEntry;
import com.fr.web.platform.entry.URLEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EntryOperator implements Operator {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to get it.
     */
    private static final Operator OPERATOR = new EntryOperator();

    private EntryOperator() {

    }

    public static Operator getInstance() {
        return OPERATOR;
    }

    public void action(HttpServletRequest request, HttpServletResponse response, String sign) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        // The module check runs before the writer is created, so a refused user gets a
        // NoPrivilegeException and no partial output.
        if (!ModuleControl.hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);

        // Signs are matched ignoring case; an unknown sign falls through and leaves an empty body.
        if ("getfolder".equalsIgnoreCase(sign)) {
            writer.print(getFolderEntrys(userID).toString());
        } else if ("addfolder".equalsIgnoreCase(sign)) {
            writer.print(saveOrUpdateFolder(WebUtils.getHTTPRequestParameter(request, "folderJason"), userID).toString());
        } else if ("editfolder".equalsIgnoreCase(sign)) {
            writer.print(saveOrUpdateFolder(WebUtils.getHTTPRequestParameter(request, "folderJason"), userID).toString());
        } else if ("removefolder".equalsIgnoreCase(sign)) {
            // The remove and sort branches write nothing, so their responses are empty on success.
            this.deleleFolderByParentId(request.getParameter("folderId"), userID);
        } else if ("getreports".equalsIgnoreCase(sign)) {
            writer.print(WebUtils.getReportletsOfCurrentEnv("reportlets", new IdGenerator()).toString());
        } else if ("addreport".equalsIgnoreCase(sign)) {
            writer.print(saveOrUpdateReport(WebUtils.getHTTPRequestParameter(request, "reportJason"), userID).toString());
        } else if ("removereport".equalsIgnoreCase(sign)) {
            this.delEntrys(request.getParameter("entryIds"), userID);
        } else if ("addurl".equalsIgnoreCase(sign)) {
            writer.print(saveOrUpdateURLEntry(WebUtils.getHTTPRequestParameter(request, "urlJason"), userID).toString());
        } else if ("addanaly".equalsIgnoreCase(sign)) {
            writer.print(saveOrUpdateAnalyEntry(WebUtils.getHTTPRequestParameter(request, "adJason"), userID).toString());
        } else if ("getfiles".equalsIgnoreCase(sign)) {
            // A folderID that is not a number makes Long.parseLong throw NumberFormatException
            // here.
            writer.print(getContentEntrys(Long.parseLong(request.getParameter("folderID")), userID).toString());
        } else if ("genparameters".equalsIgnoreCase(sign)) {
            writer.print(EntryManager.getParameters(WebUtils.getHTTPRequestParameter(request, "reportPath")).toString());
        } else if ("genparameters".equalsIgnoreCase(sign)) {
            writer.print(EntryManager.getParameters(WebUtils.getHTTPRequestParameter(request, "path")));
        } else if ("modify4sort".equalsIgnoreCase(sign)) {
            this.modify4Sort(WebUtils.getHTTPRequestParameter(request, "ids"), userID);
        }

        // Runs after every branch, so the writer is closed whichever sign was handled.
        writer.flush();
        writer.close();
    }

    /**
     * Takes no user id and does no privilege check. After saving, it tells
     * FileEntryUpdateListenerManager about the change, which the other save methods do not do.
     */
    public static JSONObject setScheduledFileEntry(String jsonString) throws Exception {
        JSONObject jo = new JSONObject(jsonString);
        FileEntry entry = new FileEntry();

        entry.parseJSON(jo);
        EntryControl.saveOrUpdateEntry(entry);
        FileEntryUpdateListenerManager.doChange(entry);
        return entry.createJSONConfig();
    }

    /**
     * Returns a one-element array holding the whole tree as seen by userID; a JSONException is
     * logged and an empty array is returned.
     */
    public static JSONArray getFolderEntrys(long userID) {
        JSONArray ja = new JSONArray();
        try {
            ja.put(EntryControl.getRootNode().createManagerJSONConfig(userID));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return ja;
    }

    public static JSONArray getContentEntrys(long folderID, long userID) throws JSONException {
        // A negative id returns null before any privilege check is made.
        if (folderID < 0) {
            return null;
        }

        // Folders are always checked as type 0.
        if(!UserControl.hasEntryPrivilege(userID, 0, folderID)) {
            throw new NoPrivilegeException();
        }
        EntryTreeFolderNode node = EntryControl.getFolderNode(folderID);

        // Null when the id names no folder; otherwise only the folder's leaf entries are listed.
        return node == null ? null : node.createLeafEntryJSONArray();
    }

    public static JSONObject saveOrUpdateFolder(String json, long userID) throws Exception {
        JSONObject jo = new JSONObject(json);
        FolderEntry entry = new FolderEntry();

        entry.parseJSON(jo);
        // The privilege check runs after parseJSON, because the id and parent id it needs come
        // from the parsed JSON.
        checkSaveOrUpdateEntryPrivilege(entry, userID);
        EntryControl.saveOrUpdateEntry(entry);

        return entry.createJSONConfig();
    }

    /**
     * Decides which privilege a save needs from the parsed entry.
     */
    private static void checkSaveOrUpdateEntryPrivilege(BaseEntry entry, long userID) {
        // A negative id marks a new entry, so the user needs folder (type 0) privilege on the
        // parent the entry is being created under.
        if(entry.getId() < 0) {
            if(!UserControl.hasEntryPrivilege(userID, 0, entry.getParentId())) {
                throw new NoPrivilegeException();
            }
        } else {
            // An existing entry is checked by its own type and id, so an edit needs privilege on
            // the entry itself.
            if(!UserControl.hasEntryPrivilege(userID, entry.getEntryType(), entry.getId())) {
                throw new NoPrivilegeException();
            }
        }
    }

    public static JSONObject saveOrUpdateURLEntry(String json, long userID) throws Exception {
        JSONObject jo = new JSONObject(json);
        URLEntry entry = new URLEntry();

        entry.parseJSON(jo);
        checkSaveOrUpdateEntryPrivilege(entry, userID);
        EntryControl.saveOrUpdateEntry(entry);

        return entry.createJSONConfig();
    }

    public static JSONObject saveOrUpdateAnalyEntry(String json, long userID) throws Exception {
        JSONObject jo = new JSONObject(json);
        AnalysisEntry entry = new AnalysisEntry();

        entry.parseJSON(jo);
        checkSaveOrUpdateEntryPrivilege(entry, userID);
        EntryControl.saveOrUpdateEntry(entry);

        return entry.createJSONConfig();
    }

    public static JSONObject saveOrUpdateReport(String json, long userID) throws Exception {
        JSONObject jo = new JSONObject(json);
        String reportPath = jo.getString("path");
        // Only a path whose last dot starts the suffix ".cpt" goes on: "a/b.cpt" gives index 3 and
        // suffix ".cpt"; "a/b.frm" or "abc" (index -1) returns null and saves nothing.
        int index = reportPath.lastIndexOf(".");
        if (!(index >= 0 && ComparatorUtils.equals(reportPath.substring(index), ".cpt"))) {
            return null;
        }

        ReportletEntry entry = new ReportletEntry();
        entry.parseJSON(jo);
        checkSaveOrUpdateEntryPrivilege(entry, userID);
        EntryControl.saveOrUpdateEntry(entry);

        return entry.createJSONConfig();
    }

    /**
     * The given id is both checked and deleted as a type-0 (folder) entry.
     */
    public static void deleleFolderByParentId(String parentIdSting, long userID) throws Exception {
        long parentID = Long.parseLong(parentIdSting);
        if(!UserControl.hasEntryPrivilege(userID, 0, parentID)) {
            throw new NoPrivilegeException();
        }
        EntryControl.deleteEntry(0, parentID);
    }

    /**
     * 位置调整信息传入进来了.
     */
    public static void modify4Sort(String ss, long userID) throws Exception {
        // Expects "<type><oldId>,<type><newId>"; for example "215,218" gives type "2", oid 15 and
        // nid 18. The type is read only from the first token.
        String[] idAndSortName = ss.split(",");
        String entryType = idAndSortName[0].substring(0, 1);

        int oid = Integer.parseInt(idAndSortName[0].substring(1));
        int nid = Integer.parseInt(idAndSortName[1].substring(1));
        BaseEntry obj1 = null;
        BaseEntry obj2 = null;

        if (entryType.equals("2")) {
            if(!(UserControl.hasEntryPrivilege(userID, 2, oid) && UserControl.hasEntryPrivilege(userID, 2, nid))) {
                throw new NoPrivilegeException();
            }
            obj1 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), oid);
            obj2 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), nid);
            // The two entries swap ids, and both are saved below, so their positions are
            // exchanged. Both ids are checked against the same type before the swap.
            obj1.setId(nid);
            obj2.setId(oid);
        } else if (entryType.equals("1")) {
            if(!(UserControl.hasEntryPrivilege(userID, 1, oid) && UserControl.hasEntryPrivilege(userID, 1, nid))) {
                throw new NoPrivilegeException();
            }
            obj1 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), oid);
            obj2 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), nid);
            obj1.setId(nid);
            obj2.setId(oid);
        } else if (entryType.equals("3")) {
            if(!(UserControl.hasEntryPrivilege(userID, 3, oid) && UserControl.hasEntryPrivilege(userID, 3, nid))) {
                throw new NoPrivilegeException();
            }
            obj1 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), oid);
            obj2 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), nid);
            obj1.setId(nid);
            obj2.setId(oid);
        } else if (entryType.equals("4")) {
            if(!(UserControl.hasEntryPrivilege(userID, 4, oid) && UserControl.hasEntryPrivilege(userID, 4, nid))) {
                throw new NoPrivilegeException();
            }
            obj1 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), oid);
            obj2 = (BaseEntry) EntryControl.getEntry(Integer.parseInt(entryType), nid);
            obj1.setId(nid);
            obj2.setId(oid);
        }

        // Only types 1 to 4 are handled in the branches above.
        EntryControl.saveOrUpdateEntry(obj1);
        EntryControl.saveOrUpdateEntry(obj2);

        // Task
        if (entryType.equals("2")) {
            // For type 2 the swap is mirrored for schedule tasks: the pairs {od:15, nd:18} and
            // {od:18, nd:15} move each group's tasks to the other group.
            JSONArray ja = new JSONArray();
            ja.put(new JSONObject().put("od", oid).put("nd", nid));
            ja.put(new JSONObject().put("od", nid).put("nd", oid));
            modifyTask4Sort(ja, userID);
        }
    }

    /**
     * Cached class for ScheduleTask; it is loaded on first use inside the synchronized
     * modifyTask4Sort.
     */
    private static Class scheduleTaskClass = null;
    /**
     * 针对定时任务的排序，排序影响到任务执行了。
     */
    private static synchronized void modifyTask4Sort(JSONArray ja, long userID) throws Exception {
        if (ja == null) {
            return;
        }
        List list = new ArrayList();
        int c = ja.length();
        for (int i = 0; i < c; i++) {
            long od = ((JSONObject) ja.get(i)).getLong("od");
            long nd = ((JSONObject) ja.get(i)).getLong("nd");
            // Every pair is checked again; a refusal throws before any task has been saved.
            if(!(UserControl.hasEntryPrivilege(userID, 2, od)
                    && UserControl.hasEntryPrivilege(userID, 2, nd))) {
                throw new NoPrivilegeException();
            }
            // All tasks are collected before any is saved. So tasks moved from 15 to 18 are not
            // found again when group 18 is listed, and they are not sent back to 15.
            Iterator iter = ScheduleContext.createDAOSession()
                    .listByFieldValue(scheduleTaskClass == null ? (scheduleTaskClass = loadClass("com.fr.schedule.task.ScheduleTask")) : scheduleTaskClass,
                            "groupId", new Long(od)).iterator();
            while (iter.hasNext()) {
                ScheduleTask task = (ScheduleTask) iter.next();
                task.setGroupId(nd);
                list.add(task);
            }
        }
        // Each save opens a fresh DAO session.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ScheduleContext.createDAOSession().saveOrUpdate(list.get(i));
        }
    }

    /**
     * Takes a comma list such as "215,13", which gives type 2 id 15 and type 1 id 3. Each id is
     * checked just before its own delete, so a refusal partway leaves the earlier deletes in
     * place; unknown type digits are skipped.
     */
    public static void delEntrys(String entryIDS, long userID) throws Exception {
        String[] entrys = entryIDS.split(",");
        for (int i = 0; i < entrys.length; i++) {
            String entryType = entrys[i].substring(0, 1);
            int id = Integer.parseInt(entrys[i].substring(1));
            if (entryType.equals("2")) {
                if(!UserControl.hasEntryPrivilege(userID, 2, id)) {
                    throw new NoPrivilegeException();
                }
                EntryControl.deleteEntry(2, id);
            } else if (entryType.equals("1")) {
                if(!UserControl.hasEntryPrivilege(userID, 1, id)) {
                    throw new NoPrivilegeException();
                }
                EntryControl.deleteEntry(1, id);
            } else if (entryType.equals("3")) {
                if(!UserControl.hasEntryPrivilege(userID, 3, id)) {
                    throw new NoPrivilegeException();
                }
                EntryControl.deleteEntry(3, id);
            } else if (entryType.equals("4")) {
                if(!UserControl.hasEntryPrivilege(userID, 4, id)) {
                    throw new NoPrivilegeException();
                }
                EntryControl.deleteEntry(4, id);
            }
        }
    }

    /**
     * 处理一个Entry信息.
     */
    public static EntryTypeAndID dealWithEntryInfo(String eInfo) {
        // Null or a single character returns null. Otherwise "215" becomes type 2, id 15; a
        // non-digit type or id throws NumberFormatException.
        if(eInfo == null || eInfo.length() < 2) {
            return null;
        }
        return EntryTypeAndID.getInstance(Integer.parseInt(eInfo.substring(0, 1)), Long.parseLong(eInfo.substring(1)));
    }

    /**
     * 处理一批Entry信息.
     */
    public static Set dealWithEntryInfo(String[] eInfos) {
        // A null array gives null, and an empty array gives an empty set.
        if(eInfos == null) {
            return null;
        }

        Set entryIDsSet = new HashSet();
        for (int i = 0; i < eInfos.length; i++) {
            // Has no length check, unlike the single-string version: an element like "2" leaves an
            // empty id string, and Long.parseLong throws NumberFormatException.
            entryIDsSet.add(EntryTypeAndID.getInstance(Integer.parseInt(eInfos[i].substring(0, 1)), Long.parseLong(eInfos[i].substring(1))));
        }

        return entryIDsSet;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the call
     * can sit inside an expression.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
