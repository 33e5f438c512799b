/*
 * Signs users in against two server table data sources. The user table is scanned for a row whose
 * name column equals the user name and whose password column the PasswordValidator accepts. On
 * success, the role table is scanned for every role listed under that user name, and these become
 * the authentication's authorities. Tables are looked up by name in DatasourceManager and opened
 * as DataModels, each released when its scan ends. Columns are found by name, and a missing table
 * or column raises an exception. User, role and validator settings travel through XML as three
 * child elements.
 */
package com.fr.privilege.providers.dao;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.ClassLoadUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Authenticates against server table data: a user table holds user names and passwords, a role
 * table holds user names and their roles.
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = -8044418398426431542L;

    /**
     * Each config starts with null fields and is filled by readXML or the setters.
     */
    private UserConfig userConfig = new UserConfig();
    private RoleConfig roleConfig = new RoleConfig();
    private PasswordValidator passwordValidator = new ClassPasswordValidator();

    public int uType() {
        return 0;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public RoleConfig getRoleConfig() {
        return roleConfig;
    }

    public void setRoleConfig(RoleConfig roleConfig) {
        this.roleConfig = roleConfig;
    }

    public PasswordValidator getPasswordValidator() {
        return passwordValidator;
    }

    public void setPasswordValidator(PasswordValidator passwordValidator) {
        this.passwordValidator = passwordValidator;
    }

    /**
     * The user passes when a row of the user table has the user name and a password the
     * validator matches; the roles are the role column of the role table's rows for the user.
     */
    public boolean authenticate(Authentication authentication) throws Exception {
        if (authentication == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        // The root manager passes before any table is read, and an authentication already marked
        // authenticated passes again without its password being checked.
        if (isRootManager(authentication) || authentication.isAuthenticated()) {
            return true;
        }
        Object principal = authentication.getPrincipal();
        Object credentials = authentication.getCredentials();
        // A missing name or password fails the sign-in instead of throwing.
        if (principal == null || credentials == null) {
            return false;
        }
        String username = principal.toString();
        // A null validator field falls back to EMPTY_PASSWORD_VALIDATOR, so the loop always has
        // one to call.
        PasswordValidator validator = passwordValidator == null ? PasswordValidator.EMPTY_PASSWORD_VALIDATOR : passwordValidator;
        DataModel users = createDataModel(userConfig.tableDataName);
        try {
            int nameCol = columnIndex(users, userConfig.usernameField);
            int pwdCol = columnIndex(users, userConfig.authenticationField);
            boolean passed = false;
            // Stops at the first row that passes. A row with the same name but a rejected password
            // does not end the scan, so when names repeat any one accepted row is enough. The
            // stored password is passed first and the typed one second.
            for (int r = 0, count = users.getRowCount(); r < count && !passed; r++) {
                Object name = users.getValueAt(r, nameCol);
                // Names are compared as strings, so a value 42 stored as an Integer matches the
                // user name "42".
                if (name != null && ComparatorUtils.equals(name.toString(), username)) {
                    Object pwd = users.getValueAt(r, pwdCol);
                    passed = validator.validatePassword(pwd == null ? null : pwd.toString(), credentials.toString());
                }
            }
            if (!passed) {
                return false;
            }
        } finally {
            // Released on every way out, including a rejected password and a missing column.
            users.release();
        }
        // Roles are read only after the password passes. If that read throws, neither authorities
        // nor the authenticated flag are set.
        authentication.setAuthorities(userAuthorities(username));
        authentication.setAuthenticated(true);
        return true;
    }

    /**
     * A blank role table name gives no roles rather than an error, so sign-in works without a role
     * table. Roles are kept in row order without repeats. For example, rows (ann, sales), (bob,
     * hr), (ann, sales), (ann, admin) give ann the roles sales and admin.
     */
    private Authority[] userAuthorities(String username) throws Exception {
        if (StringUtils.isBlank(roleConfig.tableDataName)) {
            return new Authority[0];
        }
        DataModel roles = createDataModel(roleConfig.tableDataName);
        Set names = new LinkedHashSet();
        try {
            int nameCol = columnIndex(roles, roleConfig.usernameField);
            int roleCol = columnIndex(roles, roleConfig.authenticationField);
            for (int r = 0, count = roles.getRowCount(); r < count; r++) {
                Object name = roles.getValueAt(r, nameCol);
                Object role = roles.getValueAt(r, roleCol);
                if (name != null && role != null && ComparatorUtils.equals(name.toString(), username)) {
                    names.add(role.toString());
                }
            }
        } finally {
            roles.release();
        }
        return toAuthorities(names);
    }

    /**
     * The distinct values of the role table's role column.
     */
    public Authority[] listAuthorities() throws Exception {
        // Every row counts here, whatever its user. Null roles are skipped, and repeats are kept
        // once in first-seen order.
        DataModel roles = createDataModel(roleConfig.tableDataName);
        Set names = new LinkedHashSet();
        try {
            int roleCol = columnIndex(roles, roleConfig.authenticationField);
            for (int r = 0, count = roles.getRowCount(); r < count; r++) {
                Object role = roles.getValueAt(r, roleCol);
                if (role != null) {
                    names.add(role.toString());
                }
            }
        } finally {
            roles.release();
        }
        return toAuthorities(names);
    }

    /**
     * The result keeps the set's iteration order, which for the LinkedHashSet callers is
     * first-seen order.
     */
    private static Authority[] toAuthorities(Set names) {
        List list = new ArrayList(names);
        Authority[] result = new Authority[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Authority((String) list.get(i));
        }
        return result;
    }

    /**
     * A fresh Calculator is made for each model; an unknown table name raises an exception naming
     * it.
     */
    private static DataModel createDataModel(String tableDataName) throws Exception {
        TableData td = DatasourceManager.getInstance().getTableData(tableDataName);
        if (td == null) {
            throw new Exception("No table data: " + tableDataName);
        }
        return td.createDataModel(Calculator.createCalculator());
    }

    /**
     * The first column matching under tableDataColumnNameEquals wins. When none matches, the
     * exception naming the column aborts the sign-in or listing.
     */
    private static int columnIndex(DataModel model, String columnName) throws Exception {
        for (int c = 0, count = model.getColumnCount(); c < count; c++) {
            if (ComparatorUtils.tableDataColumnNameEquals(model.getColumnName(c), columnName)) {
                return c;
            }
        }
        throw new Exception("No column: " + columnName);
    }

    /**
     * Only child elements are handled. Each recognized tag replaces its whole setting, and absent
     * attributes are left null.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("UserConfig".equals(tag)) {
            userConfig = new UserConfig(reader.getAttrAsString("tableDataName", null),
                    reader.getAttrAsString("usernameField", null), reader.getAttrAsString("authenticationField", null));
        } else if ("RoleConfig".equals(tag)) {
            roleConfig = new RoleConfig(reader.getAttrAsString("tableDataName", null),
                    reader.getAttrAsString("usernameField", null), reader.getAttrAsString("authenticationField", null));
        } else if ("PasswordValidator".equals(tag)) {
            String cls = reader.getAttrAsString("class", null);
            // A PasswordValidator element without a class attribute, as writeXML produces for a
            // null or empty validator, restores EMPTY_PASSWORD_VALIDATOR.
            if (cls == null) {
                passwordValidator = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
            } else if (MessageDigestPasswordValidator.class.getName().equals(cls)) {
                // The digest validator is rebuilt from its algorithm attribute, with MD5 when that
                // attribute is absent, matching how writeXML stores it.
                passwordValidator = new MessageDigestPasswordValidator(reader.getAttrAsString("algorithm", "MD5"));
            } else {
                try {
                    // Any other class is built through its no-argument constructor and then reads
                    // its own attributes from the same element.
                    passwordValidator = (PasswordValidator) ClassLoadUtils.classForName(cls).newInstance();
                    reader.readXMLObject(passwordValidator);
                } catch (Exception e) {
                    // When the class cannot be loaded or built, the error is logged and the name
                    // is kept in a ClassPasswordValidator. writeXML then still records the name,
                    // and that validator tries the class again on each encodePassword.
                    FRContext.getLogger().error(e.getMessage(), e);
                    ClassPasswordValidator unloaded = new ClassPasswordValidator();
                    unloaded.setClassName(cls);
                    passwordValidator = unloaded;
                }
            }
        }
    }

    /**
     * Writes UserConfig, RoleConfig and PasswordValidator in that order; readXML tells them apart
     * by tag, not by position.
     */
    public void writeXML(XMLPrintWriter writer) {
        writeConfig(writer, "UserConfig", userConfig.tableDataName, userConfig.usernameField, userConfig.authenticationField);
        writeConfig(writer, "RoleConfig", roleConfig.tableDataName, roleConfig.usernameField, roleConfig.authenticationField);
        writer.startTAG("PasswordValidator");
        if (passwordValidator instanceof MessageDigestPasswordValidator) {
            writer.attr("class", MessageDigestPasswordValidator.class.getName());
            writer.attr("algorithm", ((MessageDigestPasswordValidator) passwordValidator).getAlgorithm());
        } else if (passwordValidator != null && passwordValidator != PasswordValidator.EMPTY_PASSWORD_VALIDATOR) {
            // The concrete class name is written first, so readXML can instantiate it before the
            // validator reads back its own attributes.
            writer.attr("class", passwordValidator.getClass().getName());
            passwordValidator.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Null values are left out and so read back as null.
     */
    private static void writeConfig(XMLPrintWriter writer, String tag, String tableDataName, String usernameField, String authenticationField) {
        writer.startTAG(tag);
        if (tableDataName != null) {
            writer.attr("tableDataName", tableDataName);
        }
        if (usernameField != null) {
            writer.attr("usernameField", usernameField);
        }
        if (authenticationField != null) {
            writer.attr("authenticationField", authenticationField);
        }
        writer.end();
    }

    /**
     * The configs have public mutable fields, so they are copied to keep the clone's table
     * settings apart from this one's.
     */
    public Object clone() throws CloneNotSupportedException {
        DaoAuthenticationProvider cloned = (DaoAuthenticationProvider) super.clone();
        cloned.userConfig = new UserConfig(userConfig.tableDataName, userConfig.usernameField, userConfig.authenticationField);
        cloned.roleConfig = new RoleConfig(roleConfig.tableDataName, roleConfig.usernameField, roleConfig.authenticationField);
        return cloned;
    }

    /**
     * The user table: its table data name, user name column and password column.
     */
    public static class UserConfig implements Serializable {
        private static final long serialVersionUID = 2370125853004766215L;

        public String tableDataName;
        public String usernameField;
        /**
         * The column holding the stored password that is passed to the validator.
         */
        public String authenticationField;

        public UserConfig() {
        }

        public UserConfig(String tableDataName, String usernameField, String authenticationField) {
            this.tableDataName = tableDataName;
            this.usernameField = usernameField;
            this.authenticationField = authenticationField;
        }
    }

    /**
     * The role table: its table data name, user name column and role column.
     */
    public static class RoleConfig implements Serializable {
        private static final long serialVersionUID = -2660139187339608706L;

        public String tableDataName;
        public String usernameField;
        /**
         * The column holding the role name; it shares its attribute name with UserConfig's
         * password column in the XML.
         */
        public String authenticationField;

        public RoleConfig() {
        }

        public RoleConfig(String tableDataName, String usernameField, String authenticationField) {
            this.tableDataName = tableDataName;
            this.usernameField = usernameField;
            this.authenticationField = authenticationField;
        }
    }
}
