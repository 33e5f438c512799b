/*
 * Builds a CREATE TABLE statement from columns added one at a time, plus an optional CHECK clause
 * and optional unique-key clauses. Every addColumn overload ends in the Column-taking one, which
 * appends to an ordered list. toStatementSQLString renders each column through Column.toSQL in
 * that order. It then adds a table-level PRIMARY KEY clause from createKeySQL unless the dialect
 * is a SybaseDialect, followed by the CHECK clause and any unique keys.
 * createPreparedStatementByValidatedParameters prepares the resulting text, which has no
 * placeholders to bind.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.SybaseDialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.UniqueKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 创建表.<br>
 * 可以添加列定义，生成create table语句。
 * <p>
 */
public class CreateTable extends AbstractDML {
	/**
	 * Columns in insertion order; getColumn indexes into this list, and both the column
	 * definitions and the key clause follow this order.
	 */
	private List columnsList = new ArrayList();
	
	private String checkFilter = null; 
	private String foreignReference = null;
	
	/**
	 * Stays null until the first addUniqueKey call, so null means no unique constraints and the
	 * whole unique-key step is skipped.
	 */
	private List uniqueKeyList = null;

	public void addColumn(Column column) {
		this.columnsList.add(column);
	}

    public void clearColumn(){
        this.columnsList.clear();
    }
    
    public Column getColumn(int index){
    	return (Column)this.columnsList.get(index);
    }
    
    public int getColumnSize(){
    	return this.columnsList.size();
    }
    
    public void addUniqueKey(UniqueKey uniqueKey){
    	if(this.uniqueKeyList == null){
    		this.uniqueKeyList = new ArrayList();
    	}
    	this.uniqueKeyList.add(uniqueKey);
    }
    
	/**
	 * Shorthand for a nullable, non-key, non-auto-increment column with no default value.
	 */
	public void addColumn(String columnName, int type, int size){
    	addColumn(columnName, type, size, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE);
    }
    
	/**
	 * The String-default overload passes foreignKey as FALSE.
	 */
	public void addColumn(String columnName, int type, int size, 
						Boolean PrimaryKey, String defaultValue, Boolean autoIncrement) {
    	this.addColumn(columnName, type, size, PrimaryKey, defaultValue, autoIncrement, Boolean.FALSE);
    }
    

    	
	/**
	 * A PrimaryKey of TRUE makes the column the primary key and NOT NULL.
	 */
	public void addColumn(String columnName, int type, int size, 
		Boolean PrimaryKey, Object defaultValue, Boolean autoIncrement, Boolean foreignKey) {

		// PrimaryKey and foreignKey are unboxed below, so both must be non-null or a
		// NullPointerException is thrown.
		Column column = new Column();
		column.setName(columnName);
		column.setValueType(type);
		column.setColumnSize(new ColumnSize(size));
		// A primary-key column is never nullable; for example PrimaryKey=FALSE gives
		// allowNull=true and PrimaryKey=TRUE gives allowNull=false.
		column.setAllowNull(!PrimaryKey.booleanValue());
		column.setDefaultValue(defaultValue);
		column.setPrimaryKey(PrimaryKey.booleanValue());
		column.setForeignKey(foreignKey.booleanValue());
		column.setSelfIncrease(autoIncrement);
		
		this.addColumn(column);
	}

    /**
     * Creates a <code>PreparedStatement</code> instance for executing this
     * dml.  The <code>SQL</code> clause used to create this statement depends
     * on the dml's characteristics.
     * 
     * @return newly created PrepareStatement
     * @throws SQLException if the dml cannot be executed in any way
     */
    public PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
        // Uses the inherited dialect field. The generated SQL has no placeholders, so nothing is
        // bound after preparing.
        final String sql = toStatementSQLString(dialect, conn);
        FRContext.getLogger().info(sql.toString());
        System.out.println(sql);
        return conn.prepareStatement(sql);
    }

    /**
     * Returns null when there is no table or no column at all, so callers must handle a null
     * result.
     */
    public String toStatementSQLString(Dialect dialect, Connection conn) {
        if (getTable() == null) {
            return null;
        }
        if (this.columnsList.isEmpty()) {
            return null;
        }

        // Rendered once and used both after CREATE TABLE and as an argument to each column's
        // toSQL.
        String tableSql = getTable().toStatementSQLString(dialect);

        StringBuffer sql = new StringBuffer("CREATE TABLE ");
        sql.append(tableSql).append('(');

        // Example: for columns ID (primary key) and NAME, the result reads CREATE TABLE
        // <table>(<ID def>,<NAME def>,PRIMARY KEY (<ID>)), with each piece rendered by the
        // dialect.
        int n = this.columnsList.size();

        //columns
        for (int i = 0; i < n; i++) {
        	Column column = getColumn(i);
            sql.append(column.toSQL(dialect, conn, tableSql));
            if (i < n - 1) {
                sql.append(',');
            }
        }
        
        // Sybase dialects get no table-level PRIMARY KEY clause. For other dialects the clause is
        // appended after a comma, and only when at least one column is marked primary.
        if (!(dialect instanceof SybaseDialect)) {
	        //primary key in default
	        String keySql = createKeySQL(PrimaryKeySqlGenerator);
	        if (StringUtils.isNotBlank(keySql)) {
	            sql.append(',').append(keySql);
	        }
        }
        
        //check
        String checkSQL = createCheckSQL();
        // createCheckSQL returns an empty string when no filter is set, so the comma is added only
        // for a real CHECK clause.
        if (StringUtils.isNotBlank(checkSQL)) {
            sql.append(',').append(checkSQL);
        }
        
        if (uniqueKeyList != null) {
            // Any unique key at all requires dialect support; without it the whole build fails
            // with a RuntimeException instead of dropping the constraint.
            if (!dialect.supportsUniqueConstraintInCreateAlterTable()) {
                throw new RuntimeException("Can not create unique key!");
            }
            for (Iterator iter = uniqueKeyList.iterator(); iter.hasNext();) {
                UniqueKey uniqueKey = (UniqueKey) iter.next();
                String constraintString = uniqueKey.sqlConstraintString(dialect);
                // A key whose constraint text is null is skipped, and no separator is added for
                // it.
                if (constraintString != null) {
                    sql.append(", ").append(constraintString);
                }
            }
        }

        sql.append(')');
        FRContext.getLogger().info(sql.toString());
        return sql.toString();
    }

	public String getCheckFilter() {
		return checkFilter;
	}

	public void setCheckFilter(String checkFilter) {
		this.checkFilter = checkFilter;
	}
	


	public String getForeignReference() {
		return foreignReference;
	}

	public void setForeignReference(String foreignReference) {
		this.foreignReference = foreignReference;
	}

	//------------------------------------------------------------------
	//create sql
	//------------------------------------------------------------------
	private String createCheckSQL(){
		// The filter is appended verbatim after CHECK, so it must already be valid SQL for the
		// dialect, including any parentheses it needs.
		if(StringUtils.isBlank(this.getCheckFilter()))
			return "";
		
		StringBuffer sqlBuf = new StringBuffer("CHECK ");
		sqlBuf.append(this.getCheckFilter());
		return sqlBuf.toString();
	}

	/**
	 * Collects the columns accepted by generator.filter in list order and lists their
	 * dialect-quoted names, then appends generator.extra. For example, key columns A and B with
	 * the primary-key generator give PRIMARY KEY (A,B), with the names as column2SQL renders them.
	 * Returns an empty string when no column matches.
	 */
	private String createKeySQL(KeySqlGenerator generator){
		//key filter
		List keyCol = new ArrayList();
		for(int i=0, size=this.getColumnSize(); i<size; i++){
			if(generator.filter(this.getColumn(i))){
				keyCol.add(this.getColumn(i));
			}
		}
		
		if (keyCol.size() < 1) {
			return "";
		}

		StringBuffer keySql = new StringBuffer();
		keySql.append(generator.name()).append(" (");

		int n = keyCol.size();
		for (int i = 0; i < n; i++) {
			keySql.append(dialect.column2SQL(((Column) keyCol.get(i)).getName()));
			if (i < n - 1) {
				keySql.append(',');
			}
		}
		keySql.append(')');
		
		keySql.append(generator.extra(this));
		
		return keySql.toString();
	}
	

    /**
     * Picks the columns marked as primary key and adds nothing after the closing parenthesis.
     */
    public static CreateTable.KeySqlGenerator PrimaryKeySqlGenerator = new KeySqlGenerator(){
		public boolean filter(Column column){
			return column.isPrimaryKey();
		}
		public String name(){
			return "PRIMARY KEY";
		}
		public String extra(CreateTable createTable){
			return "";
		}
	};

    /**
     * Picks the foreign-key columns and appends REFERENCES followed by getForeignReference
     * verbatim, so that text must hold the full target, such as a table and its column list.
     */
    public static CreateTable.KeySqlGenerator ForeignKeySqlGenerator = new KeySqlGenerator(){
		public boolean filter(Column column){
			return column.isForeignKey();
		}
		public String name(){
			return "FOREIGN KEY";
		}
		public String extra(CreateTable createTable){
			StringBuffer extra = new StringBuffer();
			extra.append(" REFERENCES ").append(createTable.getForeignReference());
			return extra.toString();
		}
	};
	
	/**
	 * Strategy for one table-level key clause: filter picks the columns, name gives the leading
	 * keyword, and extra gives any text after the closing parenthesis.
	 */
	public interface KeySqlGenerator{
		
		public boolean filter(Column column);
		
		public String name();
		
		public String extra(CreateTable createTable);
	}

	/**
	 * Falls back to DialectFactory.getDefaultDialect when no dialect is given.
	 */
	public CreateTable(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	public CreateTable(Table table, Dialect dialect) {
		super(table, dialect);
	}

}
