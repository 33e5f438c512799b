/*
 * Writes error, execution, access, export and print records into tables of an embedded HSQLDB
 * database, and creates those tables, their indexes and a weekly cleanup timer lazily on the first
 * record call. Each public record method is synchronized and follows the same steps: return early
 * when the state is off or in error, run init once, mark the manager off while the insert runs,
 * then set it back to on. All database work goes through the one class-wide connection from getDB,
 * including the jdbcTemplate used by the inserts and by the cleanup task.
 */
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.base.dao.JdbcTemplate;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DBRecordManager implements RecordManager
{
	
	//缓存的数据库连接
	private static JDBCDatabaseConnection databaseConnection;
	
	//JdbcTemplate，用于写入记录及定期清空trace大字段
	private JdbcTemplate jdbcTemplate;
	
	//错误状态，负数. 正数为正常状态
	private static final int STATE_ERROR = -2;
	
	//关闭状态
	private static final int STATE_OFF = -1;
	
	//开启状态
	private static final int STATE_ON = 1;
	
	//当前log的状态
	private int state = STATE_OFF;
	
	//标志是否已经初始化表结构
	private boolean inited = false;
	
	/**
	 * Starts in the on state although no tables exist yet, so the first record call is what
	 * triggers init.
	 */
	public DBRecordManager() {
		this.state = STATE_ON;
	}

	/**
	 * 初始化数据库表格
	 * @throws Exception
	 *
	 */
	private void init() throws Exception 
	{
		// Set before any work so that a failed init is not retried; the error state left behind
		// makes later record calls return at their state check.
		this.inited = true;
		// Off while init runs, so a record call that re-enters on the same thread (the caller's
		// lock is reentrant) returns early instead of recursing into init.
		this.state = STATE_OFF;
		Connection conn = null;
		try {
			//生成数据表
			conn = getDB().createConnection();
			RecordTables tables = new RecordTables();
            tables.generatorModuleTables(conn);
            tables.generateIndexs(conn);
            // jdbcTemplate is only assigned here, so executeInsert and DelTimerTask need a
            // successful init first.
            jdbcTemplate = new JdbcTemplate(getDB());
            //定期清空trace任务
            initDelTraceTimer();
            
		} catch (Exception e) {
			// Once here, every record method returns at its state check before reaching the code
			// that sets the state to on, so the manager stays in error.
			this.state = STATE_ERROR;
			throw e;
		} finally {
			DBUtils.closeConnection(conn);
		}
        
        // Reached only when no exception was thrown above.
        this.state = STATE_ON;
	}
    
    /**
     * OK状态不一定是可行,也有可能是执行状态,因为它还没有初始化,所以并不知道自己的状态
     * @return
     *
     */
    public synchronized boolean isOK()
    {
    	// Only STATE_ERROR counts as not OK, so a new manager that has not run init and one that
    	// is busy writing (off) both report true.
    	return this.state != STATE_ERROR;
    }
    
	/**
	 * 获得数据库连接信息 
	 * 采用了半内置的数据库 - HSQLDB
	 * 
	 * @return 数据库连接信息
	 */
	public static synchronized JDBCDatabaseConnection getDB() 
	{
        // Built once per class under the class lock; later calls return the same object.
        if (databaseConnection == null) {
            Map otherAttr = new HashMap();
            otherAttr.put("hsqldb.cache_size_scale", new Integer(8));
            otherAttr.put("hsqldb.cache_scale", new Integer(8));
            otherAttr.put("hsqldb.cache_file_scale", new Integer(8));
            otherAttr.put("hsqldb.default_table_type", "cached");
            otherAttr.put("hsqldb.applog", new Integer(0));
            DBCPConnectionPoolAttr poolAttr = new DBCPConnectionPoolAttr();
            poolAttr.setInitialSize(10);    //初始化连接数目
            poolAttr.setMaxActive(100);     //最大连接数目  
            poolAttr.setMaxIdle(30);        //最大的空闲连接数目
            poolAttr.setMinIdle(10);        //最小的空闲连接数
            poolAttr.setMaxWait(5000);   //5s //没有连接了,返回等待时间
            databaseConnection = DBUtils.getEmbeddedDB("logdb", otherAttr, 5, poolAttr);
        }

		return databaseConnection;
	}
	
	/**
	 * 记录错误类信息
	 * @param msg 错误信息
	 * @throws Exception
	 *
	 */
	public synchronized void recordErrorInfo(String tname, short type, String msg, String trace, String sinfo) throws Exception 
	{
		// Covers both off (-1) and error (-2), since both are at or below STATE_OFF.
		if (this.state <= STATE_OFF) {
			return;
		}
		if (!inited) {
			this.init();
		}
		// Off during the insert, so any record call made on this thread while it runs returns
		// early instead of recursing.
		this.state = STATE_OFF;
		try {
			Insert insert = ErrorRecord.getInstance().createInsert(tname, type, msg, trace, sinfo, new Date());
			this.executeInsert(insert);
		} finally {
			// The finally restores on even when the insert throws; the exception still reaches the
			// caller.
			this.state = STATE_ON;
		}
	}
    
	/**
	 * 记录执行类信息
	 * @param tname 模块名
	 * @param type 类型
	 * @param param 参数
	 * @param exetime 执行时间
	 * @throws Exception
	 *
	 */
    public synchronized void recordExecuteInfo(String tname, DeclareRecordType type, String param, long exetime) throws Exception 
    {
		if (this.state <= STATE_OFF) {
			return;
		}
		if (!inited) {
			this.init();
		}
		this.state = STATE_OFF;
		try {
			// type must not be null, because its mark is read before the insert is built.
			Insert insert = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), param, exetime, new Date());
			this.executeInsert(insert);
		} finally {
			this.state = STATE_ON;
		}
    }
    
    /**
     * 记录执行类, 不执行功能的访问操作的信息
     * @param tname 模块名称
     * @param type 执行类型
     * @param param 参数
     * @throws Exception
     *
     */
    public synchronized void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, String param) throws Exception
    {
		if (this.state <= STATE_OFF) {
			return;
		}
		if (!inited) {
			this.init();
		}
		this.state = STATE_OFF;
		try {
			// Uses the createInsert overload without an execution time, unlike recordExecuteInfo.
			Insert insert = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), param, new Date());
			this.executeInsert(insert);
		} finally {
			this.state = STATE_ON;
		}
    }
    
    /**
     * 记录导出类信息
     * @param tname 模块名称
     * @param param 参数
     * @param type 导出类型
     * @param time 时间
     * @throws Exception
     *
     */
	public synchronized void recordExportInfo(String tname, String param, DeclareRecordType type, long time) throws Exception 
	{
		if (this.state <= STATE_OFF) {
			return;
		}
		if (!inited) {
			this.init();
		}
		this.state = STATE_OFF;
		try {
			Insert insert = ExportRecord.getInstance().createInsert(tname, type.getTypeMark(), param, time, new Date());
			this.executeInsert(insert);
		} finally {
			this.state = STATE_ON;
		}
	}
    
    /**
     * 记录打印类信息
     * @param tname 模块名称
     * @param param 参数
     * @param printType 打印方式
     * @throws Exception
     *
     */
    public synchronized void recordPrintInfo(String tname, String param, DeclareRecordType printType) throws Exception 
	{
		if (this.state <= STATE_OFF) {
			return;
		}
		if (!inited) {
			this.init();
		}
		this.state = STATE_OFF;
		try {
			Insert insert = PrintRecord.getInstance().createInsert(tname, printType.getTypeMark(), param, new Date());
			this.executeInsert(insert);
		} finally {
			this.state = STATE_ON;
		}
    }
    
	/**
	 * A null Insert from a record's createInsert is skipped without error.
	 */
	private void executeInsert(Insert insert) throws Exception {
		if (insert != null) {
			jdbcTemplate.execute(insert);
		}
	}
    
    /**
     * 每周清空一次trace字段
     *
     */
    private void initDelTraceTimer(){
    	// Each successful init starts its own Timer; the task runs on that timer's thread, outside
    	// the synchronized record methods.
    	Timer timer = new Timer();
    	//从下一个整周的时间点开始
    	long week = ((System.currentTimeMillis() / 1000 / 60 / 60 / 24 / 7 + 1) * 1000 * 60 * 60 * 24 * 7);
    	// Repeats every 604,800,000 ms, which is one week.
    	timer.schedule(new DelTimerTask(this), new Date(week), 1000L * 60 * 60 * 24 * 7);
    }
    
    /**
     * Keeps the manager only to reach its jdbcTemplate.
     */
    private static class DelTimerTask extends TimerTask{
    	
    	private final DBRecordManager recordManager;
    	
    	private DelTimerTask(DBRecordManager recordManager){
    		this.recordManager = recordManager;
    	}

		public void run() 
		{
			Where where = new Where();
			//按一周前与一月前的时间筛选错误记录,清空其调用栈
			Date week = new Date(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
			Date month = new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
			where.addColumn("logtime", 93, 4, week);
			where.addColumn("logtime", 93, 2, month);
			where.addColumn("trace", -1, 1, "");
			
			// The where entries use the JDBC type codes TIMESTAMP (93) for logtime and LONGVARCHAR
			// (-1) for trace, and the statement is built with the HSQLDB dialect.
			Update update = new Update(new Table("fr_errrecord"), where, new HSQLDialect());
			// Only trace is set to null on the matched rows; every other column of those rows is
			// kept.
			update.addColumn("trace", -1, null);
			try {
				recordManager.jdbcTemplate.execute(update);
			} catch (Exception e) {
				// Catching here keeps an exception from leaving run, which would cancel the Timer
				// and stop all later weekly runs.
				FRContext.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
			}
			
		}
    	
    }
}
