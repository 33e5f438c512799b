package com.fr.web;

import com.fr.base.XMLable;

/**
 * An action run in the browser, such as a hyperlink or an event handler. It is stored by class
 * name through BaseXMLUtils.writeXMLable and read back with BaseXMLUtils.readJavaScript.
 */
public interface JavaScript extends XMLable {
}
