package com.fr.report.core.engine;

import com.fr.report.core.A.CellBox;

/**
 * A box of an analysis result: the result cells one template cell expanded into under one pair
 * of parent cells.
 */
public abstract class ElementBox extends CellBox {
}
