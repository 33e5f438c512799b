/*
 * Wraps a result sheet for export: the given sheet copies its result attributes into this one, and
 * each cell is written to XML with the common result attributes.
 */
package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 导出ecReport时使用的普通结果报表。
 */
public class CommonERReport extends AbstractResECWorkSheet  implements ResultECReport {
    //构造函数必须有ResultECReport参数
    CommonERReport(ResultECReport workSheet) {
        workSheet.copyResultReportAttr(this);
    }
    
    protected void writeCellXML(XMLPrintWriter writer, CellElement cellElement) {
        ReportXMLUtils.writeCellElementWithCommonResultAttr(writer, cellElement);
    }

    protected CellElement createDefaultCellElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
