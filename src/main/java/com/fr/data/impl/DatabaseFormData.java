/*
 * Reads and writes single form fields against a database through an AbstractDBOperation held in
 * dbOp. getStructure lists the operation's current column names as structure nodes, and
 * getParameters collects parameters used in an update's conditions. getLeafValue selects one
 * column from the row matched by an update's condition, and setValue has the operation build and
 * run its SQL for one column. Each of these database calls is followed by dbOp.close in a finally
 * block. readXML and writeXML store the operation under a DBDataSourceAttr tag keyed by its class
 * name, and readXML restores only insert or update operations.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractFormData;
import com.fr.data.DataBinding;
import com.fr.data.StructureNode;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.report.script.Calculator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * FormData的数据库实现
 */
public class DatabaseFormData extends AbstractFormData{
	private AbstractDBOperation dbOp;
    
	public DatabaseFormData() {}
	
	public DatabaseFormData(AbstractDBOperation dbOp) {
		this.dbOp = dbOp;
	}

	/** 取得dbOp */
	public AbstractDBOperation getDBOperation() {
		return dbOp;
	}

	/** 设置dbOp */
	public void setDBOperation(AbstractDBOperation dbOp) {
		this.dbOp = dbOp;
	}
    
    /**
     * 数据结构
     * @return 二维表数据结构
     */
	public StructureNode[] getStructure() {
		try {
			// Each column name becomes a {"name": column} object; for example, columns id and name
			// give [{"name":"id"},{"name":"name"}], which StructureNode.decode turns into nodes.
			String[] columns = dbOp.currentColumnNames();
            // 用列名构建一个JSONArray再解析成StructureNode
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < columns.length; i++) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("name", columns[i]);
                jsonArray.put(jsonObj);
            }
            return StructureNode.decode(jsonArray);
		} catch (Exception ex) {
			// On any failure the error is logged and the empty array is returned; dbOp.close runs
			// in both cases.
			FRContext.getLogger().error(ex.getMessage(), ex);
		} finally {
			try {
				dbOp.close(null, null);
			} catch (SQLException ex1) {
				FRContext.getLogger().error(ex1.getMessage(), ex1);
			}
		}
		return StructureNode.EMPTY_ARRAY;
	}
    
    /**
	 * 取得在dbop的Condition4DBUpdate中的所有参数
	 * @return 参数数组
	 */
	public Parameter[] getParameters(Calculator caculator) {
		Parameter[] rtn = new Parameter[0];
        // Only update operations carry conditions; anything else yields an empty array. Within an
        // update, only Condition4DBUpdate entries whose condition is a CommonCondition with a
        // Parameter compare value contribute, in list order.
        if (dbOp instanceof DBUpdate) {
			DBUpdate up = (DBUpdate) dbOp;		
			ArrayList<Parameter> parList = new ArrayList<Parameter>(up.getConditionList().size());
			for (int i = 0; i < up.getConditionList().size(); i++) {
				Object o = up.getConditionList().get(i);
				if (o instanceof Condition4DBUpdate) {
					if(((Condition4DBUpdate) o).getCondition() instanceof CommonCondition) {
						Compare compare = ((CommonCondition)((Condition4DBUpdate) o).getCondition()).getCompare();
						if(compare.getValue() instanceof Parameter) {
                            Parameter p = (Parameter)compare.getValue();
							parList.add(p);
						}
					}
				}
			}
			rtn = parList.toArray(new Parameter[0]);
		}
		return rtn;
	}
    
    /**
	 * 根据数据绑定, 从数据库里取得相应的数据
	 * @param dataBinding 数据绑定
	 * @param caculator 运算的上下文
	 * @return Object
	 */
	public Object getLeafValue(DataBinding dataBinding, Calculator caculator) {
		Object rtn = null;
		String tableName = dbOp.getTableName();

		String schemaName = dbOp.getSchemaName();
		String limit = tableName;
		// Qualifies the table with the schema when one is set; for example, schema dbo and table
		// emp give dbo.emp.
		if(StringUtils.isNotEmpty(schemaName)){
			limit = schemaName + "." + tableName;
		}

		ResultSet ret = null;
		PreparedStatement pstmt = null;

		// Inserts yield null, as does any operation type other than update.
		if (dbOp instanceof DBInsert) {
			return null;
		} else if (dbOp instanceof DBUpdate) {
			DBUpdate up = (DBUpdate) dbOp;
			//取得有效的字段
			String key = dataBinding.getDataBindingKey();
			// The binding key must contain a dot; the second dot-separated segment names the
			// column, so emp.salary selects salary. A key without a dot throws before any SQL
			// runs.
			String[] ks = key.split("\\.");
			String dbf = ks[1];

			//构造查询语句
			StringBuffer sb = new StringBuffer();
			sb.append("select ");
			sb.append(dbf);
			sb.append(" from ");
			sb.append(limit);
			sb.append(" where ");
			// The statement has the form select salary from dbo.emp where <condition>, where the
			// condition text is built by the update operation from the calculator.
			sb.append(up.createCondition(caculator));
			String sql = sb.toString();

			dbOp.createSQLConnection();
			//查询并解析结果
			try {
				pstmt = dbOp.getSqlCon().prepareStatement(sql);
				ret = pstmt.executeQuery();
				// Only the first matching row is read. No matching row gives an empty string
				// rather than null, and a SQLException also gives an empty string.
				Object temp = "";
				if(ret.next()){
					temp = ret.getObject(dbf);
				}
				rtn = temp;
			} catch (SQLException ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
                rtn = "";
			} finally {
				try {
					dbOp.close(pstmt, ret);
				} catch (SQLException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
            }
			return rtn;
		}
		return rtn;
	}

	/**
	 * 根据数据绑定, 将数据写到数据库
	 * @param ob 要写入的值
	 * @param db 数据绑定
	 * @param caculator 运算的上下文
	 * @return boolean, 是否写入成功
	 */
	public boolean setValue(Object ob, DataBinding db, Calculator caculator) {
		dbOp.getTableName();

		PreparedStatement pstmt = null;

		String sql;
		try{
			String key = db.getDataBindingKey();
			// Uses the same key rule as getLeafValue: the second dot-separated segment names the
			// column to write.
			String cf = key.split("\\.")[1];
			// dbOp builds the complete statement for this column and value. true is returned once
			// executeUpdate completes, regardless of how many rows it touched, and false after a
			// logged SQLException.
			sql = dbOp.createSql(ob, cf, caculator);
			dbOp.createSQLConnection();
			pstmt = dbOp.getSqlCon().prepareStatement(sql);
			pstmt.executeUpdate();
			return true;
		}catch (SQLException ex1) {
			FRContext.getLogger().error(ex1.getMessage(), ex1);
			return false;
		} finally {
			try {
				dbOp.close(pstmt, null);
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
        }
	}
	
	/**
	 * 从xml中读取该对象
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// Starts from null, so the operation is cleared unless a DBDataSourceAttr child names an
		// insert or update class, matched by suffix in any package. Any other class name returns
		// early and keeps the current operation.
		AbstractDBOperation dbOp = null;
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("DBDataSourceAttr")) {
				String className = reader.getAttrAsString("class", null);
				if (className != null) {
					if (className.endsWith(".DBInsert")) {
						dbOp = new DBInsert();
						reader.readXMLObject(dbOp);
					} else if (className.endsWith(".DBUpdate")) {
						dbOp = new DBUpdate();
						reader.readXMLObject(dbOp);
					} else {
						// ignore this dbOp
						return;
					}
				}
			}
		}
		setDBOperation(dbOp);
	}
	
	/**
	 * 输出为xml
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG( "DBDataSourceAttr" );
		if (dbOp != null) {
			// The full class name is written so readXML can match its .DBInsert or .DBUpdate
			// suffix. With no operation an empty tag is written, which readXML reads back as null.
			writer.attr("class", dbOp.getClass().getName());
			dbOp.writeXML(writer);
		}
		writer.end();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DatabaseFormData[Database:");
		sb.append(this.getDBOperation());
		return (sb.toString() == null) ? "" : sb.toString() + "]";
	}
	
	/**
	 * 克隆方法
	 *
	 * @return DatabaseFormData
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Only super.clone() is applied; dbOp gets no separate copy in this method.
		DatabaseFormData dfd = (DatabaseFormData) super.clone();
		return dfd;
	}
}
