/*
 * Keeps named FormData entries in two parallel lists, where the name at index i belongs to the
 * data at index i. putFormData, removeFormData, renameFormData and clearAllFormData each keep the
 * lists aligned. readXML and writeXML round-trip the entries inside one FormDataSourceMap element,
 * after the superclass's own XML. clone gives the copy its own lists and clones each FormData.
 */
package com.fr.report;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.FormData;
import com.fr.data.core.DataXMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报表格式数据源,决定报表取数据的数据源
 */
public abstract class AbstractFormDataSource extends AbstractTableDataSource implements FormDataSource {
    /**
     * Tag that writeXML emits around the entries and that readXML matches on a child node.
     */
    public static final String XML_TAG = "FormDataSourceMap";
    /**
     * Parallel to dataSourceList: same size and same order, with each name paired to the FormData
     * at the same index.
     */
    protected List dataSourceNameList = new ArrayList();
    protected List dataSourceList = new ArrayList();

    /**
     * 获得格式数据名的迭代器.
     * @return 格式数据名的迭代器.
     */
    public Iterator getFormDataNameIterator() {
        return dataSourceNameList.iterator();
    }
    /**
     * 获得指定名字的格式数据.
     * @param name 指定的名字.
     * @return 格式数据
     */
    public FormData getFormData(String name) {
        // Linear search by equals. Because putFormData refuses null names, a null or unknown name
        // gives -1 and returns null.
        int index = dataSourceNameList.indexOf(name);
        if (index == -1)
            return null;
        return (FormData) dataSourceList.get(index);
    }
    /**
     * 设置一个格式数据源.
     * @param name 格式数据源的名字.
     * @param formData 格式数据源.
     */
    public void putFormData(String name, FormData formData) {
        // A null name is ignored, so the name list never holds null.
        if (name == null) return;
        int index = dataSourceNameList.indexOf(name);
        // A null formData means delete, so putFormData("a", null) acts like removeFormData("a").
        if (formData == null) {
            if (index != -1) {
                dataSourceNameList.remove(index);
                dataSourceList.remove(index);
            }
        }
        else {
            // An existing name is replaced at its index, which keeps insertion order for the
            // iterator and for writeXML.
            if (index != -1) {
                dataSourceList.set(index, formData);
            }
            else {
                dataSourceNameList.add(name);
                dataSourceList.add(formData);
            }
        }
    }

    /**
     * 重命名.
     * @param oldName 旧名称.
     * @param newName 新名称.
     * @return 若重命名成功返回true.
     */
    public boolean renameFormData(String oldName, String newName) {
        if (newName == null || oldName == null) {
            return false;
        }
        // Renaming to the same name reports false even though the entry exists.
        if (ComparatorUtils.equals(oldName, newName)) {
            return false;
        }
        int index = dataSourceNameList.indexOf(oldName);
        if (index != -1) {
            dataSourceNameList.set(index, newName);
            return true;
        }
        return false;
    }

    /**
     * 删除.
     * @param name 名称.
     */
    public void removeFormData(String name) {
        if (name == null) return;
        int index = dataSourceNameList.indexOf(name);
        if (index != -1) {
            dataSourceNameList.remove(index);
            dataSourceList.remove(index);
        }
    }

    /**
     * 清除所有.
     */
    public void clearAllFormData() {
        // Both lists are cleared together to keep their sizes equal.
        dataSourceNameList.clear();
        dataSourceList.clear();
    }

    /**
     * 读取XML
     * @param reader XML读取流.
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own children first; only the FormDataSourceMap child is handled
        // here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals(XML_TAG)) {
                reader.readXMLObject(new XMLReadable() {

                    /**
                     * 读取XML
                     * @param reader XML读取流.
                     */
                    public void readXML(XMLableReader reader) {
                        // The attribute pass of the map element drops the current entries, so
                        // reading replaces rather than merges.
                        if (reader.isAttr()) {
                            clearAllFormData();
                        }
                        if (reader.isChildNode()) {
                            // Entries without a name attribute are skipped. If the read FormData
                            // is null, putFormData removes that name instead.
                            String name = reader.getAttrAsString("name", null);
                            if (name != null) {
                                FormData formData = DataXMLUtils.readXMLFormDataSource(reader);
                                putFormData(name, formData);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 输出XML
     * @param writer XML输出流.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        Iterator names = getFormDataNameIterator();
        // With no entries the whole element is omitted, and readXML then leaves the current map
        // untouched.
        if (names.hasNext()) {
            writer.startTAG(XML_TAG);
            while (names.hasNext()) {
                String name = (String) names.next();
                // Each entry is written under its name, which readXML reads back as the "name"
                // attribute.
                DataXMLUtils.writeXMLFormDataSource(writer, getFormData(name), name);
            }
            writer.end();
        }
    }

    /**
     * 复制
     * @return 克隆对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the list references, so both lists are replaced to keep the copy
        // independent.
        Object obj = super.clone();
        if (this.dataSourceList != null) {
            ((AbstractFormDataSource) obj).dataSourceList = new ArrayList();
            int i = 0;
            int len = this.dataSourceList.size();
            // Each FormData is cloned in order, keeping indexes aligned with the copied names.
            for (; i < len; i++) {
                ((AbstractFormDataSource) obj).dataSourceList.add(((FormData) this.dataSourceList.get(i)).clone());
            }
        }
        if (this.dataSourceNameList != null) {
            ((AbstractFormDataSource) obj).dataSourceNameList = new ArrayList();
            ((AbstractFormDataSource) obj).dataSourceNameList.addAll(this.dataSourceNameList);
        }
        return obj;
    }
}
