/*
 * Represents a report template node, saved to fr_reportletentry with the weblet path, the view
 * mode (showType, stored in column isView) and optional transmitted parameters mapped through
 * TransmitParameters.TRANPARAM_VALUE_MAPPER. As a Schedulable, it builds a Quartz job for a
 * ScheduleTask. The job class is chosen from showType, and the task and reportlet ids go into the
 * job data. JSON output and parseJSON carry path, showType and transmitParameters. Equality,
 * hashing and clone cover the same three fields on top of the base ones.
 */
package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.Schedulable;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import com.fr.web.platform.TransmitParameters;

/**
 * 该类用于表示一张报表Entry
 *
 */
public class ReportletEntry extends BaseEntry implements Schedulable{
	
	/** Reportlet Entry的类型 */
	public static final String TYPE_PREFIX = "2";
	
	public static final String TABLE_NAME  = "fr_reportletentry";
	public static final String TRANSMITPARAMETERS = "transmitParameters";
	public static final String ISVIEW = "isView";
	public static final String COLUMN_WEBLETPATH = "reportletPath";
	
	public static final int TRANSMITPARAMETERSTYPE = Types.VARCHAR; 
	public static final int ISVIEWTYPE = Types.INTEGER; 
	public static final int REPORTLETPATHTYPE = Types.VARCHAR;
	
	/**
	 * Holds one of the SHOW_TYPE constants and defaults to PAGE.
	 */
	private int showType = SHOW_TYPE.PAGE;//是以何种方式查看
	private String webletPath = null;
	private TransmitParameters transmitParameters = null;
	
	//表的列名与对象的属性一对一对应
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			ReportletEntry.class,
			new Table(TABLE_NAME), 
			new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
					new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),					
					new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
					new CommonFieldColumnMapper("webletPath", REPORTLETPATHTYPE, COLUMN_WEBLETPATH, new ColumnSize(255), false),
					new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
					new CommonFieldColumnMapper("showType", ISVIEWTYPE,ISVIEW, new ColumnSize(5), false),
					new CommonFieldColumnMapper("transmitParameters", TRANSMITPARAMETERSTYPE, TRANSMITPARAMETERS, new ColumnSize(1023), true, TransmitParameters.TRANPARAM_VALUE_MAPPER)
			});
	/**
	 * 构造函数
	 *
	 */
	public ReportletEntry(){
		// Delegates with an empty string, which ends up as the weblet path.
		this("");
	}
	
	public ReportletEntry(String id) {
		// The argument is stored as the weblet path and is not passed to BaseEntry; the
		// no-argument base constructor runs implicitly.
		setWebletPath(id);
	}
	
	public ReportletEntry(String id, String displayName, String webletPath){
		super(id, displayName);
		this.webletPath = webletPath;
	}
	
	/**
	 * 产生JSON转换需要的JSON对象
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject createShowJSONConfig() throws JSONException{
		// Unlike createJSONConfig, this leaves out path and transmitParameters. The icon is always
		// "cpt", whatever the display name.
		JSONObject jo = super.createJSONConfig();				
		jo.put("nodeicon", "cpt");
		jo.put("showType", showType);
		
		return jo;		
	}
	
	/**
	 * 产生JSON转换需要的JSON对象
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = super.createJSONConfig();				
		jo.put("nodeicon", "cpt");
		jo.put("showType", showType);
		jo.put("path", getWebletPath());		
		// transmitParameters is written only when present and non-empty. An entry without
		// parameters therefore has no such key, which parseJSON treats as absent.
		if(transmitParameters != null && transmitParameters.size() > 0){
			jo.put("transmitParameters", transmitParameters.createJSON());
		}
		
		return jo;		
	}
	
    /**
     * 调度任务
     * @param scheduler 调度器
     * @param scheduleTask 任务
     * @throws SchedulerException
     */
	public void schedule(Scheduler scheduler, ScheduleTask scheduleTask) throws SchedulerException{
		// The job name is the task name and its group is this entry's display name. In Quartz
		// these two form the job key, so two tasks with the same name on the same reportlet would
		// share one key.
		JobDetail jobDetail = new JobDetail(scheduleTask.getName(), getDisplayName(), getReportJobClass());
		jobDetail.setDescription(scheduleTask.getDescription());
		JobDataMap jdm = jobDetail.getJobDataMap(); 
		// Only the ids go into the job data, not the task or entry objects.
		jdm.put("__task__", scheduleTask.getId()); 
		jdm.put("__reportlet__", getId());
		//这一句加入触发器以启动job
		scheduler.scheduleJob(jobDetail, scheduleTask.getITrigger().createTrigger());
	}
	
	/**
	 * 返回调度作业的类
	 * @return 类
	 */
	public Class getReportJobClass(){
		// Job classes are loaded by name on first need and kept in static fields. WRITE maps to
		// WriteReportletJob, while PAGE and VIEW both map to ViewReportletJob.
		if(isReportletWrite()){
			if(writeReportletJobClass == null){
				writeReportletJobClass = classForName("com.fr.schedule.job.WriteReportletJob");
			}
			return writeReportletJobClass;
		}else{
			if(viewReportletJobClass == null){
				viewReportletJobClass = classForName("com.fr.schedule.job.ViewReportletJob");
			}
			return viewReportletJobClass;
		}
	}
	
	/**
	 * 返回是否以填报方式查看的报表
	 * @return 是否是填报方式
	 */
	public boolean isReportletWrite(){
		return showType == SHOW_TYPE.WRITE;
	}
	
	public boolean isReportletView(){
		return showType == SHOW_TYPE.VIEW;
	}
	
	public boolean isReportletPage() {
		return showType == SHOW_TYPE.PAGE;
	}
	
	/**
	 * 设置查看方式
	 * @param showType
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}
	
	public void setWebletPath(String webletPath){
		this.webletPath = webletPath;
	}
	
	public String getWebletPath() {
		return webletPath;
	}
	
	protected int hashCode4Properties() {
		final int PRIME = 31;
		int result = super.hashCode4Properties();
		// Mixes showType, webletPath and transmitParameters into the base hash with multiplier 31,
		// using 0 for null references, so it matches the fields compared in equals4Properties.
		result = PRIME * result + showType;
		result = PRIME * result + ((webletPath == null) ? 0 : webletPath.hashCode());
		result = PRIME * result + ((transmitParameters == null) ? 0 : transmitParameters.hashCode());
		return result;
	}

	public boolean equals4Properties(Object obj) {
		if(!(obj instanceof ReportletEntry)){
			return false;
		}
		if(!super.equals4Properties(obj)){
			return false;
		}
		ReportletEntry entry = (ReportletEntry) obj;
		// The base properties are already known to match at this point. Path and parameters go
		// through ComparatorUtils.equals, and showType is compared as an int.
		return ComparatorUtils.equals(entry.getWebletPath(), getWebletPath()) && (entry.showType == showType) && ComparatorUtils.equals(entry.transmitParameters, transmitParameters);
	}
	

	public Object clone() throws CloneNotSupportedException {
		ReportletEntry ree = (ReportletEntry)super.clone();
		// The copy receives a clone of transmitParameters rather than this entry's reference, so
		// replacing parameters inside one does not touch the other's object.
		if(transmitParameters != null){
			ree.transmitParameters = (TransmitParameters) transmitParameters.clone();
		}
		return ree;
	}

	@Override
	public String getTypePrefix() {
		return TYPE_PREFIX;
	}
	
	/**
	 * Integer codes for showType. WRITE selects the write job class; PAGE and VIEW both select the
	 * view job class.
	 */
	public static class SHOW_TYPE{
		public static final int WRITE = 0;
		public static final int PAGE = 1;
		public static final int VIEW = 2;
	}
	
	/**
	 * 获取传递参数
	 * @return 传递参数
	 */
	public TransmitParameters getTransmitParameters() {
		return transmitParameters;
	}
	
	public void setTransmitParameters(TransmitParameters transmitParameters){
		this.transmitParameters = transmitParameters;
	}
	
	public void parseJSON(JSONObject jo) throws JSONException{
		super.parseJSON(jo);
		// The weblet path is read from the "path" key, matching createJSONConfig, and showType is
		// read as an int.
		setWebletPath(jo.getString("path"));
		setShowType(jo.getInt("showType"));
		JSONArray array = null;
		// A missing or unreadable transmitParameters array is caught and treated as absent. In
		// that case the current transmitParameters is left as it was, not cleared.
		try{
			array = jo.getJSONArray(TRANSMITPARAMETERS);
		}catch (Exception e) {
			array = null;
		}
		if(array != null){
			setTransmitParameters(TransmitParameters.parseJSON(array));
		}
		
	}
	
    /**
     * Lazily filled caches for the two job classes, shared by all instances.
     */
    private static Class writeReportletJobClass;
    private static Class viewReportletJobClass;

	public int getEntryType() {
		return 2;
	}

	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing job class is rethrown as NoClassDefFoundError, an Error, so
			// getReportJobClass and schedule need not declare a checked exception for it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
