/*
 * Static entry point for managing users of the platform: accounts, department-and-post jobs,
 * roles, dashboard widgets, favourite entries and privilege checks. Writes go to the database
 * through the DAO singletons first. Then, where the user's cached data could change, the same
 * change is applied to UserCache, and if that cache update throws, the user's cache entry is
 * dropped instead (or, on delete, the whole cache is cleared). Read methods either return DAO
 * results or turn them into JSON arrays for the front end. The one shared mutable state is the
 * super manager id, which is looked up lazily and kept out of user lists shown to other users.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserWidgetlet;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FavoriteNodeDAO;
import com.fr.fs.dao.UserDAO;
import com.fr.fs.dao.UserWidgetletDAO;
import com.fr.report.script.core.FArray;
import com.fr.web.platform.entry.Entry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserControl {
    /**
     * DAO singletons fetched once in the static initializer and shared by every method; none is
     * replaced afterwards.
     */
    private static UserDAO userDao;
    private static FavoriteNodeDAO nodeDao;
    private static UserWidgetletDAO uwDao;
    /**
     * Holds the super manager's user id once found; negative values encode the lookup state read
     * by getSuperManagerID.
     */
    private static long SUPER_MANAGER_ID;
    public static final String SUPER_MANAGER_NAME = "system";

    static {
        userDao = UserDAO.getInstance();
        nodeDao = FavoriteNodeDAO.getInstance();
        uwDao = UserWidgetletDAO.getInstance();
        // Starting at -5 allows four lookup attempts: failures move it to -4, -3, -2 and finally
        // -1, after which every call throws at once without querying again.
        SUPER_MANAGER_ID = -5L;
    }

    /**
     * Returns true when the stored password of the super manager differs from the fixed literal,
     * and also when the id lookup or the find throws, so any failure counts as already modified.
     */
    public static boolean hasMoidfySuperManager() {
        try {
            User u = userDao.findByID(getSuperManagerID());
            return !u.getPassword().equals("123456");
        }
        catch (Exception e) {
            return true;
        }
    }

    public static long getSuperManagerID() {
        // Values below -1 mean the lookup is still pending; each failed lookup moves one step toward -1, which means it failed for good.
        if (SUPER_MANAGER_ID == -1L) {
            throw new RuntimeException("[SUPER MANAGER ID] inited failed!");
        }
        else if (SUPER_MANAGER_ID >= 0L) {
            return SUPER_MANAGER_ID;
        }
        else {
            // Locks on the interned literal so only one thread runs the lookup at a time; the
            // check inside repeats the outer test because another thread may have set the id or
            // used up an attempt while this one waited.
            synchronized ("system") {
                if (SUPER_MANAGER_ID < -1L) {
                    try {
                        User user = userDao.findByUserName("system");
                        long uid = -1L;
                        if (user != null) {
                            uid = user.getId();
                        }

                        // A missing user leaves uid at -1, so a failed find and a thrown exception
                        // both fall through to the failure branch below.
                        if (uid < 0L) {
                            FRContext.getLogger().error("Can not find super manager!");
                        }
                        else {
                            SUPER_MANAGER_ID = uid;
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }

                    if (SUPER_MANAGER_ID < 0L) {
                        // Uses up one attempt before throwing. Each failed call costs one, so
                        // after the fourth failure the value is -1 and the first branch ends all
                        // later calls.
                        ++SUPER_MANAGER_ID;
                        throw new RuntimeException("[SUPER MANAGER ID] inited failed!");
                    }
                }

                return SUPER_MANAGER_ID;
            }
        }
    }

    public static User getUser(String userName, String password) throws Exception {
        return userDao.findByUserNameAndPassWord(userName, password);
    }

    public static User getUser(long uid) throws Exception {
        // Negative ids are treated as "no user" and return null without a database call.
        return uid < 0L ? null : userDao.findByID(uid);
    }

    public static void login(long uid) throws Exception {
        UserCache.cache(uid);
    }

    public static void logout(long uid) {
        UserCache.removeCache(uid);
    }

    /**
     * Returns false for null; otherwise the id is reset to -1 so the save assigns a new one, and
     * success is judged by whether the saved object came back with a non-negative id.
     */
    public static boolean addUser(User user) throws Exception {
        if (user == null) {
            return false;
        }
        else {
            FSContext.setUseingFS();
            user.setId(-1L);
            userDao.save(user);
            return user.getId() >= 0L;
        }
    }

    public static boolean deleteUser(long uid) throws Exception {
        if (uid < 0L) {
            return false;
        }
        else {
            // The cache is touched only after the row is gone; if removing the single entry
            // throws, the whole cache is cleared so no stale entry for this id can survive.
            boolean success = userDao.deleteByID(uid);
            if (success) {
                try {
                    UserCache.removeCache(uid);
                } catch (Exception e) {
                    UserCache.removeAllCache();
                }
            }
            return success;
        }
    }

    public static boolean updateUserAuthInfo(User user) throws Exception {
        long uid = user.getId();
        String userName = user.getUsername();
        String password = user.getPassword();
        String realName = user.getRealname();
        // Needs a non-negative id and non-blank user name, password and real name; if any check
        // fails it returns false without a database call. A null user throws before any check.
        return uid >= 0L && !StringUtils.isBlank(userName) && !StringUtils.isBlank(password) && !StringUtils.isBlank(realName) ? userDao.update(uid, userName, password, realName) : false;
    }

    /**
     * Only sex, birthday, mobile and email are written here; the name and password fields go
     * through updateUserAuthInfo instead.
     */
    public static boolean updateUserPersonalInfo(User user) throws Exception {
        if (user.getId() < 0L) {
            return false;
        } else {
            boolean isMale = user.isMale();
            String mobile = user.getMobile();
            String email = user.getEmail();
            return userDao.update(user.getId(), isMale, user.getBirthday(), mobile, email);
        }
    }

    /**
     * A negative id returns false, but a missing user or a wrong old password throws a
     * RuntimeException, so callers must handle both results. The old password is compared exactly
     * with equals.
     */
    public static boolean updatePassword(long uid, String oldPass, String newPass) throws Exception {
        if(uid < 0L) {
            return false;
        } else {
            User user = userDao.findByID(uid);
            if(user != null) {
                if(user.getPassword().equals(oldPass)) {
                    return userDao.updatePassword(uid, newPass);
                } else {
                    throw new RuntimeException("Password is not right!");
                }
            } else {
                throw new RuntimeException("User not exist!");
            }
        }
    }

    /**
     * Copies the cached role names into an FArray; when the cache has no set for the user the
     * result is an empty array, not null.
     */
    public static FArray getAllSRoleNames(long uid) {
        Set set = UserCache.getAllSRoleNames(uid);
        FArray array = new FArray();
        if (set != null) {
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Object ob = iterator.next();
                array.add(ob);
            }
        }
        return array;
    }

    /**
     * Callers other than the super manager get the list without the super manager. List.remove
     * matches by equals, so this relies on User equality matching a User built from the id alone.
     */
    public static List findAllUser(long userId) throws Exception {
        List users = userDao.findAllSortByUserName();
        if (users != null && userId != getSuperManagerID()) {
            users.remove(new User(getSuperManagerID()));
        }
        return users;
    }

    /**
     * Builds one JSON object per visible user and adds a "depart" string listing each job as
     * "department-post " with a trailing space, e.g. two jobs give "Sales-Manager HR-Clerk ".
     */
    public static JSONArray getAllUserInfo(long userId) throws Exception {
        JSONArray info = new JSONArray();
        List userList = findAllUser(userId);
        // Despite its name, this map caches post names by post id across all users, so each post
        // name is looked up once per call.
        Map departNames = new HashMap(32);
        if (userList != null) {
            int i = 0;
            for (int len = userList.size(); i < len; ++i) {
                User user = (User)userList.get(i);
                JSONObject obj = user.createUnEditInfoJSONConfig();
                Set jobs = getJobs(user.getId());
                if (jobs != null) {
                    String departs = "";
                    Iterator iterator = jobs.iterator();

                    while(iterator.hasNext()) {
                        RelationObject ro = (RelationObject)iterator.next();
                        String departShowName = DepartmentControl.getDepartmentShowName(((Long)ro.getValue(Department.class)).longValue());
                        // Jobs whose department has no show name are skipped, and so are jobs
                        // whose post name cannot be found; a missing post name is not cached, so
                        // it is looked up again on the next job that uses it.
                        if (departShowName != null) {
                            String postName = (String)departNames.get(ro.getValue(Post.class));
                            if (postName == null) {
                                postName = PostControl.getPostName(((Long)ro.getValue(Post.class)).longValue());
                                if (postName != null) {
                                    departNames.put((Long)ro.getValue(Post.class), postName);
                                    departs = (new StringBuffer()).append(departs).append(departShowName).append("-").append(postName).append(" ").toString();
                                }
                            } else {
                                departs = (new StringBuffer()).append(departs).append(departShowName).append("-").append(postName).append(" ").toString();
                            }
                        }
                    }
                    // Users with no printable job get no "depart" key at all, not an empty string.
                    if (StringUtils.isNotBlank(departs)) {
                        obj.put("depart", departs);
                    }
                }
                info.put(obj);
            }
        }

        return info;
    }

    /**
     * Groups the visible users by department id for a selection tree: one object per department
     * with its users as id and text pairs, then one final group for users without any job. A user
     * with jobs in two departments appears under both.
     */
    public static JSONArray getAllUserInfo4D(long userId) throws Exception {
        JSONArray info = new JSONArray();
        List userList = findAllUser(userId);
        Map departUserMap = new HashMap(32);
        Set otherUsers = new HashSet();
        if (userList != null) {
            int i = 0;

            for(int len = userList.size(); i < len; ++i) {
                User user = (User)userList.get(i);
                // The super manager is skipped here as well, so it never appears even when the
                // caller is the super manager.
                if (user.getId() != getSuperManagerID()) {
                    boolean has = false;
                    Set jobs = getJobs(user.getId());
                    if (jobs != null) {
                        Iterator jobIterator = jobs.iterator();

                        while(jobIterator.hasNext()) {
                            has = true;
                            RelationObject ro = (RelationObject)jobIterator.next();
                            Set dus = (Set)departUserMap.get(ro.getValue(Department.class));
                            if (dus == null) {
                                dus = new HashSet();
                                departUserMap.put(ro.getValue(Department.class), dus);
                            }

                            ((Set)dus).add(user);
                        }
                    }

                    // An empty job set leaves has false, so such users land in the no-department
                    // group, the same as users whose job set is null.
                    if (has == false) {
                        otherUsers.add(user);
                    }
                }
            }
        }

        // Departments come out in HashMap order, so their order in the result is not fixed between
        // calls.
        Iterator iterator = departUserMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)iterator.next();
            JSONObject obj = new JSONObject();
            String departname = DepartmentControl.getDepartmentShowName(((Long)mapEntry.getKey()).longValue());
            obj.put("departmentname", departname);
            Set users = (Set)mapEntry.getValue();
            if (users != null) {
                JSONArray array = new JSONArray();
                obj.put("users", array);

                for(Iterator userIterator = users.iterator(); userIterator.hasNext(); ) {
                    User u = (User)userIterator.next();
                    JSONObject o = new JSONObject();
                    o.put("id", u.getId());
                    o.put("text", u.getUsername());
                    array.put(o);
                }
            }

            info.put(obj);
        }

        // The no-department group, under a fixed label, is added only when at least one user lacks
        // a job; otherwise the result has department groups only.
        iterator = otherUsers.iterator();
        if (iterator.hasNext()) {
            JSONObject obj = new JSONObject();
            obj.put("departmentname", "\u6ca1\u6709\u6240\u5c5e\u90e8\u95e8");
            JSONArray array = new JSONArray();
            obj.put("users", array);

            while(iterator.hasNext()) {
                User u = (User)iterator.next();
                JSONObject o = new JSONObject();
                o.put("id", u.getId());
                o.put("text", u.getUsername());
                array.put(o);
            }

            info.put(obj);
        }

        return info;
    }

    public static Set getJobs(long uid) throws Exception {
        return uid < 0L ? null : userDao.getJobSet(uid);
    }

    /**
     * Stores the department-and-post pair as a new job for the user and returns the new job id, or
     * -1 for a negative user id or a failed insert.
     */
    public static long addDepartmentAndPost2User(long userId, long departmentId, long postId) throws Exception {
        if(userId < 0L) {
            return -1L;
        } else {
            RelationObject job = RelationObject.getInstance(new DAOBean[]{new Department(departmentId), new Post(postId)});
            if(userDao.addJob(userId, job)) {
                try {
                    UserCache.cacheJob(userId, departmentId, postId);
                } catch (Exception e) {
                    // A failed cache update drops the user's whole cache entry rather than leaving
                    // it out of step with the stored jobs.
                    UserCache.removeCache(userId);
                }
                return job.getId();
            } else {
                return -1L;
            }
        }
    }

    public static boolean removeDepartmentAndPost2User(long id) throws Exception {
        if(id < 0L) {
            return false;
        } else {
            // removeJob returns the id of the user who owned the job, or a negative value when
            // nothing was removed; that user's cached jobs are then refreshed.
            long old = userDao.removeJob(id);
            if(old >= 0L) {
                try {
                    UserCache.refreshCacheJob(old);
                } catch (Exception e) {
                    UserCache.removeCache(old);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * All three ids must be non-negative. The job's department is never changed here; only its
     * user and post are passed to the DAO.
     */
    public static boolean updateDepartmentAndPost2User(long id, long userId, long postId) throws Exception {
        if(id >= 0L && userId >= 0L && postId >= 0L) {
            RelationObject job = userDao.updateJob(id, userId, postId);
            if(job != null) {
                long old_userId = ((Long)job.getValue(User.class)).longValue();
                long old_departmentId = ((Long)job.getValue(Department.class)).longValue();
                // When the job's recorded user differs from userId, the first user's cached jobs
                // are refreshed and the job is cached for the new user with the recorded
                // department and the new post; otherwise only the one user is refreshed.
                if(old_userId != userId) {
                    try {
                        UserCache.refreshCacheJob(old_userId);
                    } catch (Exception e) {
                        UserCache.removeCache(old_userId);
                    }

                    try {
                        UserCache.cacheJob(userId, old_departmentId, postId);
                    } catch (Exception e) {
                        UserCache.removeCache(userId);
                    }
                } else {
                    try {
                        UserCache.refreshCacheJob(userId);
                    } catch (Exception e) {
                        UserCache.removeCache(userId);
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static Set getSRoles(long uid) throws Exception {
        return uid < 0L ? null : userDao.getRoleSet(uid);
    }

    /**
     * The role is loaded by id before the DAO call, and the cache only gets the role after the
     * database accepted it.
     */
    public static boolean addSRole(long uid, long rid) throws Exception {
        if(uid < 0L) {
            return false;
        } else {
            SRole role = SRoleControl.getSRole(rid);
            if(userDao.addSRole(uid, role)) {
                try {
                    UserCache.cacheSRole(uid, role);
                } catch (Exception e) {
                    UserCache.removeCache(uid);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean removeSRole(long uid, long rid) throws Exception {
        if(uid < 0L) {
            return false;
        } else {
            SRole role = SRoleControl.getSRole(rid);
            if(userDao.removeSRole(uid, role)) {
                try {
                    UserCache.removeCacheSRole(uid, role);
                } catch (Exception e) {
                    UserCache.removeCache(uid);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public static List getUserWidgets(long userId) throws Exception {
        return userId < 0L ? null : uwDao.findByUserID(userId);
    }

    /**
     * Every widget yields an object with id and type; only type 2 is resolved to a chartlet, and
     * if that chartlet is not found the object keeps just id and type.
     */
    public static JSONArray getUserWidgetInfo(long userId) throws Exception {
        JSONArray info = new JSONArray();
        List userWidgets = getUserWidgets(userId);
        if(userWidgets != null) {
            int i = 0;

            for(int len = userWidgets.size(); i < len; ++i) {
                UserWidgetlet w = (UserWidgetlet)userWidgets.get(i);
                JSONObject o = new JSONObject();
                o.put("id", w.getId());
                o.put("type", w.getType());
                if(w.getType() == 2) {
                    Chartlet chartlet = ChartletControl.getChartlet(w.getLetId());
                    if(chartlet != null) {
                        o.put("chartlet", chartlet.createShowJSONConfig());
                    }
                }

                info.put(o);
            }
        }

        return info;
    }

    /**
     * Returns -1 for a negative user id or type; otherwise returns the id the save gives the new
     * widget.
     */
    public static long addUserWidgetlet(long userId, int type, long letId) throws Exception {
        if(userId >= 0L && type >= 0) {
            UserWidgetlet uw = new UserWidgetlet(userId, type, letId);
            uwDao.save(uw);
            return uw.getId();
        } else {
            return -1L;
        }
    }

    public static boolean updateUserWidgetlet(long id, int type, long letId) throws Exception {
        // Invalid ids or types return false without a database call.
        return id >= 0L && type >= 0?uwDao.updateInfo(id, type, letId):false;
    }

    public static boolean removeUserWidget(long id) throws Exception {
        return id < 0L?false:uwDao.deleteByID(id);
    }

    /**
     * These privilege queries read UserCache directly, with no DAO call in this class, so they
     * reflect what login and the job and role methods last cached.
     */
    public static Set getAllChartletPrivileges(long userId) {
        return UserCache.getAllChartletPrivileges(userId);
    }

    public static Set getAllEntryPrivileges(long userId) {
        return UserCache.getAllEntryPrivileges(userId);
    }

    public static Set getAllModulePrivileges(long userId) {
        return UserCache.getAllModulePrivileges(userId);
    }

    public static boolean hasChartletPrivilege(long userId, long letId) {
        return UserCache.containChartletPrivilege(userId, letId);
    }

    public static boolean hasModulePrivilege(long userId, long moduleId) {
        return UserCache.containModulePrivilege(userId, moduleId);
    }

    public static boolean hasEntryPrivilege(long userId, int type, long entryId) {
        return UserCache.containEntryPrivilege(userId, type, entryId);
    }

    public static List getFavoriteNodes(long userId) throws Exception {
        return userId < 0L ? null : nodeDao.findByUserID(userId);
    }

    /**
     * Favourites whose entry can no longer be resolved are left out, so the array can be shorter
     * than the stored list.
     */
    public static JSONArray getFavoriteNodesInfo(long userId) throws Exception {
        JSONArray info = new JSONArray();
        List nodes = getFavoriteNodes(userId);
        if(nodes != null) {
            int i = 0;

            for(int len = nodes.size(); i < len; ++i) {
                FavoriteNode node = (FavoriteNode)nodes.get(i);
                Entry entry = EntryControl.getEntry(node.getType(), node.getEntryid());
                if(entry != null) {
                    JSONObject o = new JSONObject();
                    o.put("id", node.getId());
                    o.put("entry", entry.createJSONConfig());
                    info.put(o);
                }
            }
        }

        return info;
    }

    /**
     * Checks user id and entry id but not type; the id is reset to -1 so the save assigns a new
     * one, which is returned.
     */
    public static long addFavoriteNode(long userId, int type, long entryId) throws Exception {
        if(userId >= 0L && entryId >= 0L) {
            FavoriteNode nd = new FavoriteNode(userId, type, entryId);
            nd.setId(-1L);
            nodeDao.save(nd);
            return nd.getId();
        } else {
            return -1L;
        }
    }

    public static boolean deleteFavoriteNode(long id) throws Exception {
        // The id goes to the DAO as given, and its result is returned unchanged.
        return nodeDao.deleteByID(id);
    }
}
