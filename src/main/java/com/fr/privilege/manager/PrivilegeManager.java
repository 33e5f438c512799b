/*
 * Keeps the privilege settings of the current env as a lazily created singleton that reads
 * privilege.xml on first use. It is dropped when the env changes, so the next getInstance reads
 * the new env's file. readXML fills the fields from the Attributes, AuthenticationProvider,
 * Control and LoginUI child elements, and writeXML writes them back in the same shape. Each
 * pluggable object goes under an element whose class attribute names its implementation, so
 * readClassObject can build it again. The field defaults, the setters and readXML keep the
 * provider, control and login UI non-null.
 */
package com.fr.privilege.manager;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLable;
import com.fr.base.core.ClassLoadUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authority.AuthorityControl;
import com.fr.privilege.authority.Control;
import com.fr.privilege.authority.NoAuthorityControl;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;

/**
 * The privilege settings, kept in privilege.xml: how users are authenticated, how templates are
 * guarded, the sign-in page, the page shown after sign-in and the root manager's account.
 */
public class PrivilegeManager extends XMLFileManager {

    private static final long serialVersionUID = -2367208447416035470L;

    public static final String DEFAULT_ROOT_NAME = "admin";
    /**
     * The default account, used until a settings file or a setter gives another.
     */
    public static final String DEFAULT_ROOT_PASSWORD = "123456";

    /**
     * Null before the first getInstance and again after each env change; both static methods that
     * touch it are synchronized, so they lock on the class.
     */
    private static PrivilegeManager privilegeManager = null;

    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();
    private Control control = new NoAuthorityControl();
    private LoginUI ui = new EmbeddedLogin();
    private String forwardUrl;
    private String rootManagerName = DEFAULT_ROOT_NAME;
    private String rootManagerPassword = DEFAULT_ROOT_PASSWORD;

    /**
     * Created on first call, reading privilege.xml of the current env; dropped on an env change.
     */
    public synchronized static PrivilegeManager getInstance() {
        if (privilegeManager == null) {
            // Other threads calling getInstance wait on the class lock until this instance has
            // read its file.
            privilegeManager = new PrivilegeManager();
            privilegeManager.readXMLFile();
        }
        return privilegeManager;
    }

    static {
        // Registered once, when the class is loaded; an env change only clears the singleton, and
        // the file is read again on the next getInstance.
        FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    private static synchronized void envChanged() {
        privilegeManager = null;
    }

    private PrivilegeManager() {
    }

    public String fileName() {
        return "privilege.xml";
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        // Null restores the NoAuthenticationProvider default instead of being stored, so
        // getAuthenticationProvider never returns null.
        this.authenticationProvider = authenticationProvider == null ? new NoAuthenticationProvider() : authenticationProvider;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        // Null falls back to NoAuthorityControl here, whereas readXML falls back to
        // AuthorityControl when a stored control class can't be made.
        this.control = control == null ? new NoAuthorityControl() : control;
    }

    public LoginUI getUi() {
        return ui;
    }

    public void setUi(LoginUI ui) {
        this.ui = ui == null ? new EmbeddedLogin() : ui;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled; for any other node the call returns without changing
        // anything.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attributes".equals(tag)) {
            // A missing attribute gives the stated default: no forward URL and the default root
            // name and password. The stored password goes through CodeUtils.passwordDecode,
            // matching the passwordEncode that writeXML applies.
            forwardUrl = reader.getAttrAsString("forwardUrl", null);
            rootManagerName = reader.getAttrAsString("rootManagerName", DEFAULT_ROOT_NAME);
            rootManagerPassword = CodeUtils.passwordDecode(reader.getAttrAsString("rootManagerPassword", DEFAULT_ROOT_PASSWORD));
        } else if ("AuthenticationProvider".equals(tag)) {
            // A provider or login UI whose class can't be made leaves the current one in place,
            // unlike Control below.
            AuthenticationProvider ap = (AuthenticationProvider) readClassObject(reader);
            if (ap != null) {
                authenticationProvider = ap;
            }
        } else if ("Control".equals(tag)) {
            Control c = (Control) readClassObject(reader);
            // a guard that can't be made opens nothing: only the root manager reaches the templates
            control = c != null ? c : new AuthorityControl();
        } else if ("LoginUI".equals(tag)) {
            LoginUI l = (LoginUI) readClassObject(reader);
            if (l != null) {
                ui = l;
            }
        }
    }

    /**
     * An object of the element's class attribute, read from the element; null when the class
     * can't be made.
     */
    private static XMLable readClassObject(XMLableReader reader) {
        // Without a class attribute there is nothing to build, so null is returned and the caller
        // keeps its current value or picks its fallback.
        String cls = reader.getAttrAsString("class", null);
        if (cls == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor and must implement XMLable.
            // Any failure, including a ClassCastException, is logged and turned into null, so one
            // bad element does not abort the reading of the others.
            XMLable obj = (XMLable) ClassLoadUtils.classForName(cls).newInstance();
            reader.readXMLObject(obj);
            return obj;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Mirrors readXML: an Attributes element with the plain settings, then one element per
        // pluggable object. Null strings are left out, so on reading a null forwardUrl stays null,
        // but a null root name or password comes back as the default.
        writer.startTAG("PrivilegeManager");
        writer.startTAG("Attributes");
        if (forwardUrl != null) {
            writer.attr("forwardUrl", forwardUrl);
        }
        if (rootManagerName != null) {
            writer.attr("rootManagerName", rootManagerName);
        }
        if (rootManagerPassword != null) {
            writer.attr("rootManagerPassword", CodeUtils.passwordEncode(rootManagerPassword));
        }
        writer.end();
        writeClassObject(writer, "AuthenticationProvider", authenticationProvider);
        writeClassObject(writer, "Control", control);
        writeClassObject(writer, "LoginUI", ui);
        writer.end();
    }

    private static void writeClassObject(XMLPrintWriter writer, String tag, XMLable obj) {
        // Records the runtime class name so that readClassObject can build the same implementation
        // again. obj must be non-null, which holds for all three callers because the setters and
        // readXML never store null.
        writer.startTAG(tag).attr("class", obj.getClass().getName());
        obj.writeXML(writer);
        writer.end();
    }
}
