/*
 * Describes a data set backed by a database connection and a SQL query template, with a sharing
 * flag, a memory row limit and an optional paging query. At run time createDataModel gets
 * parameter values through the inherited processParameters and substitutes them into the query in
 * getNewQuery. It then hands the finished SQL to a registered sheet-level creator, or to the
 * default factory when none is registered. createCacheableDBResultSet chooses between a
 * memory-cached and a disk-cached model by row count. readXML and writeXML round-trip the
 * connection, query, attributes and paging query.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.core.A;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.DataModel;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.util.ParameterHelper;
import com.fr.util.SynchronizedLiveDataModelUtils;

/**
 * 数据库数据集
 */
public class DBTableData extends AbstractParameterTableData implements XMLable{
    /**
     * Computed once in the static block when the class loads; isShareTableData also requires this
     * to be true, on top of the instance's own share flag.
     */
    private static boolean shareAvailable = true;
    private DatabaseConnection database; // 数据库
    private String query;                // 查询语句
    private boolean share = false;       //是否分享表数据
    /**
     * Defaults to -1, which is also the value readXML falls back to when the maxMemRowCount
     * attribute is missing.
     */
    private int maxMemRowCount = -1;
    private String pageQuerySql         =   null;   // 分页查询语句
    static{
        // Both checks must pass, and the result stays fixed for the lifetime of the class; it is
        // never re-evaluated afterwards.
        shareAvailable = com.fr.base.core.util.A.A.A(A.B()) && com.fr.base.core.util.A.A.a.E();
    }

    /**
     * 默认构造方法
     */
    public DBTableData() {
        // Starts with the JDBC-ODBC bridge driver class name and an empty URL, user, password and
        // query, to be filled in later through the setters or readXML.
        this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "", "");
    }
    
    /**
     * 构造方法
     * @param driver 数据库驱动
     * @param url 数据库连接
     * @param username 用户名
     * @param password 密码
     * @param query 数据查询sql
     */
    public DBTableData(String driver, String url, String username,
                       String password, String query) {
        // Wraps the four connection settings in a new JDBCDatabaseConnection and delegates to the
        // two-argument constructor.
        this(new JDBCDatabaseConnection(driver, url, username, password), query);
    }
    
    /**
     * 构造方法
     * @param database 数据库连接
     * @param query 查询sql
     */
    public DBTableData(DatabaseConnection database, String query) {
        this.setDatabase(database);
        this.setQuery(query);
    }
    
    /**
     * 获得数据库连接
     * @return 数据库连接
     */
    public DatabaseConnection getDatabase() {
        return database;
    }
    
    /**
     * 设置数据库连接
     * @param database 数据库连接
     */
    public void setDatabase(DatabaseConnection database) {
        this.database = database;
    }
    
    /**
     * 获得查询sql
     * @return 查询sql
     */
    public String getQuery() {
        return query;
    }

    /**
     * 获得分页查询sql
     * @return  分页查询sql
     */
    public String getPageQuerySql() {
        return pageQuerySql;
    }

    /**
     * 设置分页查询sql
     * @param pageQuerySql 分页查询sql
     */
    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql = pageQuerySql;
    }
    
    public int getMaxMemRowCount() {
        return this.maxMemRowCount;
    }
    
    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }
    
    public boolean isShare() {
        return this.share;
    }
    
    public void setShare(boolean share) {
        this.share = share;
    }
    
    /**
     * Sharing takes effect only when it is allowed for the class as a whole and also requested on
     * this instance; setShare(true) alone is not enough if the class-level check failed.
     */
    public boolean isShareTableData() {
        return shareAvailable && share;
    }
    
    /**
     * 设置查询sql
     * @param query 查询sql
     */
    public void setQuery(String query) {
        this.query = query;
    }
    
   public DataModel createDataModel(Calculator calculator) {
        // The stored query is a template: parameter values taken from the calculator are
        // substituted into a fresh string, so the template itself is never overwritten.
        String query = this.getNewQuery(super.processParameters(calculator));
        SynchronizedLiveDataModelUtils.DataModelCreator creator = SynchronizedLiveDataModelUtils.getSheetExecuter();
        DataModel dm = null;
        // The resolved SQL goes to the registered creator, or to the default factory when
        // getSheetExecuter returns null.
        if (creator != null) {
        	dm = creator.createDBDataModel(this, query);
        } else {
        	dm = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, query);
        }
        
        return dm;
    }
    
    /**
     * 根据行数限制创建内存表或硬盘表
     * @param db
     * @param query
     * @param rowLimit 小于0时为内存表；否则若能直接得到的行数小于rowLimit则为内存表，其余为硬盘表
     * @return
     */
	public static AbstractDBDataModel createCacheableDBResultSet(DatabaseConnection db, String query, long rowLimit) {
        // The disk-cached model is built first because its shortcutGetRowCount is what probes the
        // size; it is simply discarded when a memory model is chosen instead.
        AbstractDBDataModel rs = new DiskCacheDBDataModel(db, query);
        if (rowLimit < 0l) { 
            rs = new MemCachedDBDataModel(db, query);
        } else {
        	int rowCount = rs.shortcutGetRowCount();
        	// A negative count means the size could not be obtained directly, so the disk model is
        	// kept. With rowLimit 1000, a count of 200 gives a memory model, while a count of 1000
        	// or -1 stays on disk.
        	if (rowCount >= 0 && rowCount < rowLimit) {   // 行数可直接得到且小于限制值时用内存表
        		rs = new MemCachedDBDataModel(db, query);
        	} 
        }
        return rs;
	}

    protected String getNewQuery(Parameter[] ps) {
        String newQuery = ParameterHelper.analyzeCurrentContextTableData4Templatee(this.getQuery(), ps);
        return newQuery;
    }
    
    public void setParameters(Parameter[] ps) {
	    // Assigns the inherited parameters field directly, replacing any earlier array.
	    this.parameters = ps;
    }
    
    public void readXML(XMLableReader reader) {
        // Handles one child node per call, after the superclass has read its own part; unknown
        // tags are ignored. Query and PageQuery elements with no value leave the current SQL
        // untouched.
        super.readXML(reader);
    	if (reader.isChildNode()){
            String tagName = reader.getTagName();
            if("Attributes".equals(tagName)) {
                this.setShare(reader.getAttrAsBoolean("share", false));
                this.setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            } else if("Connection".equals(tagName) || "Database".equals(tagName)){
                // A connection element without a class attribute is skipped. A connection that is
                // not a DatabaseConnection is not assigned, so the previous database stays in
                // place.
                String className = reader.getAttrAsString("class", null);
    			if(className != null) {
    				Connection db=DataXMLUtils.readXMLConnection(reader);
    				if(db instanceof DatabaseConnection) {
    					this.setDatabase((DatabaseConnection)db);
    				}
    			}
            } else if("Query".equals(tagName)){
                String q = null;
                if ((q = reader.getElementValue()) != null){
                    this.setQuery(q);
                }
            } else if("PageQuery".equals(tagName)){
                String ptag = null;
                if ((ptag = reader.getElementValue()) != null){
                    this.setPageQuerySql(ptag);
                }
            } else if("JDBCDatabase".equals(tagName)) {
                // The JDBCDatabase tag always yields a JDBCDatabaseConnection, which is read in
                // place from the element.
                JDBCDatabaseConnection renderer = new JDBCDatabaseConnection();
                reader.readXMLObject(renderer);
                this.setDatabase(renderer);
            }
        }
    }
    
    public void writeXML(XMLPrintWriter writer){
        super.writeXML(writer);
        writer.startTAG("Attributes");
        // share is written only when true, which matches the false default that readXML applies
        // when the attribute is absent.
        if(share) {
            writer.attr("share", share);
        }
        writer.attr("maxMemRowCount", this.getMaxMemRowCount())
              .end();
    	if(this.database != null){
                DataXMLUtils.writeXMLConnection(writer, this.database);
        }
    	// Query is written unconditionally, while PageQuery is omitted when null, so reading the
    	// file back leaves pageQuerySql at null.
    	writer.startTAG("Query")
    	.textNode(this.getQuery())
    	.end();
        if(pageQuerySql  != null){
            writer.startTAG("PageQuery")
            .textNode(pageQuerySql)
            .end();            
        }
    }
    
    public String toString(){
        return database + "[Query:" + getQuery() + "]";
    }
    
    /**
     * Clone
     * @return 克隆对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException{
        DBTableData td = (DBTableData)super.clone();
        // The copy gets the same DatabaseConnection object as the original, since only the
        // reference is assigned.
        td.setDatabase(this.getDatabase());
        td.setQuery(this.getQuery());
        td.setMaxMemRowCount(this.getMaxMemRowCount());
        td.setPageQuerySql(this.getPageQuerySql());
        return td;
    }

    /**
     * 等于
     * @return 两个数据集是否相等
     */
    public boolean equals(Object obj) {
        // Compares query, connection, row limit and paging query on top of the inherited
        // comparison, using ComparatorUtils.equals for the object fields.
        return obj instanceof DBTableData
            && super.equals(obj)
            && ComparatorUtils.equals(this.query, ((DBTableData)obj).query)
            && ComparatorUtils.equals(this.database, ((DBTableData)obj).database)
            && this.maxMemRowCount == ((DBTableData) obj).maxMemRowCount
            && ComparatorUtils.equals(this.pageQuerySql, ((DBTableData)obj).pageQuerySql);       
            
    }
}
