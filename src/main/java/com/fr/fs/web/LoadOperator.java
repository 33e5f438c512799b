/*
 * Handles sign-in, sign-out and a super-manager check over HTTP, choosing the branch by the op
 * value passed to action. Sign-in authenticates a user name and password, moves the current
 * session's attributes into a fresh session, and stores the authentication under fr_fs_auth_key.
 * It then registers the user with UserControl and the privilege session manager. The nested
 * UserInfo moves credentials between request parameters, browser cookies and responses, so
 * dealCookie can replay a remembered login. Sign-out removes the session key, tells UserControl
 * and overwrites the password and remember cookies.
 */
package com.fr.fs.web;

import com.fr.base.CodeUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoaderAdapter;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.util.Base64;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoadOperator implements Operator {
    
    /**
     * One eagerly built shared instance; the private constructor keeps callers on getInstance.
     */
    private static final Operator OPERATOR = new LoadOperator();
    private LoadOperator(){}
    
    public static Operator getInstance(){
        return OPERATOR;
    }
    
       /**
        * An op other than the three handled ones writes nothing to the response.
        */
       public void action(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
           if("login".equals(op)){
               login(req, res);
           } else if("logout".equals(op)){
               logout(req, res);
           } else if("systemModifyCheck".equals(op)){
        	   PrintWriter pw = WebUtils.createPrintWriter(res);
        	   System.out.println(UserControl.hasMoidfySuperManager() ? "true" : "false");
        	   // The response body is the bare text true or false, not a JSON object.
        	   pw.print(UserControl.hasMoidfySuperManager() ? "true" : "false");
        	   pw.flush();
        	   pw.close();
           }
       }
       
       private static void login(HttpServletRequest req, HttpServletResponse res) throws Exception{
           String userName = WebUtils.getHTTPRequestParameter(req, UserInfo.USERNAME);
           String password = WebUtils.getHTTPRequestParameter(req, UserInfo.PASSWORD);
           PrintWriter pw = WebUtils.createPrintWriter(res);
           if(dealLoginInfo(req, res, userName, password)){
               // The remember flag is true only when the parameter equals "true", ignoring case; a
               // missing parameter gives false, so the cookies last only for the browser session.
               UserInfo fui = new UserInfo(userName, password, Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, UserInfo.REMEMBER)).booleanValue());
               fui.dealBrowserCookies(res);
               
               // A URL stored in the session under "XXX" takes priority over the default landing
               // URL; it is used as stored, with only the timestamp added.
               Object url = req.getSession(true).getAttribute("XXX");
               
               if(url == null){
                   // The millisecond timestamp in the _ parameter makes each returned URL
                   // distinct.
                   url = TemplateUtils.render(new StringBuffer().append("${servletURL}?op=fs&_=").append(System.currentTimeMillis()).toString());
               }
               else{
                   url = new StringBuffer().append(url.toString()).append("&_=").append(System.currentTimeMillis()).toString();
               }
               
               // The client receives an object literal: {url : "..."} on success, {fail : true} on
               // failure.
               pw.print(new StringBuffer().append("{url : \"").append(url).append("\"}").toString());
           } else{
               pw.print("{fail : true}");
           }
           pw.flush();
           pw.close();
       }
       
       /**
        * Signs the user in again from the fsusername and fspassword cookies; the boolean result is
        * discarded, so a failed attempt changes nothing and reports nothing.
        */
       public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
           UserInfo userInfo = new UserInfo(req);
           dealLoginInfo(req, res, userInfo.getUserName(), userInfo.getPassword());
           userInfo = null;
       }
       
       /**
        * Returns false without touching the session when authentication fails; on success the
        * caller gets a new session id that keeps the old attributes.
        */
       private static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName, String password) throws Exception{
           AuthenticateResult ar = UserNamePassWordFSAuthenticationProvider.getInstance().authenticate(userName, password);
           if(ar.success()){
               FSAuthentication fa = ar.getFSAuthentication();
               HttpSession oldSession = req.getSession(false);
               Map attrs = new HashMap();
               // Attributes must be copied before invalidate, since a servlet session rejects
               // getAttribute once it is invalidated.
               if(oldSession != null){
                   Enumeration names = oldSession.getAttributeNames();
                   while(names.hasMoreElements()){
                       String name = (String)names.nextElement();
                       attrs.put(name, oldSession.getAttribute(name));
                   }
                   oldSession.invalidate();
               }
               // After the old session is invalidated, getSession(true) creates a new session and
               // a new id, and every saved attribute is copied into it.
               HttpSession session = req.getSession(true);
               for(Iterator it = attrs.entrySet().iterator(); it.hasNext();){
                   Map.Entry entry = (Map.Entry)it.next();
                   session.setAttribute((String)entry.getKey(), entry.getValue());
               }
               session.setAttribute("fr_fs_auth_key", fa);
               long id = fa.getUserInfo().getId();
               UserControl.login(id);
               // The privilege manager gets the user name and all role names for the same id just
               // given to UserControl.login, so both see one user.
               PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoaderAdapter(userName, UserControl.getAllSRoleNames(id)), session, res);
               return true;
           } 
           
           return false;
       }
       
       private static void logout(HttpServletRequest req, HttpServletResponse res) throws Exception{
           // getSession(true) never returns null here, so logout2RemoveInfo's null check matters
           // only for other callers.
           HttpSession session = req.getSession(true);
           logout2RemoveInfo(session, res);
           
           PrintWriter pw = WebUtils.createPrintWriter(res);
           pw.print(TemplateUtils.render(new StringBuffer().append("${servletURL}?op=fs_signin&_=").append(System.currentTimeMillis()).toString()));
           pw.flush();
           pw.close();
       }
       
       /**
        * Without fr_fs_auth_key in the session, UserControl is not told, but the cookies are still
        * overwritten.
        */
       public static void logout2RemoveInfo(HttpSession session, HttpServletResponse res){
           if(session == null){
               return;
           }
           FSAuthentication fa = (FSAuthentication)session.getAttribute("fr_fs_auth_key");
           if(fa != null){
               session.removeAttribute("fr_fs_auth_key");
               UserControl.logout(fa.getUserInfo().getId());
            } 
           
           new UserInfo().removeCookies(res);
       }
       
       /**
        * Reads the current cookies, swaps in the new password, and writes all three cookies back
        * with the remember flag they already held.
        */
       public static void modifyUserInfo(HttpServletRequest req, HttpServletResponse res, String password) throws Exception {
           UserInfo userInfo = new UserInfo(req);
           userInfo.setPassword(password);
           userInfo.dealBrowserCookies(res);
           userInfo = null;
       }
    
       /**
        * Holds one user's credentials and converts them to and from the three cookies named by
        * USERNAME, PASSWORD and REMEMBER.
        */
       private static class UserInfo {
          private static final String USERNAME = "fsusername";
          private static final String PASSWORD = "fspassword";
          private static final String REMEMBER = "fsremember";
          private String userName = null;
          private String password = null;
          private boolean remember = false;
          public UserInfo(HttpServletRequest req) throws Exception {
              analysisCookies(req);
          }
          public UserInfo() {}
          
          public UserInfo(String userName, String password, boolean remember){
              this.userName = userName;
              this.password = password;
              this.remember = remember;
          }
          
          /**
           * Returns true only when at least three cookies arrive and both user name and password
           * come out non-empty; fields whose cookies are absent keep their previous values.
           */
          public boolean analysisCookies(HttpServletRequest req) throws Exception {
              Cookie[] cookies = req.getCookies();
              if(cookies == null || cookies.length < 3){
                  return false;
              }
              
              String p;
              int c = cookies.length;
              for(int i = 0; i < c; i++){
                  String n = cookies[i].getName();
                  if(n.equalsIgnoreCase(USERNAME)){
                      this.userName = CodeUtils.cjkDecode(cookies[i].getValue());
                  } else if(n.equalsIgnoreCase(PASSWORD)){
                      p = cookies[i].getValue();
                      // The stored value is Base64 of two digits followed by the password, so
                      // "47secret" decodes and drops its first two characters to give "secret".
                      this.password = (StringUtils.isEmpty(p) ? p : new String(Base64.decode(p)).substring(2));
                  } else if(n.equalsIgnoreCase(REMEMBER)){
                      this.remember = Boolean.valueOf(cookies[i].getValue()).booleanValue();
                  }
              }
              
              // Example: user name "ann" with an empty password cookie yields false.
              return !StringUtils.isEmpty(userName) ? !StringUtils.isEmpty(password) : false;
          }
          
          public void dealBrowserCookies(HttpServletResponse res) throws Exception {
              Cookie[] cookies = {
               new Cookie(USERNAME, CodeUtils.cjkEncode(userName)),
               new Cookie(PASSWORD, Base64.encode(new StringBuffer().append(String.valueOf(Math.random()).substring(2, 4)).append(this.password).toString().getBytes())),
               new Cookie(REMEMBER, Boolean.valueOf(remember).toString())
              };
              
              // max age is in seconds: two weeks
              int age = this.remember ? 60 * 60 * 24 * 14 : -1;
              
              // An age of 14 × 86400 = 1209600 keeps remembered cookies; -1 makes them last only
              // until the browser closes.
              int c = cookies.length;
              for(int i = 0; i < c; i++){
                  cookies[i].setMaxAge(age);
                  res.addCookie(cookies[i]);
              }
          }
          
          /**
           * Only the password and remember cookies are overwritten, with an empty value and
           * "false", as browser-session cookies; the user name cookie is left as it was.
           */
          public void removeCookies(HttpServletResponse res){
              Cookie[] cookies = {
                      new Cookie(PASSWORD, ""),
                      new Cookie(REMEMBER, "false")};
                      
              int c = cookies.length;
              for(int i = 0; i < c; i++){
                  cookies[i].setMaxAge(-1);
                  res.addCookie(cookies[i]);
              }
          }
          
          public String getUserName() {
              return userName;
          }
          
          public void setUserName(String userName) {
              this.userName = userName;
          }
          
          public String getPassword() {
              return password;
          }
          
          public void setPassword(String password) {
              this.password = password;
          }
          
          public void setRemember(boolean remember) {
              this.remember = remember;
          }
       }
}
