/*
 * Builds and runs a parameterized INSERT for one row. Columns with a non-null value are bound
 * through '?' placeholders, while columns registered with putNameExpression are written as raw SQL
 * expressions. createPreparedStatementByValidatedParameters assembles the column and value lists,
 * returns null when there is nothing to insert, then prepares the statement and binds values by
 * position. execute runs the statement and closes it.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 用于插入数据<br>
 * 
 * 可以避免jdbc insert由于单引号引起的SQL异常<br>
 * 例如<br>
 * INSERT INTO CUSTOMER (companyName, contactName, contactTitle, address, city,
 * region, postalCode, country, phone, fax, photo, memo) VALUES (Nike,
 * blabla'bla'bla, ,test, test, test, blabla, ?, ,test)
 * 
 */
public class Insert extends InsertOrUpdate {
	/**
	 * Maps a column name to SQL text placed unquoted in the VALUES list; a later put for the same
	 * name replaces the earlier one.
	 */
	private Map columnNameExpressionMap = new HashMap();

	public Insert(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	public Insert(Table table, Dialect dialect) {
		super(table, dialect);
	}
	
	public void putNameExpression(String columnName, String expression){
		this.columnNameExpressionMap.put(columnName, expression);
	}

	public boolean isSelfincreaseColumn(String columnName) {
		return true;
	}

	public boolean isUpdate() {
		return false;
	}

	/**
	 * Creates a <code>PreparedStatement</code> instance for executing this dml.
	 * The <code>SQL</code> clause used to create this statement depends on the
	 * dml's characteristics.
	 * 
	 * @return newly created PrepareStatement
	 * @throws java.sql.SQLException
	 *             if the dml cannot be executed in any way
	 */
	public PreparedStatement createPreparedStatementByValidatedParameters(
			Connection conn) throws SQLException {

		// Positions of the bound columns; entry i is the source column for placeholder i+1.
		IntList valuedColumnIndex = new IntList();

		List columnNames = new ArrayList();
		List parameterSqls = new ArrayList();
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			if (!DBUtils.isNULL(getColumnValue(i))) {
				columnNames.add(dialect.column2SQL(getColumnName(i)));
				parameterSqls.add("?");
				valuedColumnIndex.add(i);
			}
		}
		
		// Expressions are appended after all placeholder columns, which keeps placeholder numbers
		// matching the order in valuedColumnIndex. Example: values A=null, B=5 and C='x' plus an
		// expression for D give columns (B,C,D) and values (?,?,<expr>), with binds 1->B and 2->C.
		for(Iterator iter = this.columnNameExpressionMap.entrySet().iterator(); iter.hasNext();){
			Entry nameExpressionEntry = (Entry)iter.next();
			columnNames.add(dialect.column2SQL((String)nameExpressionEntry.getKey()));
			parameterSqls.add(nameExpressionEntry.getValue());
		}
		
		if(parameterSqls.size() == 0){
			return null;
		}

		// 有可能全部列都是空白的情况.
		boolean allEmpty = true;
		count = getColumnCount();
		// A value that is not NULL but whose text is empty, such as "", got a placeholder above
		// yet counts as empty here. If every value and every expression is null or empty, no
		// insert is built.
		for (int i = 0; i < count; i++) {
			if (DBUtils.isNULL(getColumnValue(i))
					|| StringUtils.isEmpty(getColumnValue(i).toString())) {
				continue;
			}
			allEmpty = false;
			break;
		}
		for (Iterator iter = this.columnNameExpressionMap.entrySet().iterator(); iter.hasNext();){
			Entry nameExpressionEntry = (Entry)iter.next();
			if(DBUtils.isNULL(nameExpressionEntry.getValue())
					|| StringUtils.isEmpty(nameExpressionEntry.getValue().toString())){
				continue;
			}
			allEmpty = false;
			break;
		}
		if(allEmpty){
			return null;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ").append(getTable().toStatementSQLString(dialect));
		sql.append(" (").append(BaseCoreUtils.join(columnNames, ",")).append(")");

		sql.append(" VALUES (").append(BaseCoreUtils.join(parameterSqls, ","))
				.append(")");

		FRContext.getLogger().info(sql.toString());
		PreparedStatement statement = conn.prepareStatement(sql.toString());

		for (int i = 0; i < valuedColumnIndex.size() ; i++) {
			int valuedIndex = valuedColumnIndex.get(i);
			DBUtils.applyColumnTypeValue(dialect, conn, getTable(), getColumnName(valuedIndex), statement,
					i + 1, getColumnType(valuedIndex), getColumnValue(valuedIndex));
		}

		return statement;
	}

	/**
	 * 执行Insert
	 * 
	 * @throws SQLException
	 */
	public int execute(Connection conn) throws SQLException {
		PreparedStatement ps = createPreparedStatement(conn);

		try {
			// When no statement is produced, nothing was inserted and 0 rows are reported.
			if (ps == null) {
				return 0;
			}
			return ps.executeUpdate();
		} finally {
			DBUtils.closeStatement(ps);
		}
	}
}
