/*
 * Answers session-less utils_ requests with JSON: the names of server table data, the column names
 * of one of them, the font families available to reports, the reportlet file tree, and the width
 * and height of a named paper size. process lowercases the order and dispatches to one static
 * handler, and each handler writes to the response and closes the writer. The reportlet tree comes
 * from two recursive walkers over the current environment's files. One builds a JavaScript literal
 * string, and the other builds a JSONArray of tree nodes with generated ids.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.FileNode;
import com.fr.base.file.DatasourceManager;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.report.PaperSize;
import com.fr.report.ReportConstants;
import com.fr.util.Utils;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GeneralService extends NoSessionIDService {
    /**
     * These names are compared with the lowercased order in process, so they must stay lowercase.
     */
    private static final String SERVERTABLEDATANAME = "utils_servertabledataname";
    private static final String SERVERTABLEDATACOLUMN = "utils_servertabledatacolumn";
    private static final String AVAILABLEFONTS = "utils_availablefonts";
    private static final String UTILS_REPORTLETS = "utils_reportlets";
    private static final String UTILS_PAPERSIZE = "utils_papersize";
    private static GeneralService GENERAL_SERVICE = new GeneralService();

    private GeneralService() {
    }

    public static GeneralService getInstance() {
        return GENERAL_SERVICE;
    }

    /**
     * The prefix check is case-sensitive, even though process lowercases the order before
     * matching.
     */
    public boolean accept(String order) {
        return order.startsWith("utils_");
    }

    public void process(HttpServletRequest request, HttpServletResponse response,
                        String order) throws Exception {
        if (order == null) {
            return;
        }
        order = order.toLowerCase();
        if (SERVERTABLEDATANAME.equals(order)) {
            dealWithServerTableDataName(request, response);
        } else if (SERVERTABLEDATACOLUMN.equals(order)) {
            dealWithServerTableDataColumn(request, response);
        } else if (AVAILABLEFONTS.equals(order)) {
            availableFonts(request, response);
        } else if (UTILS_REPORTLETS.equals(order)) {
            availableReportlets(request, response);
        } else if (UTILS_PAPERSIZE.equals(order)) {
            getPaperSizeByName(request, response);
        }
    }

    /**
     * Looks up the paperSize name in ReportConstants.PaperSizeNameSizeArray, whose entries pair a
     * name with a PaperSize, and stops at the first match. Under the China locale the width and
     * height are in millimetres at scale 2, otherwise in inches at scale 3. An unknown name prints
     * an empty object {}.
     */
    private static void getPaperSizeByName(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String paperSize = WebUtils.getHTTPRequestParameter(request, "paperSize");

        JSONObject jobj = new JSONObject();
        Locale locale = FRContext.getLocale();

        for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] obj = ReportConstants.PaperSizeNameSizeArray[i];
            if (!ComparatorUtils.equals(paperSize, obj[0])) {
                continue;
            }
            PaperSize ps = (PaperSize) obj[1];
            if(ComparatorUtils.equals(Locale.CHINA, locale)) {
                jobj.put("width", Utils.convertNumberStringToString(new Float(ps.getWidth().toMMValue4Scale2())));
                jobj.put("height", Utils.convertNumberStringToString(new Float(ps.getHeight().toMMValue4Scale2())));
            } else {//非中文环境单位采用inch
                jobj.put("width", Utils.convertNumberStringToString(new Float(ps.getWidth().toINCHValue4Scale3())));
                jobj.put("height", Utils.convertNumberStringToString(new Float(ps.getHeight().toINCHValue4Scale3())));
            }
            break;
        }

        final PrintWriter out = response.getWriter();
        out.print(jobj.toString());
        out.flush();
        out.close();
    }

    private static void dealWithServerTableDataName(HttpServletRequest request,
                                                    HttpServletResponse response) throws Exception {
        JSONArray dataSources = new JSONArray();
        Iterator nameIt = DatasourceManager.getInstance().getTableDataNameIterator();
        while (nameIt.hasNext()) {
            String name = (String) nameIt.next();
            JSONObject dsobj = new JSONObject();
            // Each table data name appears as both text and value, e.g. {text: sales, value:
            // sales}.
            dsobj.put("text", name).put("value", name);
            dataSources.put(dsobj);
        }
        PrintWriter out = WebUtils.createPrintWriter(response);
        dataSources.write(out);
        out.flush();
        out.close();
    }

    private static void dealWithServerTableDataColumn(HttpServletRequest request,
                                                      HttpServletResponse response) throws Exception {
        String serverTableDataName = WebUtils.getHTTPRequestParameter(request, "name");
        TableData ds = DatasourceManager.getInstance().getTableData(serverTableDataName);
        JSONArray dataSources = new JSONArray();
        // An unknown name gives a null TableData and therefore an empty array; the data model is
        // created with null parameters.
        DataModel dm = ds == null ? null : ds.createDataModel(null);
        int len = dm != null ? dm.getColumnCount() : 0;
        for (int i = 0; i < len; i++) {
            String columName = dm.getColumnName(i);
            JSONObject dsobj = new JSONObject();
            dsobj.put("text", columName).put("value", columName);
            dataSources.put(dsobj);
        }
        // The data model is released once its column names have been read.
        if (dm != null) {
            dm.release();
        }
        PrintWriter out = WebUtils.createPrintWriter(response);
        dataSources.write(out);
        out.flush();
        out.close();
    }

    private static void availableFonts(HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(response);
        out.print(new JSONArray(Arrays.asList(Utils.getAvailableFontFamilyNames4Report())));
        out.flush();
        out.close();
    }

    private static void availableReportlets(HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(response);
        out.print(writeReporletsJSON("reportlets"));
        out.flush();
        out.close();
    }


    /**
     * Builds, for the given folder and its subfolders, a comma-separated list of JavaScript object
     * literals with unquoted keys and single-quoted values, without the surrounding brackets.
     * Folders come before files. A folder has text and items holding its children, and a file has
     * text and dir, its path relative to the reportlets root. A listing failure is logged and
     * gives an empty buffer.
     */
    public static StringBuffer writeReporletsJSON(String path) {
        StringBuffer jo = new StringBuffer();
        FileNode[] fileNodes = null;
        try {
            fileNodes = FRContext.getCurrentEnv().listFile(path);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }

        if (fileNodes == null || fileNodes.length == 0) {
            return jo;
        }
        StringBuffer tempFolderJo = new StringBuffer();
        StringBuffer tempFileJo = new StringBuffer();
        for (int i = 0; i < fileNodes.length; i++) {
            FileNode f = fileNodes[i];
            String fname = f.getName();
            // Strips the ten characters of reportlets plus one separator, so each env path must
            // start that way, e.g. reportlets/sales/a.cpt gives sales/a.cpt.
            int len = "reportlets".length();
            String envp = f.getEnvPath();
            String fp = envp.substring(len + 1);

            // Entries named .svn are skipped, whether folder or file.
            if (!ComparatorUtils.equals(fname, ".svn")) {
                // Folders and files go into separate buffers so that all folders can be emitted
                // first.
                StringBuffer container = f.isDirectory() ? tempFolderJo : tempFileJo;
                if (container.length() > 0) {
                    container.append(',');
                }

                container.append('{');
                container.append("text:'").append(CodeUtils.javascriptEncode(fname)).append('\'');
                if (!f.isDirectory()) {
                    container.append(',');
                    // The relative path is JavaScript-escaped and then CJK-encoded before it is
                    // quoted.
                    container.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(fp))).append('\'');
                } else if (f.isDirectory()) {
                    StringBuffer childrenJo = writeReporletsJSON(f.getEnvPath());
                    container.append(',');
                    container.append("items:").append('[').append(childrenJo).append(']');
                }
                container.append('}');
            }
        }

        jo.append(tempFolderJo);
        // The joining comma is needed only when both groups have entries.
        if (tempFolderJo.length() > 0 && tempFileJo.length() > 0) {
            jo.append(',');
        }
        jo.append(tempFileJo);
        return jo;
    }


    /**
     * Builds a JSONArray of tree nodes for dir and recurses into folders with the same
     * idGenerator, so every node's id comes from one generator. Each node carries id, text,
     * reportletPath relative to the reportlets root, and the flags complete, showcheck and
     * isexpand; folders also get hasChildren and ChildNodes. A listing failure is logged and gives
     * an empty array.
     */
    public static JSONArray getReportletsOfCurrentEnv(String dir, IdGenerator idGenerator) {
        JSONArray jo = new JSONArray();
        FileNode[] fileNodes = null;
        try {
            fileNodes = FRContext.getCurrentEnv().listFile(dir);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }

        if (fileNodes == null || fileNodes.length == 0) {
            return jo;
        }
        for (int i = 0; i < fileNodes.length; i++) {
            FileNode f = fileNodes[i];
            String fname = f.getName();
            if (!ComparatorUtils.equals(fname, ".svn")) {
                if (!f.isDirectory()) {
                    // A file is kept when its last dot starts .cpt or when it has no dot, e.g.
                    // a.cpt and README stay while a.frm is skipped.
                    int id = fname.lastIndexOf(".");
                    String suffix = null;
                    if (id >= 0) {
                        suffix = fname.substring(id);
                    }
                    if (suffix != null && !ComparatorUtils.equals(suffix, ".cpt")) {
                        continue;
                    }
                }
                int len = "reportlets".length();
                String envp = f.getEnvPath();
                String fp = envp.substring(len + 1);
                JSONObject obj = new JSONObject();
                // The node is added before its fields are set, so a logged JSONException leaves a
                // partly filled node in the array.
                jo.put(obj);
                try {
                    obj.put("id", idGenerator.generateId());
                    obj.put("text", fname);
                    obj.put("reportletPath", fp);
                    obj.put("complete", true);
                    obj.put("showcheck", true);
                    obj.put("isexpand", false);

                    if (f.isDirectory()) {
                        obj.put("hasChildren", true);
                        JSONArray childrenJo = getReportletsOfCurrentEnv(f.getEnvPath(), idGenerator);
                        obj.put("ChildNodes", childrenJo);
                    }
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                }
            }
        }
        return jo;
    }
}
