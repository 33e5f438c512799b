/*
 * Looks up the id of the user authenticated on a request, throwing when there is none.
 */
package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

public class ServiceUtils {
    /**
     * No sentinel id is returned; unauthenticated requests always throw.
     */
    public static long getCurrentUserID(HttpServletRequest req) throws Exception {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if (auth != null) {
            return auth.getUserInfo().getId();
        } else {
            throw new Exception("No Authenticated User!");
        }
    }
}
