/*
 * Runs a submit job chosen by class name at run time: doJob creates an instance of the named
 * class, copies each property map entry into the same-named field declared by that class, and, if
 * the instance is itself a SubmitJob, passes the calculator on to it. readXML and writeXML store
 * the class name and the property map in one XML shape, a ClassAttr element followed by one
 * Property element per map entry, so a written job reads back into the same state.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.ReflectionUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.A;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射Class执行
 *
 */
public class ClassSubmitJob implements com.fr.data.SubmitJob {

    private String className;
    /**
     * Maps field names to the values put into the new instance; keys must be Strings, because
     * writeXML casts each key to String.
     */
    private java.util.Map propertyMap = new HashMap();

    public ClassSubmitJob() {
    }

    public ClassSubmitJob(String className) {
        setClassName(className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPropertyMap(Map propertyMap) {
        this.propertyMap = propertyMap;
    }

    public Map getPropertyMap() {
        return propertyMap;
    }

    public void doJob(com.fr.report.script.Calculator calculator) throws Exception {
        // A blank class name makes the job do nothing rather than fail.
        if (StringUtils.isBlank(getClassName())) {
            return;
        }

        Object ins = null;

        try {
            Class cls = A.B(getClassName());
            ins = cls.newInstance();
            // getDeclaredFields lists only the fields declared by that exact class, so inherited
            // fields are never filled from the map, and map keys with no matching field are
            // ignored.
            Field[] fields = cls.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                final String name = fields[i].getName();

                if (getPropertyMap().containsKey(name)) {
                    try {
                        ReflectionUtils.setPrivateFieldValue(ins, name, getPropertyMap().get(name));
                    } catch (Exception e) {
                        // A failing field is logged and skipped, so the remaining fields are still
                        // set.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while creating the instance is logged, not thrown; ins then stays null and
            // the check below ends the job quietly.
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // A null instance, or a class that is not a SubmitJob, ends the job without error, while
        // exceptions thrown by the delegated doJob reach the caller.
        if (!(ins instanceof com.fr.data.SubmitJob)) {
            return;
        }

        ((SubmitJob) ins).doJob(calculator);
    }

    public void readXML(XMLableReader reader) {
        // 清空属性
        if (reader.isAttr()) {
            // Clearing on the attribute pass keeps properties from an earlier read from mixing
            // with the ones read next.
            getPropertyMap().clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("ClassAttr")) {
                String className;

                // A blank or absent className attribute leaves the current class name unchanged.
                if (StringUtils.isNotBlank(className = reader.getAttrAsString("className", null))) {
                    setClassName(className);
                }
            } else if ("Property".equals(tagName)) {
                final String name = reader.getAttrAsString("name", null);

                if (StringUtils.isNotBlank(name)) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                                // Only an O child supplies the value, and a repeated property name
                                // overwrites the earlier value.
                                getPropertyMap().put(name, BaseXMLUtils.readObject(reader));
                            }
                        }
                    });
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(getClassName())) {
            writer.startTAG("ClassAttr").attr("className", getClassName()).end();
        }
        // 把属性写到xml中去
        java.util.Iterator it = getPropertyMap().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();

            // Each entry becomes a Property element named by its key, with the value written
            // inside by BaseXMLUtils.writeObject; readXML reads it back with
            // BaseXMLUtils.readObject.
            writer.startTAG("Property").attr("name", key);
            BaseXMLUtils.writeObject(writer, value);
            writer.end();
        }
    }

    /**
     * Object.clone copies fields one by one, so the copy and this job share one property map.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


}
