/*
 * Maps key columns to value columns read from a single database table, identified by a connection,
 * an optional schema and a table name. When data is needed, asTableData opens a connection only to
 * learn the SQL dialect. It then generates a select over the table and wraps it in a DBTableData
 * on the same connection. Changing the connection, schema or table calls the inherited reset().
 * The settings round-trip through readXML and writeXML, and, without the schema and condition,
 * through createJSON and parseJSON.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.report.script.Calculator;

/**
 * 数据库字典。
 */
public class DatabaseDictionary extends FormulaDisplayDictionary{
	protected DatabaseConnection databaseConnection; // 数据库连接。
	protected String tableName; // 表名字。
    protected String schema;
	
	/**
	 * 构建数据库字典。
	 */
	public DatabaseDictionary() {
		// Defaults to an empty JDBC connection and an empty table name, with key column index 1
		// and value column index 2.
		this(new JDBCDatabaseConnection(),"",1,2);
	}
	
	/**
	 * 构建数据库字典。
	 * @param	databaseConnection	数据库连接。
	 * @param	tableName			表名字。
	 * @param	keyColumnIndex		该字典关键字所在表里的列索引。
	 * @param	valueColumnIndex	该字典数值所在表里的列索引。
	 */
	public DatabaseDictionary(DatabaseConnection databaseConnection,String tableName,int keyColumnIndex,int valueColumnIndex) {
		this.setDatabaseConnection(databaseConnection);
		this.setTableName(tableName);
		this.setKeyColumnIndex(keyColumnIndex);
		this.setValueColumnIndex(valueColumnIndex);
	}
	
	/**
	 * 返回数据库连接。
	 * @return	数据库连接。
	 */
	public DatabaseConnection getDatabaseConnection() {
		return this.databaseConnection;
	}
	
	/**
	 * 设置数据库连接。
	 * @param	databaseConnection	数据库连接。
	 */
	public void setDatabaseConnection(DatabaseConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
		// reset() follows every change to the connection, schema or table. Assigning the protected
		// fields directly bypasses it, so changes should go through the setters.
		this.reset();
	}
    
    public String getSchema() {
        return schema;
    }
    
    public void setSchema(String schema) {
        this.schema = schema;
        this.reset();
    }
	
	/**
	 * 返回表名字。
	 * @return	表名字。
	 */
	public String getTableName() {
		return this.tableName;
	}
	
	/**
	 * 设置表名字。
	 * @param	name	表名字。
	 */
	public void setTableName(String name) {
		this.tableName = name;
		this.reset();
	}
	
	/**
	 * 将字典转化为表数据。
     * @param caculator 运算的上下文，保存着当前操作的环境
	 * @return	表数据。
	 */
	protected TableData asTableData(Calculator caculator) {
        java.sql.Connection conn = null;
        try {
            // The connection is opened only so DialectFactory can pick the dialect for
            // createSelectSQL, and it is closed in finally whether or not this succeeds. The
            // calculator is not used here.
            conn = this.databaseConnection.createConnection();
            return new DBTableData(
                this.databaseConnection,
                DataUtils.createSelectSQL(this.schema, this.tableName, DialectFactory.generateDialect(conn))
            );
        } catch (Exception e){
            // Any failure, including a failed connection, is logged and turns into a null result,
            // so callers must handle null.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            DBUtils.closeConnection(conn);
        }
	}
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()){
            String tagName = reader.getTagName();
            String attr = null;
            // Three tag names are accepted for the same attributes. tableName and schemaName are
            // applied only when present, while a missing ki or vi sets that index to 0.
            if("DBDictAttr".equals(tagName) || "DBMapAttr".equals(tagName) || "JDBCMapAttr".equals(tagName)) {
                if ((attr = reader.getAttrAsString("tableName", null)) != null) {
                    this.setTableName(attr);
                }
                if ((attr = reader.getAttrAsString("schemaName", null)) != null) {
                    this.setSchema(attr);
                }
                setKeyColumnIndex(reader.getAttrAsInt("ki", 0));
                setValueColumnIndex(reader.getAttrAsInt("vi", 0));
            } else if("Connection".equals(tagName) || "Database".equals(tagName)){
                Connection conn = null;
    			// Only a DatabaseConnection is accepted; any other connection type read from the
    			// element is dropped, and the current connection is kept.
    			if((conn=DataXMLUtils.readXMLConnection(reader)) instanceof DatabaseConnection) {
                    this.setDatabaseConnection((DatabaseConnection)conn);
                }
            } else if("JDBCDatabase".equals(tagName)) {
                JDBCDatabaseConnection renderer = new JDBCDatabaseConnection();
                reader.readXMLObject(renderer);
                this.setDatabaseConnection(renderer);
            } else if("Condition".equals(tagName)) {
                this.setCondition(DataXMLUtils.readCondition(reader));
            }
        }
    }
    
    public void writeXML(XMLPrintWriter writer){
        super.writeXML(writer);
        // Always writes under DBDictAttr, one of the tags readXML accepts. The connection and
        // condition elements are skipped when null.
        writer.startTAG("DBDictAttr")
        	.attr("tableName", this.getTableName())
        	.attr("schemaName", this.getSchema())
            .attr("ki", this.getKeyColumnIndex())
            .attr("vi", this.getValueColumnIndex())
        .end();
         if(this.getDatabaseConnection() != null) {
        	DataXMLUtils.writeXMLConnection(writer, this.getDatabaseConnection());
        }
        
        if(this.condition != null) {
            DataXMLUtils.writeXMLCondition(writer, this.condition);
        }
    }
    
	/**
	 * 克隆对象。
	 * @return	返回克隆对象。
	 */
	public Object clone() throws CloneNotSupportedException {
		// The connection and condition are cloned so the copy can be edited without touching the
		// original; all other fields come from super.clone().
		DatabaseDictionary databaseDictionary = (DatabaseDictionary)super.clone();
		if(this.databaseConnection != null) {
			databaseDictionary.databaseConnection = (DatabaseConnection)this.getDatabaseConnection().clone();
		}
        
        if(this.condition != null) {
            databaseDictionary.condition = (Condition)this.condition.clone();
        }

		return databaseDictionary;
	}

    public boolean equals(Object obj){
        if (obj == this){
            return true;
        }
        if (!(obj instanceof DatabaseDictionary)){
            return false;
        }

        // Equality covers both indexes, the condition, table, schema and connection, in addition
        // to the inherited comparison.
        return super.equals(obj)
        && this.keyColumnIndex == ((DatabaseDictionary)obj).keyColumnIndex
        && this.valueColumnIndex == ((DatabaseDictionary)obj).valueColumnIndex
        && ComparatorUtils.equals(this.condition, ((DatabaseDictionary)obj).condition)
        && ComparatorUtils.equals(this.tableName, ((DatabaseDictionary)obj).tableName)
        && ComparatorUtils.equals(this.schema, ((DatabaseDictionary)obj).schema)
        && ComparatorUtils.equals(this.databaseConnection, ((DatabaseDictionary)obj).databaseConnection);
    }

    public String toString(){
        return "DBDictionary" + databaseConnection + "[TableName:" + getTableName() + "]";
    }

    /**
	 * 将该字典转换为Json对象
	 *
	 * @return 包装了该dictionary所有数据的json对象
	 * @throws Exception
	 */
	public JSONObject createJSON() throws Exception {
		// The connection is exported only as a name, and only for a NameDatabaseConnection. Schema
		// and condition are left out, so parseJSON cannot restore them.
		JSONObject jo = new JSONObject();
		//获取保存索引值
		jo.put("keyIndex", getKeyColumnIndex());
		jo.put("valueIndex", getValueColumnIndex());
		//数据库连接名
		if (this.databaseConnection instanceof NameDatabaseConnection) {
			jo.put("databaseName", ((NameDatabaseConnection)this.databaseConnection).getName());
		}

		//表名
		jo.put("tableName", this.tableName);

		return jo;
	}

	/**
	 * Each key is optional and applied only when present. A databaseName replaces the current
	 * connection with a new NameDatabaseConnection.
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		if(jo.has("keyIndex")){
			this.setKeyColumnIndex(jo.getInt("keyIndex"));
		}
		if(jo.has("valueIndex")){
			this.setValueColumnIndex(jo.getInt("valueIndex"));
		}
		if(jo.has("databaseName")){
			this.setDatabaseConnection(new NameDatabaseConnection(jo.getString("databaseName")));
		}
		if(jo.has("tableName")){
			this.setTableName(jo.getString("tableName"));
		}
	}
}
