package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个简单的Select.<br>
 * 
 * 主要方法：toStatementSQLString();
 * 
 */
public class Select extends AbstractDML implements Fragment {
	private List selectColumnNameList = new ArrayList(8);

	private List orderbyList = new ArrayList(4);
	private Where where;

	public Where getWhere() {
		return where;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	/**
	 * Create a SELECT dml with the specified
	 * Table and Dialect using '*' to select all columns.
	 * 
	 * @param table
	 *            SELECT all columns of the specified table.
	 * @param dialect
	 *            Database-specific Dialect
	 */
	public Select(Table table, Dialect dialect) {
		this(table, null, dialect);
	}
	
	/**
	 * Create a SELECT dml with the specified 
     * Table,Where and Dialect using '*' to select all columns.
	 * 
	 * @param table  SELECT all columns of the specified table.
	 * @param where Where
	 * @param dialect Database-specific Dialect
	 */
	public Select(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public void addColumnName(String columnName) {
		if (columnName != null) {
			selectColumnNameList.add(columnName);
		}
	}

	public void addOrderBy(String columnName, boolean isAsc) {
		if (columnName != null) {
			orderbyList.add(new OrderBy(columnName, isAsc));
		}
	}

	/**
	 * Creates a <code>PreparedStatement</code> instance for executing this
	 * dml. The <code>SQL</code> clause used to create this statement depends
	 * on the dml's characteristics.
	 * 
	 * @return newly created PrepareStatement
	 * @throws java.sql.SQLException
	 *             if the dml cannot be executed in any way
	 */
	public PreparedStatement createPreparedStatementByValidatedParameters(
			Connection conn) throws SQLException {
		// The where clause's parameters are bound starting at index 1, since the select list and
		// table contain no placeholders.
		final String sql = toStatementSQLString(dialect);
		FRContext.getLogger().info(sql.toString());
		PreparedStatement pstat = conn.prepareStatement(sql);
		if (where != null) {
			where.applyColumnTypeValue(dialect, conn, getTable(), pstat, 1);
		}
		return pstat;
	}

	/**
	 * @return 不返回任何数据的SQL(where 1=2), 避免执行完整sql查询时没有必要的查出过多数据。
	 */
	public String noResultSQL() {
		// Uses the always-false condition "where 1=2" to get the result's columns without fetching
		// rows; the order by clause is kept so the text stays the same shape.
		if (getTable() == null) {
			return null;
		}

		StringBuffer sql = new StringBuffer();
		sql.append(genTmpSelectSQLString());
		sql.append(" where 1=2");
		sql.append(generateOrderSql());

		return sql.toString();
	}

	public String toStatementSQLString(Dialect dialect) {
		if (getTable() == null) {
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append(genTmpSelectSQLString());
		// The where text is appended directly after the table name, so it must carry its own
		// leading space and keyword.
		if (where != null) {
			sql.append(where.toStatementSQLString(dialect));		
		}
		sql.append(generateOrderSql());
		return sql.toString();
	}

	public String toNormalSQLString(Dialect dialect) {
		if (getTable() == null) {
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append(genTmpSelectSQLString());
		if (where != null) {
			sql.append(where.toNormalSQLString(dialect));		
		}
		sql.append(generateOrderSql());
		return sql.toString();
	}

	/**
	 * Falls back to the default dialect and stores it in the field, so later calls on this
	 * instance use it too.
	 */
	private String genTmpSelectSQLString() {
		if (dialect == null) {
			this.dialect = DialectFactory.getDefaultDialect();
		}

		String[] columnname;
		int n = selectColumnNameList.size();
		// With no column added the list is "*", which is not passed through column2SQL.
		if (n == 0) {
			columnname = new String[] { "*" };
		} else {
			columnname = new String[n];
			for (int i = 0; i < n; i++) {
				columnname[i] = dialect
						.column2SQL((String) selectColumnNameList.get(i));
			}
		}

		String tableSql = getTable().toStatementSQLString(dialect);
        String schemaSql = "";
		StringBuffer selectColumnName = new StringBuffer();
		// The surrounding spaces give "SELECT a,b FROM t"; removing them glues keywords to names.
		selectColumnName.append(' ');
		n = columnname.length;
		for (int i = 0; i < n; i++) {
			selectColumnName.append(columnname[i]);
			if (i < n - 1) {
				selectColumnName.append(',');
			}
		}
		selectColumnName.append(' ');

		String selectListString = selectColumnName.toString();

		StringBuffer aSql = new StringBuffer();
		aSql.append("SELECT").append(selectListString);
		aSql.append("FROM ").append(tableSql);

		return aSql.toString();

	}

	private String generateOrderSql() {
		if (orderbyList.size() > 0) {
			StringBuffer aSql = new StringBuffer();

			aSql.append(" Order by ");
			int size = orderbyList.size();
			for (int i = 0; i < size; i++) {
				OrderBy orderBy = (OrderBy) orderbyList.get(i);
				if (i != 0) {
					aSql.append(", ");
				}
				// Order-by column names are written raw, without column2SQL quoting, unlike the
				// select list.
				aSql.append(orderBy.getColumnName());
				if (orderBy.isAsc()) {
					aSql.append(" asc");
				} else {
					aSql.append(" desc");
				}
			}
			return aSql.toString();
		} else
			return "";
	}
}
