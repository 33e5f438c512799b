/*
 * Quartz job that renders a report template once for every combination of a scheduled task's
 * parameter values. It exports the results into a per-run directory and records in info.xml which
 * parameter map produced which file. It then hands the exported files, minus .cpr files, to each
 * of the task's output file actions. The task and report entry are loaded by the ids stored under
 * "__task__" and "__reportlet__" in the merged job data map. Parameter defaults are evaluated with
 * $date set to the scheduled fire time, not the current time.
 */
package com.fr.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.PageWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.util.Utils;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.cache.WebletFactory;
import com.fr.web.platform.entry.ReportletEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The ViewReportletJoB is class introducing the behavior of the Job for view the reportlet.
 */

public class ViewReportletJob implements Job {

    /**
     * These Class objects are filled on first use by classForName and shared by all job instances.
     */
    static Class scheduleTaskClass;
    static Class reportletEntryClass;
    static Class reportClass;
    static Class tableDataSourceClass;

    public ViewReportletJob() {
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            Date execDate = context.getScheduledFireTime();
            JobDataMap dataMap = context.getMergedJobDataMap();
            long taskID = dataMap.getLong("__task__");
            ScheduleTask task = (ScheduleTask)(ScheduleContext.createDAOSession().load(scheduleTaskClass == null ? (scheduleTaskClass = classForName("com.fr.schedule.task.ScheduleTask"))
                                               : scheduleTaskClass, taskID));

            // The directory is derived from the task name and the scheduled fire time, so each run
            // writes to its own directory. It is created before any export.
            File taskDirFile = task.getScheduledOutput().getFileRepository().getTaskTimeDirFile(task.getName(), execDate);

            if (!taskDirFile.exists()) {
                Utils.mkdirs(taskDirFile);
            }

            ScheduledOutput output = task.getScheduledOutput();
            long reportletID = dataMap.getLong("__reportlet__");
            ReportletEntry entry = (ReportletEntry)(ScheduleContext.createDAOSession().load(reportletEntryClass == null ? (reportletEntryClass = classForName("com.fr.web.platform.entry.ReportletEntry"))
                                                    : reportletEntryClass, reportletID));
            String reportPath = entry.getWebletPath();
            if (reportPath == null) {
                FRContext.getLogger().error("[Schedule] ViewReportletJob : Report path is Null...");
                return;
            }
            FRContext.getLogger().info("[Schedule] The Task '" + task.getName() + "' of " + entry.getDisplayName() + " starts! ReportPath : " + reportPath);

            // The base file name is the path's last segment without extension; for example,
            // "/a/b/sales.cpt" gives "sales". The path must contain a '.' after its last '/', or
            // substring throws and the outer catch logs it.
            String tempName = reportPath.substring(reportPath.lastIndexOf("/") + 1, reportPath.lastIndexOf("."));
            // Collects the non-.cpr files from every parameter combination so the file actions run
            // once over all of them.
            List reportFileList = new ArrayList();

            try {
                Reportlet reportlet = WebletFactory.initReportletFromPath(reportPath);

                if (reportlet == null) {
                    FRContext.getLogger().error("[Schedule] Not found reportlet: " + reportPath);
                    return;
                }

                //解析任务的参数, 每个参数有多值时，多值参数组成笛卡尔集。
                //这里，不论如何，每一组参数都需要在模板上产生Reportlet

                //参数的初值应该以计划启动时间为基准, 解析模板参数的初值
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(execDate.getTime());

                com.fr.report.script.Calculator ctx = com.fr.report.script.Calculator.createCalculator();
                ctx.set("$date", cal.getTime());

                // A first workbook, built with a null request, supplies the report and table data
                // source that the calculator uses while evaluating parameter default formulas.
                TemplateWorkBook wb = reportlet.createReport(null);
                ctx.setAttribute(reportClass == null ? (reportClass = classForName("com.fr.report.Report"))
                                 : reportClass, wb.getReport(0));
                ctx.pushNameSpace(SimpleCellValueNameSpace.getInstance());
                ctx.setAttribute(tableDataSourceClass == null ? (tableDataSourceClass = classForName("com.fr.data.TableDataSource"))
                                 : tableDataSourceClass, wb);

                //解析每个参数，产生所有参数的组合情况
                Object[] result = ScheduleUtils.createCartesianParameterMapList(task.getParametersToArray(),
                                                                                ctx);

                // result[0] holds one parameter Map per combination; for example, two parameters
                // with 2 and 3 values give 6 maps. result[1] holds the Parameter objects whose
                // names label the files.
                List parametersMapList = (List)result[0];
                ViewScheduleSavedInfo info = new ViewScheduleSavedInfo(); //按reportlet保存的info
                List paraList = (List)result[1];
                if (paraList.size() > 0) {
                    info.setFArrayParameters((Parameter[])paraList.toArray(new Parameter[paraList.size()]));
                }
                // Names are kept in paraList order, which fixes the order in which they appear in
                // each file-name suffix.
                String[] parameterNames = new String[paraList.size()];
                for (int j = 0, pLen = parameterNames.length; j < pLen; j++) {
                    parameterNames[j] = ((Parameter)paraList.get(j)).getName();
                }

                // Each combination gets its own workbook, created from a request backed by the map
                // and then executed with that same map.
                for (int i = 0; i < parametersMapList.size(); i++) {
                    Map templateParametersMap = (Map)parametersMapList.get(i);

                    TemplateWorkBook workbook = null;
                    try {
                        workbook = reportlet.createReport(new ScheduleReportletRequestImpl(templateParametersMap));
                    } catch (ReportletException e) {
                        FRContext.getLogger().error(com.fr.base.Inter.getLocText("Not_Found_Reportlet") + ": " + reportPath);
                    }
                    // A null workbook, including one left null by the caught ReportletException,
                    // ends the whole job. Later combinations, info.xml and all file actions are
                    // skipped.
                    if (workbook == null) {
                        FRContext.getLogger().error(com.fr.base.Inter.getLocText("Not_Found_Reportlet") + ": " + reportPath);
                        return;
                    }

                    PageWorkBook pwb = workbook.execute(templateParametersMap);

                    //当前的参数
                    String paraString = createParaString(i, parameterNames);

                    //开始生成文件
                    File[] files = output.exportReportFiles(pwb, new StringBuffer().append(tempName).append(paraString).toString(), taskDirFile);

                    // Every exported file is recorded in info against its parameter map, but .cpr
                    // files are kept out of reportFileList, so file actions never receive them.
                    for (int j = 0; j < files.length; j++) {
                        info.addMapTemplateFileName(templateParametersMap, files[j].getName());
                        if (!files[j].getName().endsWith(".cpr")) {
                            reportFileList.add(files[j]);
                        }
                    }
                }

                // info.xml is written only after every combination has been exported; any
                // exception before this point returns without it.
                exportViewScheduleSavedInfo(info, taskDirFile);

            } catch (Exception exp) {
                FRContext.getLogger().error(exp.getMessage(), exp);
                return;
            }


            // The action list is synchronised before it is read, and a null list is treated as
            // empty, so no action runs.
            output.synFileActionList();
            ArrayList fileActionList = output.getOutputFileActionList();
            if (fileActionList == null) {
                fileActionList = new ArrayList();
            }
            //对生成的所有的文件做操作
            for (int i = 0; i < fileActionList.size(); i++) {
                // Null entries are skipped. Each action picks its own subset from the same full
                // file array through getFilesToDealWith before acting on it.
                OutputFileAction action = (OutputFileAction)fileActionList.get(i);
                if (action != null) {
                    File[] operateFiles = action.getFilesToDealWith((File[])reportFileList.toArray(new File[reportFileList.size()]));
                    action.doFileAction(operateFiles);
                }
            }

            FRContext.getLogger().info("[Schedule] The Task '" + task.getName() + "' of " + entry.getDisplayName() + " has finished!");

            return;
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
            if (exp instanceof JobExecutionException)
                throw (JobExecutionException)exp;
            if (exp instanceof RuntimeException)
                throw (RuntimeException)exp;
        }

    }

    /*
     * 创建生成Report定制名字串，如果参数个数为0，即表示不用定制
     * 如果模板需要参数，则表示在参数组成的笛卡尔集里取到的一组参数
     */
    private String createParaString(int index, String[] parameterNames) {
        // Builds the file-name suffix for one combination. With no parameters it returns "",
        // leaving just the base name. For names {area, year} and index 2 it gives
        // "_[area_2,year_2]": every name gets the combination's position, not a per-value index.
        int length;
        if ((length = parameterNames.length) < 1) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("_[");
        for (int i = 0; i < length; i++) {
            sb.append(parameterNames[i]).append('_').append(index);
            if (i < length - 1) {
                sb.append(',');
            }
        }
        sb.append(']');

        return sb.toString();
    }

    /**
     * Writes the saved info as info.xml inside the run directory, replacing any file of that name.
     */
    private static void exportViewScheduleSavedInfo(ViewScheduleSavedInfo savedInfo, File file) throws java.io.FileNotFoundException {
        BaseXMLUtils.writeXMLFile(new java.io.FileOutputStream(new File(file, "info.xml")), savedInfo);
    }
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    /**
     * Presents one combination's parameter map as a ReportletRequest, so the template reads its
     * parameter values straight from that map.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {

        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String parameterName) {
            return map.get(parameterName);
        }
    }

    }
