/*
 * Authenticates users against an LDAP directory through JNDI and reads their roles. authenticate
 * binds with the user's own name (plus principalSuffix) and password via getLdapContext. It then
 * hands the open context to LDAPUtils.retrievalAuthority, which closes it, and stores the returned
 * roles on the Authentication. listAuthorities binds with the stored system account instead and
 * lets LDAPUtils.listAuthority collect every role. The connection settings are plain fields that
 * readXML and writeXML map to attributes of one LUSAttr element, and getLdapContext reads them
 * again on each bind, so setter changes take effect on the next connection.
 */
package com.fr.privilege.providers.ldap;

import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider
{
    private static final long serialVersionUID = 9074755359875747439L;

    /**
     * JNDI environment key that turns on connection pooling in the JDK's LDAP provider;
     * getLdapContext sets it only for binds made with the system account.
     */
    private static final String SUN_CONNECTION_POOLING_PROPERTY = "com.sun.jndi.ldap.connect.pool";

    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * The AUTH_ values are passed unchanged as Context.SECURITY_AUTHENTICATION when a context is
     * built.
     */
    public static final String AUTH_SIMPLE = "simple";

    public static final String AUTH_NONE = "none";

    public static final String AUTH_STRONG = "strong";

    /**
     * The REFERRAL_ values are passed unchanged as Context.REFERRAL.
     */
    public static final String REFERRAL_FOLLOW = "follow";

    public static final String REFERRAL_IGNORE = "ignore";

    public static final String REFERRAL_THROW = "throw";
    private String url = "ldap://ip:389";
    private String searchBase = "";
    private String principalSuffix = "";
    /**
     * Account used by listAuthorities; getLdapContext rejects a blank password, so listing roles
     * fails until systemPassword is set.
     */
    private String systemUsername = null;
    private String systemPassword = null;
    private String authentication = AUTH_SIMPLE;
    private String contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
    private String referral = REFERRAL_FOLLOW;
    /**
     * Pooling is only requested when this is true and the bind uses systemUsername.
     */
    private boolean usePool = true;
    /**
     * LDAPUtils falls back to "memberOf" when this is blank.
     */
    private String roleAttribute = "memberOf";

    /**
     * @return Returns the uType.
     */
    public int uType()
    {
        return 1;
    }

    /**
     * 采用LDAP认证.
     * @param authentication 认证信息
     * @return 是否认证成功
     */

    public boolean authenticate(final Authentication authentication) throws Exception
    {
        // Runs before the null check, so it receives the argument as given.
        super.isRootManager(authentication);

        if (authentication == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        // 已经校验过就没必要再走了
        if (authentication.isAuthenticated()) {
            return true;
        }
        String username = authentication.getPrincipal().toString();
        LdapContext context = null;
        try{
            // Every bind failure, including a blank url or password rejected by getLdapContext, is
            // reported as an invalid user or password.
            context = getLdapContext(username, authentication.getCredentials().toString());
        }catch (Exception e){
            throw new Exception(Inter.getLocText("Privilege-Invalid_User_Or_Password") + ".");
        }

        // The context is open here; retrievalAuthority closes it in its finally block. The result
        // is null when the search throws a NamingException or the first matching entry has no
        // attributes.
        Authority[] authorities = LDAPUtils.retrievalAuthority(username, this, context);
        context.close();
        // Marking the authentication lets a later call return early at the isAuthenticated check
        // without binding again.
        authentication.setAuthenticated(true);
        authentication.setAuthorities(authorities);
        return true;
    }

    /**
     * 列出所有角色: the values of the role attribute of the entries under the search base, read
     * with the system account.
     * @return 角色列表
     */
    public Authority[] listAuthorities() throws Exception
    {
        // listAuthority closes this context whether or not its search succeeds.
        return LDAPUtils.listAuthority(this, getLdapContext(systemUsername, systemPassword));
    }

    /**
     * @return Returns the url.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @param url The url to set.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * @return Returns the principalSuffix.
     */
    public String getPrincipalSuffix()
    {
        return principalSuffix;
    }

    /**
     * @param principalSuffix The principalSuffix to set.
     */
    public void setPrincipalSuffix(String principalSuffix)
    {
        this.principalSuffix = principalSuffix;
    }

    /**
     * @return Returns the authentication.
     */
    public String getAuthentication()
    {
        return authentication;
    }

    /**
     * @param authentication The authentication to set.
     */
    public void setAuthentication(String authentication)
    {
        this.authentication = authentication;
    }

    /**
     * @return Returns the contextFactory.
     */
    public String getContextFactory()
    {
        return contextFactory;
    }

    /**
     * @param contextFactory The contextFactory to set.
     */
    public void setContextFactory(String contextFactory)
    {
        this.contextFactory = contextFactory;
    }

    /**
     * @return Returns the searchBase.
     */
    public String getSearchBase()
    {
        return searchBase;
    }

    /**
     * @param searchBase The searchBase to set.
     */
    public void setSearchBase(String searchBase)
    {
        this.searchBase = searchBase;
    }

    /**
     * @return Returns the referral.
     */
    public String getReferral()
    {
        return referral;
    }

    /**
     * @param referral The referral to set.
     */
    public void setReferral(String referral)
    {
        this.referral = referral;
    }

    /**
     * @return Returns the systemUsername.
     */
    public String getSystemUsername()
    {
        return systemUsername;
    }

    /**
     * @param systemUsername The systemUsername to set.
     */
    public void setSystemUsername(String systemUsername)
    {
        this.systemUsername = systemUsername;
    }

    /**
     * @return Returns the systemPassword.
     */
    public String getSystemPassword()
    {
        return systemPassword;
    }

    /**
     * @param systemPassword The systemPassword to set.
     */
    public void setSystemPassword(String systemPassword)
    {
        this.systemPassword = systemPassword;
    }

    /**
     * @return Returns the usePool.
     */
    public boolean isUsePool()
    {
        return usePool;
    }

    /**
     * @param usePool The usePool to set.
     */
    public void setUsePool(boolean usePool)
    {
        this.usePool = usePool;
    }

    public String getRoleAttribute()
    {
        return roleAttribute;
    }

    public void setRoleAttribute(String roleAttribute)
    {
        this.roleAttribute = roleAttribute;
    }

    /**
     * 获取LDAP Context.
     * @param username 用户名
     * @param password 密码
     * @return 上下文
     * @throws NamingException 异常
     */
    private LdapContext getLdapContext(final String username, final String password) throws NamingException
    {
        // Checked first so that a missing url fails before any environment is built.
        if (StringUtils.isBlank(url)) {
            throw new IllegalStateException(Inter.getLocText("Privilege-The_Url_Must_Be_Specified") + ".");
        }

        Properties env = new Properties();
        // 构造上下文环境设置
        env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        env.put(Context.PROVIDER_URL, url);
        // for sun / free ones..
        if (usePool) {
            // User binds are never pooled. Only a non-blank name equal to the system account
            // enables the pool property.
            if (!StringUtils.isBlank(username) && username.equals(systemUsername)) {
                env.put(SUN_CONNECTION_POOLING_PROPERTY, "true");
            }
        }

        // 替换環境屬性中的用戶名部分
        String first = username;

        // A blank suffix leaves the name unchanged. A blank name is never suffixed.
        if (!StringUtils.isBlank(first) && !StringUtils.isBlank(principalSuffix)) {
            first = first + principalSuffix;
        }

        // With a blank name, no principal is set at all, and the bind uses only the credentials
        // below.
        if (!StringUtils.isBlank(first)) {
            // 替换環境屬性中的用戶名部分
            env.put(Context.SECURITY_PRINCIPAL, first);
        }

        // A password is mandatory. Credentials, mechanism and referral handling are added only in
        // this branch; otherwise the method throws before any connection is tried.
        if (!StringUtils.isBlank(password)) {
            // 替换環境屬性中的密碼部分.
            env.put(Context.SECURITY_CREDENTIALS, password);
            env.put(Context.SECURITY_AUTHENTICATION, authentication);
            env.put(Context.REFERRAL, referral);
        } else {
            throw new IllegalStateException(Inter.getLocText("Privilege-The_Password_Cannot_Be_Blank") + ".");
        }

        // With the JDK LDAP provider, constructing the context performs the bind, so wrong
        // credentials surface here as a NamingException.
        return new InitialLdapContext(env, null);
    }

    /**
     * 读取XML.
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader)
    {
        // Only attributes that are present overwrite fields, so a missing attribute keeps the
        // field default, such as the "simple" mechanism or "follow" referral.
        if (reader.isChildNode() && reader.getTagName().equals("LUSAttr")) {
            String attr = null;

            if ((attr = reader.getAttrAsString("url", null)) != null) {
                url = attr;
            }

            if ((attr = reader.getAttrAsString("searchBase", null)) != null) {
                searchBase = attr;
            }

            if ((attr = reader.getAttrAsString("principalSuffix", null)) != null) {
                principalSuffix = attr;
            }

            if ((attr = reader.getAttrAsString("systemUsername", null)) != null) {
                systemUsername = attr;
            }

            if ((attr = reader.getAttrAsString("systemPassword", null)) != null) {
                systemPassword = attr;
            }

            if ((attr = reader.getAttrAsString("authentication", null)) != null) {
                authentication = attr;
            }

            if ((attr = reader.getAttrAsString("contextFactory", null)) != null) {
                contextFactory = attr;
            }

            if ((attr = reader.getAttrAsString("referral", null)) != null) {
                referral = attr;
            }

            if ((attr = reader.getAttrAsString("usePool", null)) != null) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other value
                // turns pooling off.
                usePool = Boolean.valueOf(attr).booleanValue();
            }

            if ((attr = reader.getAttrAsString("roleAttribute", null)) != null) {
                roleAttribute = attr;
            }
        }
    }

    /**
     * 写入XML.
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer)
    {
        writer.startTAG("LUSAttr");

        // Blank fields are left out, and readXML then keeps the field's current value, so a
        // cleared field does not round-trip as blank.
        if (StringUtils.isNotBlank(url)) {
            writer.attr("url", url);
        }

        if (StringUtils.isNotBlank(searchBase)) {
            writer.attr("searchBase", searchBase);
        }

        if (StringUtils.isNotBlank(principalSuffix)) {
            writer.attr("principalSuffix", principalSuffix);
        }

        if (StringUtils.isNotBlank(systemUsername)) {
            writer.attr("systemUsername", systemUsername);
        }

        if (StringUtils.isNotBlank(systemPassword)) {
            writer.attr("systemPassword", systemPassword);
        }

        if (StringUtils.isNotBlank(authentication)) {
            writer.attr("authentication", authentication);
        }

        if (StringUtils.isNotBlank(contextFactory)) {
            writer.attr("contextFactory", contextFactory);
        }

        if (StringUtils.isNotBlank(referral)) {
            writer.attr("referral", referral);
        }

        // Written only when false, because a missing attribute reads back as the default of true.
        if (!usePool) {
            writer.attr("usePool", "false");
        }

        if (StringUtils.isNotBlank(roleAttribute)) {
            writer.attr("roleAttribute", roleAttribute);
        }

        writer.end();
    }
}
