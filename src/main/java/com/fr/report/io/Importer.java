package com.fr.report.io;

import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.form.Form;
import com.fr.web.ChartWorkBook;

import java.io.InputStream;

/**
 * 导入器.
 *
 */
public interface Importer {

    /**
     * 由 InputStream 返回  WorkBook  注意涉及到文件的读取需要手动关闭inputstream
     *
     * @return 返回的WorkBook
     */
    WorkBook generateWorkBookByStream(InputStream is) throws Exception;

    /**
     * 流转成ResultWorkBook
     *
     * @return 返回WorkBook
     */
    ResultWorkBook generateResult(InputStream is) throws Exception;

    /**
     * generateFormByStream
     *
     * @param inputStream 输入型的流
     * @return 返回Form
     * @throws Exception 异常
     */
    Form generateFormByStream(InputStream inputStream) throws Exception;

    /**
     * ChartWorkBook
     *
     * @return 返回ChartWorkBook
     */
    ChartWorkBook generateChartWorkBookByStream(InputStream is) throws Exception;
}
