/*
 * Routes portal web requests by an operation string to handlers for modules, favorites, portal
 * widgets, user profile and resource rendering. Results go back as JSON, a rendered report or a
 * file download. action creates one PrintWriter, passes it to the handler it picks, and flushes
 * and closes it afterwards. Most handlers take the user id from the request and call the control
 * classes. The resource paths check privilege first, then load the entry or chartlet, then hand it
 * to weblet rendering.
 */
package com.fr.fs.web;

import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserWidgetlet;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.ChartletControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.FSOutputReportlet;
import com.fr.web.Weblet;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.ADHOCReportService;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ReportletEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MainOperator implements Operator{
     /**
      * Holds no per-request state, so getInstance hands every caller this one shared instance.
      */
     private static final Operator OPERATOR = new MainOperator();
     private MainOperator(){}
     
     public static Operator getInstance(){
         return OPERATOR;
     }
     
     /**
      * The prefix checks come first and are case-sensitive; "getmoduleitems" does not start with
      * "module", so it reaches its own exact match. An op that matches no branch writes nothing
      * but still has its writer flushed and closed.
      */
     public void action(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
         PrintWriter pw = WebUtils.createPrintWriter(res);
         
         if(op.startsWith("module")){
             dealModules(req, res, op, pw);
         } else if(op.startsWith("portal")){
             dealPortal(req, res, op, pw);
         } else if(op.startsWith("user")){
             dealUser(req, res, op, pw);
         } else if("getmoduleitems".equalsIgnoreCase(op)){
             dealModuleItems(req, res, op, pw);
         } else if("entry_report".equalsIgnoreCase(op)){
             // The raw "id" parameter is decoded by EntryOperator into an entry type and an entry
             // id, which are then checked against the current user.
             EntryTypeAndID eai = EntryOperator.dealWithEntryInfo(WebUtils.getHTTPRequestParameter(req, "id")); 
             dealWithEntryResourceRequest(req, res, ServiceUtils.getCurrentUserID(req), eai.getType(), eai.getId());
         }
         
         // Runs after every branch, including the rendering ones, so handlers must not close the
         // writer themselves.
         pw.flush();
         pw.close();
     }
     
     private static void dealModuleItems(HttpServletRequest req, HttpServletResponse res, String op, PrintWriter pw) throws Exception{
         // A missing or non-numeric "id" makes Long.valueOf throw NumberFormatException, which
         // propagates out of action.
         long mid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")).longValue();
         long uid = ServiceUtils.getCurrentUserID(req);
         pw.print(ModuleControl.getModuleNodeShowInfo(mid, uid));
     }
     
     private static void dealUser(HttpServletRequest req, HttpServletResponse res, String op, PrintWriter pw) throws Exception {
         long uid = ServiceUtils.getCurrentUserID(req);
         if("user_getinfo".equalsIgnoreCase(op)){
             pw.print(UserControl.getUser(uid).createEditInfoJSONConfig());
         } else if("user_saveinfo".equalsIgnoreCase(op)){
             JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "user"));
             User u = new User();
             u.parseJSON(jo);
             // The id is overwritten with the session user's id after parsing, so an id inside the
             // submitted JSON cannot select a different user record.
             u.setId(uid);
             pw.print(UserControl.updateUserPersonalInfo(u));
         } else if("user_changepw".equalsIgnoreCase(op)){
             String np = WebUtils.getHTTPRequestParameter(req, "np");
             boolean r = UserControl.updatePassword(uid, WebUtils.getHTTPRequestParameter(req, "oldp"), np);
             // Only a successful password change passes the new password to LoadOperator; either
             // way the client receives "true" or "false".
             if(r){
                 LoadOperator.modifyUserInfo(req, res, np);
             }
             pw.print(r);
         }
     }
     
     /**
      * A negative user id returns silently with no output. Privilege is checked before the lookup,
      * so a user without rights gets NoPrivilegeException even for an entry that does not exist.
      * Type codes 4, 2 and 1 are cast to AnalysisEntry, ReportletEntry and FileEntry; any other
      * type produces no output.
      */
     private static void dealWithEntryResourceRequest(HttpServletRequest req, HttpServletResponse res, long uid, int et, long id) throws Exception{
         if(uid < 0){
             return;
         }
         
         if(!UserControl.hasEntryPrivilege(uid, et, id)){
             throw new NoPrivilegeException(); 
         }
         
         Entry entry = EntryControl.getEntry(et, id);
         if(entry == null){
             throw new Exception("The entry or node doesn't exsit!");
         }
         
         if(entry.getEntryType() == 4){
             AnalysisEntry wbe = (AnalysisEntry)entry;
             Map<String, Object> map = new HashMap<String, Object>();
             // The value is the four-character string "null", not a Java null.
             map.put("popConfig", "null");
             ADHOCReportService.initAnalysisPanel(wbe.getTableDataName(), null, false, false, map, res);
         } else if(entry.getEntryType() == 2){
             ReportletEntry re = (ReportletEntry)entry;
             Map<String, Object> map = new HashMap<String, Object>(8);
             
             // Transmit parameters are copied by name into the report's parameter map; when two
             // share a name, the later one wins.
             if(re.getTransmitParameters() != null){
                 Parameter[] ps = re.getTransmitParameters().toArray();
                 if(ps != null){
                     for(int i = 0, len = ps.length; i < len; i++){
                         map.put(ps[i].getName(), ps[i].getValue());
                     }
                 }
             }
             
             // The page flag is tested before the write flag, so an entry with both set gets
             // Policy4View; with neither it falls back to Policy4Page.
             ShowWorkBookPolicy policy = null;
             if(re.isReportletPage()){
                 policy = new ShowWorkBookPolicy.Policy4View();
             } else if(re.isReportletWrite()){
                 policy = new ShowWorkBookPolicy.Policy4Write();
             } else{
                 policy = new ShowWorkBookPolicy.Policy4Page();
             }
             
             WebletDealWith.dealWithWeblet(req, res, new FSReportlet(re.getWebletPath(), re.getDisplayName(), map, policy));
         } else if(entry.getEntryType() == 1){
             FileEntry fe = (FileEntry)entry;
             if(StringUtils.isNotBlank(fe.getPath())){
                 // The suffix test is case-sensitive: "a.cpt" is rendered as a report, while
                 // "a.CPT" or "a.pdf" is streamed as a download. A blank path produces nothing.
                 if(fe.getPath().endsWith(".cpt") || fe.getPath().endsWith(".cpr")){
                     WebletDealWith.dealWithWeblet(req, res, new FSOutputReportlet(fe.getPath(), fe.getDisplayName()));
                 } else{
                     dealWithFSDownload(res, fe.getPath(), fe.getDisplayName());
                 }
             }
         }
     }
     
     /**
      * Streams the file at path as an attachment named after text. For example, a 1200-byte file
      * is copied in reads of 500, 500 and 200 bytes before read returns -1.
      */
     private static void dealWithFSDownload(HttpServletResponse res, String path, String text) throws Exception{
         OutputStream outp = res.getOutputStream();
         final byte[] b = new byte[500];
         File fileLoad = new File(path);
         // reset discards any headers or buffered body written so far, so only the download
         // headers set below reach the client.
         res.reset();
         
         // A null display name falls back to "file" as the attachment filename.
         text = text == null ? "file" : text;
         res.setHeader("Content-Disposition", new StringBuffer().append("attachment;filename=\"").append(text).append("\"").toString());
         res.setContentType("application/x-download");
         res.setHeader("Content_Length", String.valueOf(fileLoad.length()));
         
         FileInputStream in = new FileInputStream(fileLoad);
         int n = 0;
         while((n = in.read(b)) != -1){
             outp.write(b, 0, n);
         }
         in.close();
         outp.flush();
         if (outp != null) {
             outp.close();
         }
     }
     
     /**
      * The user id read here is used both to own new widgets and to check ownership before an
      * existing widget is removed or updated.
      */
     private static void dealPortal(HttpServletRequest req, HttpServletResponse res, String op, PrintWriter pw) throws Exception {
         long id = ServiceUtils.getCurrentUserID(req);
         if("portal_getall".equalsIgnoreCase(op)){
             pw.print(UserControl.getUserWidgetInfo(id));
         } else if("portal_remove".equalsIgnoreCase(op)){
             long webid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
             // Removal happens only if the widget is in this user's list; otherwise the request is
             // ignored and nothing is printed.
             if(ownsUserWidget(id, webid)){
                 UserControl.removeUserWidget(webid);
             }
         } else if("portal_add".equalsIgnoreCase(op)){
             int type = Integer.valueOf(WebUtils.getHTTPRequestParameter(req, "type"));
             long webid = -1;
             long wid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "wid"));
             // With an "id" the existing widget is updated, but only if owned, and that same id is
             // echoed back even when no update happened. Without one a new widget is created and
             // its new id is printed.
             if(StringUtils.isNotBlank(WebUtils.getHTTPRequestParameter(req, "id"))){
                 webid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
                 if(ownsUserWidget(id, webid)){
                     UserControl.updateUserWidgetlet(webid, type, wid);
                 }
             } else{
                 webid = UserControl.addUserWidgetlet(id, type, wid);
             }
             pw.print(webid);
         } else if("portal_getsource".equalsIgnoreCase(op)){
             pw.print(ChartletControl.getShowChartleInfo(id));
         } else if("portal_report".equalsIgnoreCase(op)){
             long wid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
             dealWithPortalResourceRequest(req, res, id, wid);
         }
     }
     
     /**
      * Follows the same order as entry requests: user check, privilege, lookup, then rendering.
      * Sources ending in ".chart" become an FSChartlet; every other source becomes an FSReportlet
      * shown with Policy4Page. A blank source path produces nothing.
      */
     private static void dealWithPortalResourceRequest(HttpServletRequest req, HttpServletResponse res, long uid, long cid) throws Exception{
         if(uid < 0){
             return;
         }
         
         if(!UserControl.hasChartletPrivilege(uid, cid)){
             throw new NoPrivilegeException(); 
         }
         
         Chartlet chartlet = ChartletControl.getChartlet(cid);
         if(chartlet == null){
             throw new Exception("The chartlet doesn't exsit!");
         }
         
         Map<String, Object> map = new HashMap<String, Object>(8);
         if(chartlet.getParams() != null){
             Parameter[] ps = chartlet.getParams().toArray();
             if(ps != null){
                 for(int i = 0, len = ps.length; i < len; i++){
                     map.put(ps[i].getName(), ps[i].getValue());
                 }
             }
         }
         
         if(StringUtils.isNotBlank(chartlet.getSourcepath())){
             Weblet w = null;
             if(chartlet.getSourcepath().endsWith(".chart")){
                 w = new FSChartlet(chartlet.getSourcepath(), map);
             } else{
                 w = new FSReportlet(chartlet.getSourcepath(), chartlet.getName(), map, new ShowWorkBookPolicy.Policy4Page());
             }
             WebletDealWith.dealWithWeblet(req, res, w);
         }
     }
     
    private static void dealModules(HttpServletRequest req, HttpServletResponse res, String op, PrintWriter pw) throws Exception {
        long uid = ServiceUtils.getCurrentUserID(req);
        if("module_getroots".equalsIgnoreCase(op)){
            pw.print(getCatalogInfo(uid).toString());
        } else if("module_getrootreports".equalsIgnoreCase(op)){
            EntryTreeFolderNode ftn = EntryControl.getFolderNode(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
            // An unknown folder id yields an empty JSON array instead of an error.
            if(ftn == null){
                pw.print(new JSONArray());
            } else{
                pw.print(ftn.createAllEntryJSONArray(uid, true));
            }
        } else if("module_getmodules".equalsIgnoreCase(op)){
            pw.print(ModuleControl.getModuleNodeShowInfo(1, uid));
        } else if("module_getfavorite".equalsIgnoreCase(op)){
            pw.print(UserControl.getFavoriteNodesInfo(uid));
        } else if("module_addfavorite".equalsIgnoreCase(op)){
            // The "id" is decoded by EntryOperator the same way as for entry_report, so the
            // favorite is stored by entry type and id.
            EntryTypeAndID eai = EntryOperator.dealWithEntryInfo(WebUtils.getHTTPRequestParameter(req, "id")); 
            pw.print(UserControl.addFavoriteNode(uid, eai.getType(), eai.getId()));
        } else if("module_removefavorite".equalsIgnoreCase(op)){
            long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            List nodes = UserControl.getFavoriteNodes(uid);
            // Mirrors ownsUserWidget: a favorite is deleted only if a FavoriteNode built from the
            // id is found, by its equals, among this user's favorites.
            if(nodes != null && nodes.contains(new FavoriteNode(id))){
                UserControl.deleteFavoriteNode(id);
            }
        }
    }

    /**
     * A null widget list counts as not owned. Matching depends on UserWidgetlet's equals comparing
     * a stub built only from webid.
     */
    private static boolean ownsUserWidget(long uid, long webid) throws Exception {
        List widgets = UserControl.getUserWidgets(uid);
        return widgets != null && widgets.contains(new UserWidgetlet(webid));
    }
    
    /**
     * Builds the root catalog: the root report folders, a "favorite" flag that is always true, and
     * the user's root module info.
     */
    private static JSONObject getCatalogInfo(long uid) throws Exception{
        JSONObject rt = new JSONObject();
        
        rt.put("reports", EntryControl.getRootShowFolder(uid));
        rt.put("favorite", true);
        rt.put("modules", ModuleControl.getModuleRootShowInfo(uid));
        
        return rt;
    }
}
