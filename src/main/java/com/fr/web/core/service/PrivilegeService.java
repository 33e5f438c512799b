/*
 * Serves the privilege-settings requests of a web platform, keeping its state in the
 * PrivilegeManager singleton. accept claims every service name starting with "fr_privilege", and
 * process first checks the magics table, then a fixed list of exact names. For a Magic entry, a
 * name ending in "_save" rebuilds the manager's authentication provider (AU) or control (TPL) from
 * request parameters and writes the manager back through the current environment; any other name
 * renders a form template named after the key, filled by prepare. The other handlers render fixed
 * templates or print JSON: role lists, login options, and a tree of report files under
 * "reportlets" marked with per-role view, write, design and form flags.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.FileNode;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.authority.AuthorityAllocation;
import com.fr.privilege.authority.AuthorityControl;
import com.fr.privilege.authority.Control;
import com.fr.privilege.authority.NoAuthorityControl;
import com.fr.privilege.authority.PermissonControl;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformConstants;
import com.fr.web.platform.core.TTNode;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeService extends NoSessionIDService {
	
	

	/**
	 * Shared instance handed out by getInstance; the private constructor keeps it the only one.
	 */
	private static PrivilegeService PRIVILEGE_SERVICE = new PrivilegeService();
	
	/**
	 * Scanned in order by process; each key is matched as a prefix after "fr_privilege_", so
	 * "fr_privilege_au_ldap_save" reaches the "au_ldap" entry and the first match wins.
	 */
	private static Magic[] magics = new Magic[] {
		new AU("au_tabledata") {
			// Builds a new table-data provider from the request. If a step throws, the error is
			// logged and the partly filled provider is still returned, so a save goes ahead with
			// the fields set before the failure.
			protected AuthenticationProvider get(
					HttpServletRequest req, HttpServletResponse res) {
				DaoAuthenticationProvider aup = new DaoAuthenticationProvider();
				try {
					DaoAuthenticationProvider.UserConfig config = aup.getUserConfig();
					// The up_* parameters name the table data, user column and password column
					// used to check logins.
					config.tableDataName = WebUtils.getHTTPRequestParameter(req, "up_tabledata");
					config.usernameField = WebUtils.getHTTPRequestParameter(req, "up_user");
					config.authenticationField = WebUtils.getHTTPRequestParameter(req, "up_password");		
					
					// The ur_* parameters do the same for the role lookup; the role column goes
					// into authenticationField.
					DaoAuthenticationProvider.RoleConfig roleConfig = aup.getRoleConfig();
					roleConfig.tableDataName = WebUtils.getHTTPRequestParameter(req, "ur_tabledata");
					roleConfig.usernameField = WebUtils.getHTTPRequestParameter(req, "ur_user");
					roleConfig.authenticationField = WebUtils.getHTTPRequestParameter(req, "ur_role");		

					((ClassPasswordValidator) aup.getPasswordValidator()).setClassName(
							WebUtils.getHTTPRequestParameter(req, "pd_class"));
					
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(),e);
				}
				return aup;
			}
			
			// Fills the form with the active provider's settings, under the same parameter names
			// get reads, so a save round-trips them. If another kind of provider is active, the
			// map stays empty.
			protected Map prepare(HttpServletRequest req, HttpServletResponse res) {
				Map prepare =new HashMap();
				
				AuthenticationProvider ap = PrivilegeManager.getInstance().getAuthenticationProvider();
				if(ap instanceof DaoAuthenticationProvider){
					DaoAuthenticationProvider.UserConfig config = ((DaoAuthenticationProvider) ap).getUserConfig();
					prepare.put("up_tabledata", config.tableDataName);
					prepare.put("up_user", config.usernameField);
					prepare.put("up_password", config.authenticationField);
					
					DaoAuthenticationProvider.RoleConfig roleConfig = ((DaoAuthenticationProvider) ap).getRoleConfig();
					prepare.put("ur_tabledata", roleConfig.tableDataName);
					prepare.put("ur_user", roleConfig.usernameField);
					prepare.put("ur_role", roleConfig.authenticationField);
					
					PasswordValidator pdValidator = ((DaoAuthenticationProvider) ap).getPasswordValidator();
					// pd_class is only offered when the active validator is class-based.
					if(pdValidator instanceof ClassPasswordValidator){
						prepare.put("pd_class", ((ClassPasswordValidator) pdValidator).getClassName());					
					}
				}
				return prepare;
			}
		}, 
		new AU("au_ldap") {
			// Each request parameter sets one LDAP property; the error handling matches the
			// table-data entry.
			protected AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {
				LDAPAuthenticationProvider aup  = new LDAPAuthenticationProvider();
				try {
					aup.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
					aup.setSearchBase(WebUtils.getHTTPRequestParameter(req, "searchBase"));
					aup.setPrincipalSuffix(WebUtils.getHTTPRequestParameter(req, "suffix"));
					aup.setSystemUsername(WebUtils.getHTTPRequestParameter(req, "sysUser"));
					aup.setSystemPassword(WebUtils.getHTTPRequestParameter(req, "sysPassword"));
					aup.setAuthentication(WebUtils.getHTTPRequestParameter(req, "authen"));
					aup.setContextFactory(WebUtils.getHTTPRequestParameter(req, "context"));
					aup.setReferral(WebUtils.getHTTPRequestParameter(req, "referral"));
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(),e);
				}
				return aup;
			}
			
			// Returns the active LDAP settings under the names get reads back, or an empty map
			// when LDAP is not active.
			protected Map prepare(HttpServletRequest req, HttpServletResponse res) {
				Map prepare = new HashMap();

				AuthenticationProvider ap = PrivilegeManager.getInstance().getAuthenticationProvider();
				if(ap instanceof LDAPAuthenticationProvider){
					LDAPAuthenticationProvider aup  = (LDAPAuthenticationProvider) ap;
					prepare.put("url", aup.getUrl());
					prepare.put("searchBase", aup.getSearchBase());
					prepare.put("suffix", aup.getPrincipalSuffix());
					prepare.put("sysUser", aup.getSystemUsername());
					prepare.put("sysPassword", aup.getSystemPassword());
					prepare.put("authen", aup.getAuthentication());
					prepare.put("context", aup.getContextFactory());
					prepare.put("referral", aup.getReferral());
				}
				return prepare;
			}

		}, 
		new AU("au_http") {
			// The HTTP provider is configured from the single "url" parameter.
			protected AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {
				HttpAuthenticationProvider aup  = new HttpAuthenticationProvider();
				try {
					aup.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(),e);
				}
				return aup;
			}
			
			protected Map prepare(HttpServletRequest req, HttpServletResponse res) {
				Map prepare = new HashMap();

				AuthenticationProvider ap = PrivilegeManager.getInstance().getAuthenticationProvider();
				if(ap instanceof HttpAuthenticationProvider){
					HttpAuthenticationProvider aup  = (HttpAuthenticationProvider) ap;
					prepare.put("url", aup.getUrl());
				}
				return prepare;
			}
			
		}, 
		new AU("au_no") {
			// No settings are needed, so prepare gives the template an empty, immutable map.
			protected AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {
				return new NoAuthenticationProvider();
			}
			
			protected Map prepare(HttpServletRequest req, HttpServletResponse res){
				return Collections.EMPTY_MAP;
			}
		},
		
		
		new TPL("tpl_role_setting") {
			
			// Reuses the active AuthorityControl, or starts a new one. It parses auth_role as an
			// array of {text: role, value: [{path, view, write, design, form}]}, where a flag of 1
			// adds that path to the matching list. For example,
			// {"text":"A","value":[{"path":"/x.cpt","view":1,"write":0,"design":0,"form":1}]}
			// gives role A view and form rights on /x.cpt.
			@Override
			public Control get(HttpServletRequest req, HttpServletResponse res){
				//解析一把。
				Control con = PrivilegeManager.getInstance().getControl();
				if(!(con instanceof AuthorityControl)){
					con = new AuthorityControl();
				}
				AuthorityControl ctrl = (AuthorityControl) con;
				// Allocations are collected here first and applied only after the whole array
				// parses, so a parse error leaves the active control's allocations unchanged.
				List aaList = new ArrayList();

				try {
					String roleContent = WebUtils.getHTTPRequestParameter(req, "auth_role");
					JSONArray jsonRoles = new JSONArray(roleContent);
					for(int i = 0; i < jsonRoles.length(); i++){
						AuthorityAllocation aa = new AuthorityAllocation();
						JSONObject jo = jsonRoles.getJSONObject(i);
						Authority a = new Authority(jo.getString("text"));
						Allocation all = new Allocation();
						Object obj = jo.get("value");
						// A value that is not an array counts as empty, and the check below then
						// drops that role completely.
						JSONArray jsonValue = obj instanceof JSONArray ? 
								(JSONArray) obj : new JSONArray();
						//界面上都没有控制的时候不记录了。
						if(jsonValue.length() != 0){
							int jsonLen = jsonValue.length();
							for(int pi = 0; pi < jsonLen; pi++){
								JSONObject perm = jsonValue.getJSONObject(pi);
								if(perm.getInt("view") == 1){
									all.addView(new FileFrag(perm.getString("path"),false));
								}
								if(perm.getInt("write") == 1){
									all.addWrite(new FileFrag(perm.getString("path"),false));
								}
								if(perm.getInt("design") == 1){
									all.addDesign(new FileFrag(perm.getString("path"),false));
								}
								if (perm.getInt("form") == 1){
									all.addForm(new FileFrag(perm.getString("path"),false));
								}
							}
							aa.setAllocation(all);
							aa.setAuthority(a);
							aaList.add(aa);
						}
					}
					
					// Replaces every existing allocation, so roles missing from the request lose
					// their rights.
					ctrl.clearAuthorityAllocation();
					for(int k = 0; k < aaList.size(); k++){
						ctrl.addAuthorityAllocation((AuthorityAllocation) aaList.get(k));
					}
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					// On failure the control already in the manager is returned, so the save
					// rewrites the unchanged control.
					return PrivilegeManager.getInstance().getControl();
				}
		
				
				return ctrl;
			}
		
		}, 
		new TPL("tpl_permission_control") {
			
			@Override
			public Control get(HttpServletRequest req, HttpServletResponse res){
				// Needs no parameters; each save installs a fresh PermissonControl.
				return new PermissonControl();
			}
		
		}, 
		new TPL("tpl_no_control") {
			
			@Override
			public Control get(HttpServletRequest req, HttpServletResponse res){
				// Needs no parameters; each save installs a fresh NoAuthorityControl.
				return new NoAuthorityControl();
			}
		
		}, 
	};
	
	
	
	private PrivilegeService() {
		// 单例模式
	}

	public static PrivilegeService getInstance() {
		return PRIVILEGE_SERVICE;
	}

	/**
	 * Prefix test, so every handler name routed below must start with "fr_privilege".
	 */
	public boolean accept(String ser) {
		return ser.startsWith("fr_privilege");
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String proc)
			throws Exception {

		// Magic keys are tried before the exact names below; the first key that matches as a
		// prefix handles the request and ends processing.
		for (int i = 0; i < magics.length; i++) {
			Magic m_m = magics[i];
			if (proc.startsWith("fr_privilege_" + m_m.key())) {
				m_m.process(proc, req, res);
				return;
			}
		}

		// Exact-name handlers; a name matching none of them gets no response body.
		if ("fr_privilege".equals(proc)) {
			main(req, res);
		} else if ("fr_privilege_au_verify_main".equals(proc)) {
			au_verify_main(req, res);
        } else if ("fr_privilege_tpl_main".equals(proc)) {
        	tpl_main(req, res);
        } else if ("fr_privilege_pf_main".equals(proc)) {
        	pf_main(req, res);
        } else if ("fr_privilege_login_option_main".equals(proc)) {
        	login_option_main(req, res);
        } else if ("fr_privilege_login_option_save".equals(proc)) {
        	login_option_save(req, res);
        } else if ("fr_privilege_pf_list_roles".equals(proc)) {
        	pf_list_roles(req, res);
        } else if ("fr_privilege_roles_refresh".equals(proc)) {
        	refreshRoles(req, res);
        } else if ("fr_privilege_get_roles".equals(proc)) {
        	createRoles(req, res);
        } else if("fr_privilege_roles_tree".equals(proc)){
        	createRolesTableTree(req, res);
        }
	}
	
	/**
	 * Responds with an empty JSON object, {}.
	 */
	private static void pf_list_roles(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		PrivilegeManager.getInstance();
		
		JSONObject jo = new JSONObject();
		
		writer.print(jo);
		writer.flush();
		writer.close();
	}

	/**
	 * Renders the main page template with no parameters.
	 */
	private static void main(HttpServletRequest req, HttpServletResponse res)throws Exception {
		ReportletDealWith.dealWithEmbeddedReportlet(req,res,WebletFactory.createEmbeddedReportlet(
				"/com/fr/web/platform/cpt/main.cpt", 
				new ShowWorkBookPolicy.Policy4Form()
		));
	}

	/**
	 * uType of the active provider is passed as a string so the template can show which
	 * authentication kind is in use.
	 */
	private static void au_verify_main(HttpServletRequest req, HttpServletResponse res) throws Exception  {
		Map paras = new HashMap();
		
		paras.put("uType", String.valueOf(
				PrivilegeManager.getInstance().getAuthenticationProvider().uType()));

		ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet(
				"/com/fr/web/platform/cpt/au_verify_main.cpt", 
				new ShowWorkBookPolicy.Policy4Form(),
				paras));
	}
	
    /**
     * The active control's ID is passed as rType for the template.
     */
    private static void tpl_main(HttpServletRequest req, HttpServletResponse res) throws Exception  {
        Map paras = new HashMap();

        paras.put("rType", String.valueOf(
                PrivilegeManager.getInstance().getControl().getID()));

        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet(
                "/com/fr/web/platform/cpt/tpl_control_main.cpt",
                new ShowWorkBookPolicy.Policy4Form(),
                paras));
    }
    
    /**
     * Renders the platform-control template with an empty parameter map.
     */
    private static void pf_main(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	HashMap<String, Object> parameters = new HashMap<String, Object>();
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet(
				"/com/fr/web/platform/cpt/platform_control_main.cpt",
				new ShowWorkBookPolicy.Policy4Form(), parameters));
    }

    /**
     * useEmb is true only for the embedded login UI; customUrl is the custom login path, or "" for
     * any other UI.
     */
    private static void login_option_main(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	Map paras = new HashMap();
		
		paras.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
		
		LoginUI ui = PrivilegeManager.getInstance().getUi();
		paras.put("useEmb", ui instanceof EmbeddedLogin);
		paras.put("customUrl", ui instanceof CustomLogin ? ((CustomLogin) ui).getLoginPath() : "");

		ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet(
				"/com/fr/web/platform/cpt/login_option_main.cpt", 
				new ShowWorkBookPolicy.Policy4Form(),
				paras));
	}
    
    /**
     * forwardUrl is always stored. A custom login is set only when useEmb is not "true"
     * (Boolean.valueOf ignores case and reads null as false) and customUrl is not blank. Otherwise
     * the embedded login is used, so useEmb="false" with customUrl="  " still gives EmbeddedLogin.
     */
    private static void login_option_save(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String fwUrl = WebUtils.getHTTPRequestParameter(req, "forwardUrl");
    	boolean useEmb = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "useEmb")).booleanValue();
    	String custom = WebUtils.getHTTPRequestParameter(req, "customUrl");
    	PrivilegeManager pmgr = PrivilegeManager.getInstance();
    	pmgr.setForwardUrl(fwUrl);
    	if(!useEmb && !StringUtils.isBlank(custom)){
    		CustomLogin l = new CustomLogin();
    		l.setLoginPath(custom);
    		pmgr.setUi(l);
    	} else {//默认认嵌入式登陆界面
    		pmgr.setUi(new EmbeddedLogin());
    	}
    	// The manager is written before the success text is sent, so a write failure throws and
    	// the success message is never sent.
    	FRContext.getCurrentEnv().writeResource(pmgr);
    	
    	PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(PlatformConstants.Success.DATA_SAVE_INFO);
		writer.flush();
		writer.close();
    }

    /**
     * Prints the provider's roles as an array of {"text": name} in the order listAuthorities gives
     * them; no roles gives [].
     */
    private static void refreshRoles(HttpServletRequest req, HttpServletResponse res) throws Exception{
		//取得角色
		AuthenticationProvider ap = PrivilegeManager.getInstance().getAuthenticationProvider();
		Authority[] auths = ap.listAuthorities();
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray jsonArray = new JSONArray();

		for (int i = 0, len = auths.length; i < len; i++) {
			JSONObject jo = new JSONObject();
			jo.put("text", auths[i].getName());
			jsonArray.put(jo);
		}
		writer.print(jsonArray);
		writer.flush();
        writer.close();
	}
    
	/**
	 * Prints an object mapping each role name to the tree of files that role has any right on.
	 * Later duplicate names overwrite earlier ones.
	 */
	private static void createRoles(HttpServletRequest req, HttpServletResponse res) throws Exception{
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		//从manager里头拿。
		PrivilegeManager pri = PrivilegeManager.getInstance();
		AuthenticationProvider ap = pri.getAuthenticationProvider();		
		// Any failure while reading roles from the provider is ignored, so the fallback below can
		// still supply roles.
		try{
			//尝试从ap中拿信息，
			Authority[] authorities = ap.listAuthorities();
			for(Authority a : authorities){
				String roleName = a.getName();
				jo.put(roleName, createRoleTableTree(new Allow(roleName), false));
			}
		}catch(Exception ex){
			//如果拿不到，不怪哦
		}
		//如果从ap的信息没有拿到，就从manager中拿一下。。。。
		if(jo.length()==0 && pri.getControl() instanceof AuthorityControl){
			Iterator iter = ((AuthorityControl)pri.getControl()).authorityAllocationIterator();
			while(iter.hasNext()){
				// The iterator yields map entries whose values are AuthorityAllocation objects.
				Map.Entry next = (Map.Entry) iter.next();
				String roleName = ((AuthorityAllocation) next.getValue()).getAuthority().getName();
				jo.put(roleName, createRoleTableTree(new Allow(roleName), false));
			}
		}
		writer.print(jo.toString());
		writer.flush();
		writer.close();
	}
	
	/**
	 * An Allow with no role reports 0 for every right, and whichTree=true keeps every node, so
	 * this prints the full file tree with all flags cleared.
	 */
	private static void createRolesTableTree(HttpServletRequest req, HttpServletResponse res) throws Exception{
		JSONArray ja = createRoleTableTree(new Allow(), true);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * @param whichTree true=可配置树（列出全部节点），false=有权限树（只列出有权限的节点）
	 */
	private static JSONArray createRoleTableTree(Allow all, boolean whichTree) throws Exception{
		//加上一个porject/reportlets path
		List ttnList = new ArrayList();
		// Starts at "reportlets" with an empty parent id, so top-level ids are "1", "2" and so on;
		// the nodes come back through ttnList, not through the return value.
		createTTNode("reportlets", all, "" , ttnList, whichTree);
		return TTNode.toJSONArray(ttnList);
	}

    /**
     * Walks the directory depth first and appends a TTNode for each kept entry to jsonList,
     * parents before children. The returned array is never filled, and both callers ignore it.
     */
    private static JSONArray createTTNode(String envPath, Allow all, String pid, List jsonList, boolean whichTree) throws Exception{
		JSONArray jsonPermArr = new JSONArray();
		FileNode[] nodes = null;
		try{
			// A listing failure is logged and handled like an empty directory.
			nodes= FRContext.getCurrentEnv().listFile(envPath);
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if(nodes == null || nodes.length == 0){
			return jsonPermArr;
		}

		// len numbers only the siblings that pass the filters, so under parent "2" the third kept
		// entry gets id "2-3".
		int len = 1;
		for (int k = 0; k < nodes.length; k++) {
			FileNode fnode = nodes[k];
			// Entries named ".svn" are skipped, along with their contents.
			if (ComparatorUtils.equals(fnode.getName(), ".svn")) {
				continue;
			}
			// Files stay only if they end in ".cpt" or have no dot at all: "a.txt" is skipped,
			// "README" is kept. Directories are always kept.
			if (!fnode.isDirectory()) {
				int lastPos = fnode.getName().lastIndexOf(".");
				if(lastPos >= 0 && !(ComparatorUtils.equals(fnode.getName().substring(lastPos), ".cpt"))){
					continue;
				}
			}
			// Strips "reportlets" and the separator after it from the front of the path:
			// "reportlets/sales/a.cpt" becomes "sales/a.cpt", then "/sales/a.cpt".
			String realPath = StringUtils.perfectStart(fnode.getEnvPath().substring("reportlets".length() + 1), "/");
			TTNode tn = new TTNode();
			tn.setPath(StringUtils.perfectStart(realPath, "/"));
			tn.setText(fnode.getName());
			// Rights are checked against the path without a trailing slash, before directories get
			// theirs below.
			tn.setViewState(all.allowView(realPath));
			tn.setDesignState(all.allowDesign(realPath));
			tn.setWriteState(all.allowWrite(realPath));
			tn.setFormState(all.allowForm(realPath));

			String newPid = StringUtils.isEmpty(pid) ? len + "" : pid + "-" + len;
			len++;
			tn.setId(newPid);

			// The configurable tree keeps every node; the permitted tree keeps a node only if at
			// least one of its four flags is nonzero.
			boolean canUse = false;
			if(whichTree){
				canUse = true;
			}else{
				if(tn.getViewState()!=0||tn.getWriteState()!=0||tn.getDesignState()!=0||tn.getFormState()!=0){
					canUse = true;
				}
			}
			if(canUse){
				jsonList.add(tn);
			}

			// Directories get a trailing slash and a children marker. They are recursed into with
			// their own id as the parent, whether or not they were kept.
			if (fnode.isDirectory()) {
				tn.setPath(StringUtils.perfectEnd(StringUtils.perfectStart(
						realPath, "/"), "/"));
				tn.setHasChildren(true);
				createTTNode(fnode.getEnvPath(), all, newPid, jsonList, whichTree);
			}
		}
		return jsonPermArr;
	}

    /**
     * Answers 0 or 1 for each right on a path, for one role, from the manager's active control.
     */
    private static class Allow{

        private String roleName;

        public Allow(){
            super();
        }

        public Allow(String roleName){
            super();
            this.roleName = roleName;
        }

        /**
         * Called on every check. With a role name and an active AuthorityControl, a role that has
         * no allocation gets an empty one registered in the control, so reading changes the
         * control in memory. Without a role, or under another control, a fresh empty allocation
         * makes every check return 0.
         */
        private Allocation getAllocation(){
            Control con = PrivilegeManager.getInstance().getControl();
            if(roleName!=null && con instanceof AuthorityControl){
                AuthorityControl ac = (AuthorityControl)con;
                if(ac.getAuthorityAllocation(roleName)==null){
                    ac.addAuthorityAllocation(new AuthorityAllocation(new Authority(roleName), new Allocation()));
                }
                return ac.getAuthorityAllocation(roleName).getAllocation();
            }
            return new Allocation();
        }

        /**
         * Scans the view list and returns 1 at the first path that StringUtils.equalsIgnore,
         * called with "/", accepts; otherwise it returns 0. The other three checks work the same
         * way on their own lists.
         */
        public int allowView(String path) throws JSONException{
            Allocation all = getAllocation();
            int size = all.getViewCount();
            for(int j = 0;j<size;j++){
                String allowPath = all.getView(j).getPath();
                if(StringUtils.equalsIgnore(allowPath, path, "/")){
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Same scan over the write list.
         */
        public int allowWrite(String path) throws JSONException{
            Allocation all = getAllocation();
            int size = all.getWriteCount();
            for(int j = 0;j<size;j++){
                String allowPath = all.getWrite(j).getPath();
                if(StringUtils.equalsIgnore(allowPath, path, "/")){
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Same scan over the design list.
         */
        public int allowDesign(String path) throws JSONException{
            Allocation all = getAllocation();
            int size = all.getDesignCount();
            for(int j = 0;j<size;j++){
                String allowPath = all.getDesign(j).getPath();
                if(StringUtils.equalsIgnore(allowPath, path, "/")){
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Same scan over the form list.
         */
        public int allowForm(String path) throws JSONException {
            Allocation all = getAllocation();
            int size = all.getFormCount();
            for(int j = 0;j<size;j++){
                String allowPath = all.getForm(j).getPath();
                if(StringUtils.equalsIgnore(allowPath, path, "/")){
                    return 1;
                }
            }
            return 0;
        }
    }
	
	/**
	 * Template-control entries: a save installs the Control from get, and the edit form always
	 * renders with an empty map.
	 */
	private static abstract class TPL extends Magic {
		
		TPL(String key) {
			super(key);
		}

		protected void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
			PrivilegeManager.getInstance().setControl(get(req, res));
		}
		
		protected abstract Control get(HttpServletRequest req, HttpServletResponse res);
		
		public Map prepare(HttpServletRequest req, HttpServletResponse res){
			return Collections.EMPTY_MAP;
		}
	}
	
	/**
	 * Authentication entries: a save installs the provider built by get as the manager's provider.
	 */
	private static abstract class AU extends Magic {

		AU(String key) {
			super(key);
		}

		public void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
			AuthenticationProvider ap = get(req, res);
			PrivilegeManager.getInstance().setAuthenticationProvider(ap);
		}

		protected abstract AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res);
	}

	/**
	 * The key links the request name to the template file: key "au_ldap" handles names beginning
	 * "fr_privilege_au_ldap" and renders "/com/fr/web/platform/cpt/au_ldap.cpt".
	 */
	private static abstract class Magic {
		private String m_key;

		Magic(String key) {
			m_key = key;
		}

		protected String key() {
			return m_key;
		}

		public void process(String proc, HttpServletRequest req, HttpServletResponse res) throws Exception {
			// The "_save" test applies to the whole request name, so "fr_privilege_au_http_save"
			// saves and any other suffix renders the form.
			if (proc.endsWith("_save")) {
				resetPrivilegeManager(req, res);
				// The whole manager is persisted, including parts this entry did not change.
				FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
				
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(PlatformConstants.Success.DATA_SAVE_INFO);
				writer.flush();
				writer.close();
			} else {
				Map templates = prepare(req, res);
				ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet(
						"/com/fr/web/platform/cpt/" + key() + ".cpt", 
						new ShowWorkBookPolicy.Policy4Form(), 
						templates));
			}
		}

		protected abstract Map prepare(HttpServletRequest req, HttpServletResponse res);

		protected abstract void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res);
	}

}
