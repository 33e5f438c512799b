/*
 * Builds the HTML for one report sheet inside a "sheet-container" div and writes it to a
 * PrintWriter. writeReportPane and writeECPane follow the same sequence: they put the report into
 * a new Calculator keyed by the Report class, ask subclass hooks for the frozen ColumnRow and a
 * CellHtmlWriter, and render either frozen content or a background div. They then run doElse and
 * miscellaneous before writing the div out. Subclasses must supply the four abstract hooks and may
 * override doElse, setBackgroundTagSize and getHtmlWriterInstance. writeECPane also places
 * floating elements by absolute position and sizes the background to cover both the grid and the
 * floats.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.unit.FU;
import com.fr.report.ECReport;
import com.fr.report.ElementCase;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.Calculator;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.Service;
import com.fr.web.core.WebElementReportCase;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.io.PrintWriter;
import java.util.Iterator;

public abstract class HtmlService implements Service {
    
    /**
     * Holds the Class for com.fr.report.Report, filled by class$ the first time either write
     * method runs and reused afterwards as the Calculator attribute key.
     */
    static Class reportClass;
    
    protected void writeReportPane(PrintWriter writer, Report report, int startPage, Repository repo){
        
        Calculator cal = Calculator.createCalculator();
        // Stores the report under the Report class key so the calculator passed to doElse carries
        // the sheet being rendered.
        cal.setAttribute(reportClass == null ? (reportClass = HtmlService.class$("com.fr.report.Report")) : HtmlService.reportClass, report);
        Tag _div_ = new Tag("div").cls("sheet-container");
        HTMLWriter helper = getHtmlWriterInstance();
        ColumnRow fcr = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(repo, startPage, report);
        
        // A non-null ColumnRow selects frozen-pane rendering, where the helper writes all content
        // into _div_ itself.
        if(fcr != null){
            helper.writeFrozenContent(_div_, new WebElementReportCase((ElementCase)report, repo), fcr, startPage, cellWriter, repo);
        }else{
            Tag _table_ = new Tag("div");
            decorateBackgroundTag(_table_);
            // Without frozen panes only a background div with a fixed 15 by 25 dimension is added
            // here, and no cell grid is written into it.
            HTMLWriterUtils.writeBackground(_table_, ReportUtils.getReportSettings(report).getBackground(), new ReportBackgroundDimension(15, 25), false, repo, false);
            _div_.sub(_table_);
        }

        doElse(cellWriter, cal);

        // Runs after the content is already inside _div_ and before it is serialized, so anything
        // the subclass appends to _div_ reaches the output.
        miscellaneous(_div_, repo);

        _div_.writeHtml(writer);
    }
    
    /**
     * Hook whose null return selects the unfrozen branch in both write methods.
     */
    protected abstract ColumnRow getFrozenColumnRow(Report report);
    
    protected abstract CellHtmlWriter createCellWriter(Repository repo, int startPage, Report report);
    
    protected abstract void decorateBackgroundTag(Tag _table_);
    
    protected abstract void miscellaneous(Tag _div_, Repository repo);

    
    /**
     * Write the html data for EC Report
     */
    protected void writeECPane(PrintWriter writer, ECReport ecReport, int startPage, Repository repo) {
        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(reportClass == null ? (reportClass = HtmlService.class$("com.fr.report.Report")) : HtmlService.reportClass, ecReport);
        Tag _div_ = new Tag("div").cls("sheet-container");
        HTMLWriter helper = getHtmlWriterInstance();
        ColumnRow fcr = getFrozenColumnRow(ecReport);
        CellHtmlWriter cellWriter = createCellWriter(repo, startPage, ecReport);
        
        if(fcr != null){
            helper.writeFrozenContent(_div_, new WebElementReportCase(ecReport, repo), fcr, startPage, cellWriter, repo);
        }else{
            // Produces the cell grid as a tag, which is later nested inside the background div.
            Tag reportTag = helper.writeJSReport(new WebElementReportCase((ECReport)ecReport, repo), startPage, cellWriter, repo);
            
            DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(ecReport);
            DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(ecReport);

            // Pixel width of the whole column range at the repository resolution, raised to at
            // least 1, so a report with no columns still gets a 1 px extent.
            int maxRight = Math.max(columnWidthList.getRangeValueFromZero(ecReport.getColumnCount()).toPixI(repo.getResolution()), 1);
            int maxBottom = Math.max(rowHeightList.getRangeValueFromZero(ecReport.getRowCount()).toPixI(repo.getResolution()), 1);

            Tag _table_ = new Tag("div");
            decorateBackgroundTag(_table_);
            HTMLWriterUtils.writeBackground(_table_, ReportUtils.getReportSettings(ecReport).getBackground(), new ReportBackgroundDimension(
                    maxRight + 5, maxBottom + 5), false, repo, false);
            _table_.sub(reportTag);

            _div_.sub(_table_);

            Tag linkTag = null;
            FloatElement fe = null;

            // Each floating element is positioned absolutely inside _table_, and maxRight and
            // maxBottom grow to include it.
            Iterator it = ecReport.floatIterator();
            while (it.hasNext()) {
                fe = (FloatElement)it.next();
                linkTag = null;
                NameJavaScriptGroup nameJSGroup = fe.getNameHyperlinkGroup();
                // Only a group holding at least one hyperlink gets a clickable span; if
                // serializing the group fails, content stays "{}" so the onclick still passes an
                // object literal.
                if (nameJSGroup != null && nameJSGroup.size() > 0) {
                    linkTag = new Tag("span");
                    String content = "{}";
                    try {
                        content = HTMLWriterUtils.writeJSLinkContent(nameJSGroup, repo);
                    } catch (JSONException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                    linkTag.attr("onclick", "FR.doHyperlink(event ||window.event," + content + ")");
                    linkTag.css("cursor", "pointer");
                }
                // The column widths up to the anchor column and the element's left offset are
                // added in FU and converted to pixels once; e.g. 150 px of columns plus a 10 px
                // offset gives left 160.
                int left = FU.getInstance(columnWidthList.getRangeValueFromZero(fe.getColumn()).toFU() + fe.getLeftDistance().toFU()).toPixI(repo.getResolution());
                int top = FU.getInstance(rowHeightList.getRangeValueFromZero(fe.getRow()).toFU() + fe.getTopDistance().toFU()).toPixI(repo.getResolution());
                // Width and height are each widened by 1 px, so a 40 px wide element gets a 41 px
                // box.
                int width = fe.getWidth().toPixI(repo.getResolution()) + 1;
                int height = fe.getHeight().toPixI(repo.getResolution()) + 1;
                // Extends the bounds so the background later covers floats reaching past the grid.
                maxRight = Math.max(maxRight, left + width);
                maxBottom = Math.max(maxBottom, top + height);
                Tag _div2_ = new Tag("div");
                // wrap the element in the hyperlink span if there is one
                if (linkTag == null) {
                    linkTag = _div2_;
                } else {
                    linkTag.sub(_div2_);
                }
                // The outer tag is added, which is the hyperlink span when present and otherwise
                // the positioned div itself.
                _table_.sub(linkTag);
                _div2_.css("overflow", "hidden");
                _div2_.css("position", "absolute");
                _div2_.css("left", left + "px");
                _div2_.css("top", top + "px");
                _div2_.css("width", width + "px");
                _div2_.css("height", height + "px");
                _div2_.sub(fe.toTag(repo));
            }
            // Sizes the background from the final bounds, which by now include every floating
            // element.
            setBackgroundTagSize(_table_, maxRight, maxBottom);
        }

        doElse(cellWriter, cal);
        
        miscellaneous(_div_, repo);

        _div_.writeHtml(writer);
    }
    
    /**
     * Empty by default; subclasses override it to act on the cell writer and calculator before
     * miscellaneous runs.
     */
    protected void doElse(CellHtmlWriter cellWriter, Calculator cal){};
    
    /**
     * Adds 5 px padding to each side's extent; bounds of 200 by 100 become 205px by 105px.
     */
    protected void setBackgroundTagSize(Tag _table_, int width, int height){
        _table_.css("width", (width + 5) + "px").css("height", (height + 5) + "px");
    };
    

    /**
     * Overridable so a subclass can return a different HTMLWriter for frozen content and the grid.
     */
    protected HTMLWriter getHtmlWriterInstance() {
        return HTMLWriter.getInstance();
    }
    
    /**
     * Appends five child divs with classes fDtop, fDleft, fDbottom, fDright and fDdot; the four
     * edge divs each hold a hidden 1 by 1 repository image and the dot holds a visible 5 by 5 one.
     */
    protected static void __write_editor__(Tag _div_, Repository repo) {
        Tag _top_ = new Tag("div");
        Tag _left_ = new Tag("div");
        Tag _bottom_ = new Tag("div");
        Tag _right_ = new Tag("div");
        Tag _dot_ = new Tag("div");
        _div_.sub(_top_);
        _div_.sub(_left_);
        _div_.sub(_bottom_);
        _div_.sub(_right_);
        _div_.sub(_dot_);
        _top_.cls("fDtop");
        _left_.cls("fDleft");
        _bottom_.cls("fDbottom");
        _right_.cls("fDright");
        _dot_.cls("fDdot");
        _top_.sub(HTMLWriterUtils.createRepoImageTag(null, 1, 1, false, repo).css("display", "none"));
        _left_.sub(HTMLWriterUtils.createRepoImageTag(null, 1, 1, false, repo).css("display", "none"));
        _bottom_.sub(HTMLWriterUtils.createRepoImageTag(null, 1, 1, false, repo).css("display", "none"));
        _right_.sub(HTMLWriterUtils.createRepoImageTag(null, 1, 1, false, repo).css("display", "none"));
        _dot_.sub(HTMLWriterUtils.createRepoImageTag(null, 5, 5, false, repo));
    }
    
    /**
     * Loads a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with the
     * same message, so callers need not handle the checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
}
