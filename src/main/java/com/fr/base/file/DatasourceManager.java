/*
 * Keeps one shared registry of named database connections, table data sets, ADHOC table data,
 * dictionaries and relation conditions, and loads and saves it as the XML file named by
 * fileName(). getInstance builds the registry on first use and reads the file, while an
 * environment-change listener drops it so the next call reloads it. readInputStream swaps in a
 * registry read from a stream and writes it back through the current environment. The name-keyed
 * maps are ListMaps, so readXML, writeXML and the name iterators all walk the entries in insertion
 * order.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.condition.FalseCondition;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasourceManager extends XMLFileManager {
    /**
     * The shared instance, created lazily by getInstance, replaced by readInputStream and reset to
     * null by envChanged; all three are static synchronized, so they lock on the class.
     */
    private static DatasourceManager datasourceManager = null;

    /**
     * Connection name to Connection, in insertion order; writeXML emits the entries in this same
     * order.
     */
    private ListMap nameConnectionMap;

    private ListMap nameTableDataMap;
    /**
     * Table data kept apart from nameTableDataMap: readXML never fills it and writeXML never
     * writes it, so it lives only in memory.
     */
    private ListMap reportTabledataMap;
    private ListMap nameADHOCMap;
    /**
     * Stays null until the first setNameCondition call, so getNameCondition returns null, not an
     * empty list, when no relation was ever read or added.
     */
    private List nameCondition;

    private DeprecatedDictionaryManager deprecatedDicManager;

    static {
        // Registered once when the class loads, so every environment change clears the cached
        // instance whether or not getInstance has been called yet.
        FRContext.addEnvChangedListener(new
                FRContext.EnvChangedListener() {
                    public void envChanged() {
                        DatasourceManager.envChanged();
                    }
                });
    }

    /**
     * The XML file is read only when the instance is first created; later calls return the same
     * object until envChanged or readInputStream replaces it.
     */
    public static synchronized DatasourceManager getInstance() {
        if (datasourceManager == null) {
            datasourceManager = new DatasourceManager();
            datasourceManager.readXMLFile();
        }
        return datasourceManager;
    }

    /**
     * The new registry is filled completely before it is published, so if reading the stream
     * throws, the field still holds the previous instance and nothing is written.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        DatasourceManager temp = new DatasourceManager();
        XMLTools.readInputStreamXML(temp, in);
        datasourceManager = temp;
        // refresh
        FRContext.getCurrentEnv().writeResource(datasourceManager);
    }

    /**
     * Only clears the reference; the next getInstance call builds a new instance and reads the
     * file again under the new environment.
     */
    private static synchronized void envChanged() {
        datasourceManager = null;
    }

    private DatasourceManager() {
        nameConnectionMap = new ListMap();
        nameTableDataMap = new ListMap();
        reportTabledataMap = new ListMap();
        nameADHOCMap = new ListMap();
        nameCondition = null;

        deprecatedDicManager = new DeprecatedDictionaryManager();
    }

    public String fileName() {
        return "datasource.xml";
    }

    public List getNameCondition() {
        return nameCondition;
    }

    /**
     * Despite the name, this appends to the list rather than replacing it, creating the list on
     * the first call; the Relations branch of readXML calls it once per Relation element.
     */
    public void setNameCondition(FalseCondition con) {
        if (nameCondition == null) {
            nameCondition = new ArrayList();
        }
        nameCondition.add(con);
    }

    ///////////////////////// Connection //////////////////////////////////
    // name1 -> con1 name2 -> con2 ... 这样就有了先后顺序了。
    public Iterator getConnectionNameIterator() {
        return nameConnectionMap.keySet().iterator();
    }

    public Object[] getConnectionNameArray() {
        return nameConnectionMap.keySet().toArray();
    }

    /**
     * Returns the stored Connection itself, without the copy that getTableData makes, so changes
     * to it act on the registry directly.
     */
    public Connection getConnection(String name) {
        return (Connection) nameConnectionMap.get(name);
    }

    /**
     * 将连接设置进去.
     * <p/>
     * 如果第二个参数为 null, 那么会将以第一个参数为键的连接删除.
     *
     * @param name       名字
     * @param connection 连接的实现
     */
    public void putConnection(String name, Connection connection) {
        // A null connection deletes the entry, so readXML's Databases branch removes that name
        // when readXMLConnection returns null.
        if (connection == null) {
            nameConnectionMap.remove(name);
            return;
        }
        nameConnectionMap.put(name, connection);
    }

    public void removeConnection(String name) {
        nameConnectionMap.remove(name);
    }

    public void clearAllConnection() {
        nameConnectionMap.clear();
    }

    ///////////////////////// TableData //////////////////////////////////
    // name1 -> tabledata1 name2 -> tabledata2 ... 这样就有了先后顺序了。

    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.keySet().iterator();
    }

    private TableData getStoredTableData(String name) {
        return (TableData) nameTableDataMap.get(name);
    }

    /**
     * Unlike getTableData, this returns the stored object rather than a clone.
     */
    public TableData getReportTableData(String name) {
        return (TableData) reportTabledataMap.get(name);
    }

    /**
     * 返回存储的数据集的副本
     *
     * @param name String
     * @return TableData
     */
    public TableData getTableData(String name) {
        // Callers get a clone, so editing the result leaves the registered data set unchanged; a
        // failed clone is logged and reported as null, the same as a name that is not registered.
        TableData td = getStoredTableData(name);
        try {
            return (td == null ? null : (TableData) td.clone());
        } catch (CloneNotSupportedException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            return null;
        }
    }

    public void putTableData(String name, TableData tableData) {
        if (tableData == null) {
            nameTableDataMap.remove(name);
        }
        nameTableDataMap.put(name, tableData);
    }

    public void putReportTableData(String name, TableData tableData) {
        if (tableData == null) {
            reportTabledataMap.remove(name);
        }
        reportTabledataMap.put(name, tableData);
    }

    public boolean renameTableData(String old, String new_name) {
        if (nameTableDataMap.containsKey(old) && (!nameTableDataMap.containsKey(new_name))) {
            // Only runs when the old name exists and the new one is free. The value is put under
            // new_name at the index the old name held, so with names a, b, c, renaming b to d uses
            // index 1. Otherwise false is returned and the map is left as it was.
            int i = nameTableDataMap.indexOf(old);
            nameTableDataMap.put(i, new_name, nameTableDataMap.get(old));
            return true;
        } else {
            return false;
        }
    }

    public void removeTableData(String name) {
        nameTableDataMap.remove(name);
    }

    public void clearAllTableData() {
        nameTableDataMap.clear();
    }

    ///////////////////////// ADHOC //////////////////////////////////
    // name1 -> adhoc1 name2 -> adhoc2 ... 这样就有了先后顺序了。

    public Iterator getADHOCNameIterator() {
        return nameADHOCMap.keySet().iterator();
    }

    private TableData getStoredADHOC(String name) {
        return (TableData) nameADHOCMap.get(name);
    }

    /**
     * Works the same way as getTableData on the ADHOC map: it returns a clone, or null if the name
     * is missing or the clone fails.
     */
    public TableData getADHOC(String name) {
        TableData td = getStoredADHOC(name);
        try {
            return (td == null ? null : (TableData) td.clone());
        } catch (CloneNotSupportedException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            return null;
        }

    }

    public void putADHOC(String name, TableData tableData) {
        if (tableData == null) {
            nameADHOCMap.remove(name);
        }
        nameADHOCMap.put(name, tableData);
    }

    public boolean renameADHOC(String old, String new_name) {
        if (nameADHOCMap.containsKey(old) && (!nameADHOCMap.containsKey(new_name))) {
            int i = nameADHOCMap.indexOf(old);
            nameADHOCMap.put(i, new_name, nameADHOCMap.get(old));
            return true;
        } else {
            return false;
        }
    }

    public void removeADHOC(String name) {
        nameADHOCMap.remove(name);
    }

    public void clearAllADHOC() {
        nameADHOCMap.clear();
    }

    ////////////////////////取得词典管理器////////////////
    public DeprecatedDictionaryManager getDeprecatedDictionaryManager() {
        return deprecatedDicManager;
    }


    ///////////////////// readXML,writeXML //////////////////////
    public void readXML(XMLableReader reader) {
        // The attribute event clears connections, table data and dictionaries before any child
        // node is read, so each load rebuilds them; ADHOC entries and relation conditions are not
        // cleared here.
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            deprecatedDicManager.clearAllDictionary();
        }

        if (reader.isChildNode()) {
            String tableNodeName = reader.getTagName();

            // Both tag names are read the same way, as are Connection and Datasource inside them,
            // so files that use either spelling load into nameConnectionMap.
            if ("ConnectionMap".equals(tableNodeName) || "DatasourceMap".equals(tableNodeName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tablePairNodeName = reader.getTagName();
                            if ("Connection".equals(tablePairNodeName) || "Datasource".equals(tablePairNodeName)) {
                                String name = null;
                                Connection connection = null;
                                String tmpName;
                                // An entry with no name attribute is skipped entirely; its
                                // connection is never parsed.
                                if ((tmpName = reader.getAttrAsString("name", null)) != null) {
                                    name = tmpName;
                                }
                                if (name == null) {
                                    return;
                                }
                                connection = DataXMLUtils.readXMLConnection(reader);
                                if (connection != null) {
                                    putConnection(name, connection);
                                }
                            }
                        }
                    }
                });
            } else if ("TableDataMap".equals(tableNodeName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("TableData")) {
                            String name = null;
                            TableData td = null;
                            String temp;
                            if ((temp = reader.getAttrAsString("name", null)) != null) {
                                name = temp;
                            }
                            if (name == null) {
                                return;
                            }

                            // Parsing is left to DataXMLUtils; a null result leaves any existing
                            // entry for that name untouched.
                            td = DataXMLUtils.readXMLTableData(reader);
                            if (td != null) {
                                putTableData(name, td);
                            }
                        }
                    }
                });
            } else if ("ADHOCMap".equals(tableNodeName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("TableData")) {
                            String name = null;
                            TableData td = null;
                            String temp;
                            if ((temp = reader.getAttrAsString("name", null)) != null) {
                                name = temp;
                            }
                            if (name == null) {
                                return;
                            }

                            td = DataXMLUtils.readXMLTableData(reader);
                            if (td != null) {
                                putADHOC(name, td);
                            }
                        }
                    }
                });
            } else if ("DictMap".equals(tableNodeName) || "MapMap".equals(tableNodeName)) {
                // Dictionary, Dict and Map elements inside DictMap or MapMap all go into the
                // deprecated dictionary manager, not into any of this class's maps.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String pairNodeName = reader.getTagName();
                            if (pairNodeName.equals("Dictionary") ||
                                    pairNodeName.equals("Dict") ||
                                    pairNodeName.equals("Map")) {
                                String name = null;
                                Dictionary dic = null;
                                String temp;
                                if ((temp = reader.getAttrAsString("name", null)) != null) {
                                    name = temp;
                                }
                                if (name == null) {
                                    return;
                                }
                                dic = DataXMLUtils.readXMLDictionary(reader);
                                if (dic != null) {
                                    deprecatedDicManager.putDictionary(name, dic);
                                }
                            }
                        }
                    }
                });
            } else if ("Relations".equals(tableNodeName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Relation".equals(reader.getTagName())) {
                            // Missing attributes become empty strings, so a Relation element with
                            // no attributes still adds a condition built from four empty strings.
                            String selfTableData = reader.getAttrAsString("selfData", "");
                            String selfColumn = reader.getAttrAsString("selfField", "");
                            String parentTableData = reader.getAttrAsString("fatherData", "");
                            String parentColumn = reader.getAttrAsString("fatherField", "");
                            FalseCondition con = new FalseCondition(
                                    selfTableData, selfColumn, parentTableData, parentColumn);
                            setNameCondition(con);
                        }
                    }
                });
            } else if ("Databases".equals(tableNodeName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tablePairNodeName = reader.getTagName();
                            if (tablePairNodeName.equals("Database")) {
                                String name = null;
                                Connection connection = null;

                                // collects the name from the DatabaseAttr child
                                XMLObject nameObject = new XMLObject(null) {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            if (reader.getTagName().equals("DatabaseAttr")) {
                                                String tmpName = null;
                                                if ((tmpName = reader.getAttrAsString("name", null)) != null) {
                                                    obj = tmpName;
                                                }
                                            }
                                        }
                                    }
                                };
                                reader.readXMLObject(nameObject);

                                if ((name = (String) nameObject.getObject()) == null) {
                                    return;
                                }

                                // There is no null check here, unlike the other branches: a null
                                // connection goes to putConnection, which then removes that name.
                                connection = DataXMLUtils.readXMLConnection(reader);
                                putConnection(name, connection);
                            }
                        }
                    }
                });
            } else if (tableNodeName.equals("XMLVersion")) {
                // Passes the XMLVersion element text to the reader; an element with no value
                // leaves the reader's version unchanged.
                String value = reader.getElementValue();
                if (value != null) {
                    reader.setXmlVersionByString(value);
                }
            }
        }
    }


    /**
     * Writes the sections in a fixed order: connections, table data, ADHOC, then relations. Each
     * section is emitted only when it has entries, and null values are skipped. The section tags
     * match the ones readXML recognises, so a written file reads back into the same maps.
     */
    public void writeXML(XMLPrintWriter xmlw) {
        xmlw.startTAG("DatasourceManager");

        Iterator e;
        String name;
        TableData tableData;
        Connection connection;

        // connection
        e = getConnectionNameIterator();
        if (e.hasNext()) {
            xmlw.startTAG("ConnectionMap");
            while (e.hasNext()) {
                name = (String) e.next();
                connection = getConnection(name);
                if (connection == null) {
                    continue;
                }
                DataXMLUtils.writeXMLConnection(xmlw, connection, name);
            }
            xmlw.end();
        }

        // table data
        e = getTableDataNameIterator();
        if (e.hasNext()) {
            xmlw.startTAG("TableDataMap");
            while (e.hasNext()) {
                name = (String) e.next();
                // Uses the stored object rather than getTableData, so no clone is made just to
                // write it out.
                tableData = getStoredTableData(name);
                if (tableData == null) {
                    continue;
                }
                DataXMLUtils.writeXMLTableData(xmlw, tableData, name);
            }
            xmlw.end();
        }

        // ADHOC
        e = getADHOCNameIterator();
        if (e.hasNext()) {
            xmlw.startTAG("ADHOCMap");
            while (e.hasNext()) {
                name = (String) e.next();
                tableData = getStoredADHOC(name);
                if (tableData == null) {
                    continue;
                }
                DataXMLUtils.writeXMLTableData(xmlw, tableData, name);
            }
            xmlw.end();
        }

        // relations
        if (nameCondition != null && nameCondition.size() > 0) {
            xmlw.startTAG("Relations");
            for (int i = 0; i < nameCondition.size(); i++) {
                FalseCondition con = (FalseCondition) nameCondition.get(i);
                xmlw.startTAG("Relation")
                        .attr("selfData", con.getSelfData())
                        .attr("selfField", con.getSelfField())
                        .attr("fatherData", con.getFatherData())
                        .attr("fatherField", con.getFatherField())
                        .end();
            }
            xmlw.end();
        }

        // Closes the DatasourceManager element opened at the start; each startTAG above has a
        // matching end.
        xmlw.end();
    }

}
