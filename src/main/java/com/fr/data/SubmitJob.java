/*
 * Declares a task that runs through doJob with a Calculator and is written to and read from XML
 * through XMLable.
 */
package com.fr.data;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * 填报提交时, 每提交一行后执行的任务. 计算环境里有本行提交的值.
 */
public interface SubmitJob extends XMLable {

    public void doJob(Calculator calculator) throws Exception;
}
