package com.fr.report.io;

import com.fr.report.AnalyWorkBook;
import com.fr.report.ResultWorkBook;

import java.util.Map;

/**
 * Saves a result book edited online under a path (given without extension).
 */
public interface ResultSaver {

    /**
     * Saves only what a common result holds: the values and styles of the cells.
     */
    public void saveCommon(ResultWorkBook rwb, String path, Map paraMap) throws Exception;

    /**
     * Saves the whole book, with all its analysis attributes.
     */
    public void saveAll(AnalyWorkBook workBook, String path, Map para) throws Exception;
}
