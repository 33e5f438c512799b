/*
 * Each public method opens a new connection from the wrapped DatabaseConnection, hands it to the
 * matching JdbcOperator static method, and closes it in a finally block. The dialect is shared
 * across calls: it is cached on first use by the Select, Insert and DML paths, while raw SQL
 * strings skip it. Only the insert path runs as an explicit transaction.
 */
package com.fr.base.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.impl.DatabaseConnection;

import java.io.Serializable;
import java.sql.Connection;

public class JdbcTemplate {

	private DatabaseConnection databaseConnection;
	
	/**
	 * Built from the first connection that asks for it, then reused for every later call on this
	 * template.
	 */
	private Dialect dialect = null;

    public JdbcTemplate(DatabaseConnection databaseConnection) {
	    this.databaseConnection = databaseConnection;
    }
    
    private Dialect getDialect(Connection c) {
    	if (dialect == null) {
    		synchronized(this){
    			dialect = DialectFactory.generateDialect(c);
    		}
    	}
    	return dialect;
    }

    public void execute(String sql) throws Exception {
    	Connection c = databaseConnection.createConnection();
    	try {
    		JdbcOperator.execute(c, sql);    		
    	}
    	finally {
    		DBUtils.closeConnection(c);
    	}
    }

    public Object query(String sql, ResultSetExtractor rse) throws Exception {
    	Connection c = databaseConnection.createConnection();
    	try {
    		return JdbcOperator.query(c, sql, rse);
    	}
    	finally {
    		DBUtils.closeConnection(c);
    	}
    }
    
    public Object executeQuery(Select select, ResultSetExtractor rse) throws Exception {
    	Connection c = databaseConnection.createConnection();
    	try {
    		return JdbcOperator.executeQuery(c, getDialect(c), select, rse);
    	}
    	finally {
    		DBUtils.closeConnection(c);
    	}
    }

    public Serializable execute(Insert insert, boolean needIdentity) throws Exception {
    	Connection c = databaseConnection.createConnection();
    	try {
    		Dialect digt = getDialect(c);
    		// Saves the caller's auto-commit mode so it can be restored after the commit. The
    		// insert and the optional identity lookup then commit together.
    		boolean b = c.getAutoCommit();
    		digt.setAutoCommit(c, false);
    		Serializable s = JdbcOperator.execute(c, digt, insert, needIdentity);
    		c.commit();
    		digt.setAutoCommit(c, b);
    		return s;
    	}
    	catch (Exception e) {
    		// Rolls the insert back. Any rollback error is swallowed so that the original
    		// exception is the one rethrown.
    		if (c != null) {
    			try {
					c.rollback();
				} catch (Exception e1) {
				}
    		}
    		throw e;
    	}
    	finally {
    		DBUtils.closeConnection(c);
    	}
    }

    public void execute(DML dml) throws Exception {
    	Connection c = databaseConnection.createConnection();
    	try {
    		// JdbcOperator runs the statement without counting affected rows, so nothing is
    		// returned here.
    		JdbcOperator.execute(c, getDialect(c), dml);
    	}
    	finally {
    		DBUtils.closeConnection(c);
    	}
    }
}
