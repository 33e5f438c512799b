/*
 * Serves the user, department, post, employee and role administration requests whose op begins
 * with "auth_". action opens one writer, checks the current user's custom-module privilege, and
 * hands the writer to dealAuth. dealAuth matches op case-insensitively and prints JSON, an id, or
 * nothing. action then flushes and closes the writer, so dealAuth must leave it open. Entities
 * arrive as JSON parameters, and the parsed id decides between add and update. Privilege changes
 * arrive as bracketed comma lists, which the private helpers at the end turn into sets of Long ids
 * or entry objects.
 */
package com.fr.fs.web;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.JRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.JRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.SRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetOperator implements Operator {
    private static final Operator OPERATOR = new SetOperator();

    private SetOperator() {

    }

    public static Operator getInstance() {
        return OPERATOR;
    }

    public void action(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The writer is opened before the op test, so an op without the "auth_" prefix returns an
        // empty body. If the privilege check throws, the writer is not flushed or closed here.
        PrintWriter pw = WebUtils.createPrintWriter(res);

        if (op.startsWith("auth_")) {
            long userID = ServiceUtils.getCurrentUserID(req);
            if (!ModuleControl.hasCustomModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            dealAuth(req, res, op, userID, pw);
        }
        pw.flush();
        pw.close();
    }


    /**
     * Writes the whole result to pw. Remove operations print nothing, and so does an op that
     * matches no branch.
     */
    private static void dealAuth(HttpServletRequest req, HttpServletResponse res,
                                String op, long userID, PrintWriter pw) throws Exception {

        if ("auth_getallusers".equalsIgnoreCase(op)) {
            pw.print(UserControl.getAllUserInfo(userID).toString());
        } else if ("auth_getallusers_nosuper".equalsIgnoreCase(op)) {
            // Same lookup as the branch above, but passes -1 instead of the caller's id.
            pw.print(UserControl.getAllUserInfo(-1L).toString());
        } else if ("auth_adduser".equalsIgnoreCase(op)) {
            String user = WebUtils.getHTTPRequestParameter(req, "user");
            User u = new User();
            u.parseJSON(new JSONObject(user));
            // An id of 0 or above updates the user's authentication info, and -1 or below adds a
            // new user. The printed id is the one the user object holds after the call.
            if (u.getId() > -1) {
                UserControl.updateUserAuthInfo(u);
            } else {
                
                UserControl.addUser(u);
            }
            pw.print(u.getId());
        } else if ("auth_removeuser".equalsIgnoreCase(op)) {
            UserControl.deleteUser(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
        } else if ("auth_getalldepart".equalsIgnoreCase(op)) {
            pw.print(DepartmentControl.getAllDepartmentInfo(false).toString());
        } else if ("auth_getspecialdepart".equalsIgnoreCase(op)) {
            pw.print(DepartmentControl.getAllDepartmentInfo(true).toString());
        } else if ("auth_adddepart".equalsIgnoreCase(op)) {
            String depart = WebUtils.getHTTPRequestParameter(req, "depart");
            Department d = new Department();
            d.parseJSON(new JSONObject(depart));
            // This is the reverse test of the user branch, with the same boundary: a negative id
            // adds, and 0 or above only renames. The reply is the department's full JSON config,
            // not just its id.
            if (d.getId() < 0) {
                DepartmentControl.addDepartment(d);
            } else {
                DepartmentControl.updateDepartmentName(d.getId(), d.getName());
            }
            pw.print(d.createJSONConfig().toString());
        } else if ("auth_removedepart".equalsIgnoreCase(op)) {
            DepartmentControl.deleteDepartment(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
        } else if ("auth_getallpost".equalsIgnoreCase(op)) {
            pw.print(PostControl.getAllPostInfo(false));
        } else if ("auth_getspecialpost".equalsIgnoreCase(op)) {
            pw.print(PostControl.getAllPostInfo(true));
        } else if ("auth_addpost".equalsIgnoreCase(op)) {
            String post = WebUtils.getHTTPRequestParameter(req, "post");
            Post p = new Post();
            p.parseJSON(new JSONObject(post));
            // There is no update path here: every request adds a post.
            PostControl.addPost(p);
            pw.print(p.getId());
        } else if ("auth_removepost".equalsIgnoreCase(op)) {
            PostControl.deletePost(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
        } else if ("auth_getallemployee".equalsIgnoreCase(op)) {
            long departmentid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            pw.print(DepartmentControl.getUserAndPostsInfo(departmentid));
        } else if ("auth_addemployee".equalsIgnoreCase(op)) {
            JSONObject employee = new JSONObject(WebUtils.getHTTPRequestParameter(req, "employee"));

            long departid = employee.getLong("departid");
            long userid = employee.getLong("userid");
            long postid = employee.getLong("postid");

            // The presence of an "id" key, not its value, chooses the path. A new link prints
            // whatever addDepartmentAndPost2User returns. An update passes id, userid and postid,
            // leaving departid unused, and echoes the id.
            if (!employee.has("id")) {
                pw.print(UserControl.addDepartmentAndPost2User(userid, departid, postid));
            } else {
                long id = employee.getLong("id");
                UserControl.updateDepartmentAndPost2User(id, userid, postid);
                pw.print(id);
            }
        } else if ("auth_removeemployee".equalsIgnoreCase(op)) {
            UserControl.removeDepartmentAndPost2User(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
        } else if ("auth_getallrole".equalsIgnoreCase(op)) {
            // SRoles are appended after the JRoles in one array. For example, 2 JRoles and 3
            // SRoles give 5 entries, with the SRoles at indexes 2 to 4.
            JSONArray rolesJrole = JRoleControl.getAllJRoleInfo();
            JSONArray rolesSrole = SRoleControl.getAllSRoleInfo();
            int len = rolesSrole.length();
            for (int i = 0; i < len; i++) {
                rolesJrole.put(rolesSrole.get(i));
            }
            pw.print(rolesJrole.toString());
        } else if ("auth_getjroleauth".equalsIgnoreCase(op)) {
            long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            JSONObject json = new JSONObject();
            // The SRole branch below uses the same three keys and adds a "users" key.
            json.put("reports", JRoleControl.getAllEntryPrivileges(roleid));
            json.put("widgets", JRoleControl.getAllChartletPrivileges(roleid));
            json.put("modules", JRoleControl.getAllModulePrivileges(roleid));
            pw.print(json.toString());
        } else if ("auth_getsroleauth".equalsIgnoreCase(op)) {
            long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            JSONObject json = new JSONObject();
            json.put("users", SRoleControl.getUsersInfo(roleid));
            json.put("reports", SRoleControl.getAllEntryPrivileges(roleid));
            json.put("widgets", SRoleControl.getAllChartletPrivileges(roleid));
            json.put("modules", SRoleControl.getAllModulePrivileges(roleid));
            pw.print(json.toString());
        } else if ("auth_addjrole".equalsIgnoreCase(op)) {
            JRole role = null;
            String jrole = WebUtils.getHTTPRequestParameter(req, "role");
            JSONObject object = new JSONObject(jrole);
            role = new JRole();
            role.parseJSON(object);

            // All six lists are parsed before the branch, so every parameter must be present even
            // when only the add sets are used.
            Set<Long> widgetsAdd = string2LongSet(WebUtils.getHTTPRequestParameter(req, "widgets_add"));
            Set<Long> widgetsRemove = string2LongSet(WebUtils.getHTTPRequestParameter(req, "widgets_remove"));

            Set<Long> modulesAdd = string2LongSet(WebUtils.getHTTPRequestParameter(req, "modules_add"));
            Set<Long> modulesRemove = string2LongSet(WebUtils.getHTTPRequestParameter(req, "modules_remove"));

            Set reportsAdd = string2EntrySet(WebUtils.getHTTPRequestParameter(req, "reports_add"));
            Set reportsRemove = string2EntrySet(WebUtils.getHTTPRequestParameter(req, "reports_remove"));

            // A new role is created with only the add sets, and the remove sets matter only on
            // update. On update, department and post are set first, then chartlet, entry and
            // module privileges.
            if (role.getId() < 0) {
                JRoleControl.addJRole(role, widgetsAdd, modulesAdd, reportsAdd);
            } else {
                JRoleControl.updateDepartmentAndPost(role.getId(), role.getDepartmentId(), role.getPostId());
                JRoleControl.updateChartletPrivileges(role.getId(), widgetsAdd, widgetsRemove);
                JRoleControl.updateEntryPrivileges(role.getId(), reportsAdd, reportsRemove);
                JRoleControl.updateModulePrivileges(role.getId(), modulesAdd, modulesRemove);
            }
            pw.print(role.getId());
        } else if ("auth_addsrole".equalsIgnoreCase(op)) {
            String srole = WebUtils.getHTTPRequestParameter(req, "role");
            JSONObject object = new JSONObject(srole);

            String users = WebUtils.getHTTPRequestParameter(req, "users");
            Set<Long> widgetsAdd = string2LongSet(WebUtils.getHTTPRequestParameter(req, "widgets_add"));
            Set<Long> widgetsRemove = string2LongSet(WebUtils.getHTTPRequestParameter(req, "widgets_remove"));

            Set<Long> modulesAdd = string2LongSet(WebUtils.getHTTPRequestParameter(req, "modules_add"));
            Set<Long> modulesRemove = string2LongSet(WebUtils.getHTTPRequestParameter(req, "modules_remove"));

            Set reportsAdd = string2EntrySet(WebUtils.getHTTPRequestParameter(req, "reports_add"));
            Set reportsRemove = string2EntrySet(WebUtils.getHTTPRequestParameter(req, "reports_remove"));

            // For example, users "[3,5]" gives ["3","5"] and ids {3,5}, while a missing or "[]"
            // value gives an empty array. The ids are used only when the role is created; an
            // update renames the role and adjusts its privileges but leaves its users.
            String[] u = dealWithStringArray(users);
            long[] userids = new long[u.length];
            int len = u.length;
            for (int i1 = 0; i1 < len; i1++) {
                userids[i1] = Long.valueOf(u[i1]);
            }
            SRole role = new SRole();
            role.parseJSON(object);

            if (role.getId() < 0) {
                SRoleControl.addSRole(role, userids, widgetsAdd, modulesAdd, reportsAdd);
            } else {
                SRoleControl.updateSRoleName(role.getId(), role.getRolename());
                SRoleControl.updateChartletPrivileges(role.getId(), widgetsAdd, widgetsRemove);
                SRoleControl.updateEntryPrivileges(role.getId(), reportsAdd, reportsRemove);
                SRoleControl.updateModulePrivileges(role.getId(), modulesAdd, modulesRemove);
            }
            pw.print(role.getId());
        } else if ("auth_removejrole".equalsIgnoreCase(op)) {
            long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            JRoleControl.deleteJRole(roleid);
        } else if ("auth_removesrole".equalsIgnoreCase(op)) {
            long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            SRoleControl.deleteSRole(roleid);
        } else if ("auth_getsroleusers".equalsIgnoreCase(op)) {
            long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            pw.print(SRoleControl.getUsersInfo(roleid));
        } else if ("auth_addsroleusers".equalsIgnoreCase(op)) {
            String users = WebUtils.getHTTPRequestParameter(req, "usersid");

            // Drops the first and last characters, so "[4,7]" becomes "4,7" and ids 4 and 7.
            // Tokens must be bare digits, because Long.valueOf rejects a leading space.
            String u = users.substring(1, users.length() - 1);
            String[] uu = u.split(",");
            long[] userids = new long[uu.length];
            int len = uu.length;

            for (int i1 = 0; i1 < len; i1++) {
                userids[i1] = Long.valueOf(uu[i1]);
            }
            SRoleControl.updateUsers(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")), userids);
        } else if ("auth_removesroleuser".equalsIgnoreCase(op)) {
            long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            long userid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "userid"));
            SRoleControl.removeUsers(roleid, new long[]{userid});
        } else if ("auth_updateroleusers".equalsIgnoreCase(op)) {
            String users = WebUtils.getHTTPRequestParameter(req, "usersid");
            // Unlike auth_addsroleusers, this list has no brackets: "4,7" is split directly.
            String[] uu = users.split(",");
            long[] userids = new long[uu.length];
            int len = uu.length;
            for (int i1 = 0; i1 < len; i1++) {
                userids[i1] = Long.valueOf(uu[i1]);
            }
            SRoleControl.updateUsers(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")), userids);
        } else if ("auth_getallreports".equalsIgnoreCase(op)) {
            pw.print(EntryControl.getRootNode().createAllEntryJSONArrayNoCheck());
        } else if ("auth_getallmodules".equalsIgnoreCase(op)) {
            pw.print(ModuleControl.getModuleRootInfo());
        } else if ("auth_getdepartusers".equalsIgnoreCase(op)) {
            // Reads the current user from the request again rather than using the userID argument.
            long userid = ServiceUtils.getCurrentUserID(req);
            pw.print(UserControl.getAllUserInfo4D(userid));
        }
    }

    /**
     * Null, or a value whose trimmed length is 2 or less such as "[]", gives an empty array.
     * Otherwise the first and last characters of the untrimmed string are dropped and the rest is
     * split on commas, so "[1,2,3]" gives "1", "2", "3".
     */
    private static String[] dealWithStringArray(String str) {
        if (str == null || str.trim().length() <= 2) {
            return new String[]{};
        }
        String s = str.substring(1, str.length() - 1);
        String[] ss = s.split(",");
        return ss;
    }

    /**
     * str must not be null, since length() is called first. A length of exactly 2, e.g. "[]",
     * gives an empty set. Otherwise each token becomes a Long and duplicates collapse, so
     * "[4,4,9]" gives {4,9}.
     */
    private static Set string2LongSet(String str) {
        if (str.length() == 2) {
            return new HashSet();
        }
        String[] ss = dealWithStringArray(str);

        Set set = new HashSet();
        for (String s : ss) {
            set.add(Long.valueOf(s));
        }
        return set;
    }

    /**
     * Follows the same null rule and "[]" shortcut as string2LongSet. Quoted tokens lose their
     * surrounding quotes before EntryOperator.dealWithEntryInfo builds the returned set. A token
     * of just two quote marks does not match .+ and keeps them.
     */
    private static Set string2EntrySet(String str) {
        if (str.length() == 2) {
            return new HashSet();
        }
        String[] reports = dealWithStringArray(str);


        int len = reports.length;
        for (int i = 0; i < len; i++) {
            String r = reports[i];
            // strip surrounding double quotes from each entry
            if (Pattern.compile("^\".+\"$").matcher(r).find()) {
                reports[i] = r.substring(1, r.length() - 1);
            }
        }

        return EntryOperator.dealWithEntryInfo(reports);
    }


}
