package com.fr.web.platform;

import com.fr.base.StringUtils;
import com.fr.privilege.authority.Authority;
import com.fr.report.script.core.FArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Helpers of the platform's sign-in.
 */
public class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * The authorities another system put in the session under "fr_authority" (an FArray, an
     * array, a collection or one name), for a sign-in without password; empty when there are none.
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
        // With false, no http session means no authorities, and no session is made.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return new Authority[0];
        }
        Object value = session.getAttribute("fr_authority");
        Object[] names;
        if (value instanceof FArray) {
            names = ((FArray) value).toArray();
        } else if (value instanceof Object[]) {
            names = (Object[]) value;
        } else if (value instanceof Collection) {
            names = ((Collection) value).toArray();
        } else if (value != null) {
            // A single value, e.g. "admin", becomes one authority.
            names = new Object[]{value};
        } else {
            names = new Object[0];
        }
        List list = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            // Null and blank names are dropped, so {"a", "", null} gives one authority.
            if (names[i] != null && StringUtils.isNotBlank(names[i].toString())) {
                list.add(new Authority(names[i].toString()));
            }
        }
        return (Authority[]) list.toArray(new Authority[list.size()]);
    }

    /**
     * The names of the authorities, as the formula array kept in the session.
     */
    public static FArray obtainAuthority(Authority[] authorities) {
        FArray array = new FArray();
        // A null array gives an empty FArray, not null. Null entries are skipped.
        if (authorities == null) {
            return array;
        }
        for (int i = 0; i < authorities.length; i++) {
            if (authorities[i] != null) {
                array.add(authorities[i].getName());
            }
        }
        return array;
    }
}
