/*
 * Gives book-only exporters a page export that always throws UnsupportedOperationException naming
 * the concrete exporter class.
 */
package com.fr.report.io;

import com.fr.report.PageSet;

import java.io.OutputStream;

/**
 * 导出类的基类. 只按工作簿输出的导出类(Excel, cpt)不接收分好的页.
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * 默认不支持按页输出, 按页输出的导出类覆盖此方法.
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " exports whole work books only.");
    }
}
