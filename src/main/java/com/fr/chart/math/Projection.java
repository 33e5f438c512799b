package com.fr.chart.math;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.geom.Point2D;

/**
 * 三维图表的投影. 屏幕平面上的点 (z = 0) 保持不动, 向后 (z 为负) 的点按旋转角向右, 按仰角向上偏移,
 * 偏移量随焦距做透视缩短. 旋转角和仰角的单位为度.
 */
public class Projection implements XMLable {

    private static final long serialVersionUID = -6284735931864512839L;

    public static final String XML_TAG = "Projection";

    private static final int DEFAULT_ROTATION = 20;

    private static final int DEFAULT_ELEVATION = 20;

    private static final int DEFAULT_FOCUS = 1000;

    //水平旋转角
    private int rotation = DEFAULT_ROTATION;

    //仰角
    private int elevation = DEFAULT_ELEVATION;

    //焦距, 不大于0时没有透视
    private int focus = DEFAULT_FOCUS;

    public Projection() {
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    /**
     * 把三维点投影到屏幕上.
     * The point moves by -z * sin(rotation) in x and z * sin(elevation) in y, both scaled by
     * focus / (focus - z). For example, with rotation 30, elevation 30 and no perspective, the
     * point (10, 10, -20) goes to (20, 0).
     *
     * @param x 横坐标
     * @param y 纵坐标 (向下)
     * @param z 深度, 0 为屏幕平面, 负数向后
     * @return 屏幕上的点
     */
    public Point2D projectee(double x, double y, double z) {
        double scale = perspective(z);
        // z is negative behind the screen, so -z * sin(rotation) is positive and moves the point
        // right. z * sin(elevation) is negative and moves it up, because y grows downward.
        double dx = -z * Math.sin(Math.toRadians(rotation)) * scale;
        double dy = z * Math.sin(Math.toRadians(elevation)) * scale;
        return new Point2D.Double(x + dx, y + dy);
    }

    /**
     * 根据屏幕上的深度基准算出三维深度: the depth whose projected offset is deepBase long. With
     * rotation and elevation both 0 the depth does not show, and deepBase is returned as it is.
     *
     * @param deepBase 深度在屏幕上的长度
     * @return 三维深度
     */
    public int projecteeDeep(int deepBase) {
        double unit = Math.sqrt(Math.pow(Math.sin(Math.toRadians(rotation)), 2)
                + Math.pow(Math.sin(Math.toRadians(elevation)), 2));
        // A unit of 0 means depth makes no offset at all, and a non-positive deepBase has nothing
        // to solve for. Both are returned unchanged.
        if (unit == 0 || deepBase <= 0) {
            return deepBase;
        }
        // Projected length of depth d is d * unit * focus / (focus + d); solved for d.
        if (focus > 0 && focus * unit > deepBase) {
            // For example, with rotation 30, elevation 0 and focus 1000, unit is 0.5, and deepBase
            // 100 gives 100 * 1000 / (500 - 100) = 250. Check: 250 * 0.5 * 1000 / 1250 = 100.
            return (int) Math.round(deepBase * (double) focus / (focus * unit - deepBase));
        }
        // This branch covers no perspective, or a deepBase that cannot be reached, because the
        // projected length only approaches focus * unit. For example, unit 0.5 and deepBase 100
        // give 200.
        return (int) Math.round(deepBase / unit);
    }

    private double perspective(double z) {
        // For z at or beyond focus the factor would be infinite or negative. Such points, and all
        // points when focus is not positive, are left unscaled.
        if (focus > 0 && focus - z > 0) {
            return focus / (focus - z);
        }
        return 1.0;
    }

    /**
     * Reads the attributes of the Projection element the reader stands on; missing ones take the
     * defaults of a new projection.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.rotation = reader.getAttrAsInt("rotation", DEFAULT_ROTATION);
            this.elevation = reader.getAttrAsInt("elevation", DEFAULT_ELEVATION);
            this.focus = reader.getAttrAsInt("focus", DEFAULT_FOCUS);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("rotation", rotation).attr("elevation", elevation)
                .attr("focus", focus).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Projection)) {
            return false;
        }
        Projection p = (Projection) obj;
        return p.rotation == this.rotation && p.elevation == this.elevation && p.focus == this.focus;
    }

    /**
     * A plain field copy is enough, because every field is an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("rotation", rotation);
        jo.put("elevation", elevation);
        jo.put("focus", focus);
        return jo;
    }
}
