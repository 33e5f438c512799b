/*
 * Reads templates, stored results, resources and beans from the web application's WEB-INF through
 * the ServletContext, while the LocalEnv base is rooted at the WEB-INF path. Resource, template
 * and result names pass through staysInsideDirectory, which rejects names whose ".." segments
 * climb above the folder. readResult goes through __readFile__, where an FType supplies the folder
 * and the parser; failures are wrapped in ReportletException and the elapsed time is logged.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.log.FRLogManager;
import com.fr.report.FineBook;
import com.fr.report.ResultWorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ReportletException;
import com.fr.web.dav.LocalEnv;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

public class ServerEnv extends LocalEnv {

    private ServletContext servletContext = null;

    /**
     * Pairs the "reportlets" folder with parsing a template.
     */
    private static FType REPORTLET_TYPE = new FType() {

        public String directoryName() {
            return "reportlets";
        }

        public FineBook readStream(InputStream inputStream) throws Exception {
            TemplateImporter builder = new TemplateImporter();
            return builder.generateWorkBookByStream(inputStream);
        }
    };

    /**
     * Pairs the "resultlets" folder with parsing a stored result, cast to FineBook.
     */
    private static FType RESULTLET_TYPE = new FType() {

        protected String directoryName() {
            return "resultlets";
        }

        protected FineBook readStream(InputStream inputStream) throws Exception {
            TemplateImporter builder = new TemplateImporter();
            return (FineBook) builder.generateResult(inputStream);
        }
    };


    public ServerEnv(ServletContext servletContext) {
        super(WebUtils.getWebINFPath(servletContext));
        this.servletContext = servletContext;
    }

    /**
     * 读取WEB-INF/resources下的资源
     *
     * @return 资源的输入流
     */
    public InputStream readResource(String resourceName) {
        // A null or escaping name gives null, the same as a missing resource.
        if (resourceName == null || !staysInsideDirectory(resourceName)) {
            return null;
        }
        return servletContext.getResourceAsStream(BaseCoreUtils
                .pathJoin(new String[]{"/", "WEB-INF", "resources", resourceName}));
    }

    /*判断模板名是否存在*/
    public boolean isTemplateExist(String tempalteName) throws Exception {
        // Opens the stream only to test existence and closes it at once.
        if (tempalteName == null || !staysInsideDirectory(tempalteName)) {
            return false;
        }
        InputStream in = servletContext.getResourceAsStream
                (BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", tempalteName}));
        if (in == null) {
            return false;
        }
        in.close();
        return true;
    }

    /**
     * The escape check runs on the name before it is joined. An escaping name opens no resource,
     * and a null stream is handed to the parser.
     */
    private FineBook __readFile__(String reportletName, ServerEnv.FType ftype)
            throws Exception {
        if (reportletName == null) {
            return null;
        }

        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Reading_XML"));
        long start = System.currentTimeMillis();
        try {
            boolean insideDirectory = staysInsideDirectory(reportletName);
            reportletName = BaseCoreUtils.pathJoin(new String[]{
                    "/", "WEB-INF", ftype.directoryName(), reportletName});
            InputStream templateInputStream = insideDirectory ? servletContext
                    .getResourceAsStream(reportletName) : null;
            try {
                try {
                    // Parse errors are packed by the log manager and the read end is always
                    // declared. The outer catch then wraps everything as ReportletException, and
                    // stream close errors are ignored.
                    FRLogManager.declareResourceReadStart(reportletName);
                    return ftype.readStream(templateInputStream);
                } catch (Exception e) {
                    throw FRLogManager.createLogPackedException(e);
                } finally {
                    FRLogManager.declareResourceReadEnd();
                }
            } catch (Exception e) {
                throw new ReportletException(e.getMessage(), e);
            } finally {
                if (templateInputStream != null) {
                    try {
                        templateInputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } finally {
            // Runs even when reading fails, so the time taken is always logged.
            long end = System.currentTimeMillis();
            FRContext.getLogger().info(
                    new StringBuffer().append(Inter
                            .getLocText("INFO-End_Reading_XML")).append("\t")
                            .append(Inter.getLocText("INFO-Time_Taken"))
                            .append(end - start).append(Inter
                            .getLocText("Milliseconds")).toString());
        }
    }


    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Splits on '/' or '\' and skips empty and "." parts. ".." decrements depth and any other part
     * increments it, with false once depth goes negative. "a/../b.cpt" goes 1, 0, 1 and is true;
     * "a/../../x" goes 1, 0, -1 and is false. A leading '/' yields an empty part, so it is
     * ignored.
     */
    private static boolean staysInsideDirectory(String name) {
        int depth = 0;
        String[] parts = name.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                depth--;
                if (depth < 0) {
                    return false;
                }
            } else {
                depth++;
            }
        }
        return true;
    }


    /**
     * 得到resultlets里所有报表块的信息
     *
     * @param resultName the result file name. The path is for 'webroot/WEB-INF/resultlets'
     * @exception Exception all the  exception will be throwed
     * @return all the informations of reports
     */
    public ResultWorkBook readResult(String resultName)
            throws Exception, ReportletException {
        return (ResultWorkBook) __readFile__(resultName, RESULTLET_TYPE);
    }


    /*
     * 对应<frbean id=".."/> 默认是WEB-INF下的classes和lib
     */
    public InputStream readBean(String beanID, String beanPath) throws Exception {
        return servletContext.getResourceAsStream(BaseCoreUtils.
                pathJoin(new String[]{"/", "WEB-INF", beanPath, beanID}));
    }

    /**
     * Joins a WEB-INF subfolder name with the parser for files in it.
     */
    private abstract static class FType {
        protected abstract String directoryName();

        protected abstract FineBook readStream(InputStream in) throws Exception;
    }


}
