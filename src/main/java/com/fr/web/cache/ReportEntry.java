package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.Env;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.TemplateWorkBookIO;

import java.io.File;

/**
 * One template of the current env held in the report cache. The template is read when first
 * asked for and read again when its file has changed since.
 */
public class ReportEntry {

    private final String bookPath;
    private TemplateWorkBook workBookTemplate;
    /**
     * -1 with a null template means nothing has been read yet.
     */
    private long lastModified = -1;

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * The template of the path; a template that can't be read is logged and gives null.
     */
    public synchronized TemplateWorkBook getWorkBookTemplate() {
        Env env = FRContext.getCurrentEnv();
        long modified = templateLastModified(env);
        // Read again when nothing is held or the file time differs either way, so a file replaced
        // by an older one is read again too.
        if (workBookTemplate == null || modified != lastModified) {
            try {
                workBookTemplate = TemplateWorkBookIO.readTemplateWorkBook(env, bookPath);
                lastModified = modified;
            } catch (Exception e) {
                // A failed read holds nothing, so the next call tries again rather than keeping an
                // older template.
                FRContext.getLogger().error(e.getMessage(), e);
                workBookTemplate = null;
                lastModified = -1;
            }
        }
        return workBookTemplate;
    }

    /**
     * Drops the read template, so the next call reads it again.
     */
    public synchronized void clear() {
        workBookTemplate = null;
        lastModified = -1;
    }

    // The modification time of the template's file; an env without local files gives 0, so
    // its template is kept once read.
    private long templateLastModified(Env env) {
        if (env == null || env.getPath() == null) {
            return 0;
        }
        // The template's file lies under the env's path, in its reportlets folder, at bookPath.
        File file = new File(BaseCoreUtils.pathJoin(new String[]{env.getPath(), "reportlets", bookPath}));
        return file.exists() ? file.lastModified() : 0;
    }
}
