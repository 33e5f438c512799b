/*
 * Handles the "view_" web actions for an analysis report kept in a user session: it renders the
 * report pane as HTML, sorts result cells in place, and builds and applies per-box value filters.
 * process checks the static analysis flag and the session, then dispatches by action name;
 * everything else reads or changes the session's report objects. Sorting groups the clicked box's
 * result cells under their parent cells, orders each group by value, moves each block of cells,
 * and then rewrites row heights or column widths, the mapping array and the filter marks.
 * Filtering depends on getFilterInfo having cached a per-box array of distinct values under a
 * session attribute; doFilter and getFilterItem only read that cache. doFilter keeps per-row or
 * per-column counters in the worksheet's filter mark arrays, so filters from several boxes stack,
 * and then asks the sheet to recalculate.
 */
package com.fr.web.core.service;

import com.fr.analysis.core.AnalysisRWorkSheet;
import com.fr.analysis.core.CommonBEB;
import com.fr.analysis.core.FilterInfo;
import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Formula;
import com.fr.base.StringUtils;
import com.fr.base.core.A;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FT;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.unit.UNIT;
import com.fr.data.core.Compare;
import com.fr.report.AnalyCellElement;
import com.fr.report.AnalyReport;
import com.fr.report.ECReport;
import com.fr.report.ElementCase;
import com.fr.report.Report;
import com.fr.report.core.A.ParentLink;
import com.fr.report.core.A.BoxBase;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.WebElementReportCase;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.ViewCellWriter;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewService extends HtmlService {

    /**
     * Starts as true and is overwritten only when the static block parses its JSON, so any
     * exception there leaves analysis enabled; when false, process answers every action with a
     * fixed message.
     */
    private static boolean supportAnalysis = true;

    /**
     * Session attribute key for a Map from BoxBase to its ValueAndCellArray[] of distinct values;
     * only getFilterInfo creates the map and its entries, while doFilter and getFilterItem read
     * them.
     */
    private static final String ANALYSIS_FILTER_INTO = "fr_analy_filterinfo";

    public static final String ANALYSIS_DEF_SORT = "fr_analy_defsort";

    /**
     * Marker stored in getAllSons4BEB's local map for values whose cell is already self-filtered;
     * only its being non-null is checked.
     */
    public static final Object FILTERED_OBJ = new Boolean(true);

    // Decodes the embedded info; analysis is supported only before its deadline.
    static {
        byte[] licenseBytes = A.B();
        ByteArrayOutputStream licenseStream = new ByteArrayOutputStream();
        try {
            A.A(licenseBytes, licenseStream);
        } catch (Exception e) {
        }
        try {
            // The deadline field is compared with the current epoch milliseconds, so the decoded
            // JSON must hold a long "deadline"; a missing key or unparsable text throws and is
            // swallowed here.
            supportAnalysis = new JSONObject(new String(licenseStream.toByteArray(), "UTF-8")).getLong("deadline")
                    > Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Eagerly built singleton behind a private constructor; the class has no instance fields, so
     * every request shares only the static state.
     */
    private static ViewService ANALYSIS_SERVICE = new ViewService();

    private ViewService() {
    }

    public static ViewService getInstance() {
        return ANALYSIS_SERVICE;
    }

    /**
     * Represents a null cell value as a distinct-value key in getAllSons4BEB; markArray4Compare
     * and ValueAndCellArrayComparator turn it back into null before evaluating or comparing.
     */
    public static final NULL NULL = new NULL();

    /**
     * Whether the given action can be accepted or not
     *
     * @param action The given action
     * @return Whether the given action can be accepted or not
     */
    public boolean accept(String action) {
        // Claims every action with the prefix, but process handles only five names; any other
        // "view_" action returns without writing a response.
        return action.startsWith("view_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String action, String sessionID) throws Exception {
        // The flag is checked before the session lookup, so with analysis disabled even an expired
        // session gets the edition message.
        if (!supportAnalysis) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("This edition dosen't support analysis, please buy a enterprise edition!");
            writer.flush();
            writer.close();
            return;
        }
        // A null lookup means the session ID is unknown or expired; the error handler answers and
        // no action runs.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Exact-match dispatch; an unmatched action falls through and leaves the response body
        // empty.
        if ("view_content".equals(action)) {
            readAnalysisContent(req, res, sessionIDInfor);
        } else if ("view_sort".equals(action)) {
            doSort(req, res, sessionIDInfor);
        } else if ("view_dofilter".equals(action)) {
            doFilter(req, res, sessionIDInfor);
        } else if ("view_getfilterinfo".equals(action)) {
            getFilterInfo(req, res, sessionIDInfor);
        } else if ("view_getfilteritem".equals(action)) {
            getFilterItem(req, res, sessionIDInfor);
        }
    }

    /**
     * 查看内容生成html
     */
    private void readAnalysisContent(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sesionInfo) throws Exception {
        // A missing or non-numeric reportIndex throws NumberFormatException out of process, and
        // the report at that index must be an AnalyReport for the cast to hold.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
        AnalyReport report = (AnalyReport) sesionInfo.getReport2Show(reportIndex);

        // Only the literal "true" triggers a recalculation with the session's execute parameters;
        // any other value renders the results already held by the report.
        if ("true".equals(request.getParameter("recal"))) {
            report.recalculate(null, sesionInfo.getParameterMap4Execute());
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        writeReportPane(writer, report, reportIndex, new RepositoryDeal(request, sesionInfo, 96));
        writer.flush();
        writer.close();
    }

    /**
     * Cached Class object for com.fr.report.Report, filled on the first writeReportPane call
     * through classForName and reused afterwards.
     */
    static Class reportClass;

    protected void writeReportPane(PrintWriter writer, AnalyReport report, int reportGroupIdx, Repository repository) {

        ColumnRow frozenCR = null;

        Calculator c = Calculator.createCalculator();
        // Registers the report under the Report class as attribute key on a fresh calculator,
        // which is then handed to doElse for the tree-node pass.
        c.setAttribute(reportClass != null ? reportClass : (reportClass = classForName("com.fr.report.Report")), report);

        Tag pane = new Tag("div");
        pane.cls("sheet-container");

        HTMLWriter htmlWriter = getHtmlWriterInstance();

        //冻结窗格
        frozenCR = getFrozenColumnRow(report);
        CellHtmlWriter chw = createCellWriter(repository, reportGroupIdx, report);
        // With a freeze column/row the report is cast to ElementCase and rendered through
        // writeFrozenContent inside a WebElementReportCase; otherwise the report writes its own
        // HTML. Both paths use the same cell writer, which doElse then reads.
        if (frozenCR != null) {
            htmlWriter.writeFrozenContent(pane, new WebElementReportCase((ElementCase) report, repository),
                                          frozenCR, reportGroupIdx, chw, repository);
        } else {
            report.writeHtml(pane, htmlWriter, chw, reportGroupIdx, repository);
        }

        //多分析界面的处理
        doElse(chw, c);

        //杂七杂八的处理.
        miscellaneous(pane, repository);

        // All output is first built into the single div tag and written to the stream in one step
        // at the end.
        pane.writeHtml(writer);

    }

    protected CellHtmlWriter createCellWriter(Repository repository, int reportGroupIdx, Report report) {
        // The writer's boolean flag is true only for AnalysisRWorkSheet reports.
        return new ViewCellWriter(repository, reportGroupIdx, report instanceof AnalysisRWorkSheet);
    }

    /**
     * 方便子类修改背景标签内样式
     *
     * @param pane 块Tag
     */
    protected void decorateBackgroundTag(Tag pane) {
    }

    /**
     * 冻结窗格列到行
     *
     * @param report 报表元元素Case
     * @return 返回冻结列到行
     */
    protected ColumnRow getFrozenColumnRow(Report report) {
        // Reports that are not ECReport have no freeze setting, and a missing page attribute also
        // yields null, which selects normal rendering in writeReportPane.
        if (!(report instanceof ECReport)) {
            return null;
        }
        return ((ECReport) report).getReportPageAttr() == null ? null :
                (((ECReport) report).getReportPageAttr()).getFreezeColumnRow();
    }

    /**
     * 杂七杂八的处理.
     */
    protected void miscellaneous(Tag pane, Repository repository) {
        // Overridable hook; the default adds __write_editor__ output for the same pane and
        // repository.
        __write_editor__(pane, repository);
    }

    /**
     * Casts to ViewCellWriter, so a subclass that makes createCellWriter return another writer
     * type must override this method too.
     */
    protected void doElse(CellHtmlWriter cellHtmlWriter, Calculator c) {
        ((ViewCellWriter) cellHtmlWriter).dealWithAllTreeNodeRelation(c);
    }

    /**
     * 排序时调用.
     */
    private void doSort(HttpServletRequest req, HttpServletResponse res,
                        ReportSessionIDInfor sessionIDInfor)
            throws Exception {
        // Replies with the plain text "success" or "failure" from sort's result; parse errors and
        // exceptions propagate to the caller instead of producing "failure".
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(sort(req, sessionIDInfor) ? "success" : "failure");
        writer.flush();
        writer.close();
    }

    /**
     * Collects sortable blocks: it keeps only result cells whose up link (row sort) or left link
     * (column sort) is parB, then climbs parPath to the cell's ancestor in the lead box. The group
     * is uniMd when given, else the map entry keyed by that ancestor's left or up link; when no
     * entry exists the cell is skipped. Each kept cell records its ancestor's whole subtree and
     * extents, and the group's beginPoint drops to the lowest start seen, e.g. blocks at rows 5..9
     * and 3..4 give beginPoint 3.
     */
    private void did(Iterator it, boolean row, Map parM, ParentLink parB, IntList parPath, AreaCellAndBeginPoint uniMd) {
        while (it.hasNext()) {
            AnalyCellElement ce = (AnalyCellElement) it.next();
            if (ce == null) {
                continue;
            }
            if ((row ? ce.getUpNE() : ce.getLeftNE()) != parB) {
                continue;
            }
            AnalyCellElement pce = getParBoxCe(ce, parPath);
            AreaCellAndBeginPoint md = uniMd;
            if (md == null) {
                md = (AreaCellAndBeginPoint) parM.get(row ? pce.getLeftNE() : pce.getUpNE());
            }

            if (md != null) {
                // A bound of -1 means unset, so region's first cell sets both ends; to is
                // exclusive, being position plus span.
                FT rowFT = new FT(-1, -1);
                FT columnFT = new FT(-1, -1);
                List collectList = new ArrayList(8);
                region(pce, rowFT, columnFT, collectList);
                md.list.add(new CellAndIndex(ce, collectList, rowFT, columnFT));
                // Only the extent along the sort axis decides where the group's sorted blocks will
                // start.
                FT bigFt = row ? rowFT : columnFT;
                if (bigFt.from < md.beginPoint) md.beginPoint = bigFt.from;
            }
        }
    }

    /**
     * Returns false when the clicked box has no lead box on the sort side. When the lead box's
     * first result cell has no parent on that side, all cells form one group; otherwise there is
     * one group per result cell of that parent's box, so cells are only reordered among siblings.
     * aot here is the request's "st" value, and 0 sorts ascending.
     */
    private boolean __sort(AnalysisRWorkSheet analysisRWorkSheet, AnalyCellElement cell, int aot, boolean row) {
        BoxBase boxel = cell.getBoxElement().getBEB();
        BoxBase lbel = row ? boxel.getLeftLeadBEB() : boxel.getUpLeadBEB();
        if (lbel == null) {
            return false;
        }
        // The parent link is read from the lead box's first result element only, and it decides
        // between a single group and one group per parent cell.
        ParentLink parB = row ? lbel.getSonBoxElement()[0].getLeftNE() : lbel.getSonBoxElement()[0].getUpNE();
        ParentLink cB = row ? cell.getUpNE() : cell.getLeftNE();
        Map parM = null;
        if (parB == null) {
            parM = new HashMap(1);
            AreaCellAndBeginPoint uniMd = new AreaCellAndBeginPoint();
            // The fresh Object key is never looked up; only the map's values are iterated later.
            parM.put(new Object(), uniMd);
            IntList parPath = getParPath(boxel, lbel);
            com.fr.report.core.A.CellBox[] parBEs = boxel.getSonBoxElement();
            for (int i = 0; i < parBEs.length; i++) {
                com.fr.report.core.A.CellBox p = parBEs[i];
                if (p == null) {
                    continue;
                }
                did(p.getResultBoxIterator(), row, parM, cB, parPath, uniMd);
            }
        } else {
            IntList parPath = getParPath(boxel, lbel);
            parM = createParCellList(((AnalyCellElement) parB).getBoxElement().getBEB());
            com.fr.report.core.A.CellBox[] parBEs = boxel.getSonBoxElement();
            for (int i = 0; i < parBEs.length; i++) {
                com.fr.report.core.A.CellBox p = parBEs[i];
                if (p == null) {
                    continue;
                }
                did(p.getResultBoxIterator(), row, parM, cB, parPath, null);
            }
        }
        // Each group is sorted on its own; CellAndIndexComparator uses Collections.sort, which is
        // stable, so equal values keep their current order.
        Iterator mapIt = parM.keySet().iterator();
        List list = new ArrayList(parM.size());
        while (mapIt.hasNext()) {
            AreaCellAndBeginPoint uniMd = (AreaCellAndBeginPoint) parM.get(mapIt.next());
            Collections.sort(uniMd.list, new CellAndIndexComparator(aot == 0));
            list.add(uniMd);
        }

        // The scratch arrays are indexed by row (row sort) or column (column sort) over the
        // sheet's current count.
        int bodyGrow = row ? analysisRWorkSheet.getRowCount() : analysisRWorkSheet.getColumnCount();
        UNIT[] bodyWidth = new UNIT[bodyGrow];
        int[] columnMapping = new int[bodyGrow];
        // columnGrow and rowFilterMarks are the sheet's live arrays and are rewritten in place at
        // the end of this method.
        int[] columnGrow = row ? analysisRWorkSheet.getRowMappingArray() : analysisRWorkSheet.getColumnMappingArray();
        int[] rowFilterMarks = row ? analysisRWorkSheet.getRowFilterMarks() : analysisRWorkSheet.getColumnFilterMarks();
        // The mapping and filter-mark scratch arrays store value+1, so 0 means no sorted block
        // wrote that slot; e.g. a mapping value 0 is stored as 1 and later written back as 0.
        int[] columnFilterMarks = rowFilterMarks != null ? new int[bodyGrow] : null;

        for (int i = 0; i < list.size(); i++) {
            AreaCellAndBeginPoint uniMd = (AreaCellAndBeginPoint) list.get(i);
            List lis = uniMd.list;
            int begin = uniMd.beginPoint;
            for (int j = 0; j < lis.size(); j++) {
                int off = 0;
                CellAndIndex ci = (CellAndIndex) lis.get(j);
                // off moves the block to the group's next free start: with begin 3 and a block at
                // rows 7..9, off is -4, the block lands on rows 3..5, and begin then becomes 6.
                off = begin - (row ? ci.rowFt.from : ci.colFt.from);
                List list2 = ci.collectList;
                for (int k = 0; k < list2.size(); k++) {
                    AnalyCellElement ce = (AnalyCellElement) list2.get(k);
                    // The cell is taken out before its row or column changes so the sheet places
                    // it again at the new position when it is re-added.
                    analysisRWorkSheet.removeCellElement(ce);
                    if (row) {
                        ce.setRow(ce.getRow() + off);
                    } else {
                        ce.setColumn(ce.getColumn() + off);
                    }
                    analysisRWorkSheet.addCellElement(ce, true);
                }
                FT bigF = row ? ci.rowFt : ci.colFt;
                // Sizes, mappings and marks are read at the old index k and stored at k + off;
                // nothing is written back to the sheet until every block has moved, so later reads
                // still see the old values.
                for (int k = bigF.from; k < bigF.to; k++) {
                    bodyWidth[k + off] = row ? analysisRWorkSheet.getRealRowHeight(k) : analysisRWorkSheet.getRealColumnWidth(k);
                    columnMapping[k + off] = columnGrow[k] + 1;
                    if (rowFilterMarks != null) {
                        columnFilterMarks[k + off] = rowFilterMarks[k] + 1;
                    }
                }
                begin += (bigF.to - bigF.from);
            }
        }

        // Only slots that a moved block filled are written back; rows or columns outside every
        // sorted block keep their height, width, mapping and filter mark.
        for (int j = 0; j < bodyWidth.length; j++) {
            if (bodyWidth[j] != null) {
                if (row) {
                    analysisRWorkSheet.setRowHeight(j, bodyWidth[j]);
                } else {
                    analysisRWorkSheet.setColumnWidth(j, bodyWidth[j]);
                }
            }
            if (columnMapping[j] > 0) {
                columnGrow[j] = columnMapping[j] - 1;
            }
            if (columnFilterMarks != null && columnFilterMarks[j] > 0) {
                rowFilterMarks[j] = columnFilterMarks[j] - 1;
            }
        }
        // Reports success even when every group was empty and nothing moved.
        return true;
    }

    /**
     * Reads st (sort order), dir, col, row and reportIndex as ints; a missing or non-numeric
     * parameter throws, so doSort writes no reply.
     */
    private boolean sort(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        int arrowType = Integer.parseInt(req.getParameter("st"));
        int aot = Integer.parseInt(req.getParameter("dir"));
        int column = Integer.parseInt(req.getParameter("col"));
        int row = Integer.parseInt(req.getParameter("row"));
        AnalysisRWorkSheet analysisRWorkSheet = (AnalysisRWorkSheet) sessionIDInfor
                .getReport2Show(Integer.parseInt(req.getParameter("reportIndex")));
        AnalyCellElement cell = analysisRWorkSheet.getAnalyCellElement(column, row);

        BoxBase boxel = cell.getBoxElement().getBEB();
        // Boxes with analysis type 0 or below cannot be sorted, and doSort then answers "failure".
        if (boxel.getAnalysisType() <= 0) {
            return false;
        }

        // Sort type 0 always sorts rows and 1 always sorts columns; type 2 lets dir choose, 0 for
        // rows and 1 for columns. Any other combination returns true without changing the sheet.
        if (boxel.getSortType() == 0
                || (boxel.getSortType() == 2 && aot == 0)) {
            return __sort(analysisRWorkSheet, cell, arrowType, true);
        } else if (boxel.getSortType() == 1
                || (boxel.getSortType() == 2 && aot == 1)) {
            return __sort(analysisRWorkSheet, cell, arrowType, false);
        }
        return true;
    }

    /**
     * 根据节点范围加入排序数组
     *
     * @param ce          单元格节点
     * @param rowFT       行
     * @param columnFT    列
     * @param collectList 递归中传递的列表
     */
    private void region(AnalyCellElement ce, FT rowFT, FT columnFT, List collectList) {

        // Widens both ranges to cover this cell's span; e.g. a cell at row 4 with row span 2 makes
        // rowFT at least 4..6, upper bound exclusive.
        if (columnFT.from == -1 || columnFT.from > ce.getColumn()) {
            columnFT.from = ce.getColumn();
        }
        if (columnFT.to == -1 || columnFT.to < ce.getColumn()
                + ce.getColumnSpan()) {
            columnFT.to = ce.getColumn() + ce.getColumnSpan();
        }
        if (rowFT.from == -1 || rowFT.from > ce.getRow()) {
            rowFT.from = ce.getRow();
        }
        if (rowFT.to == -1 || rowFT.to < ce.getRow() + ce.getRowSpan()) {
            rowFT.to = ce.getRow() + ce.getRowSpan();
        }
        // Cells are collected depth-first, parent before its son box cells, and the whole list is
        // moved as one block by __sort.
        collectList.add(ce);

        for (int i = 0; i < ce.getSonBoxCESize(); i++) {
            region(ce.getSonBoxCE(i), rowFT, columnFT, collectList);
        }
    }

    /**
     * Maps every non-null result cell of the parent box's son boxes to an empty group; when the
     * box has no son boxes the map is empty, so did finds no group and nothing is sorted.
     */
    private Map createParCellList(BoxBase beb) {
        Map child = new HashMap();
        com.fr.report.core.A.CellBox[] parBEs = beb.getSonBoxElement();
        if (ArrayUtils.isEmpty(parBEs)) {
            return child;
        }
        for (int i = 0; i < parBEs.length; i++) {
            com.fr.report.core.A.CellBox p = parBEs[i];
            if (p == null) {
                continue;
            }
            Iterator it = p.getResultBoxIterator();
            while (it.hasNext()) {
                AnalyCellElement aa = (AnalyCellElement) it.next();
                if (aa == null) {
                    continue;
                }
                child.put(aa, new AreaCellAndBeginPoint());
            }
        }
        return child;
    }

    /**
     * Returns the steps from boxel up to lbel, 0 for a left parent and 1 for an up parent; e.g.
     * left then up gives [0, 1]. Throws when lbel cannot be reached by either parent chain.
     */
    private IntList getParPath(BoxBase boxel, BoxBase lbel) {
        IntList ia = new IntList();
        if (getParPath(boxel, lbel, ia, 0)) {
            return ia;
        }
        throw new RuntimeException("LEADBOX do not match the current one!");
    }

    /**
     * Depth-first search that tries the left parent before the up parent. Each level inserts its
     * step at index; entries left by failed branches are pushed past the current depth, so on a
     * match everything from index on is removed and only the found path remains.
     */
    private boolean getParPath(BoxBase boxel, BoxBase lbel, IntList ia, int index) {
        if (boxel == lbel) {
            for (int i = ia.size() - 1; i >= index; i--) {
                ia.remove(i);
            }
            return true;
        }
        if (boxel.getLeftParBEB() != null) {
            ia.add(index, 0);
            if (getParPath(boxel.getLeftParBEB(), lbel, ia, index + 1)) {
                return true;
            }
        }
        if (boxel.getUpParBEB() != null) {
            ia.add(index, 1);
            if (getParPath(boxel.getUpParBEB(), lbel, ia, index + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the box-level path to cell-level links, 0 following getLeftNE and 1 following
     * getUpNE, to reach the result cell's ancestor in the lead box; an empty path returns the cell
     * unchanged.
     */
    private AnalyCellElement getParBoxCe(AnalyCellElement ce, IntList ia) {
        for (int i = 0; i < ia.size(); i++) {
            if (ia.get(i) == 0) {
                ce = (AnalyCellElement) ce.getLeftNE();
            } else {
                ce = (AnalyCellElement) ce.getUpNE();
            }
        }
        return ce;
    }

    private void doFilter(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sesionInfo)
            throws Exception {
        // A null box means the clicked cell's analysis type is outside 1..2; each error below uses
        // the same message and skips the recalculation.
        BoxBase beb = getBEB4Filter(request, sesionInfo);
        AnalysisRWorkSheet wbal = (AnalysisRWorkSheet) sesionInfo.getReport2Show(Integer.parseInt(request
                .getParameter("reportIndex")));
        JSONObject result = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        if (beb == null) {
            result.put("error", "Wrong Submit Info!");
        } else {
            // The cache exists only after getFilterInfo ran in this session, and items exist only
            // after it ran for this box.
            Map<BoxBase, ValueAndCellArray[]> filterInfo = (Map) sesionInfo.getAttribute(ANALYSIS_FILTER_INTO);
            if (filterInfo == null) {
                result.put("error", "Wrong Submit Info!");
            } else {
                ValueAndCellArray[] items = (ValueAndCellArray[]) filterInfo.get(beb);

                // The box's template column and row key the sheet's FilterInfo for that box.
                ColumnRow bludeprintDefiner = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
                if (items == null) {
                    result.put("error", "Wrong Submit Info!");
                } else {
                    // List mode: info is a JSON array of item indexes that become the filtered
                    // items, replacing this box's previous selection.
                    boolean islist = Boolean.valueOf(request.getParameter("islist")).booleanValue();
                    String info = request.getParameter("info");

                    if (islist) {
                        // Sort type 0 filters rows; any other type filters columns.
                        boolean row = beb.getSortType() == 0;
                        int[] filterMarkArray = row ? wbal.getRowFilterMarks() : wbal.getColumnFilterMarks();
                        if (filterMarkArray != null) {
                            int[] remove = new int[row ? wbal.getRowCount() : wbal.getColumnCount()];
                            // First undoes this box's previous selection: those items' cells are
                            // unmarked, and each row or column they cover loses one count from the
                            // shared marks, so filters from other boxes stay in force.
                            markOldFilteredArray(items, beb, remove, row, false);
                            for (int i = 0; i < remove.length; i++) {
                                if (remove[i] == 1) {
                                    filterMarkArray[i]--;
                                }
                            }
                        }
                        int[] filter = new int[row ? wbal.getRowCount() : wbal.getColumnCount()];
                        JSONArray ja = null;
                        if (StringUtils.isNotBlank(info)) {
                            ja = new JSONArray(info);
                            int[] selidx = new int[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                selidx[i] = ja.getInt(i);
                            }
                            // Indexes come from the client and index items directly; an
                            // out-of-range value throws ArrayIndexOutOfBoundsException.
                            markNewFilteredArray(items, beb, filter, selidx, row, false);
                        }
                        // When the sheet has no marks yet, the fresh 0/1 array becomes the mark
                        // array; otherwise each covered slot gains one count.
                        if (filterMarkArray == null) {
                            filterMarkArray = filter;
                            if (row) {
                                wbal.setRowFilterMarks(filterMarkArray);
                            } else {
                                wbal.setColumnFilterMarks(filterMarkArray);
                            }
                        } else {
                            for (int i = 0; i < filter.length; i++) {
                                if (filter[i] == 1) {
                                    filterMarkArray[i]++;
                                }
                            }
                        }
                        // A condition set earlier in condition mode is dropped, since the list
                        // selection now defines this box's filter.
                        FilterInfo fInfo = wbal.getFilterInfo(bludeprintDefiner);
                        if (fInfo != null) {
                            fInfo.setCompare(null);
                        }
                        result.put("success", true);
                    } else {
                        // Condition mode: info is a JSON object whose "compare" entry is parsed
                        // into a Compare; without it compare stays null and the box's condition is
                        // cleared.
                        Compare compare = null;
                        if (StringUtils.isNotBlank(info)) {
                            JSONObject json = new JSONObject(info);
                            if (json.get("compare") != null) {
                                compare = new Compare();
                                compare.parseJSON(json.getJSONObject("compare"));
                            }
                        }
                        FilterInfo boxFilter = wbal.getFilterInfo(bludeprintDefiner);
                        if (boxFilter == null) {
                            boxFilter = new FilterInfo();
                            wbal.addFilterInfo(bludeprintDefiner, boxFilter);
                        }
                        boxFilter.setCompare(compare);

                        boolean row = beb.getSortType() == 0;
                        int[] filterMarkArray = row ? wbal.getRowFilterMarks() : wbal.getColumnFilterMarks();
                        if (filterMarkArray != null) {
                            int[] remove = new int[row ? wbal.getRowCount() : wbal.getColumnCount()];
                            // Removing old marks here also clears Formula results in the unmarked
                            // subtrees, so they are computed again.
                            markOldFilteredArray(items, beb, remove, row, true);
                            for (int i = 0; i < remove.length; i++) {
                                if (remove[i] == 1) {
                                    filterMarkArray[i]--;
                                }
                            }
                        }
                        // Formula items compare the Formula itself, so the box's cells are
                        // recalculated before markArray4Compare evaluates them; only items[0] is
                        // checked to tell a formula box.
                        if (compare != null && items.length > 0 && items[0].value instanceof FormulaContainer) {
                            recalculateSpecialCells(beb, wbal, sesionInfo.getParameterMap4Execute());
                        }
                        int[] filter = new int[row ? wbal.getRowCount() : wbal.getColumnCount()];
                        // With a null compare no slot is marked, so the old marks are only removed
                        // and no counts are added.
                        markArray4Compare(items, beb, filter, compare, row);
                        if (filterMarkArray == null) {
                            filterMarkArray = filter;
                            if (row) {
                                wbal.setRowFilterMarks(filterMarkArray);
                            } else {
                                wbal.setColumnFilterMarks(filterMarkArray);
                            }
                        } else if (compare != null) {
                            for (int i = 0; i < filter.length; i++) {
                                if (filter[i] == 1) {
                                    filterMarkArray[i]++;
                                }
                            }
                        }
                        result.put("success", true);
                    }
                    // The whole sheet is recalculated with the session parameters after either
                    // mode, and the indexes it returns are sent back as "sidxs".
                    IntList list = wbal.recalculate4Filter(sesionInfo.getParameterMap4Execute(), wbal);
                    JSONArray sidxs = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        sidxs.put(list.get(i));
                    }
                    result.put("sidxs", sidxs);
                }
            }
        }
        result.write(writer);
        writer.flush();
        writer.close();
    }

    private void recalculateSpecialCells(BoxBase beb, AnalysisRWorkSheet raws, Map parameterMap4Execute) {
        raws.recalculateSpecialCells(parameterMap4Execute, new BoxCeIterator(beb));
    }

    /**
     * Iterates the non-null result cells of every son box of one box, in box order. A box's result
     * iterator cannot be resumed, so each step rebuilds it and skips the j cells already returned;
     * e.g. with cells a and b, the first call returns a with j 1, the second skips a and returns
     * b, the third skips both, resets j and moves to the next box.
     */
    private static class BoxCeIterator implements Iterator {

        /**
         * Son boxes of the box passed to the constructor; null entries are skipped.
         */
        private com.fr.report.core.A.CellBox[] parBEs;

        /**
         * Cell returned by the next call, found ahead of time; null marks the end.
         */
        private AnalyCellElement next;

        // i: current box index, j: cells of that box already returned
        private int i = 0, j = 0;

        public BoxCeIterator(BoxBase boxel) {
            this.parBEs = boxel.getSonBoxElement();
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            return nextCell();
        }

        public AnalyCellElement nextCell() {
            AnalyCellElement ce = next;
            findNext();
            return ce;
        }

        private void findNext() {
            for (; i < parBEs.length; i++) {
                com.fr.report.core.A.CellBox p = parBEs[i];
                if (p == null) {
                    continue;
                }
                int seen = 0;
                for (Iterator it = p.getResultBoxIterator(); it.hasNext();) {
                    AnalyCellElement ce = (AnalyCellElement) it.next();
                    if (ce == null) {
                        continue;
                    }
                    if (seen++ < j) {
                        continue;
                    }
                    next = ce;
                    j++;
                    return;
                }
                j = 0;
            }
            next = null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * For each item currently marked filtered, unmarks its cells' subtrees, flags the rows or
     * columns they cover in remove, and clears the item's flag.
     */
    private void markOldFilteredArray(ValueAndCellArray[] items, BoxBase beb, int[] remove, boolean row, boolean clearResult) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].filtered) {
                markArray(items[i].cells, beb, remove, row, false, clearResult);
                items[i].filtered = false;
            }
        }
    }

    /**
     * Each cell's subtree extent is computed separately and every covered slot is set to 1, never
     * counted up, so a slot covered by several cells still changes the shared counter by one.
     */
    private void markArray(AnalyCellElement[] cells, BoxBase beb, int[] arrays, boolean row, boolean add, boolean clearResult) {
        for (int j = 0; j < cells.length; j++) {
            AnalyCellElement ce = cells[j];
            FT ft = new FT(-1, -1);
            areaAndFilter(ce, ft, beb, row, add, clearResult);
            for (int k = ft.from; k < ft.to; k++) {
                arrays[k] = 1;
            }
        }
    }

    /**
     * Marks the subtrees of the chosen items' cells and flags those items as filtered, so a later
     * markOldFilteredArray can undo exactly this selection.
     */
    private void markNewFilteredArray(ValueAndCellArray[] items, BoxBase beb, int[] arrays, int[] sels, boolean row, boolean clearResult) {
        for (int i = 0; i < sels.length; i++) {
            markArray(items[sels[i]].cells, beb, arrays, row, true, clearResult);
            items[sels[i]].filtered = true;
        }
    }

    /**
     * Hides every item whose value fails compare.eval; NULL is evaluated as null and a formula
     * item as its Formula object. A null compare marks nothing and leaves every item's flag
     * unchanged.
     */
    private void markArray4Compare(ValueAndCellArray[] items, BoxBase beb, int[] arrays, Compare compare, boolean row) {
        if (compare == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            Object value = items[i].value;
            if (value == NULL) {
                value = null;
            } else if (value instanceof FormulaContainer) {
                value = ((FormulaContainer) value).formula;
            }
            if (!compare.eval(value)) {
                AnalyCellElement[] cells = items[i].cells;
                for (int j = 0; j < cells.length; j++) {
                    AnalyCellElement ce = cells[j];
                    FT ft = new FT(-1, -1);
                    areaAndFilter(ce, ft, beb, row, true, false);
                    for (int k = ft.from; k < ft.to; k++) {
                        arrays[k] = 1;
                    }
                }
                items[i].filtered = true;
            }
        }
    }

    /**
     * Walks the cell and its son box cells, adjusting each cell's filter count and widening ft
     * along the filter axis only. Adding increments the count; removing decrements it but never
     * below 0. The self-filter flag changes only on cells of beb itself, not on descendants from
     * other boxes.
     */
    private void areaAndFilter(AnalyCellElement ce, FT ft, BoxBase beb, boolean row, boolean add, boolean clearResult) {
        int flState = ce.getFlState();
        if (add) {
            ce.setFlState(flState + 1);
            if (ce.getBoxElement().getBEB() == beb) {
                ce.setSelfFilter(true);
            }
        } else {
            if (flState != 0) ce.setFlState(flState - 1);

            if (ce.getBoxElement().getBEB() == beb) {
                ce.setSelfFilter(false);
            }

            // With clearResult the Formula's cached result is set to null so the next
            // recalculation computes it again.
            if (clearResult && ce.getValue() instanceof Formula) {
                ((Formula) ce.getValue()).setResult(null);
            }
        }
        if (!row) {
            if (ft.from == -1 || ft.from > ce.getColumn()) {
                ft.from = ce.getColumn();
            }
            if (ft.to == -1 || ft.to < ce.getColumn() + ce.getColumnSpan()) {
                ft.to = ce.getColumn() + ce.getColumnSpan();
            }
        } else {
            if (ft.from == -1 || ft.from > ce.getRow()) {
                ft.from = ce.getRow();
            }
            if (ft.to == -1 || ft.to < ce.getRow() + ce.getRowSpan()) {
                ft.to = ce.getRow() + ce.getRowSpan();
            }
        }
        for (int i = 0; i < ce.getSonBoxCESize(); i++) {
            areaAndFilter(ce.getSonBoxCE(i), ft, beb, row, add, clearResult);
        }
    }

    /**
     * Parses col, row and reportIndex from the request; only boxes with analysis type 1 or 2 can
     * be filtered, any other type returns null and the callers answer with an error.
     */
    private BoxBase getBEB4Filter(HttpServletRequest request, ReportSessionIDInfor sesionInfo) {
        int column = Integer.parseInt(request.getParameter("col"));
        int row = Integer.parseInt(request.getParameter("row"));
        AnalysisRWorkSheet wbal = (AnalysisRWorkSheet) sesionInfo.getReport2Show(Integer.parseInt(request
                .getParameter("reportIndex")));
        BoxBase beb = wbal.getBEB(column, row);
        if (beb.getAnalysisType() <= 0 || beb.getAnalysisType() > 2) {
            beb = null;
        }
        return beb;
    }

    /**
     * Reports the current selection as "fitems", the indexes of filtered items; for formula boxes
     * it also resends each item's current formula result, since those results change after
     * recalculation. Nothing is sent when no cache exists yet for this box.
     */
    private void getFilterItem(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sesionInfo)
            throws Exception {
        BoxBase beb = getBEB4Filter(request, sesionInfo);
        JSONObject result = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        if (beb == null) {
            result.put("error", "Wrong Submit Info!");
        } else {
            try {
                Map<BoxBase, ValueAndCellArray[]> filterInfo = (Map) sesionInfo.getAttribute(ANALYSIS_FILTER_INTO);
                if (filterInfo != null) {
                    ValueAndCellArray[] items = filterInfo.get(beb);
                    if (!ArrayUtils.isEmpty(items)) {
                        JSONArray filters = new JSONArray();
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].filtered) {
                                filters.put(i);
                            }
                        }
                        result.put("fitems", filters);

                        if (items[0].value instanceof FormulaContainer) {
                            JSONArray filterItem = new JSONArray();
                            for (int i = 0; i < items.length; i++) {
                                ValueAndCellArray item = items[i];
                                Object v = item.value;
                                if (v instanceof FormulaContainer) {
                                    v = ((FormulaContainer) v).formula.getResult();
                                }
                                filterItem.put(new JSONObject().put("value", i).put("text", v).put("count", item.cells.length));
                            }
                            result.put("items", filterItem);
                        }
                    }
                }
            } catch (UnsupportedOperationException e) {
                result.put("error", e.getMessage());
            }
        }
        result.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Builds the distinct-value array for the box on first request and keeps it in the session
     * cache; later requests reuse the stored array. More than 100 items answers islist false with
     * no item list, so the client must use condition mode; otherwise each item is sent with its
     * index, display value and cell count.
     */
    private void getFilterInfo(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sesionInfo)
            throws Exception {
        BoxBase beb = getBEB4Filter(request, sesionInfo);
        AnalysisRWorkSheet wbal = (AnalysisRWorkSheet) sesionInfo.getReport2Show(Integer.parseInt(request
                .getParameter("reportIndex")));
        JSONObject result = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        if (beb == null) {
            result.put("error", "Wrong Submit Info!");
        } else {
            Map filterInfo = (Map) sesionInfo.getAttribute(ANALYSIS_FILTER_INTO);
            if (filterInfo == null) {
                filterInfo = new HashMap();
                sesionInfo.setAttribute(ANALYSIS_FILTER_INTO, filterInfo);
            }
            try {
                ValueAndCellArray[] items = (ValueAndCellArray[]) filterInfo.get(beb);
                if (items == null) {
                    items = getAllSons4BEB(beb, sesionInfo);
                    filterInfo.put(beb, items);
                }
                // Exactly 100 items still counts as list mode; 101 switches to condition mode.
                if (items.length > 100) {
                    result.put("islist", false);
                } else {
                    result.put("islist", true);
                    JSONArray filterItem = new JSONArray();
                    for (int i = 0; i < items.length; i++) {
                        ValueAndCellArray item = items[i];
                        Object v = item.value;
                        if (v instanceof FormulaContainer) {
                            v = ((FormulaContainer) v).formula.getResult();
                        }
                        filterItem.put(new JSONObject().put("value", i).put("text", v).put("count", item.cells.length));
                    }
                    result.put("items", filterItem);
                }
                // The box's saved condition, if any, is sent back as JSON so the client can show
                // it again.
                FilterInfo filter = wbal.getFilterInfo(ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex()));
                if (filter != null && filter.getCompare() != null) {
                    result.put("compare", filter.getCompare().createJSON());
                }
            } catch (UnsupportedOperationException e) {
                result.put("error", e.getMessage());
            }
        }
        result.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Groups the box's result cells by value, taking rows when sort type is 0 and columns
     * otherwise; with no lead box on that side it returns an empty array. Each group stores the
     * cells' ancestors in the lead box, so a filter hides the whole lead block and its subtree.
     */
    private ValueAndCellArray[] getAllSons4BEB(BoxBase beb, ReportSessionIDInfor sesionInfo)
            throws UnsupportedOperationException {
        com.fr.report.core.A.CellBox[] parBEs = beb.getSonBoxElement();
        boolean row = beb.getSortType() == 0;
        BoxBase lbel = row ? beb.getLeftLeadBEB() : beb.getUpLeadBEB();
        if (lbel == null) {
            return new ValueAndCellArray[0];
        }
        IntList parPath = getParPath(beb, lbel);

        Map child = new HashMap();
        boolean isCommon = beb instanceof CommonBEB;
        Map filterInfo = null;
        if (isCommon) {
            filterInfo = new HashMap();
        }
        if (!ArrayUtils.isEmpty(parBEs)) {
            for (int i = 0; i < parBEs.length; i++) {
                com.fr.report.core.A.CellBox p = parBEs[i];
                if (p == null) {
                    continue;
                }
                for (Iterator it = p.getResultBoxIterator(); it.hasNext();) {
                    AnalyCellElement ce = (AnalyCellElement) it.next();
                    if (ce == null) {
                        continue;
                    }
                    Object v = ce.getValue();
                    Object result;
                    if (v instanceof Formula) {
                        result = ((Formula) v).getResult();
                    } else {
                        result = v;
                    }
                    // Only null, Primitive, String, Number, Boolean and date results are allowed;
                    // anything else throws, and getFilterInfo sends the message as an error.
                    if (result != null && !(result instanceof Primitive) && !(result instanceof String)
                            && !(result instanceof Number) && !(result instanceof Boolean)
                            && !(result instanceof Date) && !(result instanceof java.sql.Date)) {
                        throw new UnsupportedOperationException("Unsupported Value Type : " + v.getClass().getName());
                    }
                    if (v == null) {
                        v = NULL;
                    }
                    List list = null;
                    // Every Formula gets its own container and list, so formula cells never share
                    // an item, even when their results are equal.
                    if (v instanceof Formula) {
                        list = new ArrayList(1);
                        v = new FormulaContainer((Formula) v);
                        child.put(v, list);
                    } else {
                        list = (List) child.get(v);
                    }
                    if (list == null) {
                        list = new ArrayList(4);
                        child.put(v, list);
                    }
                    // For CommonBEB boxes a cell already flagged as self-filtered marks its value,
                    // so a rebuilt array keeps that item filtered.
                    if (isCommon && ce.isSelfFilter()) {
                        filterInfo.put(v, FILTERED_OBJ);
                    }
                    list.add(getParBoxCe(ce, parPath));
                }
            }
        }

        Iterator iterator = child.keySet().iterator();
        ValueAndCellArray[] items = new ValueAndCellArray[child.size()];
        for (int i = 0; iterator.hasNext(); i++) {
            Object v = iterator.next();

            List list = (List) child.get(v);
            items[i] = new ValueAndCellArray(v, (AnalyCellElement[]) list.toArray(new AnalyCellElement[list.size()]));
            if (isCommon && filterInfo.get(v) != null) {
                items[i].filtered = true;
            }
        }

        // Items are ordered by value, with NULL compared as null; the resulting positions are the
        // indexes clients send back to doFilter.
        Arrays.sort(items, ValueAndCellArrayComparator.getInstance());
        return items;
    }

    /**
     * 获取显示时的响应Writer,如果在特定场所显示,请扩充此方法.
     *
     * @return 返回Writer
     */
    protected HTMLWriter getHtmlWriterInstance() {
        // Overridable hook for the HTML writer; the default is TreeHTMLWriter's shared instance.
        return TreeHTMLWriter.getInstance();
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * throws clause.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException c) {
            throw new NoClassDefFoundError(c.getMessage());
        }
    }

    /**
     * Type of the NULL constant; the private constructor lets only this class create the one
     * instance.
     */
    private static class NULL {
        private NULL() {
        }

        public String toString() {
            return "NULL";
        }
    }

    /**
     * Wraps a formula cell's Formula so that it is compared by identity; equals matches only the
     * same object and hashCode is inherited, so equal results never merge two cells into one item.
     */
    private static class FormulaContainer {
        private Formula formula;

        private FormulaContainer(Formula f) {
            formula = f;
        }

        public boolean equals(Object obj) {
            return obj == this;
        }
    }

    /**
     * One distinct value of a box with the lead-box cells that carry it; filtered is set by the
     * mark methods, cleared by markOldFilteredArray, and reported by getFilterItem.
     */
    private static class ValueAndCellArray {
        private Object value;
        private boolean filtered = false;
        private AnalyCellElement[] cells;

        private ValueAndCellArray(Object value, AnalyCellElement[] cells) {
            this.value = value;
            this.cells = cells;
        }
    }

    /**
     * Orders items by value through ComparatorUtils, mapping NULL to null; objects that are not
     * ValueAndCellArray compare as equal.
     */
    private static class ValueAndCellArrayComparator implements Comparator {
        private static final ValueAndCellArrayComparator i = new ValueAndCellArrayComparator();

        private static ValueAndCellArrayComparator getInstance() {
            return i;
        }

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ValueAndCellArray) || !(o2 instanceof ValueAndCellArray)) {
                return 0;
            }
            Object v1 = ((ValueAndCellArray) o1).value;
            if (v1 == ViewService.NULL) v1 = null;
            Object v2 = ((ValueAndCellArray) o2).value;
            if (v2 == ViewService.NULL) v2 = null;
            return ComparatorUtils.compare(v1, v2);
        }
    }

    /**
     * One sort group: its blocks, and the lowest start along the sort axis. MAX_VALUE lets the
     * first block set beginPoint; an empty group keeps it and moves nothing.
     */
    private static class AreaCellAndBeginPoint {
        private List list = new ArrayList(8);
        private int beginPoint = Integer.MAX_VALUE;
    }

    /**
     * One block to move: cell holds the value to sort by, collectList the lead-box subtree to
     * move, and the two extents its current rows and columns.
     */
    private static class CellAndIndex {
        private AnalyCellElement cell;
        private List collectList;
        private FT rowFt, colFt;

        public CellAndIndex(AnalyCellElement ce, List collectList, FT rowFt, FT colFt) {
            this.cell = ce;
            this.collectList = collectList;
            this.rowFt = rowFt;
            this.colFt = colFt;
        }
    }

    /**
     * Compares the sort-key cells' values, using a Formula's result instead of the Formula;
     * descending order negates the result.
     */
    private static class CellAndIndexComparator implements Comparator {

        private boolean ascend;

        public CellAndIndexComparator(boolean ascend) {
            this.ascend = ascend;
        }

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof CellAndIndex) || !(o2 instanceof CellAndIndex)) {
                return 0;
            }
            Object v1 = ((CellAndIndex) o1).cell.getValue();
            Object v2 = ((CellAndIndex) o2).cell.getValue();
            if (v1 instanceof Formula) {
                v1 = ((Formula) v1).getResult();
            }
            if (v2 instanceof Formula) {
                v2 = ((Formula) v2).getResult();
            }
            int r = ComparatorUtils.compare(v1, v2);
            if (ascend) {
                return r;
            } else {
                return 0 - r;
            }
        }
    }
}
