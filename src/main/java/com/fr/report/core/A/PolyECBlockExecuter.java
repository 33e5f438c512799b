/*
 * Runs one cell block of a poly sheet through the same expansion as a whole sheet and wraps the
 * outcome as a result block. The block's cells and sizes are copied into a new WorkSheet, which a
 * SheetExecutor expands. The executor is registered with the provider under the block's name
 * before it runs. The result block takes the block's non-cell attributes, then the expanded
 * sheet's sizes, cells and row and column mappings.
 */
package com.fr.report.core.A;

import com.fr.report.AnalyCellElement;
import com.fr.report.CellElement;
import com.fr.report.ResultCellElement;
import com.fr.report.ResultPolyBlock;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.core.expand.AbstractExpander;
import com.fr.report.core.expand.SheetExecutor;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.AbstractResECWorkSheet;

import java.util.Iterator;
import java.util.Map;

/**
 * The executer of a cell block of a poly sheet: the cells of the block are expanded like those of
 * a sheet, and the result cells make the result block.
 */
public class PolyECBlockExecuter extends AbstractExpander {

    private TemplateReport templateReport;
    private PolyECBlock block;
    /**
     * May be null, and then the executor is not registered under the block name.
     */
    private PolySheetExecuter provider;

    public PolyECBlockExecuter(TemplateReport templateReport, PolyECBlock block, Map parameters, PolySheetExecuter provider) {
        super(parameters);
        this.templateReport = templateReport;
        this.block = block;
        this.provider = provider;
    }

    /**
     * A type of 3 expands in mode 3 and gives an AnalyECBlock; any other value expands in mode 0
     * and gives a PageECBlock.
     */
    public ResultPolyBlock executeBlock(int type) {
        WorkSheet sheet = new WorkSheet();
        Iterator it = block.cellIterator();
        while (it.hasNext()) {
            try {
                // The sheet gets clones, so the expansion works on copies and not on the block's
                // own cell objects.
                sheet.addCellElement((TemplateCellElement) ((CellElement) it.next()).clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = 0; i < block.getRowCount(); i++) {
            sheet.setRowHeight(i, block.getRowHeight(i));
        }
        for (int i = 0; i < block.getColumnCount(); i++) {
            sheet.setColumnWidth(i, block.getColumnWidth(i));
        }
        // The table data source comes from the template report, and is null when there is no
        // template report.
        SheetExecutor executor = new SheetExecutor(sheet, parameters, null,
            templateReport == null ? null : templateReport.getTableDataSource());
        if (provider != null) {
            // Registered before execute is called, so the entry under this block name already
            // exists while the expansion runs.
            provider.putExecutor(block.getBlockName(), executor);
        }
        AbstractResECWorkSheet expanded = (AbstractResECWorkSheet) executor.execute(type == 3 ? 3 : 0);
        ResultECBlock result = type == 3 ? (ResultECBlock) new AnalyECBlock() : new PageECBlock();
        try {
            // Copies the block's attributes but not its cells into the result; the cells come from
            // the expanded sheet below.
            block.cloneWithoutCellCase(result);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // Sizes are read from the expanded sheet, not the template block, because expansion can
        // change the row and column counts.
        for (int i = 0; i < expanded.getRowCount(); i++) {
            result.setRowHeight(i, expanded.getRowHeight(i));
        }
        for (int i = 0; i < expanded.getColumnCount(); i++) {
            result.setColumnWidth(i, expanded.getColumnWidth(i));
        }
        it = expanded.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // The cast has to match the cell class that the chosen mode produced.
            if (result instanceof PageECBlock) {
                ((PageECBlock) result).addCellElement((ResultCellElement) ce, false);
            } else {
                ((AnalyECBlock) result).addCellElement((AnalyCellElement) ce, false);
            }
        }
        // Keeps, for each result row and column, the template index it came from.
        result.setRowMappingArray(expanded.getRowMappingArray());
        result.setColumnMappingArray(expanded.getColumnMappingArray());
        return (ResultPolyBlock) result;
    }
}
