package com.fr.report.io;

import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.form.Form;
import com.fr.report.io.core.IOHelper;
import com.fr.util.Utils;
import com.fr.web.ChartWorkBook;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * To resolve the zipfile and return the pre-set <code>TemplateWorkBook</code>.
 */
public class ZipTemplateImporter extends AbstractImporter {
    /**
     * 根据流生成模板.
     * @param in 输入流.
     * @return 工作簿.
     * @exception Exception 泛型异常
     */
    public WorkBook generateWorkBookByStream(InputStream in) throws Exception{
        // A null zip stream yields null instead of an exception. Callers must check the result.
        ZipInputStream zis = Utils.toZipIn(in);
        // Entries are decoded as UTF-8. This must match the encoding used by the zip exporter.
        return (zis == null) ? null : IOHelper.generateTemplate(zis, "UTF-8");
    }
    
    /**
     * 根据流生成运行结果.
     * @param in 输入流.
     * @return 运行结果工作簿.
     * @exception Exception 泛型异常
     */
    public ResultWorkBook generateResult(InputStream in) throws Exception{
        ZipInputStream zis = Utils.toZipIn(in);
        return (zis == null) ? null : IOHelper.generateResult(zis, "UTF-8");
    }
    
    /**
     * 根据流生成表单.
     * @param in 输入流.
     * @return 表单.
     * @exception Exception 泛型异常
     */
    public Form generateFormByStream(InputStream in) throws Exception {
        ZipInputStream zis = Utils.toZipIn(in);
        return (zis == null) ? null : IOHelper.generateForm(zis, "UTF-8");
    }
    
    /**
     * 根据流生成图表.
     * @param in 输入流.
     * @return 图表.
     * @exception Exception 泛型异常
     */
    public ChartWorkBook generateChartBookByStream(InputStream in) throws Exception {
        ZipInputStream zis = Utils.toZipIn(in);
        return (zis == null) ? null : IOHelper.generateChartWorkBook(zis, "UTF-8");
    }
}
