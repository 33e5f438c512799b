/*
 * Static helpers that look up report web settings, paper layout and widget icons, mostly by
 * checking a workbook's own ReportWebAttr first and falling back to the global ReportWebAttr held
 * by ConfigManager. Widget classes are loaded by name on first use, cached in package-level static
 * fields, and mapped to icons in the shared widgetIconMap, which initIconMap fills and
 * createWidgetIcon reads. Other methods derive toolbars, backgrounds, printers, CSS and JS import
 * lists, paper dimensions and shifted margins. They also test whether a report can use or contains
 * a LayerReport, and run form submission report by report, resetting cell state after each submit
 * that succeeds. The class keeps no instance state; everything shared lives in static fields.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.background.Background;
import com.fr.base.file.ConfigManager;
import com.fr.base.unit.MM;
import com.fr.base.unit.UNIT;
import com.fr.chart.ChartCollection;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.report.FineBook;
import com.fr.report.Margin;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateECReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.expand.LayerReport;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class ReportUtils {

    /**
     * Maps a widget Class to its Icon and is shared by every caller. initIconMap uses only the
     * map's emptiness to decide whether it has already run. Clearing the map makes the next lookup
     * rebuild it, and an entry put here by other code before the first lookup would likewise make
     * initIconMap skip filling it.
     */
    public static Map widgetIconMap = new HashMap();

    /**
     * Each of these fields caches a Class resolved by classForName. It stays null until first
     * needed, then the ternary at each use site stores the loaded class so later uses skip
     * Class.forName. Because the names are given as strings, a missing class shows up only at that
     * use, as a NoClassDefFoundError.
     */
    static Class formSubmitButtonClass;
    static Class buttonClass;
    static Class textEditorClass;
    static Class dateEditorClass;
    static Class dateTimeEditorClass;
    static Class treeEditorClass;
    static Class treeComboBoxEditorClass;
    static Class checkBoxGroupClass;
    static Class radioGroupClass;
    static Class numberEditorClass;
    static Class labelClass;
    static Class imgBoardClass;
    static Class fileEditorClass;
    static Class multiFileEditorClass;
    static Class comboBoxClass;
    static Class comboCheckBoxClass;
    static Class checkBoxClass;
    static Class listEditorClass;
    static Class tableTreeClass;
    static Class passwordClass;
    static Class textAreaClass;
    static Class iframeEditorClass;
    static Class radioClass;
    static Class submitClass;
    static Class submitAllClass;
    static Class flashPrintClass;
    static Class appletPrintClass;
    static Class pdfClass;
    static Class pdfPrintClass;
    static Class serverPrintClass;
    static Class emailClass;
    static Class excelClass;
    static Class excelOClass;
    static Class excelSClass;
    static Class excelLClass;
    static Class wordClass;
    static Class pageSetupClass;
    static Class exportClass;
    static Class pageNaviClass;
    static Class firstClass;
    static Class lastClass;
    static Class previousClass;
    static Class nextClass;
    static Class scaleClass;
    static Class printClass;
    static Class appendColumnRowClass;
    static Class deleteColumnRowClass;
    static Class verifyClass;
    static Class submitForciblyClass;
    static Class showCellValueClass;
    static Class importExcelDataClass;
    static Class printPreviewClass;
    static Class editClass;
    static Class customToolBarButtonClass;
    static Class tableClass;
    static Class borderLayoutClass;
    static Class horizontalBoxLayoutClass;
    static Class gridLayoutClass;
    static Class cardLayoutClass;
    static Class absoluteLayoutClass;
    static Class horizontalSplitLayoutClass;
    static Class verticalSplitLayoutClass;
    static Class verticalBoxLayoutClass;
    static Class setPrinterOffsetClass;
    /**
     * Cached Class of ReportWebAttr, used as the key when asking ConfigManager for the global web
     * attributes in the fallback paths below.
     */
    static Class reportWebAttrClass;

    /**
     * Private constructor; every member is static, so the class is never instantiated.
     */
    private ReportUtils() {
    }

    public static void initIconMap() {

        // A non-empty map is taken as proof of a finished fill, so every call after the first
        // returns here without loading classes or reading icons again.
        if (!widgetIconMap.isEmpty()) {
            return;
        }

        // Each put resolves its key class through its cache field, loading it on first use, and
        // reads the icon from a classpath resource. Several widget types share one image, such as
        // the four Excel variants, or DateEditor and DateTimeEditor. If a class cannot be found,
        // classForName throws NoClassDefFoundError and the remaining entries are not added.
        widgetIconMap.put(formSubmitButtonClass == null ? (formSubmitButtonClass = classForName("com.fr.report.web.ui.impl.form.FormSubmitButton")) : formSubmitButtonClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/preview_16.png"));
        widgetIconMap.put(buttonClass == null ? (buttonClass = classForName("com.fr.report.web.ui.Button")) : buttonClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/button_16.png"));
        widgetIconMap.put(textEditorClass == null ? (textEditorClass = classForName("com.fr.report.web.ui.TextEditor")) : textEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/text_field_16.png"));
        widgetIconMap.put(dateEditorClass == null ? (dateEditorClass = classForName("com.fr.report.web.ui.DateEditor")) : dateEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/date_16.png"));
        widgetIconMap.put(dateTimeEditorClass == null ? (dateTimeEditorClass = classForName("com.fr.report.web.ui.DateTimeEditor")) : dateTimeEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/date_16.png"));
        widgetIconMap.put(treeEditorClass == null ? (treeEditorClass = classForName("com.fr.report.web.ui.TreeEditor")) : treeEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/tree_16.png"));
        widgetIconMap.put(treeComboBoxEditorClass == null ? (treeComboBoxEditorClass = classForName("com.fr.report.web.ui.TreeComboBoxEditor")) : treeComboBoxEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/comboboxtree.png"));
        widgetIconMap.put(checkBoxGroupClass == null ? (checkBoxGroupClass = classForName("com.fr.report.web.ui.CheckBoxGroup")) : checkBoxGroupClass, BaseUtils.readIcon("/com/fr/web/images/checkbox.png"));
        widgetIconMap.put(radioGroupClass == null ? (radioGroupClass = classForName("com.fr.report.web.ui.RadioGroup")) : radioGroupClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/button_group_16.png"));
        widgetIconMap.put(numberEditorClass == null ? (numberEditorClass = classForName("com.fr.report.web.ui.NumberEditor")) : numberEditorClass, BaseUtils.readIcon("/com/fr/web/images/number.png"));
        widgetIconMap.put(labelClass == null ? (labelClass = classForName("com.fr.report.web.ui.Label")) : labelClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/label_16.png"));
        widgetIconMap.put(imgBoardClass == null ? (imgBoardClass = classForName("com.fr.report.web.ui.ImgBoard")) : imgBoardClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/color_chooser_16.png"));
        widgetIconMap.put(fileEditorClass == null ? (fileEditorClass = classForName("com.fr.report.web.ui.FileEditor")) : fileEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/file_up.png"));
        widgetIconMap.put(multiFileEditorClass == null ? (multiFileEditorClass = classForName("com.fr.report.web.ui.MultiFileEditor")) : multiFileEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/files_up.png"));
        widgetIconMap.put(comboBoxClass == null ? (comboBoxClass = classForName("com.fr.report.web.ui.ComboBox")) : comboBoxClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/combo_box_16.png"));
        widgetIconMap.put(comboCheckBoxClass == null ? (comboCheckBoxClass = classForName("com.fr.report.web.ui.ComboCheckBox")) : comboCheckBoxClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/combo_check_16.png"));
        widgetIconMap.put(checkBoxClass == null ? (checkBoxClass = classForName("com.fr.report.web.ui.CheckBox")) : checkBoxClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/check_box_16.png"));
        widgetIconMap.put(listEditorClass == null ? (listEditorClass = classForName("com.fr.report.web.ui.ListEditor")) : listEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/list_16.png"));
        widgetIconMap.put(tableTreeClass == null ? (tableTreeClass = classForName("com.fr.report.web.ui.TableTree")) : tableTreeClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/list_16.png"));
        widgetIconMap.put(passwordClass == null ? (passwordClass = classForName("com.fr.report.web.ui.Password")) : passwordClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/password_field_16.png"));
        widgetIconMap.put(textAreaClass == null ? (textAreaClass = classForName("com.fr.report.web.ui.TextArea")) : textAreaClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/text_area_16.png"));
        widgetIconMap.put(iframeEditorClass == null ? (iframeEditorClass = classForName("com.fr.report.web.ui.IframeEditor")) : iframeEditorClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/iframe_16.png"));
        widgetIconMap.put(radioClass == null ? (radioClass = classForName("com.fr.report.web.ui.Radio")) : radioClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/radio_button_16.png"));
        widgetIconMap.put(submitClass == null ? (submitClass = classForName("com.fr.report.web.ui.impl.write.Submit")) : submitClass, BaseUtils.readIcon("/com/fr/web/images/submit.png"));
        widgetIconMap.put(submitAllClass == null ? (submitAllClass = classForName("com.fr.report.web.ui.impl.write.SubmitAll")) : submitAllClass, BaseUtils.readIcon("/com/fr/web/images/submit.png"));
        widgetIconMap.put(flashPrintClass == null ? (flashPrintClass = classForName("com.fr.report.web.ui.impl.FlashPrint")) : flashPrintClass, BaseUtils.readIcon("/com/fr/web/images/flashPrint.png"));
        widgetIconMap.put(appletPrintClass == null ? (appletPrintClass = classForName("com.fr.report.web.ui.impl.AppletPrint")) : appletPrintClass, BaseUtils.readIcon("/com/fr/web/images/appletPrint.png"));
        widgetIconMap.put(pdfClass == null ? (pdfClass = classForName("com.fr.report.web.ui.impl.PDF")) : pdfClass, BaseUtils.readIcon("/com/fr/web/images/pdf.png"));
        widgetIconMap.put(pdfPrintClass == null ? (pdfPrintClass = classForName("com.fr.report.web.ui.impl.PDFPrint")) : pdfPrintClass, BaseUtils.readIcon("/com/fr/web/images/pdfPrint.png"));
        widgetIconMap.put(serverPrintClass == null ? (serverPrintClass = classForName("com.fr.report.web.ui.impl.ServerPrint")) : serverPrintClass, BaseUtils.readIcon("/com/fr/web/images/serverPrint.png"));
        widgetIconMap.put(emailClass == null ? (emailClass = classForName("com.fr.report.web.ui.impl.Email")) : emailClass, BaseUtils.readIcon("/com/fr/web/images/email.png"));
        widgetIconMap.put(excelClass == null ? (excelClass = classForName("com.fr.report.web.ui.impl.Excel")) : excelClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(excelOClass == null ? (excelOClass = classForName("com.fr.report.web.ui.impl.ExcelO")) : excelOClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(excelSClass == null ? (excelSClass = classForName("com.fr.report.web.ui.impl.ExcelS")) : excelSClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(excelLClass == null ? (excelLClass = classForName("com.fr.report.web.ui.impl.ExcelL")) : excelLClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(wordClass == null ? (wordClass = classForName("com.fr.report.web.ui.impl.Word")) : wordClass, BaseUtils.readIcon("/com/fr/web/images/word.png"));
        widgetIconMap.put(pageSetupClass == null ? (pageSetupClass = classForName("com.fr.report.web.ui.impl.PageSetup")) : pageSetupClass, BaseUtils.readIcon("/com/fr/web/images/pageSetup.png"));
        widgetIconMap.put(exportClass == null ? (exportClass = classForName("com.fr.report.web.ui.impl.Export")) : exportClass, BaseUtils.readIcon("/com/fr/web/images/export.png"));
        widgetIconMap.put(pageNaviClass == null ? (pageNaviClass = classForName("com.fr.report.web.ui.impl.page.PageNavi")) : pageNaviClass, BaseUtils.readIcon("/com/fr/web/images/pageNumber.png"));
        widgetIconMap.put(firstClass == null ? (firstClass = classForName("com.fr.report.web.ui.impl.page.First")) : firstClass, BaseUtils.readIcon("/com/fr/web/images/first.png"));
        widgetIconMap.put(lastClass == null ? (lastClass = classForName("com.fr.report.web.ui.impl.page.Last")) : lastClass, BaseUtils.readIcon("/com/fr/web/images/last.png"));
        widgetIconMap.put(previousClass == null ? (previousClass = classForName("com.fr.report.web.ui.impl.page.Previous")) : previousClass, BaseUtils.readIcon("/com/fr/web/images/previous.png"));
        widgetIconMap.put(nextClass == null ? (nextClass = classForName("com.fr.report.web.ui.impl.page.Next")) : nextClass, BaseUtils.readIcon("/com/fr/web/images/next.png"));
        widgetIconMap.put(scaleClass == null ? (scaleClass = classForName("com.fr.report.web.ui.impl.Scale")) : scaleClass, BaseUtils.readIcon("/com/fr/web/images/scale.png"));
        widgetIconMap.put(printClass == null ? (printClass = classForName("com.fr.report.web.ui.impl.Print")) : printClass, BaseUtils.readIcon("/com/fr/web/images/print.png"));
        widgetIconMap.put(appendColumnRowClass == null ? (appendColumnRowClass = classForName("com.fr.report.web.ui.impl.write.AppendColumnRow")) : appendColumnRowClass, BaseUtils.readIcon("/com/fr/web/images/appendRow.png"));
        widgetIconMap.put(deleteColumnRowClass == null ? (deleteColumnRowClass = classForName("com.fr.report.web.ui.impl.write.DeleteColumnRow")) : deleteColumnRowClass, BaseUtils.readIcon("/com/fr/web/images/deleteRow.png"));
        widgetIconMap.put(verifyClass == null ? (verifyClass = classForName("com.fr.report.web.ui.impl.write.Verify")) : verifyClass, BaseUtils.readIcon("/com/fr/web/images/verify.gif"));
        widgetIconMap.put(submitForciblyClass == null ? (submitForciblyClass = classForName("com.fr.report.web.ui.impl.write.SubmitForcibly")) : submitForciblyClass, BaseUtils.readIcon("/com/fr/web/images/save2.png"));
        widgetIconMap.put(showCellValueClass == null ? (showCellValueClass = classForName("com.fr.report.web.ui.impl.write.ShowCellValue")) : showCellValueClass, BaseUtils.readIcon("/com/fr/web/images/showValue.png"));
        widgetIconMap.put(importExcelDataClass == null ? (importExcelDataClass = classForName("com.fr.report.web.ui.impl.write.ImportExcelData")) : importExcelDataClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(printPreviewClass == null ? (printPreviewClass = classForName("com.fr.report.web.ui.impl.PrintPreview")) : printPreviewClass, BaseUtils.readIcon("/com/fr/web/images/preview.png"));
        widgetIconMap.put(editClass == null ? (editClass = classForName("com.fr.report.web.ui.impl.Edit")) : editClass, BaseUtils.readIcon("/com/fr/web/images/edit.png"));
        widgetIconMap.put(customToolBarButtonClass == null ? (customToolBarButtonClass = classForName("com.fr.report.web.ui.CustomToolBarButton")) : customToolBarButtonClass, BaseUtils.readIcon("/com/fr/web/images/custom_widget.png"));

        // Layout and container widgets follow; Table and WGridLayout share the same grid image.
        widgetIconMap.put(tableClass == null ? (tableClass = classForName("com.fr.report.web.ui.Table")) : tableClass, BaseUtils.readIcon("/com/fr/web/images/form/layout_grid.png"));
        widgetIconMap.put(borderLayoutClass == null ? (borderLayoutClass = classForName("com.fr.report.web.ui.container.WBorderLayout")) : borderLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/layout_border.png"));
        widgetIconMap.put(horizontalBoxLayoutClass == null ? (horizontalBoxLayoutClass = classForName("com.fr.report.web.ui.container.WHorizontalBoxLayout")) : horizontalBoxLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/boxlayout_h_16.png"));
        widgetIconMap.put(gridLayoutClass == null ? (gridLayoutClass = classForName("com.fr.report.web.ui.container.WGridLayout")) : gridLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/layout_grid.png"));
        widgetIconMap.put(cardLayoutClass == null ? (cardLayoutClass = classForName("com.fr.report.web.ui.container.WCardLayout")) : cardLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/card_layout_16.png"));
        widgetIconMap.put(absoluteLayoutClass == null ? (absoluteLayoutClass = classForName("com.fr.report.web.ui.container.WAbsoluteLayout")) : absoluteLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/layout_absolute.png"));
        widgetIconMap.put(horizontalSplitLayoutClass == null ? (horizontalSplitLayoutClass = classForName("com.fr.report.web.ui.container.WHorizontalSplitLayout")) : horizontalSplitLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/split_pane_16.png"));
        widgetIconMap.put(verticalSplitLayoutClass == null ? (verticalSplitLayoutClass = classForName("com.fr.report.web.ui.container.WVerticalSplitLayout")) : verticalSplitLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/resources/separator_16.png"));
        widgetIconMap.put(verticalBoxLayoutClass == null ? (verticalBoxLayoutClass = classForName("com.fr.report.web.ui.container.WVerticalBoxLayout")) : verticalBoxLayoutClass, BaseUtils.readIcon("/com/fr/web/images/form/boxlayout_v_16.png"));
        widgetIconMap.put(setPrinterOffsetClass == null ? (setPrinterOffsetClass = classForName("com.fr.report.web.ui.impl.page.SetPrinterOffset")) : setPrinterOffsetClass, BaseUtils.readIcon("/com/fr/web/images/pianyi.png"));
    }


    public static Icon createWidgetIcon(Class c) {

        // Makes sure the map is filled before the lookup; after the first call this is cheap
        // because of the emptiness check.
        initIconMap();

        // The lookup matches the exact Class key, so a subclass of a registered widget type finds
        // no entry and gets the fallback icon.
        Icon wi = (Icon) widgetIconMap.get(c);
        if (wi == null) {
            // Any class without an entry, including null, gets the generic custom widget image.
            // That image is read again on each such call, because it is not stored in the map.
            wi = BaseUtils.readIcon("com/fr/web/images/custom_widget.png");
        }
        return wi;
    }

    /**
     * Intersects the x range x1..x2 and y range y1..y2 with x3..x4 and y3..y4 by raising the lower
     * bounds and lowering the upper bounds, then returns origin and size. Both x bounds come
     * before both y bounds for each rectangle. For x 0..10 against 5..20, x1 becomes 5 and x2
     * stays 10, giving x 5 and width 5. For ranges that do not overlap, such as 0..3 against 5..9,
     * x1 becomes 5 and x2 stays 3, so the width is -2; callers must test for a non-positive width
     * or height.
     */
    public static Rectangle intersection(int x1, int x2, int y1, int y2, int x3, int x4, int y3, int y4) {

        if (x1 < x3) {
            x1 = x3;
        }
        if (y1 < y3) {
            y1 = y3;
        }
        if (x2 > x4) {
            x2 = x4;
        }
        if (y2 > y4) {
            y2 = y4;
        }
        int x, y, w, h;

        x = x1;
        y = y1;
        w = (x2 - x1);
        if (w < Integer.MIN_VALUE) {
            w = Integer.MIN_VALUE;
        }
        h = (y2 - y1);
        if (h < Integer.MIN_VALUE) {
            h = Integer.MIN_VALUE;
        }
        return new Rectangle(x, y, w, h);
    }


    //	根据展现的类型的到对应的工具条
    public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int per) {

        // The workbook's own web attributes win. Global settings are read only when book is null
        // or its attributes give no toolbar for this mode.
        ToolBarManager[] managers = null;
        if (book != null) {
            managers = getToolBarFromWebAttr(book.getReportWebAttr(), per);

        }
        // A null result from the book triggers the global lookup, whether the book lacks
        // attributes or just the WebWrite, WebView or WebPage for this mode. The global result may
        // itself be null and is returned as is.
        if (managers == null) {
            managers = getToolBarFromWebAttr(((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)), per);
        }

        return managers;
    }

    // 根据展现的类型的到对应的工具条
    private static ToolBarManager[] getToolBarFromWebAttr(ReportWebAttr attr, int per) {

        ToolBarManager[] managers = null;

        // Mode codes: per 1 reads WebWrite, per 2 reads WebView, and every other value, including
        // 0 or negatives, falls through to WebPage. For example, per=2 with a WebView present
        // returns that WebView's managers; with no WebView it returns null and does not try
        // WebPage.
        if (attr != null) {
            switch (per) {
                case 1:
                    WebWrite webWrite = attr.getWebWrite();
                    if (webWrite != null) {
                        managers = webWrite.getToolBarManagers();
                    }
                    break;
                case 2:
                    WebView webView = attr.getWebView();
                    if (webView != null) {
                        managers = webView.getToolBarManagers();
                    }
                    break;
                default:
                    WebPage webPage = attr.getWebPage();
                    if (webPage != null) {
                        managers = webPage.getToolBarManagers();
                    }
                    break;
            }

        }
        return managers;
    }


    /**
     * Builds one PaperSetting per report, in report order, with each margin shifted in
     * millimetres. Offset index 0 is added to left and subtracted from right, and index 1 is added
     * to top and subtracted from bottom, so the printable area moves without changing size. With
     * margins top 10, bottom 15, left 20, right 20 and offset {5, 3}, the result has top 13,
     * bottom 12, left 25 and right 15. The offset array must hold at least two elements.
     */
    public static List getPaperSettingListFromWorkBook(FineBook book, float[] originSheetMarginLeftTopOffset) {

        // A null book yields null, not an empty list, so callers must handle both results.
        if (book == null) {
            return null;
        }
        List psList = new ArrayList();
        for (int i = 0; i < book.getReportCount(); i++) {
            ReportSettings reportSetting = book.getReport(i).getReportSettings();
            // Reports without settings use the shared DEFAULTSETTINGS; its paper setting is cloned
            // below, not modified.
            if (reportSetting == null) {
                reportSetting = ReportSettings.DEFAULTSETTINGS;
            }
            try {
                // The clone is taken first so the shifted margin is set on a copy. Setting it on
                // the report's own PaperSetting would move the template's margins too.
                PaperSetting currentPS = (PaperSetting) reportSetting.getPaperSetting().clone();
                Margin currentPSMargin = currentPS.getMargin();
                // Margin takes top, left, bottom, right in that order here. Each side is read as
                // millimetres through toMMValue4Scale2 before the offset is applied.
                Margin newMargin = new Margin(new MM(currentPSMargin.getTop().toMMValue4Scale2() + originSheetMarginLeftTopOffset[1]), new MM(currentPSMargin.getLeft().toMMValue4Scale2() + originSheetMarginLeftTopOffset[0]), new MM(currentPSMargin.getBottom().toMMValue4Scale2() - originSheetMarginLeftTopOffset[1]), new MM(currentPSMargin.getRight().toMMValue4Scale2() - originSheetMarginLeftTopOffset[0]));
                currentPS.setMargin(newMargin);
                psList.add(currentPS);
            } catch (CloneNotSupportedException e) {
                // On a failed clone the error is logged and the loop stops, so the returned list
                // holds settings only for the reports before the failing one.
                FRContext.getLogger().error(e.getMessage(), e);
                break;
            }
        }

        return psList;
    }

    public static List getPaperSettingListFromWorkBook(FineBook book) {
        // Java zero-fills the new float array, so each margin is re-read as millimetres and
        // wrapped in a new MM but not shifted.
        return getPaperSettingListFromWorkBook(book, new float[2]);
    }


    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {

        Background toReturn = null;
        ReportWebAttr tmpAttr;
        // The assignment inside the condition runs only for a non-null book; a background set on
        // the book takes precedence.
        if (book != null && (tmpAttr = book.getReportWebAttr()) != null) {
            toReturn = tmpAttr.getBackground();
        }
        // Falls back to the global ReportWebAttr whenever the book gave nothing, including when
        // the book has attributes but no background. The result can still be null.
        if (toReturn == null) {
            tmpAttr = ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
            if (tmpAttr != null) {
                toReturn = tmpAttr.getBackground();
            }
        }
        return toReturn;
    }

    public static Printer getPrinterFromWorkBook(FineBook book) {

        Printer toReturn = null;
        ReportWebAttr tmpAttr;
        // Same precedence as the background lookup: the book's printer first, the global printer
        // when the book has none, and null if neither is set.
        if (book != null && (tmpAttr = book.getReportWebAttr()) != null) {
            toReturn = tmpAttr.getPrinter();
        }
        if (toReturn == null) {
            tmpAttr = ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
            if (tmpAttr != null) {
                toReturn = tmpAttr.getPrinter();
            }
        }
        return toReturn;
    }

    //	全局与模板中CssImport引入的CSS
    public static String[] getImportedCssFromWorkBook(FineBook book) {

        // Collects global imports first, then the book's. The HashSet drops a path listed in both,
        // so each string appears once. The array's order follows HashSet iteration, not
        // configuration order, and an empty array is returned when nothing is configured.
        Set toReturn = new HashSet();

        ReportWebAttr tmpAttr = ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
        if (tmpAttr != null && tmpAttr.getCSSImportCount() > 0) {

            for (int i = 0, count = tmpAttr.getCSSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getCSSImport(i));
            }
        }

        // The book's imports are added even when there is no global config; a null book
        // contributes nothing.
        if (book != null && (tmpAttr = book.getReportWebAttr()) != null) {
            for (int i = 0, count = tmpAttr.getCSSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getCSSImport(i));
            }
        }

        // toArray with an array of exactly the set's size fills and returns that same String[]
        // array.
        return (String[]) toReturn.toArray(new String[toReturn.size()]);
    }

    //	全局与模板中Widget的CssImport引入的CSS
    public static String[] getWidgetImportedCssFromWorkBook(FineBook book) {

        // Same merge as the page CSS list, but over the widget CSS entries: duplicates collapse
        // and the array order is unspecified.
        Set toReturn = new HashSet();

        ReportWebAttr tmpAttr = ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
        if (tmpAttr != null && tmpAttr.getWidgetCSSImportCount() > 0) {

            for (int i = 0, count = tmpAttr.getWidgetCSSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getWidgetCSSImport(i));
            }
        }

        if (book != null && (tmpAttr = book.getReportWebAttr()) != null) {
            for (int i = 0, count = tmpAttr.getWidgetCSSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getWidgetCSSImport(i));
            }
        }

        return (String[]) toReturn.toArray(new String[toReturn.size()]);
    }


    /**
     * Write-mode CSS imports, merged the same way: global first, book second, duplicates removed
     * by the set, and configuration order not kept in the array.
     */
    public static String[] getWriteImportedCssFromWorkBook(FineBook book) {

        Set toReturn = new HashSet();

        ReportWebAttr tmpAttr = ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
        if (tmpAttr != null && tmpAttr.getWriteCSSImportCount() > 0) {

            for (int i = 0, count = tmpAttr.getWriteCSSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getWriteCSSImport(i));
            }
        }

        if (book != null && (tmpAttr = book.getReportWebAttr()) != null) {
            for (int i = 0, count = tmpAttr.getWriteCSSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getWriteCSSImport(i));
            }
        }

        return (String[]) toReturn.toArray(new String[toReturn.size()]);
    }

    //	全局与模板中JsImport引入的js
    public static String[] getImportedJsFromWorkBook(FineBook book) {

        // JS imports, merged the same way. As with CSS, the array order follows HashSet iteration,
        // so the order in which scripts were configured is not kept.
        Set toReturn = new HashSet();

        ReportWebAttr tmpAttr = ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
        if (tmpAttr != null && tmpAttr.getJSImportCount() > 0) {

            for (int i = 0, count = tmpAttr.getJSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getJSImport(i));
            }
        }

        if (book != null && (tmpAttr = book.getReportWebAttr()) != null) {
            for (int i = 0, count = tmpAttr.getJSImportCount(); i < count; i++) {
                toReturn.add(tmpAttr.getJSImport(i));
            }
        }

        return (String[]) toReturn.toArray(new String[toReturn.size()]);
    }


    /**
     * Always returns non-null settings. A null report gets a fresh ReportSettings attached to
     * nothing, so changes made to it are not stored anywhere. A report without settings gets a new
     * one stored on it, so this getter changes the report on its first call.
     */
    public static ReportSettings getReportSettings(Report report) {
        if (report == null) {
            return new ReportSettings();
        }
        ReportSettings reportSettings = report.getReportSettings();
        if (reportSettings == null) {
            reportSettings = new ReportSettings();
            report.setReportSettings(reportSettings);
        }
        return reportSettings;
    }


    //执行出来的报表包是否依赖于部分氏图
    public static boolean hasLayerReport4ExecutedWB(WorkBook book) {
        // Walks each report down its chain of PackedReport wrappers, unwrapping with getPackee
        // until a LayerReport is found or the object is no longer a PackedReport. The LayerReport
        // test sits inside the loop, so a report is detected only while it is also a PackedReport.
        // A null book, or one with zero reports, yields false.
        if (book == null) {
            return false;
        }

        int rc = book.getReportCount();
        for (int i = 0; i < rc; i++) {
            Report r = book.getReport(i);
            while (r instanceof PackedReport) {
                if (r instanceof LayerReport) {
                    return true;
                } else {
                    r = ((PackedReport) r).getPackee();
                }
            }
        }
        return false;
    }

    //模板中是否用到氏图
    public static boolean hasLayerReport4Template(FineBook book) {
        // Checks the template, not the executed result. A report counts only if it is a WorkSheet
        // whose layer report attribute is set; other report types are never counted.
        if (book == null) {
            return false;
        }

        int rc = book.getReportCount();
        for (int i = 0; i < rc; i++) {
            Report r = book.getReport(i);
            if (r instanceof WorkSheet && ((WorkSheet) r).getLayerReportAttr() != null) {
                return true;
            }
        }
        return false;
    }

    //	处理提交操作

    public static void submit(WriteWorkBook writeWb, TemplateWorkBook templateWb, Map parameters, int index) throws FormException {

        // The template report at index is cast to TemplateECReport, so any other report type there
        // throws ClassCastException. Both workbooks must be non-null and must have a report at
        // this index.
        TemplateECReport tecr = (TemplateECReport) templateWb.getTemplateReport(index);
        WriteReport writeReport = writeWb.getWriteReport(index);
        ReportWriteAttr rwa = tecr.getReportWriteAttr();
        // When the template has no write attributes or no submitters, nothing is submitted and no
        // cell state changes.
        if (rwa == null || rwa.getSubmiterCount() == 0) {
            return;
        }
        // If submit throws FormException, the method leaves before the reset loop, so the cells
        // keep the state they had before this call.
        rwa.submit(writeReport, templateWb, parameters);

        // Runs only after rwa.submit returns normally. Each cell gets resetOriValue and loses its
        // new-insert flag, so on a later submit the cells no longer carry the state they had
        // before this one.
        Iterator it = writeReport.cellIterator();
        while (it.hasNext()) {
            WriteCellElement e = (WriteCellElement) it.next();
            e.resetOriValue();
            e.setNewInsert(false);
        }
    }


    public static void submit(WriteWorkBook writeWb, TemplateWorkBook templateWb, Map parameters) throws FormException {
        // Null workbooks are ignored without error; otherwise each template report index is
        // submitted in order. A FormException from one report stops the loop, so later reports are
        // not submitted while earlier ones have already been submitted and reset.
        if (writeWb == null || templateWb == null) {
            return;
        }
        int rc = templateWb.getReportCount();
        // The indices come from the template workbook, so the write workbook must have at least as
        // many write reports.
        for (int i = 0; i < rc; i++) {
            submit(writeWb, templateWb, parameters, i);
        }
    }

    //	氏图可以用到的
    public static boolean isLayerReportUsable(TemplateECReport report) {
        // Returns true only when every cell passes every check. The result is false for any float
        // element, chart, sub-report, a second data set name, a list condition with joins, a
        // formula or common condition, expand direction 1, or a widget. A report with no cells and
        // no floats passes.
        if (report == null) {
            return false;
        }
        if (report.floatIterator().hasNext()) {
            return false;
        }

        Iterator it = report.cellIterator();
        // dsName records the data set of the first DSColumn seen, and each later DSColumn must
        // name the same one. With columns from "a" and then "b", the second cell returns false.
        String dsName = null;
        Object v = null;
        TemplateCellElement cellEle = null;
        while (it.hasNext()) {
            cellEle = (TemplateCellElement) it.next();
            v = cellEle.getValue();
            if (v instanceof ChartCollection) {
                return false;
            }
            if (v instanceof SubReport) {
                return false;
            }
            if (v instanceof DSColumn) {
                DSColumn dsColumn = (DSColumn) v;
                if (dsName == null) {
                    dsName = dsColumn.getDSName();
                } else {
                    if (!dsName.equals(dsColumn.getDSName())) {
                        return false;
                    }
                }
                if (dsColumn.getCondition() != null) {
                    // A ListCondition is allowed only when it has no join conditions. Condition
                    // types not tested here are allowed.
                    if (dsColumn.getCondition() instanceof ListCondition && ((ListCondition) dsColumn.getCondition()).getJoinConditionCount() > 0) {
                        return false;
                    }
                    if (dsColumn.getCondition() instanceof FormulaCondition || dsColumn.getCondition() instanceof CommonCondition) {
                        return false;
                    }
                }
            }
            // Expand direction value 1 rejects the report; cells with no expand attributes, or
            // with any other direction, pass.
            if (cellEle.getCellExpandAttr() != null && cellEle.getCellExpandAttr().getDirection() == 1) {
                return false;
            }
            // Any cell carrying a widget disqualifies the whole report.
            if (cellEle.getWidget() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The book's WebPage setting decides first, then the global WebPage; with neither, the default
     * is true. The global attribute is fetched from ConfigManager up to three times, not once.
     */
    public static boolean isWebPageModel(ReportWebAttr attr) {
        if (attr != null && attr.getWebPage() != null) {
            return attr.getWebPage().isPageView();
        }
        // The global attribute and its WebPage are checked for null before isPageView is read.
        if (((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)) != null
                && ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)).getWebPage() != null) {
            return ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)).getWebPage().isPageView();
        }
        return true;
    }

    /**
     * Same precedence as isWebPageModel, but it reads isShowAsImage, and the default when no
     * WebPage is set anywhere is false.
     */
    public static boolean isWebPagePaintModel(ReportWebAttr attr) {
        if (attr != null && attr.getWebPage() != null) {
            return attr.getWebPage().isShowAsImage();
        }

        if (((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)) != null
                && ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)).getWebPage() != null) {
            return ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass)).getWebPage().isShowAsImage();
        }
        return false;
    }


    /**
     * Orientation value 1 swaps the paper dimensions: a size of 210 by 297 reports a width of 297.
     * Any other value returns the size's own width. A null setting gives UNIT.ZERO; a non-null
     * setting must have a non-null paper size.
     */
    public static UNIT getPaperWidth(PaperSetting paperSetting) {

        UNIT toReturn = UNIT.ZERO;
        if (paperSetting != null) {
            PaperSize size = paperSetting.getPaperSize();
            if (paperSetting.getOrientation() == 1) {
                toReturn = size.getHeight();
            } else {
                toReturn = size.getWidth();
            }
        }
        return toReturn;
    }


    /**
     * Mirror of getPaperWidth: with orientation 1 the size's width is returned as the height, so
     * the two methods stay consistent.
     */
    public static UNIT getPaperHeight(PaperSetting paperSetting) {

        UNIT toReturn = UNIT.ZERO;
        if (paperSetting != null) {
            PaperSize size = paperSetting.getPaperSize();
            if (paperSetting.getOrientation() == 1) {
                toReturn = size.getWidth();
            } else {
                toReturn = size.getHeight();
            }
        }
        return toReturn;
    }

    /**
     * Wraps Class.forName so the inline caching expressions above need no try block.
     * ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error that keeps only the
     * message, not the original exception as its cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
