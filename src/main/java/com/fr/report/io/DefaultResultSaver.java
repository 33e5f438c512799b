/*
 * Saves a result or analysis workbook as a .cpr file through ResultWorkBookIO, but only when the
 * current environment is a LocalEnv; any other environment gets an UnsupportedOperationException.
 * Both save methods append .cpr to the path, so a path of a/b is written as a/b.cpr, and they
 * differ only in the final flag, true for saveCommon and false for saveAll. The parameter maps are
 * not used.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.report.AnalyWorkBook;
import com.fr.report.ResultWorkBook;
import com.fr.web.dav.LocalEnv;

import java.util.Map;

public class DefaultResultSaver implements ResultSaver {
    /**
     * Created once when the class loads; the private constructor keeps getInstance the only
     * source.
     */
    private static DefaultResultSaver instance = new DefaultResultSaver();

    public static DefaultResultSaver getInstance() {
        return instance;
    }

    private DefaultResultSaver() {

    }

    @Override
    public void saveCommon(ResultWorkBook rwb, String path, Map paraMap) throws Exception {
        if (FRContext.getCurrentEnv() instanceof LocalEnv) {
            ResultWorkBookIO.writeResultWorkBook(
                    (LocalEnv) FRContext.getCurrentEnv(),
                    rwb,
                    path + ".cpr",
                    true);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void saveAll(AnalyWorkBook workBook, String path, Map para) throws Exception {
        if (FRContext.getCurrentEnv() instanceof LocalEnv) {
            ResultWorkBookIO.writeResultWorkBook(
                    (LocalEnv) FRContext.getCurrentEnv(),
                    workBook,
                    path + ".cpr",
                    false);
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
