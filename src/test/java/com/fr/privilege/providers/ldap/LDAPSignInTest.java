/*
 * Starts an in-memory directory (UnboundID) on the loopback address, seeds it with two users, then
 * drives sign-in either over HTTP through the test server or by calling the provider directly.
 * setUp must run first: the directory port is known only after startListening, and ldapUrl reads
 * it. setUp also installs a cookie manager and turns off redirect following, both process-wide
 * settings, so the session set by a sign-in carries to the next request and raw statuses can be
 * checked. tearDown puts both settings back.
 */
package com.fr.privilege.providers.ldap;

import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.web.ServerTestSupport;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * LDAP sign-in against an in-memory directory on 127.0.0.1: the provider is set through
 * op=fr_privilege_au_ldap_save, then users sign in with op=auth_login.
 */
public class LDAPSignInTest {

    private static final String BASE = "dc=example,dc=com";
    /**
     * Appended to a user name such as "cn=alice", it gives the full entry name
     * "cn=alice,ou=people,dc=example,dc=com" added below.
     */
    private static final String SUFFIX = ",ou=people," + BASE;

    private InMemoryDirectoryServer directory;
    private ServerTestSupport server;
    /**
     * The cookie handler in place before setUp, put back in tearDown.
     */
    private CookieHandler oldCookies;

    @Before
    public void setUp() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // A null schema turns off schema checking, so the entries below may use "user" and
        // memberOf without a schema defining them.
        config.setSchema(null);
        // Port 0 lets the system pick a free port; ldapUrl reads the chosen one.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        directory = new InMemoryDirectoryServer(config);
        // Parent entries are added before their children, as the directory requires an existing
        // parent.
        directory.add("dn: " + BASE, "objectClass: domain", "dc: example");
        directory.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
        // Alice's memberOf values are in the order Managers, Sales; the role test expects that
        // order.
        directory.add("dn: cn=alice" + SUFFIX, "objectClass: user", "cn: alice", "userPassword: secret",
                "userPrincipalName: cn=alice" + SUFFIX,
                "memberOf: CN=Managers,OU=Groups," + BASE, "memberOf: CN=Sales,OU=Groups," + BASE);
        // Bob serves as the system account in the roles test; his Sales group repeats alice's,
        // Clerks is new.
        directory.add("dn: cn=bob" + SUFFIX, "objectClass: user", "cn: bob", "userPassword: pw",
                "memberOf: CN=Sales,OU=Groups," + BASE, "memberOf: CN=Clerks,OU=Groups," + BASE);
        directory.startListening();

        oldCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // With redirects not followed, each response's own status and body are what the tests
        // check.
        java.net.HttpURLConnection.setFollowRedirects(false);
        server = new ServerTestSupport();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.dispose();
        // true also closes open client connections.
        directory.shutDown(true);
        java.net.HttpURLConnection.setFollowRedirects(true);
        CookieHandler.setDefault(oldCookies);
    }

    /**
     * Valid only after setUp has started listening.
     */
    private String ldapUrl() {
        return "ldap://127.0.0.1:" + directory.getListenPort();
    }

    @Test
    public void usersSignInThroughTheDirectory() throws Exception {
        // Values are URL-encoded because the base and suffix hold '=' and ','.
        String saved = server.get("op=fr_privilege_au_ldap_save&url=" + URLEncoder.encode(ldapUrl(), "UTF-8")
                + "&searchBase=" + URLEncoder.encode(BASE, "UTF-8") + "&suffix=" + URLEncoder.encode(SUFFIX, "UTF-8")
                + "&authen=simple&context=com.sun.jndi.ldap.LdapCtxFactory&referral=follow").body;
        assertEquals("Data Saved Successfully", saved);

        // the settings come back from privilege.xml after a restart
        server.stop();
        server.start();
        // With showError the failed sign-in comes back as JSON; without it the request ends in
        // status 500.
        assertEquals("{\"resError\":\"showError\"}",
                server.get("op=auth_login&fr_username=cn%3Dalice&fr_password=wrong&showError=1").body);
        assertEquals(500, server.get("op=auth_login&fr_username=cn%3Dalice&fr_password=wrong").status);

        // "cn%3Dalice" is "cn=alice" encoded; with the suffix it binds as alice's entry.
        assertTrue(server.get("op=auth_login&fr_username=cn%3Dalice&fr_password=secret").body.contains("fr-login-success"));
        assertTrue(server.get("op=auth_loginui").body.contains("cn=alice has Logged!"));
        // a directory user is no root manager
        assertEquals(403, server.get("op=fr_platform_introduce").status);

        // the root manager signs in whatever the provider
        server.get("op=auth_logout");
        // The built-in administrator signs in although the LDAP provider is configured.
        server.get("op=auth_login&fr_username=admin&fr_password=123456");
        assertEquals(200, server.get("op=fr_platform_introduce").status);
    }

    @Test
    public void rolesComeFromMemberOfAndBlankPasswordsAreRefused() throws Exception {
        // Built directly, with no system account, so roles come from the signed-in user's own
        // entry.
        LDAPAuthenticationProvider ldap = new LDAPAuthenticationProvider();
        ldap.setUrl(ldapUrl());
        ldap.setSearchBase(BASE);
        ldap.setPrincipalSuffix(SUFFIX);

        UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication("cn=alice", "secret");
        assertTrue(ldap.authenticate(auth));
        assertTrue(auth.isAuthenticated());
        assertEquals(false, auth.isRoot());
        Authority[] roles = auth.getAuthorities();
        // One role per memberOf value, named by its leading CN and kept in attribute order.
        assertEquals(2, roles.length);
        assertEquals("Managers", roles[0].getName());
        assertEquals("Sales", roles[1].getName());

        // In LDAP a simple bind with an empty password is an unauthenticated bind, so the provider
        // is expected to refuse it before binding.
        try {
            ldap.authenticate(new UsernamePasswordAuthentication("cn=alice", ""));
            fail("a blank password must not bind");
        } catch (Exception e) {
            assertEquals("Invalid User Or Password.", e.getMessage());
        }
    }

    @Test
    public void privilegeSettingsListTheDirectorysRolesThroughTheSystemAccount() throws Exception {
        server.get("op=fr_privilege_au_ldap_save&url=" + URLEncoder.encode(ldapUrl(), "UTF-8")
                + "&searchBase=" + URLEncoder.encode(BASE, "UTF-8") + "&suffix=" + URLEncoder.encode(SUFFIX, "UTF-8")
                + "&sysUser=cn%3Dbob&sysPassword=pw&authen=simple&context=com.sun.jndi.ldap.LdapCtxFactory&referral=follow");
        // The roles are gathered from every user's memberOf: Sales, shared by alice and bob,
        // appears once.
        assertEquals("[{\"text\":\"Managers\"},{\"text\":\"Sales\"},{\"text\":\"Clerks\"}]",
                server.get("op=fr_privilege_roles_refresh").body);
    }
}
