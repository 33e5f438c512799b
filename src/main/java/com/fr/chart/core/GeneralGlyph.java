package com.fr.chart.core;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.GeneralInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * 拥有常规信息的图形类.
 */
public abstract class GeneralGlyph implements Glyph {

    private static final long serialVersionUID = 3766322098887326831L;

    // 通用的信息属性
    private GeneralInfo info = new GeneralInfo();


    /**
     * 设置通用信息.
     *
     * @param info 通用信息
     */
    public void setInfo(GeneralInfo info) {
        // All accessors below dereference getInfo() without a null check, so a null info makes
        // them throw NullPointerException. toJSONObject alone skips a null info.
        this.info = info;
    }

    /**
     * 返回通用信息.
     *
     * @return 该通用信息.
     */
    public GeneralInfo getInfo() {
        return info;
    }

    /**
     * 返回背景.
     *
     * @return 背景
     */
    public Background getBackground() {
        // Background, border and alpha all live in the shared info object. Setting them here
        // changes every holder of that info, for example the DataSheet passed in by
        // createDataSheetGlyph.
        return getInfo().getSeriesAttrBackground().getSeriesBackground();
    }

    /**
     * 设置背景色.
     *
     * @param background 背景色
     */
    public void setBackground(Background background) {
        getInfo().getSeriesAttrBackground().setSeriesBackground(background);
    }

    /**
     * 返回边框风格.
     *
     * @return 边框风格
     */
    public int getBorderStyle() {
        return getInfo().getSeriesAttrBorder().getBorderStyle();
    }

    /**
     * 设置边框的风格.
     *
     * @param borderStyle 边框风格
     */
    public void setBorderStyle(int borderStyle) {
        getInfo().getSeriesAttrBorder().setBorderStyle(borderStyle);
    }

    /**
     * 返回边框颜色.
     *
     * @return 边框颜色.
     */
    public Color getBorderBackground() {
        return getInfo().getSeriesAttrBorder().getBorderColor();
    }

    /**
     * 设置边框颜色.
     *
     * @param borderColor 边框颜色
     */
    public void setBorderBackground(Color borderColor) {
        getInfo().getSeriesAttrBorder().setBorderColor(borderColor);
    }


    /**
     * 返回边框是否是圆边。.
     *
     * @return 当前边框是圆边, 则返回真
     */
    public boolean isRoundBorder() {
        return getInfo().getSeriesAttrBorder().isRoundBorder();
    }

    /**
     * 设置是否圆边的状态.
     *
     * @param round 当前是否是圆边.
     */
    public void setRoundBorder(boolean round) {
        getInfo().getSeriesAttrBorder().setRoundBorder(round);
    }

    /**
     * 返回透明度.
     *
     * @return 透明
     */
    public float getAlpha() {
        return getInfo().getSeriesAttrAlpha().getAlpha();
    }

    /**
     * 设置透明度
     *
     * @param alph 透明度
     */
    public void setAlpha(float alph) {
        getInfo().getSeriesAttrAlpha().setAlpha(alph);
    }

    /**
     * 返回设置过透明度的、要填充的形状.
     *
     * @return 被填充的外边界图形.
     */
    public abstract Shape getOutline4Fill();

    /**
     * 绘图.
     *
     * @param g2d 绘图设备
     */
    public void draw(Graphics g2d, int index) {
        // index is not used; the info paints itself over the fill outline supplied by the
        // subclass.
        info.paint(g2d, getOutline4Fill());
    }

    /**
     * 判断两个格式对象是否相等
     *
     * @param o 待判断对象
     * @return 相等则返回true。
     */
    public boolean equals(Object o) {
        if (!(o instanceof GeneralGlyph)) {
            return false;
        }

        // Equality here depends only on info. Subclasses add their own fields.
        if (!ComparatorUtils.equals(((GeneralGlyph) o).getInfo(), this.getInfo())) {
            return false;
        }

        return true;
    }

    /**
     * 复制实现.
     *
     * @return 复制的对象
     * @throws CloneNotSupportedException 不支持.
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own copy of the GeneralInfo, so changing it through one does not
        // affect the other.
        GeneralGlyph glyph = (GeneralGlyph) super.clone();
        if (this.info != null) {
            glyph.info = (GeneralInfo) this.info.clone();
        }
        return glyph;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();

        // The "info" key is omitted when info is null.
        if (info != null) {
            jo.put("info", info.toJSONObject());
        }

        return jo;
    }
}
