package com.fr.report;

import com.fr.report.poly.PolyBlockAttr;

/**
 * A block of a polymerized (poly) sheet: a named area with its block attributes (freezing and
 * page priority).
 */
public interface PolyBlock extends Block {

    String getBlockName();

    void setBlockName(String blockName);

    PolyBlockAttr getBlockAttr();

    void setBlockAttr(PolyBlockAttr blockAttr);
}
