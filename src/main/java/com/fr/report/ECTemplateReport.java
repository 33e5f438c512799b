package com.fr.report;

/**
 * Definition:报表模板的三级结构:报表模板/报表块/单元格
 */

public interface ECTemplateReport extends TemplateReport, TemplateElementCase {

}
