/*
 * Base for a database write statement built from a Table, an ordered list of ColumnConfig entries
 * and a list of NameSubmitJob tasks; subclasses supply dmlSubmit to run the statement itself.
 * execute and executeAndFeedback create an ExtractionSubmitter and hand it to extract. extract
 * lets a WriteReport drive the submitter by its related cells, or runs it once directly. Each run
 * evaluates every column value through the Calculator, expands FArray values into several rows,
 * submits each row, optionally records feedback, and runs the submit jobs with that row's feedback
 * pushed as a name space. Column types for WHERE clauses are read from the database once and then
 * cached.
 */
package com.fr.report.write.config;

import com.fr.base.ColumnRow;
import com.fr.base.ColumnRowRelated;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.Mapper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.report.Report;
import com.fr.report.WriteReport;
import com.fr.report.core.DBWritable;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.write.NameSubmitJob;
import antlr.ANTLRException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据操作语句
 */
abstract public class DMLConfig 
                implements XMLable, ColumnRowRelated {

    public static final String XML_TAG = "DMLConfig"; //$NON-NLS-1$

    /**
     * Table
     */
    protected Table table = null;

    /**
     * 字段配置名List
     */
    private List columnConfigList = new ArrayList();

    /**
     * 提交任务List
     */
    protected List submitJobList = new ArrayList();
    
    //(重新)装载中需要知道字段类型
    private transient ColumnInformation[] columnInformations = null;

    /**
     * Constructor
     */
    public DMLConfig() {
    }

    /**
     * Table
     *
     * @return Table
     */
    public Table getTable() {
        return table;
    }

    /**
     * Table
     *
     * @param table table
     */
    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * 添加字段配置
     *
     * @param colConfig 字段配置
     */
    public void addColumnConfig(ColumnConfig colConfig) {
        columnConfigList.add(colConfig);
    }

    /**
     * 字段个数
     *
     * @return 个数
     */
    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    /**
     * 字段配置
     *
     * @param index 字段索引
     * @return 字段配置
     */
    public ColumnConfig getColumnConfig(int index) {
        return (ColumnConfig) columnConfigList.get(index);
    }

    /**
     * 清空字段List
     */
    public void clearColumnConfigs() {
        columnConfigList.clear();
    }

    /**
     * 添加提交任务
     *
     * @param job 提交任务
     */
    public void addSubmitJob(NameSubmitJob job) {
        submitJobList.add(job);
    }

    /**
     * 任务个数
     * 
     * @return 个数
     */
    public int getSubmitJobCount(){
    	return submitJobList.size();
    }
    
    /**
     *  任务
     *
     * @param index 任务索引
     * @return 任务
     */
    public NameSubmitJob getSubmitJob(int index){
    	return (NameSubmitJob) submitJobList.get(index);
    }
    
    /**
     * 清空任务List
     */
    public void clearSubmitJobs(){
    	submitJobList.clear();
    }

    /**
     * 相关单元格的列行
     * @return 相关单元格的列行
     */
    public ColumnRow[] getRelatedColumnRows() {
        // A HashSet merges cells that several columns share, so each cell appears once and the
        // order of the returned array is not defined.
        Set relatedCellSet = new HashSet();
        int n = getColumnConfigCount();
        for (int i = 0; i < n; i++) {
        	Object value = getColumnConfig(i).getColumnValue();
        	if (value instanceof ColumnRowRelated){
        		relatedCellSet.addAll(Arrays.asList(((ColumnRowRelated)value).getRelatedColumnRows()));
        	} else if (value instanceof String && ((String) value).startsWith("=")) {/*公式*/
        		try {
					relatedCellSet.addAll(Arrays.asList(Calculator.relatedColumnRowArray(((String)value))));
				} catch (ANTLRException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
        	}
        }
        return (ColumnRow[]) relatedCellSet.toArray(new ColumnRow[0]);
    }

    /**
     * toString uses this mapper and toValue to list column names and values in column order.
     */
    private static Mapper toName = new Mapper() {
        public Object map(int i, Object obj, List objects) {
            return ((ColumnConfig) obj).getColumnName();
        }
    };

    private static Mapper toValue = new Mapper() {
        public Object map(int i, Object obj, List objects) {
            return ((ColumnConfig) obj).getColumnValue();
        }
    };

    
    public void execute(Connection conn, Calculator calculator) throws Exception {
    	// This submitter has no DBFeedback, so it records nothing; only executeAndFeedback passes
    	// one in and returns it.
    	ExtractionSubmitter submitter = new ExtractionSubmitter(conn);
      
    	// The current cell is read from the Calculator using the ColumnRow class as the attribute
    	// key. That class object is resolved once and cached in a static field.
    	extract(calculator,
                this.getRelatedColumnRows(), //只要相关单元格,格子事件不在此.
                (ColumnRow) calculator.getAttribute(
                		(columnRowClass == null 
                				? (columnRowClass = classForName("com.fr.base.ColumnRow")) 
                				: columnRowClass)), 
                		//当前的格子事件
                submitter);
    }

    /**执行导出
     * @param conn 数据库连接
     * @param calculator 计算器
     * @return DBFeedback 数据库回执
     *
     */
    public DBFeedback executeAndFeedback(Connection conn, Calculator calculator) throws Exception {
    	ExtractionSubmitter submitter = new ExtractionSubmitter(conn,new DBFeedback());
      
    	extract(calculator,
                this.getRelatedColumnRows(), //只要相关单元格,格子事件不在此.
                (ColumnRow) calculator.getAttribute(
                		(columnRowClass == null 
                				? (columnRowClass = classForName("com.fr.base.ColumnRow")) 
                				: columnRowClass)), 
                		//当前的格子事件
                submitter);
    	return submitter.getFeedback();
    }

    /**在填报报表中按相关单元格执行action, 否则直接执行一次*/
    public static void extract(Calculator calculator,
	                   ColumnRow[] relatedColumnRows,
	                   ColumnRow currentColumnRow,
	                   DBWritable.Action action) throws Exception {
    	// type stays 0 when the Calculator holds no WriteReport, which leads to a single direct
    	// run with 0 as its type.
    	int type = 0;
    	Report rp = (Report) calculator.getAttribute(
    			(reportClass == null 
    					? (reportClass = classForName("com.fr.report.Report")) 
    					: reportClass));
    	if (rp instanceof WriteReport){
    		type = ((WriteReport)rp).setCurrentColumnRow(relatedColumnRows, currentColumnRow, calculator, action);
    	} 
    	
        // A positive result from setCurrentColumnRow skips the direct run. Zero or a negative
        // result runs the action once here.
        if (type <= 0){
    		action.run(0, calculator);
        }
    }
    
    /**
     * Evaluates each column value once, in column order, so objs[i] lines up with
     * getColumnConfig(i). It then expands the results into rows.
     */
    private DMLColumnValues[] rebuildDMLConfig(Calculator calculator) throws CloneNotSupportedException {
    	//将column的value装入Object[], 然后将数组拼成二维数组
        Object[] objs = new Object[getColumnConfigCount()];
        for (int i = 0, n = getColumnConfigCount(); i < n; i++) {
        	objs[i] = calculateColumnValue2DML(getColumnConfig(i).getColumnValue(), calculator);
        }
        
        return extractByValues2Column(objs);
	}

	private Object calculateColumnValue2DML(Object value, Calculator calculator){
	    // A Parameter is evaluated by its name and a Formula by its content. On an evaluation
	    // error the column value becomes null instead of failing the whole run.
	    if (value instanceof Parameter) {
            try {
				value = calculator.evalValue(((Parameter)value).getName());
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
        } else if (value instanceof ColumnRow) {
            // A cell reference is replaced by whatever the Calculator resolves for it.
            value = calculator.resolveVariable(value);
        } else if (value instanceof Formula) {
            try {
                value = calculator.evalValue(((Formula)value).getContent());
            } catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
        }
        
        // When both $$_NEWCHAR and $$_ORIGINALCHAR resolve, a string is encoded to bytes with the
        // first charset and decoded with the second, so both must hold charset names as Strings.
        // An unknown charset is logged and the string is kept as it was.
        if (value instanceof String 
        		&& calculator.resolveVariable("$$_NEWCHAR") != null 
        		&& calculator.resolveVariable("$$_ORIGINALCHAR") != null) {
    		try {
				value = new String(((String)value).getBytes((String) calculator.resolveVariable("$$_NEWCHAR")),	(String) calculator.resolveVariable("$$_ORIGINALCHAR"));
			} catch (UnsupportedEncodingException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
    	}
	    
        return value;
	}
	
	/*返回装载多行的列定义*/
	public DMLColumnValues[] extractByValues2Column(Object[] value) throws CloneNotSupportedException {
		
		// Starts with one row. addDMLConfig2List appends cloned rows to the same list as FArray
		// columns fan out.
		DMLColumnValues colValues = new DMLColumnValues();
		List listOneRow = new ArrayList();
		listOneRow.add(colValues);
		
		addDMLConfig2List(colValues, 0/*第1列*/, value, listOneRow);
		
		return (DMLColumnValues[]) listOneRow.toArray( new DMLColumnValues[listOneRow.size()] );
	}
	
	/**
	 * Fills the columns from x onward, recursing once per column. Each FArray element after the
	 * first gets a clone of the current row, which already carries the earlier columns, so the
	 * rows form a cross product. For example, values {1, [a,b], [x,y]} give (1,a,x), (1,a,y),
	 * (1,b,x) and (1,b,y), in that order.
	 */
	private void addDMLConfig2List(DMLColumnValues colValues, int x, Object[] values, List listOneRow) throws CloneNotSupportedException {
		if (x >= values.length){
			return;
		}
		
		Object values_x = values[x];
		if (values_x instanceof FArray){/*SQL代表多行*/
			int j = 0;
			int n = ((FArray)values_x).length();
			// With a length-0 FArray the loop body never runs, so neither this column nor any
			// later one is set on that row.
			while (j < n) {
				DMLColumnValues newLine = colValues;
				Object xValue2Line = ((FArray)values_x).elementAt(j);
				if (j > 0){/*克隆一个填入, 克隆时带入前面x-1列的*/
					newLine = (DMLColumnValues) colValues.clone();
					listOneRow.add(newLine);
				}
				
				newLine.set(x, xValue2Line);
				addDMLConfig2List(newLine, x+1/*下一个列*/, values, listOneRow);
				
				j++;
			}
		} else {
			colValues.set(x, values_x);
			addDMLConfig2List(colValues, x+1/*下一个列*/, values, listOneRow);
		}
	}

	/**
     * 提交一行
     * @param conn Connection
     * @param calculator 计算器
     * @param objs 一行的参数数组
     * @param feedback 处理的回执
     * @throws SQLException 异常
     */
    abstract protected void dmlSubmit(Connection conn, Calculator calculator,
                                      Object[] objs, Map feedback)
                                      throws SQLException;

    /**
     * 读取XML数据
     *
     * @param reader XMLReader
     */
    public void readXML(XMLableReader reader) {
        // Clearing both lists on the attribute event means that reading into a used instance
        // replaces its columns and jobs instead of appending to them.
        if (reader.isAttr()) {
            clearColumnConfigs();
            clearSubmitJobs();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Table".equals(tagName)) {
                table = new Table();
                reader.readXMLObject(table);
            } else if (ColumnConfig.XML_TAG.equals(tagName)) {
                ColumnConfig colConfig = new ColumnConfig();
                reader.readXMLObject(colConfig);
                addColumnConfig(colConfig);
            } else if ("NameSubmitJob".equals(tagName)) {
            	NameSubmitJob namedSubmitJob = new NameSubmitJob();
            	reader.readXMLObject(namedSubmitJob);
                addSubmitJob(namedSubmitJob);
            } else if ("SubmitJob".equals(tagName)){
            	// A bare SubmitJob is wrapped in a NameSubmitJob so that the job list holds only
            	// one element type. A null result is dropped.
            	SubmitJob job = ReportXMLUtils.readSubmitJob(reader);
            	if (job != null){
            		NameSubmitJob namedJob = new NameSubmitJob();
            		namedJob.setSubmitJob(job);
            		addSubmitJob(namedJob);
            	}
            }
        }
    }

    /**
     * 输出XML数据
     *
     * @param writer XMLWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Opens no element of its own. It writes the table, then each non-null column, then each
        // job as sibling children, in the tag forms that readXML accepts.
        if (table != null) {
            table.writeXML(writer);
        }

        for (int i = 0, n = getColumnConfigCount(); i < n; i++) {
        	ColumnConfig columnConfig = getColumnConfig(i);
        	if (columnConfig != null){
        		columnConfig.writeXML(writer);
        	}
        }
        
        for (int i = 0, n = getSubmitJobCount(); i < n; i++) {
        	getSubmitJob(i).writeXML(writer);
        }
    }

    /**
     * 返回WHERE语句
     *
     * @param conn 数据库连接
     * @param calculator 计算器
     * @param values 参数值
     * @return Where语句
     */
    protected Where generateWhere(Connection conn,
    							  Calculator calculator,
                                  Object[] values) {
        // Stays null when no column is a key, so callers get null rather than an empty Where.
        Where where = null;

        // values[i] must follow column-config order, as the rows from rebuildDMLConfig do. Only
        // key columns add a condition.
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig colConfig = getColumnConfig(i);
            if (colConfig.isKey()) {
                if (where == null) {
                    where = new Where();
                }
                String colName = colConfig.getColumnName();
                where.addColumn(colName, getColumnType(colName, conn), 0,
                                values[i]);
            }
        }

        return where;
    }

    /**
     * 字段类型
     *
     * @param name 字段名
     * @param conn 数据库连接
     * @return 字段类型
     */
    protected int getColumnType(String name, Connection conn) {
        // Matches names ignoring case and returns 0 when the column is not among the loaded
        // information.
        checkColumnTypes(conn);
        for (int i = 0; i < columnInformations.length; i++) {
            if (name.equalsIgnoreCase(columnInformations[i].getColumnName())) {
                return columnInformations[i].getColumnType();
            }
        }

        return 0;
    }

    private void checkColumnTypes(Connection conn) {
    	// Loaded once, from the select statement built for the table. On any failure an empty
    	// array is cached, so later calls do not retry and every type lookup returns 0.
    	if (columnInformations == null){
            String sql = DataUtils.createSelectSQL(table);
            try {
				columnInformations = DBUtils.checkInColumnInformation(conn, sql);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
				columnInformations = new ColumnInformation[0];
			}
    	}
    }

    /**
     * 前后台转换用
     *
     * @return 字符串
     */
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();

        // Joins names and value strings in column order, such as (id, name) values(v1, v2). With
        // no columns the result is an empty string.
        if (getColumnConfigCount() > 0) {
            textBuffer
                    .append('(').append(BaseCoreUtils.join(BaseCoreUtils.map(columnConfigList, toName),
                            ", ")) //$NON-NLS-1$
                    .append(") values(") //$NON-NLS-1$
                    .append(BaseCoreUtils.join(BaseCoreUtils.map(columnConfigList, toValue),
                            ", ")) //$NON-NLS-1$
                    .append(')');
        }

        return textBuffer.toString();
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
        // The table, every column config and every submit job are cloned into fresh lists, so the
        // copy can be edited on its own. The cached column information is shared through the field
        // copy.
        DMLConfig config = (DMLConfig) super.clone();

        if (table != null) {
            config.table = (Table) table.clone();
        }

        if (columnConfigList != null) {
            config.columnConfigList = new ArrayList();
            for (int i = 0, n = getColumnConfigCount(); i < n; i++) {
            	ColumnConfig tmp = (ColumnConfig) getColumnConfig(i).clone();
                config.addColumnConfig(tmp);
            }
        }
        
        if (submitJobList != null) {
        	config.submitJobList = new ArrayList();
        	for (int i = 0, size = submitJobList.size(); i < size; i++) {
        		config.submitJobList.add( getSubmitJob(i).clone() );//注意, 不是submitJobList.get(i).clone();
        	}
        }
        
        return config;
    }
    
    /**
     * DMLColumnValues: 提交此列。
     *
     */
    public static class DMLColumnValues 
    				implements Serializable, Cloneable {

    	/**
    	 * One row of column values, indexed by column position.
    	 */
    	private ArrayList values = new ArrayList();
    	
		protected void set(int x, Object value){
    		// Pads with nulls up to x. For example, set(3, v) on an empty row leaves indexes 0 to
    		// 2 null and puts v at 3.
    		while (x >= values.size()){
    			values.add(null);
    		}
    		
    		values.set(x, value);
    	}
    	
    	public Object get(int x) {
    		return values.get(x);
    	}
    	
    	protected int size(){
			return values.size();
    	}
    	
		protected Object[] toArray(){
			return values.toArray();
		}
		
		public Object clone() throws CloneNotSupportedException {
			DMLColumnValues o = (DMLColumnValues)super.clone();
			// A fresh list keeps the clone's values apart from this row's, and each value is
			// copied through BaseCoreUtils.cloneObject.
			o.values = new ArrayList();
			for (int i = 0, size = size(); i < size; i++){
				o.set(i, BaseCoreUtils.cloneObject(get(i)) );
			}
			
			return o;
		}
    }
    
    private static Class columnRowClass;
    private static Class reportClass;
    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need no
     * catch.
     */
    private static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
    
	 /**
	  * The action handed to extract. It uses the outer DMLConfig's columns and jobs together with
	  * the connection and optional feedback given at construction.
	  */
	 private class ExtractionSubmitter 
                    implements DBWritable.Action {
	 	
	 	private DBFeedback feedback;
	 	private Connection conn;
	 	
	 	ExtractionSubmitter(Connection _conn){
	 		this(_conn, null);
	 	}
	 	
	 	ExtractionSubmitter(Connection _conn, DBFeedback _feedback){
	 		super();
	 		
	 		conn = _conn;
	 		feedback = _feedback;
	 	}
	 	
	 	public DBFeedback getFeedback(){
	 		return feedback;
	 	}
		
		public void run(int type, Calculator calculator) throws Exception {
        	Map feedbackElement = null;
        	// A feedback map exists only when feedback is collected or submit jobs exist;
        	// otherwise dmlSubmit receives null. Each row of this run gets its own map.
        	if (this.feedback != null || DMLConfig.this.getSubmitJobCount() > 0){
        		feedbackElement = new HashMap ();
        	}
            // Column values are rebuilt on every call to run, so each run evaluates against the
            // Calculator's state at that moment.
            DMLColumnValues[] values = DMLConfig.this.rebuildDMLConfig(calculator); /*自己控制异常的发生点*/
    		for (int i = 0, size = values.length; i < size; i++){
    			if (feedbackElement != null){
    				feedbackElement = new HashMap ();
    			}
    			// Rows are submitted in the order the FArray expansion built them. An SQLException
    			// ends the run, and the remaining rows are not submitted.
    			DMLConfig.this.dmlSubmit(this.conn, calculator, values[i].toArray(), feedbackElement);
	            
	            // Feedback is kept only when executeAndFeedback supplied a DBFeedback.
	            if (this.feedback != null){
	            	this.feedback.addFeedback(feedbackElement);
	            	
	            }
	            // The row's feedback map becomes a name space that is pushed around the submit
	            // jobs. Each job can read what this row's dmlSubmit put into the map, and the name
	            // space is removed before the next row.
	            ParameterMapNameSpace currentRecord = ParameterMapNameSpace.create(feedbackElement);
	            
	            //执行提交任务
	            calculator.pushNameSpace(currentRecord);
	            for(int l = 0; l < DMLConfig.this.getSubmitJobCount(); l++){
	            	// Every job runs in list order after each row, not once per run.
	            	DMLConfig.this.getSubmitJob(l).getSubmitJob().doJob(calculator);
	            }
	            calculator.removeNameSpace(currentRecord);
    		}
        }
     }
	 
}
