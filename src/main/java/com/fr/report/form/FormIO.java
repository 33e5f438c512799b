package com.fr.report.form;

import com.fr.base.dav.BeanIO;
import com.fr.base.dav.Env;
import com.fr.log.FRLogManager;
import com.fr.report.io.FormBookExporter;
import com.fr.report.io.core.IOHelper;

import java.io.OutputStream;

/**
 * Reads and writes forms (.frm) in the reportlets folder of an environment.
 */
public class FormIO implements BeanIO {

    /**
     * No instance is made here; the class itself is handed to IOHelper as FormIO.class.
     */
    private FormIO() {
    }

    /**
     * The form at the path (relative to reportlets); a null path gives null without declaring a
     * read.
     */
    public static Form readForm(Env env, String path) throws Exception {
        // A null path returns before any read is declared to the log manager.
        if (path == null) {
            return null;
        }
        FRLogManager.declareResourceReadStart(path);
        return (Form) IOHelper.generateObjectByStream(env, path, FormIO.class);
    }

    /**
     * Writes the form to the path (relative to reportlets), replacing what was there. A failure
     * is thrown packed by the log manager.
     */
    public static boolean writeForm(Env env, Form form, String path) throws Exception {
        FRLogManager.declareResourceWriteStart(path);
        try {
            // The path is resolved under the "reportlets" folder of the environment.
            OutputStream out = env.writeBean(path, "reportlets");
            new FormBookExporter().export(env.createOutputStreamIn(out), form);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure in opening, exporting, flushing or closing is rethrown packed. The
            // finally block still declares the write end.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareResourceWriteEnd();
        }
        // Every normal exit returns true; failure shows only as the exception.
        return true;
    }
}
