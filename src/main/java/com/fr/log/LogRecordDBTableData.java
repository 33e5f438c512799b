/*
 * Base for table data that query the log record tables in the database held by DBRecordManager.
 * createDataModel first makes sure the record tables and indexes exist, then resolves the
 * subclass's declared parameters. It optionally trims START_TIME and END_TIME to whole days,
 * substitutes the values into the subclass query and returns a cached data model on the record
 * database. Subclasses supply getDefineParameters and getQuery, and may turn off day trimming
 * through onlyDay.
 */
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.DataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.report.script.Calculator;
import com.fr.util.ParameterHelper;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LogReport 的日志封装表，所有的自定义日志封装工程都应该继承此表。
 */
public abstract class LogRecordDBTableData extends AbstractParameterTableData {
    
    //记录表是否已经检测过
    private static boolean TABLE_CHECKED = false;
    
    public LogRecordDBTableData(){
        // Called from the constructor, so subclass implementations must not rely on their own
        // instance fields; the shown subclasses return literal arrays.
        parameters = getDefineParameters();
    }
    
    /**
     * Table and index creation runs once, guarded by a re-check inside the lock. The flag is set
     * even when creation fails, so a failure is logged once and not retried.
     */
    private static void checkTableExsit(){
        if(TABLE_CHECKED) {
         return;     
        }
        
        // Locks on the LogRecordDBTableData Class object, which is loaded into lockClass on first
        // entry.
        synchronized (lockClass == null ? (lockClass = classForName("com.fr.log.LogRecordDBTableData")) : lockClass) {
            if(TABLE_CHECKED) {
                return;
            }
            
            Connection conn = null;
            try {
                conn = DBRecordManager.getDB().createConnection();
                RecordTables tables = new RecordTables();
                tables.generatorModuleTables(conn);
                tables.generateIndexs(conn);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(),e);
            } finally {
                DBUtils.closeConnection(conn);
            }
            
            TABLE_CHECKED = true;
        }
    }


    /**
     * 获得要执行SQL语句相应的DataModel.
     * @return 返回要执行SQL语句相应的DataModel.
     */
    public DataModel createDataModel(Calculator c) {
        checkTableExsit();
        Parameter[] params = super.processParameters(c);
        if(params != null && onlyDay()) {
            for (int i = 0; i < params.length; i++) {
                // START_TIME strings keep only their first ten characters, the yyyy-MM-dd part,
                // and non-string values pass unchanged; a string shorter than ten characters makes
                // substring throw StringIndexOutOfBoundsException.
                if("START_TIME".equals(params[i].getName())) {
                    Object objS = params[i].getValue();
                    
                    if(objS instanceof String) {
                        objS = ((String)objS).substring(0,10);
                    }
                    
                    params[i].setValue(objS);
                    
                } else if("END_TIME".equals(params[i].getName())) {
                    Object objS = params[i].getValue();
                    
                    if(objS instanceof String) {
                        String s = ((String)objS).substring(0,10);
                      
                        //截取日期部分，然后结束时间增加1天
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date eDate = simpleDate.parse(s);
                            // Adding one day makes the query's "< END_TIME" cover the whole chosen
                            // end day: an end value on day D becomes the start of day D+1.
                            objS = simpleDate.format(new Date(eDate.getTime() + 24 *60 * 60 * 1000L));
                        } catch (ParseException se) {
                            // An end date that doesn't parse as yyyy-MM-dd surfaces as an
                            // unchecked exception from createDataModel.
                            throw new RuntimeException(se);
                        }
                    }
                    
                    params[i].setValue(objS);
                    
                }
            }
        }
        
        //用参数替换查询语句中的变量
        String query = ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), params);
        return new MemCachedDBDataModel(getDataBaseConnection(), query);
    }
    
     /**
      * Subclasses return false to use START_TIME and END_TIME unchanged, time of day included.
      */
     protected boolean onlyDay() {
         return true;
     }
    
    /**
     * 构建本实例要用到的数据库连接.
     * @return 返回该执行SQL语句要用到的数据库连接.
     */
    private DatabaseConnection getDataBaseConnection() {
        return DBRecordManager.getDB();
    }

    /**
     * 定义SQL语句.
     */
    protected abstract String getQuery();

    protected abstract Parameter[] getDefineParameters();

    private static Class lockClass;

    /**
     * Turns the checked lookup into an Error so it can be used inside the synchronized expression.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
