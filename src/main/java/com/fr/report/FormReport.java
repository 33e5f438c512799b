package com.fr.report;

/**
 * 填报表单用的结果报表, 同时也是一个表单单元格集合.
 */

public interface FormReport extends ResultECReport, FormElementCase{

}
