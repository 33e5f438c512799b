/*
 * Report action resolved from an Env: reads a template workbook's parameters and executes it with
 * a parameter map into a result workbook.
 */
package com.fr.web.dav;

import com.fr.base.Parameter;
import com.fr.base.dav.EnvAction;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;

import java.util.Map;

public interface ReportEnvAction extends EnvAction {
	public Parameter[] getTemplateParameters(TemplateWorkBook wb) throws Exception;

	public ResultWorkBook executeTemplate(TemplateWorkBook wb, Map parameterMap)
			throws Exception;
}
