/*
 * Static helpers that keep a reportlet entry's schedule tasks in step between the DAO store and
 * the Quartz scheduler. Each task's Quartz job is named after the task and grouped under its
 * reportlet's display name. addOrUpdateTask, deleteTask and stateJob all find jobs by that name
 * and group pair. Scheduler failures are logged and do not undo the matching store change. Class
 * objects for DAO lookups are resolved by name on first use and cached in static fields.
 */
package com.fr.web.platform.entry;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.ITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.List;

/**
 * Task entry manager.
 * A static method class.
 *
 */
public class EntryManager {
	
	/**
	 * Get Tasks from specific entry
	 * @param entryId entryId
	 * @return return the Tasks Json array.
	 */
	public static JSONArray getTasks(long entryId){
		JSONArray tasks = new JSONArray();
		// Tasks belong to an entry through their groupId field; a task whose JSON config fails is
		// logged and left out of the array.
		List lst = ScheduleContext.createDAOSession().listByFieldValue((scheduleTaskClass == null ? (scheduleTaskClass = loadClass("com.fr.schedule.task.ScheduleTask")) : scheduleTaskClass), "groupId", new Long(entryId));
		for(int i=0;i<lst.size();i++){
			ScheduleTask task = (ScheduleTask)lst.get(i);
			try {
				tasks.put(task.createJSONConfig());
			} catch (JSONException e) {
	        	FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return tasks;
	}
	
	/**
	 * Add Json attributes as Task to entry
	 * @param attributes the task attributes
	 * @param entryId the reportlet entry id
	 */
	public static void addOrUpdateTask(JSONObject attributes, long entryId){
		//create task objects to save in db
		try {
			String taskName = attributes.getString("name");
			String taskDesc = attributes.getString("description");
			ITrigger iTrigger = null;		
			JSONObject iTriggerJSON = attributes.getJSONObject("iTrigger");
			// recurrenceType picks the trigger kind (once, simple or calendar); any other value
			// leaves iTrigger null.
			String recurType = iTriggerJSON.getString("recurrenceType");
			
			if ("once".equals(recurType)) {				
				iTrigger = OnceITrigger.analyzeJSON(iTriggerJSON);
			} else if ("simple".equals(recurType)) {			
				iTrigger = SimpleITrigger.analyzeJSON(iTriggerJSON);
			} else if ("calendar".equals(recurType)) {			
				iTrigger = CalendarITrigger.analyzeJSON(iTriggerJSON);
			}
			
			TransmitParameters parameters = TransmitParameters.parseJSON(attributes.getJSONArray("taskParameters"));
			ScheduledOutput scheduledOutput = ScheduledOutput.analyzeJSON(attributes.getJSONObject("scheduledOutput"));
			ScheduleTask scheduleTask = null;;
			ITrigger beforeTrigger = null;
			String beforeName = null;
			// With an id, the stored task is loaded and updated in place, and its previous trigger
			// and name are kept to find the job Quartz already holds.
			if(attributes.has("id")){
				scheduleTask = (ScheduleTask)ScheduleContext.createDAOSession().load((scheduleTaskClass == null ? (scheduleTaskClass = loadClass("com.fr.schedule.task.ScheduleTask")) : scheduleTaskClass), attributes.getLong("id"));
				beforeTrigger = scheduleTask.getITrigger();
				beforeName = scheduleTask.getName();
				scheduleTask.setGroupId(entryId);
				scheduleTask.setName(taskName);
				scheduleTask.setDescription(taskDesc);
				scheduleTask.setITrigger(iTrigger);
				scheduleTask.setTaskParameters(parameters);
				scheduleTask.setScheduledOutput(scheduledOutput);
			} else{
				scheduleTask = new ScheduleTask(entryId, taskName, taskDesc, iTrigger, parameters, scheduledOutput);
			}
			// The task is saved before the job is built; its id then goes into the job data map
			// next to the reportlet id.
			ScheduleContext.createDAOSession().saveOrUpdate(scheduleTask);
			
			//以下为启动定时服务的代码
			Scheduler scheduler = ScheduleContext.getScheduler();
			// entryId must name a ReportletEntry, since both the job group and the job class come
			// from it.
			ReportletEntry reportlet = (ReportletEntry)ScheduleContext.createDAOSession().load((reportletEntryClass == null ? (reportletEntryClass = loadClass("com.fr.web.platform.entry.ReportletEntry")) : reportletEntryClass), entryId);
			//Put reportlet name as the job group name. Show in the Quartz list, default task name
			JobDetail jobDetail = new JobDetail(scheduleTask.getName(), reportlet.getDisplayName(),reportlet.getReportJobClass());
			jobDetail.setDescription(scheduleTask.getDescription());
			jobDetail.getJobDataMap().put("__task__", scheduleTask.getId());
			jobDetail.getJobDataMap().put("__reportlet__", reportlet.getId());
			// The new trigger is tied to the job by name and group, not by object.
			Trigger trigger = iTrigger.createTrigger();
			trigger.setJobName(jobDetail.getName());
			trigger.setJobGroup(jobDetail.getGroup());
			
			try {
				// a renamed task's job goes with its old name
				if (beforeName != null && !beforeName.equals(jobDetail.getName())) {
					// Deleting the old job also drops its triggers, so a renamed task is normally
					// scheduled afresh below.
					scheduler.deleteJob(beforeName, jobDetail.getGroup());
				}
				// Existing triggers mean the job is registered already. The trigger named like one
				// built from the previous ITrigger is then replaced; otherwise the job and trigger
				// are added together.
				Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
				if(triggers.length > 0){
					scheduler.rescheduleJob(beforeTrigger.createTrigger().getName() , beforeTrigger.createTrigger().getGroup(), trigger);
				} else{
					scheduler.scheduleJob(jobDetail, trigger);
				}
			} catch (SchedulerException e) {
	        	// Scheduler errors are logged after the task has been saved, so the stored task
	        	// remains.
	        	FRContext.getLogger().error(e.getMessage(), e);
			}
		} catch (JSONException e) {
        	// A JSON error aborts the update and is only logged; the caller gets no signal.
        	FRContext.getLogger().error(e.getMessage(), e);
		}
		
	}

	/**
	 * Delete tasks from reportletEntry
	 * @param taskIds task ids to delete
	 */
	public static void delTasks(String taskIds){
		// Ids are comma separated, e.g. "3,5" deletes task 3 then task 5. A part Long.parseLong
		// rejects, such as " 5" with a space, throws NumberFormatException after earlier ids are
		// already deleted.
		String[] ids = taskIds.split(",");
		for(int i=0;i<ids.length;i++){
			long id = Long.parseLong(ids[i]);
			ScheduleTask task = (ScheduleTask)ScheduleContext.createDAOSession().load((scheduleTaskClass == null ? (scheduleTaskClass = loadClass("com.fr.schedule.task.ScheduleTask")) : scheduleTaskClass), id);
			deleteTask(task);
		}
	}
	
	private static void deleteTask(ScheduleTask scheduleTask){
		// Get scheduler and delete job and its triggers
		Scheduler scheduler = ScheduleContext.getScheduler();
		// The job group is the display name of the task's reportlet, matching how addOrUpdateTask
		// registered the job.
		long reportletId = scheduleTask.getGroupId();
		ReportletEntry reportlet = (ReportletEntry)ScheduleContext.createDAOSession().load((reportletEntryClass == null ? (reportletEntryClass = loadClass("com.fr.web.platform.entry.ReportletEntry")) : reportletEntryClass), reportletId);
		
		// The scheduler job is removed first; if that fails, the error is logged and the stored
		// task is still deleted.
		try {
			scheduler.deleteJob(scheduleTask.getName(), reportlet.getDisplayName());
		} catch (SchedulerException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
		}

		// delete the task in data base
		ScheduleContext.createDAOSession().delete(scheduleTask);
	}
	

	
	/**
	 * read the specified Report and return its Parameters to create the Parameter Table view 
	 * @param fetchToken the path of the Report
	 * @return the Parameters from the specified Report, which is transfered in Json 
	 */
	public static JSONArray getParameters(String fetchToken){
		JSONArray parameters = new JSONArray();
		TemplateWorkBook report = null;
		try {
			//get report and its parameters
			report = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), fetchToken);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// A read failure is logged and, like a report with no parameters, yields an empty array.
		if(report == null){
			return parameters;
		}
		Parameter[] paras = report.getParameters();
		
		if(paras.length > 0){
			// Uses TransmitParameters so the array has the name, value and type form that
			// addOrUpdateTask parses back.
			TransmitParameters tp = new TransmitParameters(paras);
			try {
				parameters = tp.createJSON();
			} catch (JSONException e) {
	        	FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		
		return parameters;
	}
	
	/**
	 * pause and resume scheduler task
	 * @param taskId the task id
	 */
	public static int stateJob(long taskId) {
		// -1 is returned when the job has no triggers or the scheduler fails.
		int state = -1;
		Scheduler scheduler = ScheduleContext.getScheduler();
		ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load((scheduleTaskClass == null ? (scheduleTaskClass = loadClass("com.fr.schedule.task.ScheduleTask")) : scheduleTaskClass), taskId);
		// A task whose start time is still ahead returns ITrigger.WAITSTATE without touching the
		// scheduler.
		if(scheduleTask.getITrigger().getStartTime() != null && scheduleTask.getITrigger().getStartTime().getTime() > System.currentTimeMillis()){
			return ITrigger.WAITSTATE;
		}
		ReportletEntry reportlet = (ReportletEntry)ScheduleContext.createDAOSession().load((reportletEntryClass == null ? (reportletEntryClass = loadClass("com.fr.web.platform.entry.ReportletEntry")) : reportletEntryClass), scheduleTask.getGroupId());
		try {
			Trigger[] triggers = scheduler.getTriggersOfJob(scheduleTask.getName(), reportlet.getDisplayName());
			if(triggers.length > 0){
				// Only the first trigger's state decides, but pausing or resuming acts on the
				// whole job.
				Trigger trigger = triggers[0];
				state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
				// 0: normal state, pause the job; otherwise resume it
				if(state == 0){
					scheduler.pauseJob(trigger.getJobName(), trigger.getJobGroup());
				} else{
					scheduler.resumeJob(trigger.getJobName(), trigger.getJobGroup());
				}
				//refresh state
				state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
			}
		} catch (SchedulerException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
		}
		return state;
	}
	
	static Class scheduleTaskClass;
	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError; together with the null
	 * checks on scheduleTaskClass and reportletEntryClass, it resolves each class once.
	 */
	static Class loadClass(String className)
	{
		Class clazz = null;
		try
		{
			clazz = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			NoClassDefFoundError err = new NoClassDefFoundError(e.getMessage());
			throw err;	
		}
		return clazz;
	}
	static Class reportletEntryClass;
}
