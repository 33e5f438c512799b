/*
 * Pairs a named data source with a DMLConfig and handles their XML form. Writing emits an
 * Attributes tag with dsName, followed by a DMLConfig element. Reading also accepts a layout in
 * which Attributes carries schemaName and tableName, and Column children add ColumnConfig entries
 * to an IntelliDMLConfig. readColumnValue is shared with BuiltInSQLSubmiter, and cloning
 * deep-copies the DMLConfig.
 */
package com.fr.report.write;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dml.Table;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.DMLConfig;
import com.fr.report.write.config.IntelliDMLConfig;

public class DBManipulation implements XMLable {
    private String dbName = null;
    private DMLConfig dmlConfig;


    public String getDBName() {
        return dbName;
    }

    public  void setDBName(String dbname) {
        this.dbName = dbname;
    }

    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("dsName", getDBName()).end();
        BaseXMLUtils.writeXMLable(writer, dmlConfig,"DMLConfig");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DMLConfig".equals(tagName)) {
                setDmlConfig(ReportXMLUtils.readDMLConfig(reader));

            } else if("Attributes".equals(tagName)) {
                String val = null;
                if((val = reader.getAttrAsString("dsName", null)) != null) {
                    setDBName(val);
                }
                String schema = reader.getAttrAsString("schemaName", null);
                String table = reader.getAttrAsString("tableName", null);
                // A tableName attribute replaces the current config with a fresh IntelliDMLConfig
                // for that table, and the schema may be null. Without tableName the config is left
                // untouched.
                if(table != null) {
                    IntelliDMLConfig iConf = new IntelliDMLConfig();
                    iConf.setTable(new Table(schema, table));
                    setDmlConfig(iConf);
                }
            } else if("Column".equals(tagName)) {
                String name = reader.getAttrAsString("name", null);
                boolean isKeyColumn = reader.getAttrAsBoolean("isKey", false);
                boolean skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
                DMLConfig conf = getDmlConfig();
                // Column children are applied only when the current config is an IntelliDMLConfig,
                // so in this layout Attributes must be read before its Column elements. Otherwise
                // the columns are dropped.
                if (conf instanceof IntelliDMLConfig) {
                    Object value = readColumnValue(reader);
                    ((IntelliDMLConfig)conf).addColumnConfig(new ColumnConfig(name, value, isKeyColumn, skipUnmodified));
                }
            }
        }
    }

    /**
     * Decodes the nested child of a column element into a value. It yields a ColumnRow from the
     * column and row attributes (each defaulting to 0), a Parameter, or a plain object under an
     * Object or O tag. Other tags leave the value unchanged.
     */
    public static Object readColumnValue(XMLableReader reader) {
        XMLObject xmlObject;
        xmlObject = new XMLObject("") {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if ("ColumnRow".endsWith(tagName)) {
                        obj = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
                    } else if("Parameter".equals(tagName)) {
                        obj = BaseXMLUtils.readParameter(reader);
                    } else if("Object".equals(tagName) || "O".equals(tagName)) {
                        obj = BaseXMLUtils.readObject(reader);
                    }
                }
            }
        };

        reader.readXMLObject(xmlObject);
        return xmlObject.getObject();
    }

    /**
     * Delegates to the DMLConfig and gives an empty string when there is none;
     * BuiltInSQLSubmiter.toString relies on this.
     */
    public String toString() {
        return dmlConfig == null ? "" : dmlConfig.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        DBManipulation clone = (DBManipulation)super.clone();
        if (this.dmlConfig != null) {
            clone.dmlConfig = (DMLConfig)this.dmlConfig.clone();
        }
        return clone;
    }
}
