/*
 * Base for an executed cell block in a poly sheet, holding bounds, name and attributes. Its
 * effective size is summed from its column widths and row heights through ReportHelper, not read
 * from bounds.
 */
package com.fr.report.poly;

import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.AbstractResultElementCase;
import com.fr.report.ResultPolyBlock;
import com.fr.report.core.ReportHelper;

public abstract class ResultECBlock extends AbstractResultElementCase
		implements ResultPolyBlock {

	protected UnitRectangle bounds;
	protected String blockName;
	protected PolyBlockAttr blockAttr;

	@Override
	public String getBlockName() {
		return blockName;
	}

	@Override
	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	@Override
	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}

	@Override
	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	public UnitRectangle getBounds() {
		return bounds;
	}

	public void setBounds(UnitRectangle bounds) {
		this.bounds = bounds;
	}

	/**
	 * Computed from the columns alone; bounds.width is not consulted.
	 */
	public UNIT getEffectiveWidth() {
		return ReportHelper.getTotalColumnWidth(this);
	}

	public UNIT getEffectiveHeight() {
		return ReportHelper.getTotalRowHeight(this);
	}
}
