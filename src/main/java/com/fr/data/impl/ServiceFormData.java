/*
 * Wraps a FormData implementation named by its class name and forwards every structure, value,
 * parameter and write call to an instance of it. getService creates that instance on first use and
 * caches it in a transient field. Because the field is transient, the instance is not serialized
 * and is rebuilt after deserialization, after a class-name change, or in a clone. If the class
 * cannot be loaded or instantiated, or does not implement FormData, the error is logged and
 * FormData.EMPTY_DATASOURCE serves instead. The class name is saved and read as an attribute of a
 * ServiceAttr element.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataBinding;
import com.fr.data.FormData;
import com.fr.data.StructureNode;
import com.fr.report.script.Calculator;

/**
 * 由一个服务类(实现FormData的类)提供数据的表单数据源, 按类名创建服务对象并交给它处理.
 */
public class ServiceFormData implements FormData {
    private static final long serialVersionUID = 1L;

    private String className;
    private transient FormData service;

    public ServiceFormData() {
    }

    public ServiceFormData(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
        // Clearing the cached instance makes the next getService call load the new class instead
        // of delegating to the old one.
        this.service = null;
    }

    /**
     * 服务对象, 类不存在或不是FormData时为空的数据源.
     */
    private synchronized FormData getService() {
        // The method is synchronized, so concurrent first calls create a single instance.
        if (service == null) {
            // The empty source is cached before the load is tried. A failure therefore leaves a
            // non-null fallback, and the load is not retried until setClassName clears it.
            service = FormData.EMPTY_DATASOURCE;
            if (className != null) {
                try {
                    // Prefers the thread's context class loader and falls back to Class.forName
                    // when there is none.
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    Class cls = loader == null ? Class.forName(className) : Class.forName(className, true, loader);
                    // newInstance needs an accessible no-argument constructor; any exception it
                    // throws is caught and logged below.
                    Object ins = cls.newInstance();
                    if (ins instanceof FormData) {
                        service = (FormData) ins;
                    } else {
                        FRContext.getLogger().error(className + " is not a FormData.");
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return service;
    }

    public StructureNode[] getStructure() {
        return getService().getStructure();
    }

    public Object getValue(DataBinding binding, Calculator calculator) {
        return getService().getValue(binding, calculator);
    }

    public Parameter[] getParameters(Calculator calculator) {
        return getService().getParameters(calculator);
    }

    public boolean setValue(Object value, DataBinding binding, Calculator calculator) {
        return getService().setValue(value, binding, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ServiceAttr".equals(reader.getTagName())) {
            // A missing className attribute leaves both the current class name and the cached
            // instance untouched.
            String tmp = reader.getAttrAsString("className", null);
            if (tmp != null) {
                setClassName(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ServiceAttr").attr("className", className).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ServiceFormData && ComparatorUtils.equals(className, ((ServiceFormData) obj).className);
    }

    public Object clone() throws CloneNotSupportedException {
        ServiceFormData cloned = (ServiceFormData) super.clone();
        // The clone keeps className but loads its own instance on first use, instead of sharing
        // the original's service object.
        cloned.service = null;
        return cloned;
    }
}
