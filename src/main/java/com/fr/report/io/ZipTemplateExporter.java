package com.fr.report.io;

import com.fr.report.AnalyWorkBook;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.form.Form;
import com.fr.util.Utils;
import com.fr.web.ChartWorkBook;

import java.io.OutputStream;

/**
 * This class performs the function of converting WorkBook to ZIPfile.
 */
public class ZipTemplateExporter extends AbstractBookExporter {
    /**
     * 执行转换.
     * @param os 流.
     * @param book 工作簿.
     * @exception Exception 导出异常
     */
    public void exportCommonResult(OutputStream os, ResultWorkBook book) throws Exception {
        // Every export here wraps the stream as zip output and delegates to the plain exporter for
        // that type. The zip format therefore only ever adds compression around the same content.
        new TemplateExporter().exportCommonResult(Utils.toZipOut(os), book);
    }
    
    /**
     * 执行转换.
     * @param os 流.
     * @param book 分析结果工作簿.
     * @exception Exception 导出异常
     */
    public void exportAnalyResult(OutputStream os, AnalyWorkBook book) throws Exception{
    	new TemplateExporter().exportAnalyResult(Utils.toZipOut(os), book);
	}

    /**
     * 导出模板到流.
     * @param os 流.
     * @param book 模板.
     * @exception Exception 导出异常
     */
    public void export(OutputStream os, TemplateWorkBook book) throws Exception {
        new TemplateExporter().export(Utils.toZipOut(os), book);
    }
    
    /**
     * 导出表单到流.
     * @param os 流.
     * @param form 表单.
     * @exception Exception 导出异常
     */
    public void export(OutputStream os, Form form) throws Exception {
        // Forms and chart workbooks use their own exporters, so the matching importer method has
        // to be used when reading them back.
        new FormBookExporter().export(Utils.toZipOut(os), form);
    }
    
    /**
     * 导出图表到流.
     * @param os 流.
     * @param cwb 图表.
     * @exception Exception 导出异常
     */
    public void export(OutputStream os, ChartWorkBook cwb) throws Exception {
        new ChartWorkBookExporter().export(Utils.toZipOut(os), cwb);
    }
}
