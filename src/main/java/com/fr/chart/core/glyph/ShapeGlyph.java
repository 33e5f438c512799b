/*
 * Wraps a single Shape as a glyph. The shape is both what the glyph holds and the outline that
 * gets filled, the glyph has no selectable children, and two instances are equal when their
 * superclass state and shapes match.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.chart.core.GeneralGlyph;

import java.awt.Shape;
import java.util.Collections;
import java.util.Iterator;

/**
 * 封装有单个结点的类
 */
public class ShapeGlyph extends GeneralGlyph {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 2660521209361595133L;
    /**
     * Stays null until set when the glyph is built with the no-argument constructor, and in that
     * case getOutline4Fill also returns null.
     */
    private Shape shape;

    /**
     * 构造函数
     */
    public ShapeGlyph() {

	}

    /**
     * 使用shape构造
     * 
     * @param shape
     */
    public ShapeGlyph(Shape shape) {
		this.shape = shape;
	}

    /**
     * 设置shape
     * 
     * @param shape
     */
    public void setShape(Shape shape) {
		this.shape = shape;
	}

    /**
     * 返回shape
     * 
     * @return 返回shape
     */
    public Shape getShape() {
		return shape;
	}

    /**
     * 返回用于填充的shape
     * 
     * @return 返回用于填充的shape
     */
    public Shape getOutline4Fill() {
		return this.getShape();
	}

	/**
	 * 子节点选择时的迭代器
	 * 
	 * @return 子节点的迭代器
	 */
	public Iterator selectableChildren() {
	    // A leaf glyph, so the iterator is always empty.
	    return Collections.EMPTY_LIST.iterator();
	}

    /**
     * 判断值相等
     * 
     * @param obj
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ShapeGlyph))
            return false;
        ShapeGlyph other = (ShapeGlyph) obj;
        if (!super.equals(other))
            return false;
        if (!ComparatorUtils.equals(other.getShape(), this.getShape())) {
            return false;
        }
        return true;
    }
}
