package com.fr.web;

import com.fr.base.Parameter;
import com.fr.base.XMLable;

/**
 * An action run in the browser, such as a hyperlink or an event handler. It is stored by class
 * name through BaseXMLUtils.writeXMLable and read back with BaseXMLUtils.readJavaScript.
 */
public interface JavaScript extends XMLable {

    /**
     * The script text that runs the action in the page the repository writes.
     */
    String createJS(Repository repository);

    /**
     * The parameters the action passes on.
     */
    Parameter[] getParameters();
}
