package com.fr.web;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;

import java.util.Iterator;
import java.util.Map;

/**
 * A JavaScript action with parameters. Subclasses write the action in actionJS; the parameters
 * are kept here and stored as a Parameters element.
 */
public abstract class AbstractJavaScript implements JavaScript {

    /**
     * Never null, since setParameters turns null into an empty array, so the methods below index
     * it without a check.
     */
    private Parameter[] parameters = new Parameter[0];

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        // The array is held as given, so a caller's later changes to it show here.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public String createJS(Repository repository) {
        return actionJS(repository);
    }

    /**
     * The script of the action.
     */
    protected abstract String actionJS(Repository repository);

    /**
     * Puts the parameters of the report the repository writes into the object, their names and
     * values CJK encoded, when extend is true; names already in the object keep their values.
     */
    protected void putExtendParameters(Repository repository, JSONObject jo, boolean extend) {
        if (!extend || repository == null) {
            return;
        }
        Map map = repository.getReportParameterMap();
        if (map == null) {
            return;
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // The encoded name is what para2JSON stores, so the check below compares like with
            // like.
            String name = CodeUtils.cjkEncode(Utils.objectToString(entry.getKey()));
            // The first value under a name stays. Call para2JSON first so that the action's
            // parameters win over the report's.
            if (jo.has(name)) {
                continue;
            }
            try {
                // A null value goes in as "" through objectToString.
                jo.put(name, CodeUtils.cjkEncode(Utils.objectToString(entry.getValue())));
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Puts this action's own parameters into the object, names and values CJK encoded; a formula
     * gives its result. They replace report parameters of the same name.
     */
    protected void para2JSON(JSONObject jo) {
        for (int i = 0; i < parameters.length; i++) {
            // Null entries and nameless parameters are skipped rather than written under a null
            // key.
            if (parameters[i] == null || parameters[i].getName() == null) {
                continue;
            }
            Object value = parameters[i].getValue();
            if (value instanceof Formula) {
                // The result is null when the formula wasn't evaluated or failed, and then "" goes
                // in.
                value = ((Formula) value).getResult();
            }
            try {
                // put replaces a value already under the name.
                jo.put(CodeUtils.cjkEncode(parameters[i].getName()), CodeUtils.cjkEncode(Utils.objectToString(value)));
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // Only the Parameters child is read here. Other tags are left to subclasses.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            setParameters(BaseXMLUtils.readParameters(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No element is written for no parameters. Reading it back then keeps the default empty
        // array.
        if (parameters.length > 0) {
            BaseXMLUtils.writeParameters(writer, parameters);
        }
    }

    public boolean equals(Object obj) {
        // Only the parameters count, so two actions of different subclasses with equal parameters
        // are equal here.
        return obj instanceof AbstractJavaScript
                && ComparatorUtils.equals(((AbstractJavaScript) obj).parameters, this.parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
        // Parameters are cloned one by one, so changing the clone's parameters leaves the
        // original's as they were.
        Parameter[] ps = new Parameter[parameters.length];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = parameters[i] == null ? null : (Parameter) parameters[i].clone();
        }
        cloned.parameters = ps;
        return cloned;
    }
}
