/*
 * Serves a named file for the "exsource" action. The name comes from the "source" request
 * parameter and the file is looked up in an fshome folder under the current environment path. When
 * no file exists there, it falls back to BaseUtils.readResource with the same name. process sets
 * the content type and gets a stream from readExSource, which first uses isInsideFolder to reject
 * any name whose canonical path leaves fshome. Text content is rendered through a template step
 * and other content is copied as raw bytes.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.core.service.ResourceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExternalSourceService extends NoSessionIDService {

    private static final String EX_SOURCE = "exsource";

    private static final String SOURCEFOLDER = "fshome";

    /**
     * One shared instance; the private constructor leaves getInstance as the only way to obtain
     * it.
     */
    private static ExternalSourceService SC = new ExternalSourceService();

    public static ExternalSourceService getInstance() {
        return SC;
    }

    private ExternalSourceService() {
    }

    public boolean accept(String action) {
        // The match ignores case, so "EXSOURCE" is accepted too; a null action would throw here.
        return action.equalsIgnoreCase(EX_SOURCE);
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String action) throws Exception {
        String sourceName = WebUtils.getHTTPRequestParameter(req, "source");

        // The returned type decides the branch below, and only "text" goes through template
        // processing.
        String tp = ResourceService.setResourceContentType(sourceName, res);

        InputStream input = null;
        try {
            input = readExSource(sourceName);
            // A null stream is logged by name only and the response is left without a body.
            if (input == null) {
                FRContext.getLogger().error(sourceName);

                return;
            }
            if ("text".equals(tp)) {
                PrintWriter out = WebUtils.createPrintWriter(res);

                // Text sources are decoded as GBK and run through template processing with an
                // empty parameter map.
                TemplateUtils.dealWithTemplate(input, "GBK", out, Collections.EMPTY_MAP);
                out.flush();
                out.close();
            } else {
                OutputStream ou = res.getOutputStream();
                // Exceptions while copying binary content are ignored here, so they are neither
                // logged nor passed to the outer handler.
                try {
                    Utils.copyBinaryTo(input, ou);
                    ou.flush();
                    ou.close();
                } catch (Exception ex) {
                }
            }
        } catch (Exception exp) {
            FRContext.getLogger().error(sourceName, exp);

            return;
        } finally {
            // Runs on every exit path, including the early returns, so the source stream is
            // released either way.
            if (input != null) {
                input.close();
            }
        }
    }

    private InputStream readExSource(String filename) {
        FileInputStream file = null;

        // Both paths start from the same base, so comparing their canonical forms catches names
        // such as "../x" that climb out of fshome.
        File folder = new File(BaseCoreUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), SOURCEFOLDER}));
        File source = new File(BaseCoreUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), SOURCEFOLDER, filename}));
        if (!isInsideFolder(folder, source)) {
            return null;
        }

        try {
            file = new FileInputStream(source);
        } catch (FileNotFoundException ex) {
             // The resource fallback is used only when the checked file is missing under fshome,
             // never for names already rejected above.
             return BaseUtils.readResource(filename);
        }

        return file;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The trailing separator stops sibling folders from passing the prefix test: with base
            // "/env/fshome/", "/env/fshome2/a.css" fails, and so does the folder itself.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be made canonical, the file is treated as outside the folder.
            return false;
        }
    }
}
