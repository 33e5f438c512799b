/*
 * Base class for numeric axes that holds the log, percentage, display-unit and alert-line settings
 * and turns a data range into the axis minimum, maximum and tick units. initMinMaxValue takes the
 * data range and keeps any user-set minimum, maximum or units. It chooses a main unit, either from
 * Axis.calculateIncrement or from the log base, and a secondary unit of one fifth of it, then
 * stretches the range to a whole number of main units. minValue, maxValue, mainUnit and the custom
 * flags come from AxisGlyph. toJSONObject and equals cover the settings declared in this class.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.ChartAlertValue;
import com.fr.chart.axis.Axis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class NumberAxisGlyph extends AxisGlyph {
    private static final long serialVersionUID = -9047629027524068377L;
    private String showUnit = null; // 显示单位
    private boolean isLog = false; //是否对数坐标, 默认不是
    private double baseLog = 10.0;//对数坐标的底数
    //是否是百分比坐标轴.主要用于对坐标轴某些属性的默认值设置
    private boolean isPercentage = false;
    //支持警戒线
    private List alertValueList = new ArrayList();
    //左边警戒线和右边警戒线终止值的最大值.
    protected transient double maxLeftAlert;
    protected transient double maxRightAlert;

    /**
     * 初始化最大范围和最小范围.
     *
     * @param start 暂时是实际的 最大值 最小值的范围
     * @param end
     */
    public void initMinMaxValue(double start, double end) {
        double minValueChange = start;
        double maxValueChange = end;
        // A user-set bound overrides the passed range; otherwise the passed value becomes the axis
        // bound.
        if (isCustomMinValue()) {
            minValueChange = this.minValue;
        } else {
            this.minValue = minValueChange;
        }
        if (isCustomMaxValue()) {
            maxValueChange = this.maxValue;
        } else {
            this.maxValue = maxValueChange;
        }
        if (isLog()) {// 如果是对数坐标
            // On a log axis the main unit is the base, so base 10 gives a secondary unit of 2.
            mainUnit = new BigDecimal(Double.toString(getBaseLog()));
            setSecUnit(mainUnit.doubleValue() / 5);
        } else {
            // A unit is computed only for a positive range; an empty or inverted range falls
            // through to the fixed defaults below.
            if (maxValueChange - minValueChange > 0) {
                if (isCustomMainUnit()) {
                    // 百分比坐标下将用户设置的标度转为百分比
                    if (isPercentage()) {
                        // For percentage axes a user unit is scaled down by 100; for example, 20
                        // becomes 0.2.
                        this.setMainUnit(this.getBigDecimalMainUnit().movePointLeft(2));
                    }
                } else {
                    this.setMainUnit(Axis.calculateIncrement(minValueChange, maxValueChange));
                }
                if (!isCustomSecUnit()) {
                    this.setSecUnit(this.getMainUnit() / 5);
                }
            }
        }


        // An empty or inverted range is widened by 20 with unit 5; min and max both 7 give a
        // working max of 27.
        if (maxValueChange <= minValueChange) {
            maxValueChange = minValueChange + 20;
            setMainUnit(new BigDecimal("5"));
            setSecUnit(1);
        }
        BigDecimal bigMainUnit = new BigDecimal(Double.toString(getMainUnit()));
        // bigValue is the truncated number of units in the range plus one; min 3, max 47 and unit
        // 10 give (int)(4.4+1)=5.
        BigDecimal bigValue = new BigDecimal(Integer.toString((int) ((maxValueChange - minValueChange) / getMainUnit() + 1)));
        int percent = 1;

        //最大值是自定义而最小值不是，且整个范围不是mainUnit单位整数倍的个数
        //修改最小值，保证最小值也是bigValue的倍数
        if (isCustomMaxValue && !isCustomMinValue && ((this.maxValue - this.minValue) / getMainUnit()) % 1 != 0) {
            this.minValue = maxValueChange - bigMainUnit.multiply(bigValue).doubleValue();
            percent = 0;
        }

        //最小值不是自定义而是负数，且上面没有调整过时，同样修改最小值
        if (!isCustomMinValue  && this.minValue < 0 && percent != 0) {
            this.minValue = maxValueChange - bigMainUnit.multiply(bigValue).doubleValue();
        }


        //如果最大值不是自定义的,按标度的整数倍重新计算最大值
        if (!isCustomMaxValue) {
            // Continuing that example, max=-13+10*6=47; for min 3 with 5 units the max becomes 53.
            this.maxValue = this.minValue + bigMainUnit.doubleValue() * bigValue.doubleValue();
        }
        // If the range is still not increasing, the axis falls back to a span of 10 with unit 2
        // and secondary unit 0.4.
        if (this.minValue >= this.maxValue) {
            this.maxValue = this.minValue + 10;
            setMainUnit(new BigDecimal("2"));
            setSecUnit(this.getMainUnit() / 5);
        }
        if (isLog()) {
            if (this.minValue <= 1.0E-10) {
                this.minValue = 1D;
            } else if (this.minValue < 1) {
                // A minimum below 1 is rounded to a power of the base, one step down; base 10 and
                // 0.05 give round(-1.30-1)=-2, so the minimum becomes 0.01.
                this.minValue = Math.pow(this.getMainUnit(), Math.round(Math.log(this.minValue)
                        / Math.log(this.getMainUnit()) - 1));
            } else if (this.minValue >= 1) {
                this.minValue = 1D;
            }
            // On a log axis a non-positive maximum is replaced by 10.
            if (this.maxValue <= 0) {
                this.maxValue = 10D;
            }
        }
    }

    /**
     * 判断是否是对数坐标
     *
     * @return if is log axis ,return true.
     */
    public boolean isLog() {
        return isLog;
    }

    /**
     * 设置是否对数坐标
     *
     * @param isLog 是否对数坐标
     */
    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    /**
     * 设置对数基数
     *
     * @param d 基数
     */

    public void setBaseLog(double d) {
        this.baseLog = d;
    }

    /**
     * 获得对数基数
     */
    public double getBaseLog() {
        return baseLog;
    }

    /**
     * 设置警戒线
     *
     * @param alertList
     */
    public void setAlertValueList(List alertList) {
        alertValueList = alertList;
    }

    public List getAlertValueList() {
        return alertValueList;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    /**
     * 设置显示单位
     *
     * @param showUnit 显示单位
     */
    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * 获得显示单位
     *
     * @return 显示单位
     */
    public String getShowUnit() {
        return showUnit;
    }

    /**
     * 重写equals
     *
     * @param obj 待比较的对象
     * @return 如果相等返回true,否则返回false.
     */
    public boolean equals(Object obj) {
        // The fields declared here are compared first; the inherited state is compared last.
        if (!(obj instanceof NumberAxisGlyph)) {
            return false;
        }
        NumberAxisGlyph na = (NumberAxisGlyph) obj;
        if (!ComparatorUtils.equals(na.alertValueList, this.alertValueList)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.showUnit, na.showUnit)) {
            return false;
        }
        if (na.isLog != this.isLog) {
            return false;
        }
        if (na.baseLog != this.baseLog) {
            return false;
        }
        if (na.isPercentage != this.isPercentage) {
            return false;
        }
        return super.equals(obj);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("isLog", this.isLog);
        js.put("isPercentage", this.isPercentage);
        js.put("showUnit", this.showUnit);
        js.put("baseLog", this.baseLog);
        //添加警戒线
        if (this.alertValueList != null) {
            List targetList = new ArrayList();
            for (int i = 0; i < this.alertValueList.size(); i++) {
                targetList.add(((ChartAlertValue) this.alertValueList.get(i)).toJSONObject());
            }
            js.put("alertValueList", targetList.toArray());
        }
        return js;
    }
}
