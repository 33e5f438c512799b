/*
 * Reads and writes chart templates through an Env. Reading returns null for a null name and
 * otherwise builds the object from the stored resource via IOHelper. Writing opens a bean stream
 * under "reportlets", exports the workbook through ChartWorkBookExporter, then flushes and closes,
 * bracketed by write start and end declarations.
 */
package com.fr.report.io;

import com.fr.base.dav.BeanIO;
import com.fr.base.dav.Env;
import com.fr.log.FRLogManager;
import com.fr.report.io.core.IOHelper;
import com.fr.web.ChartWorkBook;

import java.io.OutputStream;

public class ChartBookIO implements BeanIO {
    public static ChartWorkBook readChartTemplate(Env env, String report) throws Exception {
        if (report == null) {
            return null;
        }
        FRLogManager.declareResourceReadStart(report);
        return (ChartWorkBook) IOHelper.generateObjectByStream(env, report, ChartBookIO.class);
    }

    public static boolean writeChartTemplate(Env env, ChartWorkBook chartWorkBook, String fileName) throws Exception {

        FRLogManager.declareResourceWriteStart(fileName);

        try {
            // The file is stored in the "reportlets" area of the environment, and the export goes
            // through the stream from env.createOutputStreamIn.
            OutputStream out = env.writeBean(fileName, "reportlets");
            new ChartWorkBookExporter().export(env.createOutputStreamIn(out), chartWorkBook);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure is rethrown wrapped, so the method either returns true or throws.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareResourceWriteEnd();
        }

        return true;
    }
}
