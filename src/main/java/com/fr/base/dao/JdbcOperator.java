package com.fr.base.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Thin static helpers over JDBC. Each call creates and closes its own statement but never closes
 * or commits the connection; the caller owns the connection.
 */
public class JdbcOperator {
	
	public JdbcOperator() {
		super();
	}

	/**
	 * Runs one SQL string as is, with no dialect and no parameters; any result of the statement is
	 * dropped.
	 */
	public static void execute(Connection con, final String sql) throws Exception {
		class ExecuteStatementCallback implements StatementCallback, SqlProvider {

			public Object doInStatement(Statement statement) throws SQLException {
				statement.execute(sql);
				return null;
			}

			public String getSql() {
				return sql;
			}
		}
		execute(con, new ExecuteStatementCallback());
	}
	
	/**
	 * Runs a plain SQL query and returns whatever the extractor builds. The result set is closed
	 * before this returns, so the extractor must copy out all it needs.
	 */
	public static Object query(Connection con, final String sql, final ResultSetExtractor rse) throws Exception {
		class QueryStatementCallback implements StatementCallback, SqlProvider {

			public Object doInStatement(Statement statement) throws Exception {
				ResultSet rs = null;
				try {
					rs = statement.executeQuery(sql);
					return rse.extractData(rs);
				}
				finally {
					DBUtils.closeResultSet(rs);
				}
			}

			public String getSql() {
				return sql;
			}
		}
		return execute(con, new QueryStatementCallback());
	}
	
	/**
	 * Shared runner for the string based calls: it opens a statement, hands it to the callback and
	 * closes it even when the callback throws.
	 */
	private static Object execute(Connection con, StatementCallback action) throws Exception {
		// A null connection fails here with a clear message instead of a NullPointerException from
		// createStatement.
		if (con==null) {
			throw new RuntimeException("No Connection!");
		}

		Statement stmt = null;
		try {
			//创建Statement
			stmt = con.createStatement();

			//执行action
			return action.doInStatement(stmt);

		}
		finally {
			DBUtils.closeStatement(stmt);
		}
	}

	/**
	 * Execute a database query with a prepared statement, giving
	 *
	 * @param con the connection on which session is.
	 * @param dialect The dialect of the dbms.
	 * @param select the select
	 * @param rse with access to the result set, to extract
	 * all results.
	 */
	public static Object executeQuery(Connection con, Dialect dialect, Select select, ResultSetExtractor rse) throws Exception {
		if (con == null || dialect == null) {
			throw new RuntimeException("No Connection or dialect!");
		}

		ResultSet rs = null;
		PreparedStatement st = null;
		try {
			// The dialect must be applied before the statement is built, so that the SQL text
			// matches the target dbms.
			select = (Select)select.applyDialect(dialect);
			st = select.createPreparedStatement(con);

			//执行查询，并返回执行结果.
			rs = st.executeQuery();

			//处理执行结果.
			return rse.extractData(rs);

		}
		finally {
			// Closed in reverse order of opening: the result set first, then its statement.
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(st);
		}
	}
	
	/**
	 * 新增数据到数据表中.
	 *
	 * @param con 某连接上.
	 * @param dialect 在此种dbms上.
	 * @param insert 新增数据.
	 *
	 * @return 该数据的主键值.
	 *
	 */
	public static Serializable execute(Connection con, Dialect dialect, Insert insert, boolean needIdentity) throws Exception {
		PreparedStatement ps = null;

		Serializable id = null;
		
		try {
			insert = (Insert)insert.applyDialect(dialect);
			//真正执行语句
			ps = insert.createPreparedStatement(con);
			if (ps == null) {
				throw new RuntimeException("Can not create statement from connection!");
			}
			
			ps.executeUpdate();
			if(needIdentity){
				PreparedStatement idst = null;
				try {
				    // The key column name "id" and the BIGINT type are fixed here, so identity
				    // lookup only fits tables whose key column is named id.
				    idst = con.prepareStatement(dialect.getIdentitySelectString(insert.getTable().getName(), "id", Types.BIGINT));
				    // longClass is filled in lazily on first use, so the key always comes back as
				    // a Long.
				    id = getIdentifier(idst.executeQuery(), longClass == null ? (longClass = classForName("java.lang.Long")) : longClass);
				    // The identity query has to run on the same connection as the insert; many
				    // dbms only report the last generated key per session.
				    return id;
				}
				finally{
					DBUtils.closeStatement(idst);
				}
			}
			return null;
		}
		finally {
			DBUtils.closeStatement(ps);
		}
	}
	
	
    public static void execute(Connection con, Dialect dialect, DML dml) throws Exception {
	    execute(con, dialect, dml ,false);
    }
	
	/**
	 * 执行DML语句.
	 *
	 * @param con 某连接上.
	 * @param dialect 在此种dbms上.
	 * @param dml 所执行的语句.
	 *
	 * @return 影响了多少条目, 不是更新时为-1.
	 *
	 */
	private static int execute(Connection con, Dialect dialect, DML dml, boolean isUpdate) throws Exception {
		PreparedStatement ps = null;
		
		try {
			dml = (DML)dml.applyDialect(dialect);

			//真正执行语句
			ps = dml.createPreparedStatement(con);
			if (ps == null) {
				throw new RuntimeException("Can not create statement from connection!");
			}

			//根据结果自己处理
			return isUpdate ? ps.executeUpdate() : ps.execute()==false ? -1 : -1;
            
		}
		finally {
			DBUtils.closeStatement(ps);
		}
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public static int executeDelete(Connection con, Dialect dialect, Delete delete) throws Exception {
		return execute(con, dialect, delete, true);
	}

	/**
	 * Returns the number of rows updated.
	 */
	public static int executeUpdate(Connection con, Dialect dialect, Update update) throws Exception{
		return execute(con, dialect, update, true);
	}

	/**
	 * The Id return by insert operation, in jdbc, the type is Long.
	 *
	 * @param rs The Result set
	 * @param clazz which kind of integer type.
	 * @return Long the id.
	 *
	 * @exception java.lang.RuntimeException if no id if created or the
	 * type of id is illegal.
	 * @exception java.sql.SQLException if SQL errors happen.
	 */
	private static Serializable getIdentifier(ResultSet rs, Class clazz)throws SQLException{
		if (rs.next()) {
			if (clazz == (longClass == null ? (longClass = classForName("java.lang.Long")) : longClass)) {
				return new Long(rs.getLong(1));
			} else if (clazz == (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)) {
				return new Integer(rs.getInt(1));
			} else if (clazz == (shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass)) {
				return new Short(rs.getShort(1));
			} else if (clazz == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) {
			    return rs.getString(1);
			} else {
				// Any other requested type is rejected, even when the row exists.
				throw new RuntimeException("this id generator generates long, integer, short or string");
			}
		}
		else{
			// An empty identity result counts as an error, not as a null id.
			throw new RuntimeException("No Idetity");
		}
	}

	/**
	 * 将字符串转换为类.
	 *
	 * @param name 类的名字
	 *
	 * @return 名字对应的类
	 *
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Lazily cached Class objects for getIdentifier. They are not synchronized; a race only
	 * repeats Class.forName, which yields the same object.
	 */
	static Class integerClass;
	static Class shortClass;
	static Class stringClass;
	static Class longClass;
}
