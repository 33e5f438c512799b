package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.Formula;
import com.fr.report.Block;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.Report;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves cell references (A1, A1:B3) against the first element case of the report the
 * calculator holds under the Report class.
 */
public class SimpleColumnRowNameSpace extends AbstractNameSpace {

    public Object getVariable(Object name, Calculator calculator) {
        // Names that are not cell ranges are not resolved here and give null.
        if (!(name instanceof ColumnRowRange)) {
            return null;
        }
        Report report = (Report) calculator.getAttribute(Report.class);
        if (report == null || report.getBlockCount() == 0) {
            return null;
        }
        // Only the first block is read, so a reference always resolves against the first element
        // case, even when the report has several blocks.
        Block block = report.getBlock(0);
        if (!(block instanceof ElementCase)) {
            return null;
        }
        return resolveColumnRowRange((ColumnRowRange) name, (ElementCase) block);
    }

    /**
     * The values of the cells the range covers: null for no range or no case, Primitive.NULL
     * when no cell holds a value, the value itself for one cell and an FArray for more.
     */
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
        if (range == null || ec == null) {
            return null;
        }
        ColumnRow[] crs = range.getColumnRows();
        List result = new ArrayList();
        for (int i = 0; i < crs.length; i++) {
            // Column-rows that fail validation are skipped rather than failing the whole range.
            if (!ColumnRow.validate(crs[i])) {
                continue;
            }
            CellElement ce = ec.getCellElement(crs[i].getColumn(), crs[i].getRow());
            // Empty cells add nothing: A1:A3 with only A2 filled gives A2's value alone, not an
            // array.
            if (ce == null) {
                continue;
            }
            Object value = ce.getValue();
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            result.add(value);
        }
        if (result.isEmpty()) {
            return Primitive.NULL;
        }
        if (result.size() == 1) {
            Object v = result.get(0);
            // Only a lone value is mapped from null to Primitive.NULL; inside an FArray, null
            // values stay null.
            return v == null ? Primitive.NULL : v;
        }
        return new FArray(result);
    }
}
