/*
 * Category axis that gives each label one slot; the range runs from 0 to the label count, with a
 * main unit of 1 and a secondary unit of 0.2. calculateAxisLengthUnit turns the range into pixels
 * per unit. drawAxisLine then draws the axis line and arrow from the cross value to the last tick
 * and calls drawTicks. drawTicks draws main and secondary ticks, then every labelNumber-th label,
 * formatted as a number or date when a format is set. Labels sit on the ticks or, in between-tick
 * mode, are shifted half a unit into the gap. equals and the JSON output both include the label
 * list.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;

public class CategoryAxisGlyph extends AxisGlyph {
    private static final long serialVersionUID = -6116809732597680006L;
    /**
     * Half-unit shift that centres a label in the gap between two ticks.
     */
    public static final double labelOffset = 0.5;
    /**
     * Labels in axis order; the label at index i is drawn at axis position i.
     */
    protected ArrayList categoryLabelList = new ArrayList();

    /**
     * A main unit of 1 puts a main tick at every category position.
     */
    public void initMinMaxValue(double min, double max) {
        this.maxValue = max;
        this.minValue = min;
        this.mainUnit = new BigDecimal("1");
        this.setSecUnit(0.2);
    }

    /**
     * 去除重复
     */
    public void deletedRepeatLabel() {
        // Keeps the first occurrence of each label, compared with equals, in the original order,
        // then resets the range to 0..count. For example, ["A","B","A"] becomes ["A","B"] with max
        // 2.
        ArrayList array = new ArrayList();
        for (int i = 0; categoryLabelList != null && i < categoryLabelList.size(); i++) {
            Object temp = categoryLabelList.get(i);
            if (!array.contains(temp)) {
                array.add(temp);
            }
        }
        categoryLabelList.clear();
        categoryLabelList = array;
        this.initMinMaxValue(0, categoryLabelList.size());
    }

    /**
     * 刻度单位
     */
    public void calculateAxisLengthUnit() {
        // An empty or inverted range falls back to one pixel per unit, so the division below never
        // divides by zero or a negative span.
        double span = this.getMaxValue() - this.minValue;
        if (span <= 0) {
            unitLength = 1;
            return;
        }
        //当分类轴上面的label在空隙中显示时
        if (this.isDrawBetweenTick()) {
            // Each label owns a gap: with axisLength 300 and span 4, each of the four labels gets
            // 75 pixels.
            this.unitLength = this.axisLength / span;
        } else {
            // Labels sit on ticks, so four labels need three intervals: 300 / 3 = 100. Math.max
            // keeps a single label from dividing by zero.
            this.unitLength = this.axisLength / Math.max(1, span - 1);
        }
    }

    public void addCategoryLabel(Object obj) {
        this.categoryLabelList.add(obj);
    }

    public ArrayList getCategoryLabelList() {
        return categoryLabelList;
    }

    public void setCategoryLabelList(ArrayList categoryLabelList) {
        this.categoryLabelList = categoryLabelList;
    }

    /**
     * 画网格
     *
     * @param g the Graphics.
     */
    protected void drawAxisGrid(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;

        // Grid lines start one unit past the cross value, so no grid line is drawn over the axis
        // itself, and they stop at the last tick.
        double maxValue = this.getMaxTickValue();
        //先画次网格
        if (this.getSecondGridStyle() != 0 && this.getSecUnit() > 0 && this.getSecondGridColor() != null) {
            // Stroke and paint are saved and restored so that later drawing keeps the caller's
            // settings.
            Stroke cacheStroke = g2D.getStroke();
            Paint cachePaint = g2D.getPaint();
            g2D.setPaint(this.secondGridColor);
            g2D.setStroke(GraphHelper.getStroke(this.getSecondGridStyle()));

            //gridline
            for (double temp = this.getCrossValue() + this.getSecUnit(); temp <= maxValue; temp += this.getSecUnit()) {
                Line2D[] lineArray = getGridLine(temp);
                for (int i = 0; i < lineArray.length; i++) {
                    g2D.draw(lineArray[i]);
                }
            }
            g2D.setPaint(cachePaint);
            g2D.setStroke(cacheStroke);
        }

        //再画主网格
        if (this.getMainGridStyle() != 0 && this.getMainUnit() > 0 && this.getMainGridColor() != null) {
            Stroke cacheStroke = g2D.getStroke();
            Paint cachePaint = g2D.getPaint();
            g2D.setPaint(this.getMainGridColor());
            g2D.setStroke(GraphHelper.getStroke(this.getMainGridStyle()));

            //gridline
            for (double temp = this.getCrossValue() + this.getMainUnit(); temp <= maxValue; temp += this.getMainUnit()) {
                Line2D[] lineArray = getGridLine(temp);
                for (int i = 0; i < lineArray.length; i++) {
                    g2D.draw(lineArray[i]);
                }
            }
            g2D.setStroke(cacheStroke);
            g2D.setPaint(cachePaint);
        }
    }

    /**
     * 画轴线
     *
     * @param g the Graphics.
     * @param pageIndex the index of page
     */
    protected void drawAxisLine(Graphics g, int pageIndex) {
        Graphics2D g2D = (Graphics2D) g;
        Paint cachePaint = g2D.getPaint();
        Stroke cacheStroke = g2D.getStroke();

        int lineStyle = this.getLineStyle();
        if (this.getLineColor() != null && lineStyle != 0) {
            g2D.setStroke(GraphHelper.getStroke(lineStyle));
            g2D.setPaint(this.lineColor);
            
            // The line ends at the last tick position, which is one unit short of maxValue when
            // labels sit on ticks.
            Line2D axisLine = new Line2D.Double(this.getPoint2D(this.getCrossValue()), this.getPoint2D(this.getMaxTickValue()));
            g2D.draw(axisLine);
            
            // 画箭头
            drawArrow(g2D, axisLine.getP1(), axisLine.getP2());
        }


        //画刻度
        drawTicks(g2D, pageIndex);

        //画完恢复原来的stroke和paint
        g2D.setStroke(cacheStroke);
        g2D.setPaint(cachePaint);
    }

    /**
     * 画刻度和标签
     */
    public void drawTicks(Graphics g, int pageIndex) {
        double maxValue = this.getMaxTickValue();
        BasicStroke tickStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

        //draw main tick
        for (double temp = this.getCrossValue() + this.getMainUnit(); temp <= maxValue; temp += this.getMainUnit()) {
            //main Tick
            Line2D mainTick = getTickLine(temp, 8, this.getTickMarkType());

            drawTickLine(g, mainTick, tickStroke);
        }


        //draw second tick
        for (double temp = this.getCrossValue() + this.getSecUnit(); temp <= maxValue; temp += this.getSecUnit()) {
            //main Tick主刻度 绘制第二次刻度时候必须过滤掉主刻度那次的
            if ((temp - this.getCrossValue()) / this.getSecUnit() != 5) {
                //Sec Tick，次刻度
                Line2D secTick = getTickLine(temp, 4, this.getSecTickMarkType());
                drawTickLine(g, secTick, tickStroke);
            }
        }


        // 刻度值全为数字时做数字处理  再写法method外面循环先判断是不是全部数字 有一个不是数字就按正常
        boolean allIsNumber = true;
        // Labels are treated as numbers only if every one converts through Utils.objectToNumber;
        // the first label that fails stops the scan.
        for (int i = 0; i < this.categoryLabelList.size(); i++) {
            if (Utils.objectToNumber(categoryLabelList.toArray()[i], true) == null) {
                allIsNumber = false;
            }
            if (allIsNumber == false) {
                break;
            }

        }
        //comma formate
        Format f = this.getFormat();
        int cur = 0;
        int value = 0;
        //draw label
        int labelNum = 0;
        // labelNumber is the label step: 3 draws labels 0, 3, 6, and so on, while zero or a
        // negative value draws every label.
        if (this.getLabelNumber() > 0) {

            labelNum = this.getLabelNumber();
        } else {
            labelNum = 1;
        }

        // One path is shared by all drawLabel calls in this pass.
        GeneralPath generalPath = new GeneralPath();
        for (int i = 0; i < categoryLabelList.size(); i += labelNum) {
            if (f != null) {

                String midTip = "";
                Object[] objArray = categoryLabelList.toArray();
                if (allIsNumber) {
                    // Numeric labels are parsed back from their text and formatted with the axis
                    // format.
                    midTip = f.format(Double.valueOf(objArray[i].toString()));
                    this.drawLabel(g, i, midTip,generalPath, pageIndex);
                } else {
                    // A label that DateUtils can read as a date is formatted with the axis format;
                    // any other label is drawn as plain text.
                    Date midDate = DateUtils.object2Date(categoryLabelList.get(i), true); //增加判断时间格式
                    if (midDate == null) {
                        this.drawLabel(g, i, this.categoryLabelList.get(i).toString(),generalPath, pageIndex);
                    } else {
                        this.drawLabel(g, i, f.format(midDate),generalPath, pageIndex);
                    }

                }

            } else {
                this.drawLabel(g, i, categoryLabelList.get(i).toString(),generalPath, pageIndex);
            }
            cur++;
        }
    }

    /**
     * With labels on ticks and more than one label, the last label sits one main unit before
     * maxValue. For example, 4 labels with max 4 put the last tick at 3.
     */
    private double getMaxTickValue() {
        double labelMaxValue = this.getMaxValue();
        if (!this.isDrawBetweenTick() && this.categoryLabelList != null && this.categoryLabelList.size() > 1) {
            labelMaxValue -= this.getMainUnit();
        }
        return labelMaxValue;
    }

    /**
     * 得到x轴和y轴交点处的number
     *
     * @return the number
     */
    public double getCrossValue() {
        // The other axis crosses at the start of the range, so ticks, grid lines and the axis line
        // all begin at minValue.
        return this.getMinValue();
    }

    public double getArrowValue() {
        return this.getMaxValue();
    }

    /**
     * @param g        the Graphics.
     * @param position the number.
     * @param label    the text
     */
    protected void drawLabel(Graphics g, double position, String label, GeneralPath generalPath, int pageIndex) {
        // position is the label index; in between-tick mode, label 2 is drawn at 2.5.
        double offset = 0.0d;
        
        if (this.isDrawBetweenTick()) {
            offset = labelOffset;
        }

        this.drawLabel(g, position, offset, label, generalPath, pageIndex);
    }
    
	public boolean equals(Object obj) {
		if(!(obj instanceof CategoryAxisGlyph)) {
			return false;
		}
		CategoryAxisGlyph axis = (CategoryAxisGlyph)obj;
		// Label lists are compared through ComparatorUtils before the superclass state.
		if(!ComparatorUtils.equals(axis.categoryLabelList, this.categoryLabelList)) {
			return false;
		}
		return super.equals(obj);
	}
	
	/**
	 * 返回自定义的json对象符合chart.jst的AxisGlyph对象的要求
	 */
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
        // A null or empty label list is left out of the JSON.
        if (this.categoryLabelList != null && this.categoryLabelList.size() > 0) {
        	jo.put("categoryLabelList", this.categoryLabelList.toArray());
        }
        return jo;
    }
    
	public String getJSAxisType() {
		return "CategoryAxisGlyph";
	}

}
