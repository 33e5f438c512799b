/*
 * Builds JavaScript snippets for a browser report page as plain strings. getContentPanel supplies
 * the receiver expression, and every other method appends one method call or property name to it,
 * so each result has the form receiver plus suffix. No state is kept, and the Repository argument
 * is passed through but never read, so the same input always yields the same string.
 */
package com.fr.report.web.ui;

import com.fr.web.Repository;

public class WebContentUtils {

    /**
     * Event names exposed as string constants; nothing in this class reads them.
     */
    public static final String EVENT_AFTERLOAD   = "afterload";
    public static final String EVENT_STARTLOAD   = "startload";
    public static final String EVENT_CELLSELECT  = "cellselect";
    public static final String EVENT_TABCHANGE   = "tabchange";

    /**
     * Private so the class is used only through its static members.
     */
    private WebContentUtils() {}

    /**
     * Returns the fixed expression "_g()" whatever repository is given; every action below is
     * built on it, so changing this string changes the receiver of all of them.
     */
    public static String getContentPanel(Repository r) {
        return "_g()";
    }

    public static String getFirstPageAction(Repository r) {
        // For example, this yields "_g().gotoFirstPage()"; the three paging methods below follow
        // the same pattern.
        return new StringBuffer().append(getContentPanel(r)).append(".gotoFirstPage()").toString();
    }

    public static String getPreviousPageAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".gotoPreviousPage()").toString();
    }

    public static String getNextPageAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".gotoNextPage()").toString();
    }

    public static String getLastPageAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".gotoLastPage()").toString();
    }

    public static String getCurrentPageNumberAction(Repository r) {
        // Unlike the other methods, this and the next one produce a property read with no call
        // parentheses, for example "_g().currentPageIndex".
        return new StringBuffer().append(getContentPanel(r)).append(".currentPageIndex").toString();
    }

    public static String getTotalPageNumberAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".totalPageNumber").toString();
    }

    public static String getServerPrintAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".printReportServer()").toString();
    }

    public static String getPDFPrintAction(Repository r, boolean popUp) {
        // The boolean is written as text inside single quotes, so popUp=true gives
        // "_g().pdfPrint('true')", and the script receives a string rather than a boolean.
        return new StringBuffer().append(getContentPanel(r)).append(".pdfPrint('").append(popUp).append("')").toString();
    }

    public static String getAPPLETPrintAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".appletPrint()").toString();
    }

    public static String getFlashPrintAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".flashPrint()").toString();
    }

    public static String getPDFExportAction(Repository r, String exportPath) {
        // exportPath is inserted as-is between single quotes, for example "out/a.pdf" gives
        // "_g().exportReportToPDF('out/a.pdf')"; the Excel and image variants below do the same.
        return new StringBuffer().append(getContentPanel(r)).append(".exportReportToPDF('").append(exportPath).append("')").toString();
    }

    public static String getExcelExportAction(Repository r, String exportPath) {
        return new StringBuffer().append(getContentPanel(r)).append(".exportReportToExcel('").append(exportPath).append("')").toString();
    }

    public static String getImageExportAction(Repository r, String exportPath) {
        return new StringBuffer().append(getContentPanel(r)).append(".exportReportToImage('").append(exportPath).append("')").toString();
    }

    public static String getWordExportAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".exportReportToWord()").toString();
    }

    public static String getPageSetupAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".pageSetup()").toString();
    }

    public static String getEmailReportAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".emailReport()").toString();
    }

    public static String getPrintPreviewAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".printPreview()").toString();
    }

    public static String getEditAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".edit()").toString();
    }

    public static String getSubmitReportFociblyAction(Repository r) {
        // Both submit actions map to different script calls: this one to writeReport(), the next
        // one to writeAndVerifyReport().
        return new StringBuffer().append(getContentPanel(r)).append(".writeReport()").toString();
    }

    public static String getSubmitReportFociblyVerifyAction(Repository r) {
        return new StringBuffer().append(getContentPanel(r)).append(".writeAndVerifyReport()").toString();
    }

    public static String getSetPrinterOffsetAction(Repository r){
         return new StringBuffer().append(getContentPanel(r)).append(".SetPrinterOffset()").toString();
   }
}
