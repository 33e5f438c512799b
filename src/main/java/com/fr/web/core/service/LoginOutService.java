/*
 * Handles the auth_ ops: showing the login form, logging in, logging out and checking the root
 * manager password. login builds an Authentication either from session authorities or from the
 * fr_username/fr_password parameters, and asks the configured AuthenticationProvider to verify it.
 * It then replaces the HTTP session with a new one that carries the old attributes plus the
 * authentication, and registers the privilege loader. After login, and in loginUI for a user
 * already authenticated, the redirect target comes from fr_from only when isLocalRedirect accepts
 * it, otherwise from the configured forward URL. logout2SessionInfo removes the session attributes
 * login sets, along with others.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.LoginboardManager;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoaderAdapter;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformUtils;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录/注销服务的产生
 * 
 * 
 */
public class LoginOutService extends NoSessionIDService {
	/**
	 * Eagerly created sole instance; the private constructor leaves getInstance as the only
	 * source.
	 */
	private static LoginOutService LOGINOUT_SERVICE = new LoginOutService();

	private LoginOutService() {

	}

	/**
	 * 获得当前的Service
	 * 
	 * @return 当前服务器
	 */
	public static LoginOutService getInstance() {
		return LOGINOUT_SERVICE;
	}

	/**
	 * 是否接受
	 * 
	 * @param op
	 *            op值
	 * @return 接收返回true
	 */
	public boolean accept(String op) {
		return op.startsWith("auth_");
	}

	/**
	 * 处理过程
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param op
	 *            op值
	 */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		if ("auth_loginui".equals(op)) {
			loginUI(req, res);
		} else if ("auth_login".equals(op)) {
			login(req, res);
		} else if ("auth_logout".equals(op)) {
			logout(req, res);
		}  else if ("auth_password".equals(op)) {
			verifyPassword(req, res);
		}
	}

	private static void loginUI(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// An authenticated user is redirected instead of shown the form. The target is fr_from if,
		// after cjkEncode, it passes isLocalRedirect; otherwise the rendered forward URL;
		// otherwise an info page reading "<principal> has Logged!".
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		if (auth != null && auth.isAuthenticated()) {
			String fr_from = WebUtils.getHTTPRequestParameter(req, "fr_from");
			if (StringUtils.isNotEmpty(fr_from) && isLocalRedirect(req, CodeUtils.cjkEncode(fr_from))) {
				res.sendRedirect(CodeUtils.cjkEncode(fr_from));
			} else if (StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl())){
				res.sendRedirect(TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl()));				
			}
			else {
				Map<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("fr_info", new StringBuffer().append(
						auth.getPrincipal()).append(" has Logged!").toString());
				WebUtils.dealWithTemplate("/com/fr/web/platform/html/info.html",
						res, parameterMap);
			}
		} else {
			// Not yet authenticated: render the embedded login form, passing the loginboard map as
			// its parameters.
			FormletDealWith
					.dealWithFormlet(req, res, WebletFactory
							.createEmbeddedFormlet("/com/fr/privilege/ui/登录.form",
									LoginboardManager.getInstance()
											.getLoginboardMap()));
		}
	}

	private static void login(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		AuthenticationProvider authenticationProvider = PrivilegeManager
				.getInstance().getAuthenticationProvider();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();

		HttpSession session = safeGetSession(req);
		// Authorities already derived for the session take priority. With none, a blank
		// fr_username yields an argument-less FreeAuthentication; otherwise a username/password
		// authentication is built, even when fr_password is absent.
		Authority[] authorities = PlatformUtils.createSessionAuthorities(req, res);
		Authentication auth = null;
		if (authorities.length > 0) {
			auth = new FreeAuthentication(authorities);
		} else {
			String usr = WebUtils.getHTTPRequestParameter(req, "fr_username");
			String pwd = WebUtils.getHTTPRequestParameter(req, "fr_password");
			if (StringUtils.isEmpty(usr)) {
				auth = new FreeAuthentication();
			} else {
				auth = new UsernamePasswordAuthentication(usr, pwd);
			}
		}

		// A false result answers {"resError":"showError"}. An exception gets the same answer only
		// if the request carries a non-empty showError parameter; otherwise it is rethrown to the
		// caller.
		try {
			if (!authenticationProvider.authenticate(auth)) {
				jo.put("resError", "showError");
				writer.print(jo);
				writer.flush();
				writer.close();
				return;
			}
		} catch(Exception exp) {
			if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "showError"))) {
				jo.put("resError", "showError");
				writer.print(jo);
				writer.flush();
				writer.close();
				return;
			} else {
				throw exp;
			}
		}
		
		// Attributes are copied out before invalidate and restored on a fresh session, so the
		// logged-in session has a new ID but keeps what was stored before login. Without the copy,
		// invalidating would discard them.
		Map attrs = new HashMap();
		for (Enumeration names = session.getAttributeNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			attrs.put(name, session.getAttribute(name));
		}
		session.invalidate();
		session = req.getSession(true);
		for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			session.setAttribute((String) entry.getKey(), entry.getValue());
		}
		authorities = auth.getAuthorities();
		session.setAttribute("fr_authentication_key", auth);
		PrivilegeInfoSessionMananger.login(
				new BasePrivilegeLoaderAdapter((String) auth.getPrincipal(),
						PlatformUtils.obtainAuthority(authorities)), session, res);
		
		session.setAttribute("fr_isroot", auth.isRoot());
		String rnd = CodeUtils.cjkEncode(WebUtils.getHTTPRequestParameter(req, "fr_from"));
		if (StringUtils.isNotBlank(rnd) && !isLocalRedirect(req, rnd)) {
			rnd = null;
		}

		if ((StringUtils.isBlank(rnd) || rnd.equals( new StringBuffer().append(req.getRequestURL().toString()).append("?op=").append("fr_platform").toString())) && StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl())){
			rnd = TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl());
		}
		if (StringUtils.isNotBlank(rnd)) {
			// __redirect__=false returns the target as {"url":...} JSON for the client to follow;
			// any other value sends an HTTP redirect. With no target at all, the login success
			// page is rendered.
			if ("false".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
				jo.put("url", rnd);
				writer.print(jo);
				writer.flush();
				writer.close();
			} else {
				res.sendRedirect(rnd);
			}
		} else {
			WebUtils.dealWithTemplate( "/com/fr/web/platform/html/loginSuc.html", 
					res, Collections.EMPTY_MAP);
		}
	}

	private static void logout(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		HttpSession session = safeGetSession(req);
		// Session attributes and cookies are cleared before the UI redirects to the login page.
		logout2SessionInfo(session, res);
		
		PrivilegeManager.getInstance().getUi().redirect2LoginUI(req, res);
	}

	public static void logout2SessionInfo(HttpSession session,
			HttpServletResponse res) {
		// A null session returns early, so neither cookie is added in that case.
		if (session == null) {
			return;
		}
		session.removeAttribute("fr_authentication_key");
		session.removeAttribute("fr_username");
		session.removeAttribute("fr_authority");
		session.removeAttribute("fr_isroot");
		session.removeAttribute("fr_current_privilege_loader");
		// isDefaultUser is true only when the root manager name and password both equal the
		// literal values written here. isAutoLogin is set to false on every call that reaches this
		// point.
		Cookie cookie = new Cookie("isAutoLogin", "false");
		res.addCookie(new Cookie("isDefaultUser", PrivilegeManager.getInstance().getRootManagerName().equals("admin") && 
							PrivilegeManager.getInstance().getRootManagerPassword().equals("123456") ? "true" : "false"));
		res.addCookie(cookie);
	}
	
	private static HttpSession safeGetSession(HttpServletRequest req) {
		// Creates a session when none exists, so callers never receive null.
		return req.getSession(true);
	}

	private static boolean isLocalRedirect(HttpServletRequest req, String url) {
		String u = url.trim();
		if (u.startsWith("//") || u.startsWith("\\") || u.startsWith("/\\")) {
			return false;
		}
		int colon = u.indexOf(':');
		if (colon < 0) {
			return true;
		}
		for (int i = 0; i < colon; i++) {
			char c = u.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				return true;
			}
		}
		try {
			URL target = new URL(u);
			return ("http".equalsIgnoreCase(target.getProtocol()) || "https".equalsIgnoreCase(target.getProtocol()))
					&& req.getServerName().equalsIgnoreCase(target.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}
	
	private static void verifyPassword(HttpServletRequest req, HttpServletResponse res)
	throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String password = WebUtils.getHTTPRequestParameter(req, "password");
		JSONObject jo = new JSONObject();
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		// Answers the plain text true only for an authenticated caller whose password parameter
		// equals the root manager password. A missing parameter gives false.
		if(auth != null && auth.isAuthenticated()
				&& password != null && password.equals(PrivilegeManager.getInstance().getRootManagerPassword())){
			writer.print("true");
		} else writer.print("false");
		writer.flush();
		writer.close();
	}
	
}
