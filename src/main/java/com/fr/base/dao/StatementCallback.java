package com.fr.base.dao;

import java.sql.Statement;

/**
 * Generic callback interface for code that operates on a JDBC Statement. Allows
 * to execute any number of operations on a single Statement, for example a
 * single <code>executeUpdate</code> call or repeated <code>executeUpdate</code>
 * calls with varying SQL.
 * 
 * <p>
 * Used internally by JdbcOperator.
 */
public interface StatementCallback {

	/**
	 * Returns whatever the caller should get back from JdbcOperator.execute; null is allowed.
	 */
	Object doInStatement(Statement statement) throws Exception;

}
