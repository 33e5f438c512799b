/*
 * Base for a database table described in code. Subclasses declare columns in initColumns and
 * supply getTable. checkExist probes the table with a SELECT of every declared column. createTable
 * skips tables that already exist, otherwise builds a dialect-specific CREATE TABLE with the check
 * filter, foreign reference and unique keys, then executes and commits it. dropTable issues DROP
 * TABLE with a dialect-quoted name and rethrows SQL errors.
 */
package com.fr.data.core.db.tableObject;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.dao.UniqueKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTableObject implements TableObject {
	protected List columnsList = new ArrayList();
    
    /**
     * Set to true only after this instance has itself created the table successfully.
     */
    protected boolean newTable = false;

    /**
     * Stays null until addUniqueKey receives its first non-null key.
     */
    protected List uniqueKeyList = null;

    public AbstractTableObject() {
        // This runs before the subclass's field initializers, so initColumns must not depend on
        // subclass instance fields.
        initColumns();
    }

    protected abstract void initColumns();

    /**
     * 外键关联
     *
     * @return 外键关联
     */
    public String foreignReference() {
        return null;
    }

    protected Column getColumn(int i) {
        return (Column)columnsList.get(i);
    }

    protected void addColumn(Column column) {
        if(column != null) {
            columnsList.add(column);
        }
    }
    
    protected void addColumn(String name, int type, ColumnSize size) {
    	addColumn(name, type, size, true);
    }

    /**
     * The name-based overloads default the fourth flag to true and primaryKey and autoIncrease to
     * false.
     */
    protected void addColumn(String name, int type, ColumnSize size, boolean conlun) {
    	addColumn(name, type, size, conlun, false);
    }

    protected void addColumn(String name, int type, ColumnSize size, boolean conlun, boolean primaryKey) {
    	addColumn(name, type, size, conlun, primaryKey, false);
    }

    protected void addColumn(String name, int type, ColumnSize size, boolean conlun, boolean primaryKey, boolean autoIncrease) {
        Column column = new Column(name, type, size, null, conlun, primaryKey, autoIncrease);
        columnsList.add(column);
    }

    /**
     * Returns check existence of the the table
     *
     * @param conn 数据库连接
     * @return Returns check existence of the the table
     */
    public boolean checkExist(Connection conn) {
        // Existence is tested by preparing and running a SELECT of every declared column, so a
        // table that lacks any of those columns also reports false.
        Select sql = new AbstractTableObjectClosure(this, getTable(), DialectFactory.generateDialect(conn));

        int size = columnsList.size();
        for(int i = 0; i < size; i++){
            sql.addColumnName(getColumn(i).getName());
        }
        PreparedStatement pstmt = null;
        try {
            pstmt = sql.createPreparedStatement(conn);
        } catch(SQLException e) {
            // A failure to prepare the statement is taken as "table does not exist".
            return false;
        }

        try{
            // Only whether the query runs matters; the result set is never read.
            pstmt.executeQuery();
            pstmt.close();
        }catch(SQLException e){
            try{
                pstmt.close();
            }catch(SQLException ex){
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
            return false;
        }

        return true;
    }

    /**
     * 添加UniqueKey
     *
     * @param uniqueKey UniqueKey
     */
    public void addUniqueKey(UniqueKey uniqueKey){
        if(uniqueKey == null) {
            return;
        }
        if(uniqueKeyList == null) {
            uniqueKeyList = new ArrayList();
        }

        uniqueKeyList.add(uniqueKey);
    }

    /**
     * 产生表结构
     *
     * @param conn 数据库连接
     */
    public void createTable(Connection conn) {
        // An existing table is left untouched, and its columns are not altered to match the
        // declaration.
        if(checkExist(conn)){
            return;
        }
        PreparedStatement pstmt = null;
        
        Dialect dialect = DialectFactory.generateDialect(conn);
        CreateTable sql = new CreateTable(getTable(), dialect);
        
        int size = columnsList.size();
        for(int i = 0; i < size; i++){
            sql.addColumn(getColumn(i));
        }
        sql.setCheckFilter(checkFilter());
        
        sql.setForeignReference(foreignReference());
        
        if(uniqueKeyList != null) {
            Iterator ite = uniqueKeyList.iterator();
            while(ite.hasNext()){
                sql.addUniqueKey((UniqueKey)ite.next());
            }
        }

        try {
            pstmt = sql.createPreparedStatement(conn);
            pstmt.execute();
            // The commit is explicit because the connection may not be in auto-commit mode.
            conn.commit();
            
            FRContext.getLogger().info(new StringBuffer().append("Table ").append(getTable().getName()).append(" has been created successfully!").toString());
            
            newTable = true;
            pstmt.close();
        } catch(Exception e) {
            FRContext.getLogger().error(e.getMessage() ,e);
            try{
                if(pstmt != null) {
                    pstmt.close();
                }
            }catch(SQLException ex){
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
            
        }
        
        // Oracle triggers are created after the create attempt, whether or not it succeeded.
        if(dialect instanceof OracleDialect){
            OracleDialect oracle = (OracleDialect)dialect;
            oracle.createTrigger(conn);
        }
    }

    /**
     * 删除TableObject表
     *
     * @param connection 连接
     * @throws Exception 抛出异常
     */
    public void dropTable(Connection connection) throws Exception{
        PreparedStatement pstmt = null;
        try {
            pstmt = connection.prepareStatement(
                "DROP TABLE " + DialectFactory.generateDialect(connection).column2SQL(getTable().getName())
            );
            pstmt.execute();
            FRContext.getLogger().info(new StringBuffer().append("Table ").append(getTable().getName()).append(" has been deleted successfully").toString());
            pstmt.close();
            connection.commit();
        } catch(SQLException e) {
            try{
                if(pstmt != null) {
                    pstmt.close();
                }
            }catch(SQLException ex){
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
           // The SQLException is rethrown after the statement is closed, so the caller decides how
           // to handle it.
           throw e;
        }
    }

    /**
     *  表校验表达式
     *
     * @return Returns table check expression
     */
    public String checkFilter() {
        return null;
    }
}
