package com.fr.report.core.A;

import com.fr.report.AnalyPolyBlock;
import com.fr.report.PagePolyBlock;
import com.fr.report.ResultPolyBlock;
import com.fr.report.core.expand.AbstractExpander;
import com.fr.report.core.expand.BlockRegistry;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;

import java.util.Collections;
import java.util.Map;

/**
 * The executer of a poly sheet: each template block gives its executer for the run (registered
 * here by block name, so that blocks can refer to one another), and the result blocks make the
 * result sheet.
 */
public class PolySheetExecuter extends BlockRegistry {

    private PolyWorkSheet sheet;
    private Map parameters;

    public PolySheetExecuter(PolyWorkSheet sheet, Map parameters) {
        this.sheet = sheet;
        // Null parameters become an empty map, so the blocks never get null.
        this.parameters = parameters == null ? Collections.EMPTY_MAP : parameters;
    }

    /**
     * Executes the blocks into a page sheet.
     */
    public PagePolySheet executePageSheet() {
        PagePolySheet result = new PagePolySheet();
        // The sheet's report attributes go to the result before any block is added.
        result.copyReportAttr(sheet);
        ResultPolyBlock[] blocks = executeBlocks(0);
        for (int i = 0; i < blocks.length; i++) {
            // This cast holds only if every executer returns a page block for type 0.
            result.addPagePolyBlock((PagePolyBlock) blocks[i]);
        }
        return result;
    }

    /**
     * Executes the blocks into an analysis sheet.
     */
    public AnalyPolySheet executeAnalySheet() {
        AnalyPolySheet result = new AnalyPolySheet();
        result.copyReportAttr(sheet);
        ResultPolyBlock[] blocks = executeBlocks(3);
        for (int i = 0; i < blocks.length; i++) {
            result.addAnalyPolyBlock((AnalyPolyBlock) blocks[i]);
        }
        return result;
    }

    private ResultPolyBlock[] executeBlocks(int type) {
        int count = sheet.getBlockCount();
        BlockExecuter[] executers = new BlockExecuter[count];
        // All executers are created and registered before any runs, so a block can refer to a
        // block later in order.
        for (int i = 0; i < count; i++) {
            TemplateBlock block = sheet.getTemplateBlock(i);
            // The executer is given this registry so it can register its own executor.
            executers[i] = block.createExecuter(sheet, parameters, this);
            // Only executers that are AbstractExpanders are registered; others still run but can't
            // be referred to by name.
            if (executers[i] instanceof AbstractExpander) {
                putExecutor(block.getBlockName(), (AbstractExpander) executers[i]);
            }
        }
        ResultPolyBlock[] blocks = new ResultPolyBlock[count];
        for (int i = 0; i < count; i++) {
            blocks[i] = executers[i].executeBlock(type);
        }
        return blocks;
    }
}
