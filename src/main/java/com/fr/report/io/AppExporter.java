package com.fr.report.io;

import com.fr.report.PageSet;
import com.fr.report.ResultWorkBook;

import java.io.OutputStream;

/**
 * 把结果工作簿或分好的页输出为一种文件格式.
 */
public interface AppExporter {

    /**
     * 输出整个结果工作簿
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * 输出已分好的页
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception;
}
