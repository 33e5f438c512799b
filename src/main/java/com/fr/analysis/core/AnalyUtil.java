/*
 * Static helpers that render float elements as HTML and recalculate cell formulas.
 * writeFloatElement walks an iterator of float elements and turns each into an absolutely
 * positioned div appended to a parent tag, wrapping the div in a clickable span when the element
 * has hyperlinks. It returns the incoming width and height, grown to fit every element.
 * recalculate pushes a parameter namespace and fresh formula lists onto a calculator, runs each
 * not-yet-executed result formula through a caller-supplied adapter, then removes that namespace
 * and resets the formula state.
 */
package com.fr.analysis.core;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.unit.FU;
import com.fr.report.FineBook;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ResultCellElement;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class AnalyUtil {

    /**
     * Writes the float elements as absolutely positioned divs into the given tag.
     *
     * @return the grown width and height
     */
    public static int[] writeFloatElement(Iterator flit, DynamicUnitList cl, DynamicUnitList rl, int w, int h, Tag wdb, int ol, int ot, Repository repository) {
        // w and h only ever grow, so the returned pair is the larger of the passed-in size and the
        // right and bottom edges of each element.
        while (flit.hasNext()) {
            FloatElement fe = (FloatElement) flit.next();

            Tag at = null;
            NameJavaScriptGroup njsg = fe.getNameHyperlinkGroup();
            if (njsg != null && njsg.size() > 0) {
                at = new Tag("span");
                // If writing the link content throws JSONException, the error is logged and the
                // onclick handler still gets this empty object literal.
                String outText = "{}";
                try {
                    outText = HTMLWriterUtils.writeJSLinkContent(njsg, repository);

                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                at.attr("onclick", "FR.doHyperlink(event ||window.event," + outText + ")");
                at.css("cursor", "pointer");
            }


            // The left offset is the summed width of the columns before the element's column plus
            // its own left distance, added in FU and then converted to pixels at the repository
            // resolution; the top offset is built the same way from the rows.
            int l = FU.getInstance(cl.getRangeValueFromZero(fe.getColumn()).toFU() + fe.getLeftDistance().toFU()).toPixI(repository.getResolution());
            int t = FU.getInstance(rl.getRangeValueFromZero(fe.getRow()).toFU() + fe.getTopDistance().toFU()).toPixI(repository.getResolution());
            // One extra pixel is added to each dimension, so an element measuring 30 px wide gets
            // a 31 px div.
            int width = fe.getWidth().toPixI(repository.getResolution()) + 1;
            int height = fe.getHeight().toPixI(repository.getResolution()) + 1;

            // Example: with w = 100, an element at l = 80 and width 31 raises w to 111, while one
            // at l = 20 leaves it at 100.
            w = Math.max(w, l + width);
            h = Math.max(h, t + height);

            Tag dt = new Tag("div");
            // Without hyperlinks the div itself goes into wdb; otherwise the div is nested inside
            // the span and the span goes into wdb.
            if (at == null) {
                at = dt;
            } else {
                at.sub(dt);
            }
            wdb.sub(at);
            dt.css("overflow", "hidden");
            dt.css("position", "absolute");
            // ol and ot shift only the CSS position; they are not included in the returned width
            // and height.
            dt.css("left", (ol + l) + "px");
            dt.css("top", (ot + t) + "px");
            dt.css("width", (width) + "px");
            dt.css("height", (height) + "px");
            dt.sub(fe.toTag(repository));
        }
        return new int[]{w, h};
    }

    /**
     * Each cell is recalculated against the parameters in map, and the adapter decides how a
     * single formula is evaluated.
     */
    public static void recalculate(AnalyCellElementExecuteAdapter adapter, Report report, Calculator calculator, Map map, Iterator cellit) {
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(map);
        calculator.pushNameSpace(ns);
        // New empty lists are stored under the ScriptUtils keys on every call, so entries from an
        // earlier run are not carried over.
        calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
        calculator.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList());
        calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
        while (cellit.hasNext()) {
            ResultCellElement cellElement = (ResultCellElement) cellit.next();
            Object value = cellElement.getValue();
            // Only ResultFormula values are evaluated; plain values are left as they are.
            if (value instanceof ResultFormula) { // 正常的单元格除公式外不需要计算
                ResultFormula res_formula = (ResultFormula) value;
                // An executed formula is skipped, so a cell that appears twice or was already
                // computed is evaluated only once.
                if (res_formula.isExecuted()) {
                    continue;
                }
                adapter.executeCellElementResultFormula(calculator, res_formula, report, report.getBook(), cellElement);
                res_formula.setExecuted();
            }
        }
        calculator.removeNameSpace(ns);
        ScriptUtils.resetResultFormulaState(calculator);
    }

    /**
     * Callback through which recalculate delegates the evaluation of one result formula for one
     * cell.
     */
    public static interface AnalyCellElementExecuteAdapter {
        public void executeCellElementResultFormula(Calculator cal, ResultFormula resFormula, Report report, FineBook reportDocument, ResultCellElement ce);
    }
}
