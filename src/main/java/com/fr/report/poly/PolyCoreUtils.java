/*
 * Static geometry and attribute helpers for poly blocks. They measure the gap between two block
 * rectangles and test whether one block lies wholly left of or above another, within a DELTA
 * tolerance. They also grow a UnitRectangle's fields in place, count rows, compute the default
 * block size, and read freeze and page-priority attributes with null tolerance. All arithmetic
 * goes through FU values.
 */
package com.fr.report.poly;

import com.fr.base.Constants;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.PolyBlock;

/**
 * 计算用的工具类
 */
public class PolyCoreUtils {

	/**
	 * Returns the horizontal gap from the left block's right edge to the right block's left edge,
	 * whichever argument lies further right. For example, max at x=100 with min at x=20 and width
	 * 50 gives 100-(20+50)=30. Overlapping blocks give a negative value, and equal x returns zero
	 * without looking at widths.
	 */
	public static UNIT afterRight(Area maxBlock, Area minBlock) {
		// 检测是否有偏移量
		if (maxBlock.getBounds().x.equals(minBlock.getBounds().x)) {
			return UNIT.ZERO;
		}
		if (maxBlock.getBounds().x.toFU() - minBlock.getBounds().x.toFU() > 0) {
			return FU.getInstance(maxBlock.getBounds().x.toFU()
					- (minBlock.getBounds().x.toFU() + minBlock.getBounds().width.toFU()));
		}
		return FU.getInstance(minBlock.getBounds().x.toFU()
				- (maxBlock.getBounds().x.toFU() + maxBlock.getBounds().width.toFU()));
	}

	/**
	 * Vertical counterpart of afterRight, using y and height in place of x and width.
	 */
	public static UNIT afterBottom(Area maxBlock, Area minBlock) {
		// 检测是否有偏移量
		if (maxBlock.getBounds().y.equals(minBlock.getBounds().y)) {
			return UNIT.ZERO;
		}
		if (maxBlock.getBounds().y.toFU() - minBlock.getBounds().y.toFU() > 0) {
			return FU.getInstance(maxBlock.getBounds().y.toFU()
					- (minBlock.getBounds().y.toFU() + minBlock.getBounds().height.toFU()));
		}
		return FU.getInstance(minBlock.getBounds().y.toFU()
				- (maxBlock.getBounds().y.toFU() + maxBlock.getBounds().height.toFU()));
	}

	/**
	 * True when the master's right edge (x+width) reaches at most DELTA past the child's x. So a
	 * master at x=0 with width 100 counts as wholly left of a child at x=100.
	 */
	public static boolean isAllOnLeft(Area blockMaster, Area blockChild) {
		return blockMaster.getBounds().x.add(blockMaster.getBounds().width).subtract(blockChild.getBounds().x)
				.subtract(Constants.DELTA).less_than_or_equal_zero();
	}

	/**
	 * Vertical counterpart of isAllOnLeft: the master's bottom edge lies at most DELTA below the
	 * child's top.
	 */
	public static boolean isAllOnTop(Area blockMaster, Area blockChild) {
		return blockMaster.getBounds().y.add(blockMaster.getBounds().height).subtract(blockChild.getBounds().y)
				.subtract(Constants.DELTA).less_than_or_equal_zero();
	}


	/**
	 * Mutates the passed rectangle in place; addX, addY, addW and addH each replace one field with
	 * its sum.
	 */
	public static void addX(UnitRectangle bounds, UNIT x){
		bounds.x = FU.getInstance(bounds.x.toFU() + x.toFU());
	}

	public static void addY(UnitRectangle bounds, UNIT y){
		bounds.y = FU.getInstance(bounds.y.toFU() + y.toFU());
	}

	public static void addW(UnitRectangle bounds, UNIT width){
		bounds.width = FU.getInstance(bounds.width.toFU() + width.toFU());
	}

	public static void addH(UnitRectangle bounds, UNIT height){
		bounds.height = FU.getInstance(bounds.height.toFU() + height.toFU());
	}

	/**
	 * Counts rows of height rh needed to cover height: one, plus one for each rh still left over.
	 * Height 25 with rh 10 goes 15, 5, -5 and returns 3; height 20 returns 2; any height up to rh
	 * returns 1. rh must be positive or the loop never ends.
	 */
	public static int num(UNIT height, UNIT rh){
			int i = 0;
			height = height.subtract(rh);
			while (height.more_than_zero()){
				i++;
				height = height.subtract(rh);
			}
			return i + 1;
	}


	/**
	 * Size of a new block: COLUMN default column widths by ROW default row heights, placed at the
	 * origin.
	 */
	public static UnitRectangle getDefaultBlockBounds(){
         UNIT x = UNIT.ZERO;
		for(int i = 0; i < PolyECBlock.COLUMN; i++){
			x = x.add(Constants.DEFAULT_COL_WIDTH);
		}
		UNIT y = UNIT.ZERO;
		for(int i = 0; i < PolyECBlock.ROW; i++){
			y = y.add(Constants.DEFAULT_ROW_HEIGHT);
		}
		return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, x, y);
	}

	/**
	 * A block with no attribute counts as not frozen; isFreezeHeight follows the same rule.
	 */
	public static boolean isFreezeWidth(PolyBlock polyBlock){
		PolyBlockAttr polyBlockAttr = polyBlock.getBlockAttr();
		return (polyBlockAttr != null && polyBlockAttr.isFreezeWidth());
	}

	public static boolean isFreezeHeight(PolyBlock polyBlock){
		PolyBlockAttr polyBlockAttr = polyBlock.getBlockAttr();
		return (polyBlockAttr != null && polyBlockAttr.isFreezeHeight());
	}

	/**
	 * 是否冻结了宽度或高度
	 */
	public static boolean isFreeze(PolyBlock polyBlock){
		return isFreezeWidth(polyBlock) || isFreezeHeight(polyBlock);
	}

	/**
	 * Blocks with no attribute get page priority 0.
	 */
	public static int getPagePriority(PolyBlock polyBlock){
		PolyBlockAttr polyBlockAttr = polyBlock.getBlockAttr();
		return (polyBlockAttr != null  ? polyBlockAttr.getPagePriority() : 0);
	}
}
