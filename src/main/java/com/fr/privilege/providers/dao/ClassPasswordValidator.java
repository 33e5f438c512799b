/*
 * Encodes passwords through a PasswordValidator subclass loaded by name. Each encodePassword call
 * creates a new instance of the named class and hands the password to it, and a blank name returns
 * the password unchanged. The class name is the only setting, kept as the className attribute.
 */
package com.fr.privilege.providers.dao;

import com.fr.base.StringUtils;
import com.fr.base.core.ClassLoadUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Passwords are encoded by a class the user names: a PasswordValidator subclass with a public
 * no-argument constructor. With no class named, passwords are compared as typed.
 */
public class ClassPasswordValidator extends PasswordValidator {

    private static final long serialVersionUID = 1690329575032101768L;

    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String encodePassword(String clientPassword) {
        if (StringUtils.isBlank(className)) {
            return clientPassword;
        }
        try {
            PasswordValidator custom = (PasswordValidator) ClassLoadUtils.classForName(className).newInstance();
            return custom.encodePassword(clientPassword);
        } catch (Exception e) {
            // Failures in loading, casting or constructing the class surface as an unchecked
            // IllegalStateException, since this method declares no checked exceptions.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            className = reader.getAttrAsString("className", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(className)) {
            writer.attr("className", className);
        }
    }
}
