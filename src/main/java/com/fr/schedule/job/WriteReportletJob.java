/*
 * Quartz job that reads a report template once. For every combination of the scheduled task's
 * parameter values, it executes the template into a write workbook and submits each report's data
 * through that report's write attribute. The task and report entry are loaded by the ids under
 * "__task__" and "__reportlet__". Parameter defaults are evaluated with $date set to the scheduled
 * fire time. Nothing is exported to files and no file actions run. Errors are logged, and only
 * JobExecutionException and runtime exceptions leave execute.
 */
package com.fr.schedule.job;

import com.fr.base.FRContext;
import com.fr.report.LogUtils;
import com.fr.report.ReportWriteAttr;
import com.fr.report.TemplateECReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.platform.entry.ReportletEntry;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The WriteReportletJob is a class introducting the behavior of the Job which submits the data of the reportlet.
 */
public class WriteReportletJob implements Job {

    /**
     * Filled on first use by classForName and shared by all job instances.
     */
    static Class scheduleTaskClass;
    static Class reportletEntryClass;

    public WriteReportletJob() {

    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            Date execDate = context.getScheduledFireTime();
            JobDataMap dataMap = context.getMergedJobDataMap();

            long taskID = dataMap.getLong("__task__");
            ScheduleTask task = (ScheduleTask)(ScheduleContext.createDAOSession().load(scheduleTaskClass == null ? (scheduleTaskClass = classForName("com.fr.schedule.task.ScheduleTask"))
                                               : scheduleTaskClass, taskID));

            long reportletID = dataMap.getLong("__reportlet__");
            ReportletEntry entry = (ReportletEntry)(ScheduleContext.createDAOSession().load(reportletEntryClass == null ? (reportletEntryClass = classForName("com.fr.web.platform.entry.ReportletEntry"))
                                                    : reportletEntryClass, reportletID));
            String reportPath = entry.getWebletPath();
            if (reportPath == null) {
                FRContext.getLogger().error("[Schedule] WriteReportletJob : Reporlet path is null.");
                return;
            }
            FRContext.getLogger().info("[Schedule] Start to write. ReportPath :" + reportPath);


            //解析任务的参数, 每个参数有多值时，多值参数组成笛卡尔集。
            //这里，不论如何，每一组参数都需要在模板上产生Reportlet

            //参数的初值应该以计划启动时间为基准，解析模板参数的初值
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(execDate.getTime());

            // Only $date is set on this calculator; no report or table data source is attached
            // before the parameters are evaluated.
            com.fr.report.script.Calculator ctx = com.fr.report.script.Calculator.createCalculator();
            ctx.set("$date", cal.getTime());

            //解析每个参数，产生所有参数的组合情况
            Object[] result = ScheduleUtils.createCartesianParameterMapList(task.getParametersToArray(),
                                       ctx);
            // Only the parameter maps in result[0] are used. The Parameter list in result[1] is
            // not needed because no file names are built.
            List parametersMapList = (List)result[0];

            try {
                // The template is read once from the current environment and reused for every
                // combination.
                TemplateWorkBook wb = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(),
                                                        reportPath);
                if (wb == null) {
                    FRContext.getLogger().error("[Schedule] WriteReportletJob . Not found reportlet: " + reportPath);
                    return;
                }

                for (int i = 0; i < parametersMapList.size(); i++) {
                    Map parameterMap = (Map)parametersMapList.get(i);
                    // Each combination is executed and logged separately. An exception here
                    // reaches the catch below and stops the remaining combinations.
                    WriteWorkBook writeWorkBook = LogUtils.execute4WriteAndLogRecord(wb, reportPath, parameterMap);

                    // An empty map is passed as the extra submit data for every combination.
                    writeReportData(writeWorkBook, wb, Collections.EMPTY_MAP);
                }

            } catch (Exception e) {
                // The failure is logged and the job returns without the completion message; Quartz
                // sees a normal finish.
                FRContext.getLogger().error(e.getMessage(), e);
                return;

            }

            FRContext.getLogger().info("[Schedule] WriteJob complete successfully.");

            return;
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
            if (exp instanceof JobExecutionException)
                throw (JobExecutionException)exp;
            if (exp instanceof RuntimeException)
                throw (RuntimeException)exp;
        }

    }

    /**
     * Pairs template reports with write reports by index across the template's report count. The
     * write workbook must have a report at each of those indexes, and every template report must
     * be a TemplateECReport, or the cast fails and the job stops.
     */
    private static void writeReportData(WriteWorkBook workBook, TemplateWorkBook wb, Map rTmp
    ) throws Exception {
        for (int i = 0; i < wb.getReportCount(); i++) {
            WriteReport writeReport = workBook.getWriteReport(i);
            TemplateECReport templateReport = (TemplateECReport)wb.getTemplateReport(i);

            writeInnerReportData(writeReport, templateReport, rTmp);
        }
    }

    /**
     * A report without a ReportWriteAttr is skipped, so only reports with write settings submit
     * data.
     */
    private static void writeInnerReportData(WriteReport writeReport,
                                             TemplateECReport templateReport,
                                             Map rTmp) throws Exception {
        ReportWriteAttr reportWriteAttr = templateReport.getReportWriteAttr();

        if (reportWriteAttr == null) {
            return;
        }

        reportWriteAttr.submit(writeReport, templateReport.getTemplateWorkBook(), rTmp);
    }
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so the lazy Class lookups need no
     * checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    }
