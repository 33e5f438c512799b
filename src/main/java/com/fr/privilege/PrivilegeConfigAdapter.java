/*
 * Takes a snapshot of the PrivilegeManager singleton's settings as a JSON tree with the sections
 * provider, control, login and rootinfor, and serves its values to a form through getStructure and
 * getLeafValue. storeJO goes the other way: a dotted path picks one section, and the matching
 * store method rebuilds objects from privilegeJO, sets them on the manager and writes the manager
 * out through the current environment. Every create and store method goes through
 * PrivilegeManager.getInstance(), so they all share that one manager's state.
 */
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.AbstractFormData;
import com.fr.data.DataBinding;
import com.fr.data.StructureNode;
import com.fr.privilege.authority.Authority;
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
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.report.script.Calculator;
import com.fr.web.platform.NoControl;
import com.fr.web.platform.PermissionAndAuthorityControl;
import com.fr.web.platform.PermissionControl;

/**
 * 权限配置的表单数据.
 */
public class PrivilegeConfigAdapter extends AbstractFormData {
	/**
	 * Root of the configuration tree; the constructor builds it, getLeafValue and getStructure
	 * read it, and the store methods read the section that storeJO names.
	 */
	private JSONObject privilegeJO;

	public PrivilegeConfigAdapter() {
		//存储配置信息JSONObject
		this.privilegeJO = new JSONObject();
		
		this.setJO(privilegeJO);
		// Sections are added in order, so if one create call throws, the ones after it are
		// missing; a failure in createControlJO leaves out login and rootinfor. The error is only
		// logged and the adapter is still built.
		try {
			privilegeJO.put("provider", createProviderJO());
			privilegeJO.put("control", createControlJO());
			privilegeJO.put("login", createLoginJO());
			privilegeJO.put("rootinfor", createRootInforJO());
		} catch (JSONException je) {
			FRContext.getLogger().error(je.getMessage(), je);
		}
	}

	public Parameter[] getParameters(Calculator calculator) {
		return new Parameter[0];
	}

	/**
	 * 创建 providerJSONObject
	 * 
	 * @return new providerJSonObject
	 * @throws JSONException
	 */
	private JSONObject createProviderJO() throws JSONException {
		PrivilegeManager PM = PrivilegeManager.getInstance();
		AuthenticationProvider AP = PM.getAuthenticationProvider();
		JSONObject otherProvider = new JSONObject();
		
		// All three sub-objects are always present, but at most one is filled: each helper returns
		// an empty object unless the current provider is its type.
		otherProvider.put("uType", AP.uType());
		otherProvider.put("dao", daoJO4Provider(AP));
		otherProvider.put("ldap", ldapJO4Provider(AP));
		otherProvider.put("http", httpJO4Provider(AP));

		return otherProvider;
	}

	/**
	 * 根据现有的daoAuthenticationProvider 生成providerJSONObject
	 * @param ap daoAuthenticationProvider
	 * @return new daoJSONObject
	 * @throws JSONException
	 */
	private JSONObject daoJO4Provider(AuthenticationProvider ap) throws JSONException{
		JSONObject daoprovider = new JSONObject();
		if(ap instanceof DaoAuthenticationProvider){
			DaoAuthenticationProvider dao = (DaoAuthenticationProvider) ap;
			//daoAuthenticationProvider中属性的赋值过程
			daoprovider.put("ptabledata", dao.getUserConfig().tableDataName);
			daoprovider.put("pname", dao.getUserConfig().usernameField);
			daoprovider.put("password", dao.getUserConfig().authenticationField);
			daoprovider.put("rtabledata", dao.getRoleConfig().tableDataName);
			// The role table config reuses the user-config field names, so usernameField goes to
			// rname and authenticationField to role.
			daoprovider.put("rname", dao.getRoleConfig().usernameField);
			daoprovider.put("role", dao.getRoleConfig().authenticationField);
			
			// 0 MD5加密, 1 自定义类加密, -1 无
			if(dao.getPasswordValidator() instanceof ClassPasswordValidator){
				daoprovider.put("pwvclassname", ((ClassPasswordValidator)dao.getPasswordValidator()).getClassName());
				daoprovider.put("pwValidator", 1);
			}else if(dao.getPasswordValidator() instanceof MessageDigestPasswordValidator){
				daoprovider.put("pwValidator", 0);
			}else{
				daoprovider.put("pwValidator", -1);
			}
		}
		return daoprovider;
	}
	
	/**
	 * 根据privilegeJO对dao生成对应的AuthenticationProvider
	 */
	private void storeDaoJO4Provider()throws Exception{
		PrivilegeManager PM = PrivilegeManager.getInstance();
		DaoAuthenticationProvider daoAP = new DaoAuthenticationProvider();
		JSONObject daoJO = this.privilegeJO.getJSONObject("provider").getJSONObject("dao");
		
		// getString is called for every key, so the dao section must hold all six table and field
		// entries before this store runs.
		daoAP.setUserConfig(new DaoAuthenticationProvider.UserConfig(daoJO.getString("ptabledata"),daoJO.getString("pname"),daoJO.getString("password")));
		daoAP.setRoleConfig(new DaoAuthenticationProvider.RoleConfig(daoJO.getString("rtabledata"),daoJO.getString("rname"),daoJO.getString("role")));
		
		PasswordValidator passwordValidator = null;
		
		// A blank pwValidator entry counts as -1. Any number other than 0 or 1, such as 5, also
		// falls to the default empty validator.
		int pwValidatorType = daoJO.get("pwValidator").equals("") ? -1 :daoJO.getInt("pwValidator");
		
		switch (pwValidatorType) {
		case 0:// MD5 加密
			passwordValidator = MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR;
			break;
		case 1:
			passwordValidator = new ClassPasswordValidator();
			((ClassPasswordValidator)passwordValidator).setClassName(daoJO.getString("pwvclassname"));
			break;
		default:
			passwordValidator = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
		}
		
		daoAP.setPasswordValidator(passwordValidator);
		
		// Replaces whatever provider was set before and persists the manager right away, as every
		// store method does.
		PM.setAuthenticationProvider(daoAP);

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

	/**
	 * 根据现有的 ldapAuthenticationProvider生成providerJSONObject
	 * @param ap ldapAuthenticationProvider
	 * @return new ldapJSONObject
	 * @throws JSONException
	 */
	private JSONObject ldapJO4Provider(AuthenticationProvider ap)throws JSONException{
		JSONObject ldapprovider = new JSONObject();
		if(ap instanceof LDAPAuthenticationProvider){
			LDAPAuthenticationProvider ldap = (LDAPAuthenticationProvider) ap;
			ldapprovider.put("url", ldap.getUrl());
			
			ldapprovider.put("searchBase", ldap.getSearchBase());
			ldapprovider.put("suffix", ldap.getPrincipalSuffix());
			ldapprovider.put("sysName", ldap.getSystemUsername());
			ldapprovider.put("sysPassword", ldap.getSystemPassword());
			ldapprovider.put("authen", ldap.getRoleAttribute());
			ldapprovider.put("context", ldap.getContextFactory());
			
			// The same keys must exist under provider.ldap when storeLdapJO4Provider runs, since
			// it reads each one with getString.
			ldapprovider.put("referral", ldap.getReferral());
		}
		
		return ldapprovider;
	}
	
	/**
	 * 根据privilegeJO对ldap生成对应的AuthenticationProvider
	 */
	private void storeLdapJO4Provider()throws Exception{
		PrivilegeManager PM = PrivilegeManager.getInstance();
		LDAPAuthenticationProvider ldapAP = new LDAPAuthenticationProvider();
		JSONObject ldapJO = this.privilegeJO.getJSONObject("provider").getJSONObject("ldap");
		
		ldapAP.setUrl(ldapJO.getString("url"));
		ldapAP.setSearchBase(ldapJO.getString("searchBase"));
		ldapAP.setPrincipalSuffix(ldapJO.getString("suffix"));
		ldapAP.setSystemUsername(ldapJO.getString("sysName"));
		ldapAP.setSystemPassword(ldapJO.getString("sysPassword"));
		ldapAP.setRoleAttribute(ldapJO.getString("authen"));
		ldapAP.setContextFactory(ldapJO.getString("context"));
		ldapAP.setReferral(ldapJO.getString("referral"));
		
		PM.setAuthenticationProvider(ldapAP);

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

	/**
	 * 根据现有的 httpAuthenticationProvider生成providerJSONObject
	 * @param ap httpAuthenticationProvider
	 * @return new httpJSONObject
	 * @throws JSONException
	 */
	private JSONObject httpJO4Provider(AuthenticationProvider ap) throws JSONException {
		JSONObject httpprovider = new JSONObject();
		if(ap instanceof HttpAuthenticationProvider){
			HttpAuthenticationProvider http = (HttpAuthenticationProvider) ap;
			httpprovider.put("url", http.getUrl());
		}
		
		return httpprovider;
	}
	
	/**
	 * 根据privilegeJO生成对应的Http AuthenticationProvider
	 */
	private void storeHttpJO4Provider()throws Exception{
		PrivilegeManager PM = PrivilegeManager.getInstance();
		HttpAuthenticationProvider httpAP = new HttpAuthenticationProvider();
		JSONObject httpJO = this.privilegeJO.getJSONObject("provider").getJSONObject("http");
		
		httpAP.setUrl(httpJO.getString("url"));
		
		PM.setAuthenticationProvider(httpAP);

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

	/**
	 * 生成NoAuthenticationProvider到PrivilegeManager中
	 */
	private void storeNoAuthJO4Provider() throws Exception{
		PrivilegeManager PM = PrivilegeManager.getInstance();
		// Takes no input from privilegeJO, so the noauth section does not need to exist in the
		// tree.
		NoAuthenticationProvider noAP = new NoAuthenticationProvider();

		PM.setAuthenticationProvider(noAP);
		
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}
	
	/**
	 * 创建 createControlJO
	 * 
	 * @return new controlJSONObject
	 * @throws JSONException
	 */
	private JSONObject createControlJO() throws JSONException {
		JSONObject control = new JSONObject();
		control.put("template", createTplControlJO());// 模板控制
		control.put("fineserver", createFsControlJO());// FineServer权限
		control.put("allroles", createAllRolesJA());//所有的权限
		return control;
	}

	/*
	 * 生成权限对象数组.
	 * 
	 * JSONArray中是String类型
	 */
	private JSONArray createAllRolesJA() throws JSONException{
		JSONArray fsroles4Combobox = new JSONArray();
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider ap = pm.getAuthenticationProvider();
		
		Authority[] listAuthoritys = new Authority[0];
		try {
			// If listing fails, the error is logged and the array stays empty, so allroles becomes
			// an empty list instead of stopping the constructor.
			listAuthoritys = ap.listAuthorities();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		int ASize = listAuthoritys.length;
		
		for(int i = 0;i<ASize;i++){
			// Only the names are kept, in the order the provider listed them, to fill a selection
			// list.
			fsroles4Combobox.put(listAuthoritys[i].getName());
		}
		
		
		return fsroles4Combobox;
	}
	
	/**
	 * 根据现有的 tplControl动态生成ControlJSONObject
	 * 
	 * @return new tplControlJSONObject
	 * @throws JSONException
	 */
	private JSONObject createTplControlJO() throws JSONException {
		JSONObject tplControl = new JSONObject();

		PrivilegeManager PM = PrivilegeManager.getInstance();
		Control CW = PM.getControl();

		int controlsType = CW.getID();

		// The stored rType is the current control's ID; storeTplControlJO turns it back into a
		// control.
		tplControl.put("rType", controlsType);

		return tplControl;
	}

	/**
	 * 根据privilegeJO生成对应的Control 并将其赋值到PrivilegeManager
	 * 
	 * @throws Exception
	 */
	private void storeTplControlJO() throws Exception {
		PrivilegeManager PM = PrivilegeManager.getInstance();
		Control control = null;
		
		JSONObject tplControlJO = this.privilegeJO.getJSONObject("control").getJSONObject("template");
		
		int controlsType = tplControlJO.getInt("rType");

		// An unknown type, such as 7, falls to the default and gives the same NoAuthorityControl
		// as -1.
		switch (controlsType) {
		case -1:// null权限控制
			control = new NoAuthorityControl();
			break;
		case 0:// 基于权限控制
			control = new PermissonControl();
			break;
		case 1:// 基于授权控制
			control = new AuthorityControl();
			break;
		default:
			control = new NoAuthorityControl();
		}

		PM.setControl(control);
		
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

	/**
	 * 创建 FineServer权限 JSONObject
	 * 
	 * @return new fsControlJO JSONObject
	 * @throws JSONException
	 */
	private JSONObject createFsControlJO() throws JSONException {
		JSONObject fsControlJO = new JSONObject();

		return fsControlJO;
	}

	/**
	 * 根据ControlJSONObject 生成对应的FsControl, 生成的控制并未赋值到PrivilegeManager
	 * 
	 * @throws Exception
	 */
	private void storeFsControlJO() throws Exception {
		PrivilegeManager PM = PrivilegeManager.getInstance();
		Object control = null;
		JSONObject fsControlJO = this.privilegeJO.getJSONObject("control").getJSONObject("fineserver");

		int controlsType = fsControlJO.getInt("rType");
		switch (controlsType) {
		case -1:
			control = new NoControl();
			break;
		case 0:
			control = new PermissionControl();
			break;
		case 1:
			control = new PermissionAndAuthorityControl();
			// The stored string is wrapped in brackets and parsed as a JSON array, so a value of
			// "a","b" becomes the array ["a","b"].
			String fsroles = fsControlJO.getJSONObject("auth").getString("fsroles");
			
			((PermissionAndAuthorityControl)control).setAuthorityName(new JSONArray("["+fsroles+"]"));
			
			break;
		default:
			control = new NoControl();
		}

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

	/**
	 * 创建 createLoginJO
	 * 
	 * @return new loginJSONObject
	 * @throws JSONException
	 */
	private JSONObject createLoginJO() throws JSONException {
		JSONObject login = new JSONObject();

		PrivilegeManager PM = PrivilegeManager.getInstance();
		
		String forwardUrl = PM.getForwardUrl();
		LoginUI loginUI = PM.getUi();

		// 跳转页面
		login.put("forwardUrl", forwardUrl);
		// 是否使用内置登陆页面
		login.put("useEmb", Boolean.valueOf(loginUI instanceof EmbeddedLogin));
		// 自定义登陆页面的路径
		login.put("customUrl",
				loginUI instanceof CustomLogin ?
						((CustomLogin) loginUI).getLoginPath() : "");

		return login;
	}

	/**
	 * 根据LoginJSONObject生成对应的Login并将其赋值到PrivilegeManager
	 * 
	 * @throws Exception
	 */
	private void storeLoginJO() throws Exception{
		JSONObject loginJO = this.privilegeJO.getJSONObject("login");
		PrivilegeManager PM = PrivilegeManager.getInstance();

		PM.setForwardUrl(loginJO.getString("forwardUrl"));
		
		// When useEmb is false, a CustomLogin is always built from customUrl, so a UI that was
		// neither embedded nor custom is stored as a custom login.
		if (loginJO.getBoolean("useEmb")) {
			PM.setUi(new EmbeddedLogin());
		} else {
			PM.setUi(new CustomLogin(loginJO.getString("customUrl")));
		}

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}
	/**
	 * 创建 rootinforJSONObject
	 * 
	 * @return new rootinforJSONObject
	 * @throws JSONException
	 */
	private JSONObject createRootInforJO() throws JSONException {
		JSONObject rootinfor = new JSONObject();

		PrivilegeManager PM = PrivilegeManager.getInstance();

		rootinfor.put("rootName", PM.getRootManagerName());
		// Both values come straight from the manager and are stored as they are; storeRootInforJO
		// writes them back under the same keys.
		rootinfor.put("rootPassword", PM.getRootManagerPassword());

		return rootinfor;
	}
	
	/**
	 * 根据rootinforJSONObject生成对应的rootname和password并将其赋值到PrivilegeManager
	 * 
	 * @throws Exception
	 */
	private void storeRootInforJO() throws Exception{
		JSONObject rootJO = this.privilegeJO.getJSONObject("rootinfor");
		PrivilegeManager PM = PrivilegeManager.getInstance();

		PM.setRootManagerName(rootJO.getString("rootName"));
		PM.setRootManagerPassword(rootJO.getString("rootPassword"));

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

	/*
	 * 按照权限数据路径将privilegeJO中对应的配置保存
	 */
	public void storeJO(String path) throws Exception{
		// paths[0] is never read: index 1 picks the section and index 2 the subsection. For
		// example, "privilege.provider.ldap" runs storeLdapJO4Provider. Unknown names do nothing.
		// A path with fewer than two segments, or provider or control with no third segment,
		// throws ArrayIndexOutOfBoundsException.
		String[] paths = path.split("\\.");

		if (paths[1].equals("provider")) {// 权限设置
			if (paths[2].equals("dao")) {
				this.storeDaoJO4Provider();
			} else if (paths[2].equals("ldap")) {
				this.storeLdapJO4Provider();
			} else if (paths[2].equals("http")) {
				this.storeHttpJO4Provider();
			} else if (paths[2].equals("noauth")){
				this.storeNoAuthJO4Provider();
			}
		} else if (paths[1].equals("control")) {// 控制设置
			if (paths[2].equals("template")) {// 模板控制设置
				this.storeTplControlJO();
			} else if (paths[2].equals("fineserver")) {// FineServer权限
				this.storeFsControlJO();
			}
		} else if (paths[1].equals("login")) {
			this.storeLoginJO();
		} else if(paths[1].equals("rootinfor")){
			this.storeRootInforJO();
		}
	}

	/**
	 * 返回表单规范的结构描述
	 */
	public StructureNode[] getStructure() {
		// The tree is flattened into a JSONArray and decoded into nodes; a null or empty array, or
		// a decode error, gives StructureNode.EMPTY_ARRAY.
		JSONArray finalJA = StructureNode.parseJO2JA4SN(privilegeJO);
		try {
			if (finalJA != null && finalJA.length() > 0) {
				return StructureNode.decode(finalJA);
			}
		} catch (JSONException je) {
			FRContext.getLogger().error(je.getMessage(), je);
		}

		return StructureNode.EMPTY_ARRAY;
	}

	/**
	 * 获取查询参数对应的值可以是空串.
	 */
	public Object getLeafValue(DataBinding binding, Calculator calculator) {
		String value = "";
		String path = binding.getDataBindingKey();

		String[] paths = path.split("\\.");

		try {
			JSONObject useJO = privilegeJO;
			int size;
			// Walks the middle segments from index 1, skipping the first and last. It steps into
			// each value that is a JSONObject and stays put otherwise. For
			// "privilege.provider.dao.pname", the loop enters provider and then dao, and leaves
			// size at 3 so that pname is read from the dao object.
			for (size = 1; size < paths.length - 1; size++) {
				Object tempJO = useJO.get(paths[size]);

				if (tempJO instanceof JSONObject) {
					useJO = (JSONObject) tempJO;
				}
			}

			// A missing final key leaves the value empty; any JSONException along the way is
			// logged and also gives an empty string.
			if (useJO.has(paths[size])) {
				value = useJO.getString(paths[size]);
			}

		} catch (JSONException je) {
			FRContext.getLogger().error(je.getMessage(), je);
			return "";
		}

		return value;
	}
}
