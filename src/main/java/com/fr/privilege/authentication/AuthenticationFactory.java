/*
 * Looks up an Authentication object stored in the current HTTP session, either under a given
 * attribute name or under a fixed default key, and never creates a session.
 */
package com.fr.privilege.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * <p>
 * 用户凭证工厂
 * <p/>
 */
public class AuthenticationFactory {

    /**
     * 工厂类
     */
    private AuthenticationFactory() {
    }

    /**
     * 抽取这个Session中以默认键存储的 {@code Authentication } 对象
     *
     * @param request 当前请求
     * @return 从session中获取到的凭证，若不存在，则返回null.
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest request) {
        return extractAuthentication(request, "fr_authentication_key");
    }

    /**
     * 抽取这个Session中存储的，{@code Authentication } 对象
     *
     * @param request 当前请求
     * @return 从session中获取的凭证，若不存在，则返回null.
     */
    public static Authentication extractAuthentication(HttpServletRequest request, String authenticationName) {
        Authentication authentication = null;

        // getSession(false) returns null instead of creating a session, so a lookup has no session
        // side effect.
        HttpSession session = request.getSession(false);
        if (session != null) {
            Object authTmp = session.getAttribute(authenticationName);
            // An attribute that is missing or holds some other type also gives null.
            if (authTmp instanceof Authentication) {
                authentication = ((Authentication) authTmp);
            }
        }
        return authentication;
    }
}
