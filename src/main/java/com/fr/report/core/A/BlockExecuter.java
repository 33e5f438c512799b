package com.fr.report.core.A;

import com.fr.report.ResultPolyBlock;
import com.fr.report.core.engine.DatasetEngine;

/**
 * The executer of one block of a poly sheet: a template block gives one for a run
 * (TemplateBlock.createExecuter), and the sheet's executer (PolySheetExecuter) asks it for the result block.
 */
public abstract class BlockExecuter extends DatasetEngine {

    /**
     * Executes the block into its result block: type 0 a page block, 3 an analysis block. An
     * executer of a whole sheet is no block executer and refuses.
     */
    public ResultPolyBlock executeBlock(int type) {
        // Block executers override this. The inherited default throws, so a sheet executer is
        // never used as a block executer by mistake.
        throw new UnsupportedOperationException(getClass().getName() + " executes no poly block");
    }
}
