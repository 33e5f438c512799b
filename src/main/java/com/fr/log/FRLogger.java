/*
 * Logs messages through a java.util.logging logger named "FR" and, for errors, also passes a
 * summary to a swappable RecordManager. Error calls go into logAndRecordErrorInfo. It takes a
 * LogDeclare and LogDuaration from a LogPackedException in the cause chain, or else from
 * FRLogManager. It prefixes the message, logs it, then hands the template name, declare type,
 * parameter code, message and stack trace to recordErrorInfo, which records only when the log
 * config enables error recording. initRecord and closeRecord switch between the database record
 * manager and the no-op one, and createParamString renders a parameter map as sorted text without
 * the session filter parameters.
 */
package com.fr.log;

import com.fr.base.BaseSessionFilterParameterManager;
import com.fr.base.Inter;
import com.fr.base.file.ConfigManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.LogRecord;


/**
 * FR的日志接口。       用于记录服务器的日志信息.
 *
 *
 */
public class FRLogger {

    /**
     * Parameter names that createParamString leaves out, filled once at class load from the
     * session filter parameter list.
     */
    private static final List EXPECT_PARAM;

    static {
        List list = new ArrayList();
        list.addAll(Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters()));
        EXPECT_PARAM = list;
    }

    /**
     * Shared logger instance; close() sets it to null, so no logging method may be called after
     * close.
     */
    protected Logger LOGGER ;

    //错误信息的记录器,默认不记录
    private RecordManager recordManager = new NoRecordManager();

    /**
     * Read inside doPrivileged so the property can be read even when a security manager restricts
     * property access; it separates declare content from the error text.
     */
    private String lineSeparator = (String) AccessController.doPrivileged((java.security.PrivilegedAction) () -> System.getProperty("line.separator"));
    /**
     * Orders map entries by lower-cased key text, giving case-insensitive ordering in
     * createParamString.
     */
    private static Comparator entryNameComparator = new EntryNameComparator();

    public FRLogger() {
        LOGGER = Logger.getLogger("FR");
        // Until setLogLevel is called, only records at or above the FRLogLevel.ERROR value are
        // published.
        LOGGER.setLevel(FRLogLevel.ERROR);//这与log4j的Level的OFF,ERROR,INFO,DEBUG有区别
        // Without this, records would also be published by parent handlers such as the root
        // logger's console handler.
        LOGGER.setUseParentHandlers(false);//不使用parent的appender

        //默认添加控制台的appender
        LOGGER.addHandler(new ConsoleHandler() {
            // Blanks the source class before publishing; the record object is shared, so handlers
            // added later through addLogHandler also see the blank class name.
            public void publish(LogRecord record) {
                record.setSourceClassName("");
                super.publish(record);
            }
        });
    }
    
    /**
     * 判断日志记录器是否可用
     * @return
     */
    public boolean isRecordOK() {
        // Delegates to whichever record manager the constructor default, initRecord or closeRecord
        // last installed.
        return getRecordManager().isOK();
    }
    
    /**
     * 使用数据库记录日志
     */
    public void initRecord() {
        // Each call installs a new DBRecordManager; later error records go to the database when
        // the log config allows recording.
        recordManager = new DBRecordManager();
    }
    
    /**
     * 不使用数据库记录日志
     */
    public void closeRecord(){
        recordManager = new NoRecordManager();
    }

    /**
     * 增加日志记录器的的Handler
     * @param handler 默认已有控制台的appender
     */
    public void addLogHandler(Handler handler) {
        LOGGER.addHandler(handler);
    }

    /**
     * 设置日志级别
     * @param level, 日志级别, java.util.logging.Level, FRLogLevel
     */
    public void setLogLevel (Level level) {
        LOGGER.setLevel(level);
    }

    /**
     * 关闭Logger
     */
    public void close() {
        // Handlers are removed and closed before the logger reference is dropped.
        removeHandlers(LOGGER);
        LOGGER = null;
    }

    private void removeHandlers(Logger logger) {
        Handler[] handlers = logger.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            Handler handler = handlers[i];
            logger.removeHandler(handler);
            // A failing close is ignored so the remaining handlers are still removed and closed.
            try {
                handler.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * 调试日志
     * @param information info of debug, like debugging information
     */
    public void debug(String information) {
        LOGGER.log(FRLogLevel.DEBUG, information);
    }

    /**
     * 信息类
     * @param infromation info of information
     */
    public void info(String infromation) {
        // Routes through the private info(String, Level) with INFO; infoWithServerLevel uses the
        // same path with SERVER.
        info(infromation, FRLogLevel.INFO);
    }

    /**
     * 信息类，使用服务器级别记录
     * @param information
     */
    public void infoWithServerLevel(String information) {
        info(information, FRLogLevel.SERVER);
    }

    /**
     * 信息类
     * @param information info of infromation such as 'Report executes'
     */
    private void info(String information, Level level) {
        LOGGER.log(level, information);
    }
    
    /**
     * 记录参数
     * @param level,  the log level
     * @param msg, the message
     */
    public void log(Level level, String msg) {
        LOGGER.log(level, msg);
    }

    /**
     * 记录错误消息。需要记录有关消息
     * @param level,  the log level
     * @param msg, the message
     * @param throwable, the thrown  exception must implement the Throwable interface
     */
    public void log(Level level, String msg, Throwable throwable) {
        LOGGER.log(level, msg, throwable);
    }

    public void error(String err) {
        // A null throwable makes the logger use the message-only form and leaves the recorded
        // stack trace null.
        error(err, null);
    }

    public void error(String err, Throwable ex) {
        error(err, ex, FRLogLevel.ERROR);
    }

    public void errorWithServerLevel(String err) {
        error(err, null, FRLogLevel.SERVER);
    }

    public void errorWithServerLevel(String err, Throwable ex) {
        error(err, ex, FRLogLevel.SERVER);
    }

    private void error(String err, Throwable ex, Level level) {
        logAndRecordErrorInfo(err, ex, level);
    }

    private void logAndRecordErrorInfo(String err, Throwable ex, Level level) {

        LogDeclare declare = null;
        LogDuaration duaration = null;
        boolean isLogPackedException = false;

        // Walks the whole cause chain, and each LogPackedException found overwrites earlier
        // values, so the innermost one wins: X caused by packed P1 caused by packed P2 takes P2's
        // declare and duaration. A packed exception holding nulls still suppresses the
        // FRLogManager fallback.
        Throwable tmp = ex;
        while (tmp != null) {
            if(tmp instanceof LogPackedException) {
                isLogPackedException = true;
                LogPackedException logPackedException = (LogPackedException) tmp;
                declare = logPackedException.getLogDeclare();
                duaration = logPackedException.getLogDuaration();
            }
            tmp = tmp.getCause();
        }

        // LogPackedException不存在
        if(!isLogPackedException) {
            // Falls back to FRLogManager's current declare and session only when no packed
            // exception was found.
            declare = FRLogManager.getCurrentDeclare();
            duaration = FRLogManager.getSession();
        }

        //获取当前的Duaration
        String tname = Inter.getLocText("Error_With_Non_Template");
        if (duaration != null) {
            tname = duaration.getDuarationPrefix();
        }

        String paramCode = null;
        // 6 is recorded as the type when there is no declare; otherwise the declare's own type
        // replaces it.
        short     declareType = 6;
        if (declare != null) {
            // Declare content "Query" and err "boom" give "Query :" + line separator + "boom", and
            // this combined text is both logged and recorded.
            StringBuffer tMp = new StringBuffer(declare.getDeclareContent());
            tMp.append(" :").append(lineSeparator).append(err);
            err = tMp.toString();
            declareType = declare.getDeclareType();
            paramCode = declare.getDeclareInfo();
        }

        // Logging happens before recording, so a failure while recording never suppresses the log
        // line.
        if (ex != null) {
            LOGGER.log(level, err, ex);
        } else {
            LOGGER.log(level, err);
        }

        try {
            String trace = null;
            // For a LogPackedException the printed trace is that of its cause, because that class
            // forwards printStackTrace.
            if (ex != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                pw.close();
                trace = sw.toString();
            }
            recordErrorInfo(tname, declareType, paramCode, err, trace);//交给记录器记录
        } catch (Exception e) {
             // Any exception from building the trace or recording is logged here instead of
             // reaching the caller of error().
             String msg = new StringBuffer("Log Error when recordErrorInfo : ").append(e.getMessage()).toString();
            LOGGER.log(FRLogLevel.ERROR, msg, e);
        }
    }

    /**
     * 记录错误日志，开启错误记录时交给记录器记录
     * @param tname   报表的名字
     * @param declareType 日志类型
     * @param paramCode 日志声明的信息
     * @param err error message
     * @param trace stack traceback
     */
    private void recordErrorInfo(String tname, short declareType, String paramCode, String err, String trace) {
        // The config is read on every call, so switching error recording on or off takes effect
        // without reinitializing this logger.
        if (!ConfigManager.getInstance().getLogConfig().isRecordErr()) {//不用记录关闭时，不执行
            return;
        }

        try {
            // Failures from the record manager, including Errors since Throwable is caught, are
            // logged at WARNING and swallowed.
            getRecordManager().recordErrorInfo(tname, declareType, paramCode, err, trace);
        } catch (Throwable ex) {
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            LOGGER.log(Level.WARNING,"RecordManager error. Record is close.");
        }

    }
    
    /**
     * 参数编码成String
     * @param map
     * @return 返回参数编码后的字符串
     */
    public static String createParamString(Map map) {
        // A null map yields an empty string.
        StringBuffer buff = new StringBuffer();
        if (map != null) {
            Iterator it = map.entrySet().iterator();
            List temp = new ArrayList(map.size());
            while (it.hasNext()) {
                Entry entry = (Entry)it.next();
                // Entries whose key is a session filter parameter are dropped before sorting.
                if (!EXPECT_PARAM.contains(entry.getKey())) {
                    temp.add(entry);
                }
            }
            Collections.sort(temp, entryNameComparator);
            Iterator iterator = temp.iterator();
            // The ", " separator is written before every entry except the first.
            boolean useSplit = false;
            while (iterator.hasNext()) {
                if (useSplit) {
                    buff.append(", ");
                } else {
                    useSplit = true;
                }
                Entry entry = (Entry)iterator.next();
                Object vObj = entry.getValue();
                // {b=2, A="x"} gives "A : x[java.lang.String], b : 2[java.lang.Integer]"; a null
                // value gives "k : null" with no bracketed class.
                buff.append(entry.getKey()).append(" : ").append(vObj);
                if (vObj != null) {
                    buff.append("[").append(vObj.getClass().getName()).append("]");
                }
            }
        }
        return buff.toString();
    }

    public RecordManager getRecordManager() {
        return recordManager;
    }

    private static class EntryNameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Keys are compared as lower-cased toString text, so "A" and "a" compare equal and
            // keep their map iteration order, since Collections.sort is stable.
            return ((Entry)o1).getKey().toString().toLowerCase().compareTo(
                    ((Entry)o2).getKey().toString().toLowerCase()
            );
        }
    }

}
