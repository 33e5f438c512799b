/*
 * Static helpers that turn directory entries into Authority objects over a context opened by
 * LDAPAuthenticationProvider. listAuthority searches every entry under the search base that has
 * the role attribute. retrievalAuthority looks up one user by userPrincipalName and then runs a
 * second lookup built from the plain user name. A role name is the first comma-separated part of
 * each value with its first three characters cut off, so "CN=Sales,OU=Groups,DC=corp" gives
 * "Sales". Both methods close the context they are given and log NamingException instead of
 * throwing it.
 */
package com.fr.privilege.providers.ldap;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.privilege.authority.Authority;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class LDAPUtils
{
    /**
     * Only static members, so no instance is created.
     */
    private LDAPUtils()
    {
    }

    /**
     * 关闭上下文.
     * @param context 上下文
     */
    public static void closeContext(LdapContext context)
    {
        // A null context is ignored, and a failed close is only logged, so callers can use this
        // inside finally blocks.
        try {
            if (context != null) {
                context.close();
            }
        } catch (NamingException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 转义LDAP过滤器中的特殊字符.
     */
    private static String escapeFilter(String value)
    {
        // Replaces the five filter-special characters with backslash hex escapes so a user name
        // cannot change the filter's structure. For example, "a*(b)" becomes "a\2a\28b\29".
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 列出所有角色: the first RDN values (without their three-character prefix, as for a user's
     * roles) of the role attribute of every entry under the search base, each once.
     * @param ldap ldap登陆方式的提供者
     * @param context ldap管理器, closed here
     * @return 角色列表
     */
    public static Authority[] listAuthority(final LDAPAuthenticationProvider ldap, LdapContext context)
    {
        List list = new ArrayList();
        String roleAttribute = ldap.getRoleAttribute();
        String mAttr = StringUtils.isBlank(roleAttribute) ? "memberOf" : roleAttribute;
        SearchControls constraintsCtls = new SearchControls();
        constraintsCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        constraintsCtls.setReturningAttributes(new String[]{mAttr});
        try {
            // The presence filter "(memberOf=*)" matches only entries that carry the role
            // attribute at all, with the whole subtree under the search base searched.
            NamingEnumeration results = context.search(ldap.getSearchBase(), "(" + mAttr + "=*)", constraintsCtls);
            while (results.hasMore()) {
                Attribute attribute = ((SearchResult) results.nextElement()).getAttributes().get(mAttr);
                for (NamingEnumeration all = attribute.getAll(); all.hasMoreElements();) {
                    String role = ((String) all.nextElement()).split(",")[0].substring(3);
                    // The linear contains check removes duplicates across entries and keeps roles
                    // in first-seen order.
                    if (!list.contains(role)) {
                        list.add(role);
                    }
                }
            }
        } catch (NamingException e) {
            // Roles gathered before the failure are still returned.
            FRContext.getLogger().error(e.getMessage());
        } finally {
            closeContext(context);
        }
        Authority[] result = new Authority[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Authority(list.get(i).toString());
        }
        return result;
    }

    /**
     * 获取权限
     * @param username 用户名
     * @param ldap ldap登陆方式的提供者
     * @param context ldap管理器
     * @return 权限列表
     */
    public static Authority[] retrievalAuthority(final String username, final LDAPAuthenticationProvider ldap, LdapContext context)
    {
        // Stays null when the context is null or a search throws, so callers can receive null
        // instead of an empty array.
        Authority[] result = null;
        List list = new ArrayList();
        String searchBase = ldap.getSearchBase();
        String roleAttribute = ldap.getRoleAttribute();
        String mAttr = StringUtils.isBlank(roleAttribute) ? "memberOf" : roleAttribute;
        String gAttr = "distinguishedName";
        String first = username;
        if (context != null) {
            // Rebuilds the same principal that getLdapContext bound with, so the search finds the
            // user's own entry.
            if (!StringUtils.isBlank(first) && !StringUtils.isBlank(ldap.getPrincipalSuffix())) {
                first = first + ldap.getPrincipalSuffix();
            }
            //获取用户的角色
            NamingEnumeration results = null;

            SearchControls selfConstraintsCtls = new SearchControls();
            selfConstraintsCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            selfConstraintsCtls.setReturningAttributes(new String[]{mAttr});
            String filter = "(&(objectClass=user)(userPrincipalName=" + escapeFilter(first) + "))";

            SearchControls selfConstraintsCtls2 = new SearchControls();
            selfConstraintsCtls2.setSearchScope(SearchControls.SUBTREE_SCOPE);
            selfConstraintsCtls2.setReturningAttributes(new String[]{gAttr});
            // Uses the plain name without the suffix. For "user1" and search base
            // "DC=corp,DC=local", the filter is
            // "(&(msDS-MembersForAzRole=CN=user1,CN=Users,DC=corp,DC=local))".
            String filter2 = "(&(msDS-MembersForAzRole=CN=" + escapeFilter(username)+",CN=Users," +searchBase +"))";

            try {
                results = context.search(searchBase, filter, selfConstraintsCtls);
                // 只取第一条结果
                if (results != null && results.hasMoreElements()) {
                    SearchResult searchResult = (SearchResult) results.nextElement();
                    Attributes attributes = searchResult.getAttributes();
                    if (attributes == null) {
                        // Returning here skips building the array, but the finally block below
                        // still closes the context.
                        return null;
                    }
                    Attribute attribute;
                    for(NamingEnumeration attrs = attributes.getAll(); attrs.hasMoreElements();) {
                        attribute = (Attribute) attrs.nextElement();
                        if(attribute.getID().equals(mAttr)) {
                            NamingEnumeration all = attribute.getAll();
                            while (all.hasMoreElements()) {
                                // Values are not de-duplicated here, so a role listed twice
                                // appears twice.
                                list.add(((String) all.nextElement()).split(",")[0].substring(3));
                            }
                        }
                    }
                }

                NamingEnumeration results2 = null;

                // Names from this second search are appended after the role-attribute names. A
                // distinguishedName of "CN=Report,OU=Apps" adds "Report".
                results2 = context.search(searchBase, filter2, selfConstraintsCtls2);
                if (results2 != null && results2.hasMoreElements()) {
                    SearchResult searchResult = (SearchResult) results2.nextElement();
                    Attributes attributes = searchResult.getAttributes();
                    if (attributes == null) {
                        return null;
                    }
                    Attribute attribute;
                    for(NamingEnumeration attrs = attributes.getAll(); attrs.hasMoreElements();) {
                        attribute = (Attribute) attrs.nextElement();
                        if(attribute.getID().equals(gAttr)) {
                            NamingEnumeration all = attribute.getAll();
                            while (all.hasMoreElements()) {
                                list.add(((String) all.nextElement()).split(",")[0].substring(3));
                            }
                        }
                    }
                }


                result = new Authority[list.size()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = new Authority(list.get(i).toString());
                }
            } catch (NamingException e) {
                // On failure, the result stays null even if the first search had already filled
                // the list.
                FRContext.getLogger().error(e.getMessage());
            }finally {
                // The context is closed on every path once it is non-null, so the caller must not
                // use it afterwards.
                closeContext(context);
            }
        }
        return result;
    }

}
