package com.fr.chart.shape3d;

import com.fr.base.core.ComparatorUtils;
import com.fr.chart.ColorInfo;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * 三维饼图的一块: 一个圆柱体的扇形部分. 圆面水平放置, 中心在 (x, y), 高 height, 从 y 向上下各延伸一半.
 * 角度以度为单位, 逆时针, 0 度指向右方; 90 度方向在圆面的后方.
 * 圆面上角度 a 的点位于 (x + r cos a, 高度, z - r sin a), 经投影后圆面成为椭圆.
 */
public class Cylinder implements Object3D, Cloneable, Serializable {

    private static final long serialVersionUID = -1573120993580549125L;

    /**
     * Arcs are drawn with one point per this many degrees.
     */
    private static final double ARC_STEP = 2.0;

    private double x = 0;

    private double y = 0;

    private double z = 0;

    private double height = 20;

    private double radius = 0;

    //开始角度
    private double start = 0;

    //角度范围
    private double extent = 0;

    private Projection projection = new Projection();

    private ColorInfo colorInfo = new ColorInfo();

    public Cylinder() {
    }

    /**
     * @param z      深度
     * @param height 高度
     * @param radius 半径
     */
    public Cylinder(double z, double height, double radius) {
        this.z = z;
        this.height = height;
        this.radius = radius;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getStart() {
        return this.start;
    }

    public void setExtent(double extent) {
        this.extent = extent;
    }

    public double getExtent() {
        return this.extent;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return this.projection;
    }

    public ColorInfo getColorInfo() {
        return this.colorInfo;
    }

    /**
     * The projected point on the rim at the angle (degrees), at the top (level 1) or the bottom
     * (level -1), or on the axis when onAxis is set.
     */
    private Point2D point(double angle, int level, boolean onAxis) {
        // onAxis uses radius 0, which gives the centre point at the same level.
        double r = onAxis ? 0 : radius;
        double a = Math.toRadians(angle);
        double px = x + r * Math.cos(a);
        // level 1 gives y - height / 2, which is higher on screen because y grows downward.
        double py = y - level * height / 2;
        // Angles near 90 degrees get a more negative z and lie farther back. Angles near 270
        // degrees lie toward the viewer.
        double pz = z - r * Math.sin(a);
        return projection.projectee(px, py, pz);
    }

    /**
     * The sector of the top or bottom face. A full circle has no edges to the centre.
     */
    private GeneralPath face(int level) {
        GeneralPath path = new GeneralPath();
        // A full turn, in either direction, draws only the rim, because edges to the centre would
        // cut across the disc.
        boolean full = Math.abs(extent) >= 360;
        if (!full) {
            moveTo(path, point(start, level, true));
            lineTo(path, point(start, level, false));
        } else {
            moveTo(path, point(start, level, false));
        }
        appendArc(path, start, start + extent, level);
        path.closePath();
        return path;
    }

    /**
     * Adds the rim from angle a1 to a2 (exclusive of a1) at the level.
     */
    private void appendArc(GeneralPath path, double a1, double a2, int level) {
        // At least one step is taken, so even a zero range adds a point. For example, 45 degrees
        // gives ceil(22.5) = 23 steps of about 1.96 degrees.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(a2 - a1) / ARC_STEP));
        for (int i = 1; i <= steps; i++) {
            // This also works when a2 < a1, walking the rim backwards.
            lineTo(path, point(a1 + (a2 - a1) * i / steps, level, false));
        }
    }

    /**
     * 顶面.
     */
    public GeneralPath top() {
        return face(1);
    }

    /**
     * 底面.
     */
    public GeneralPath bottom() {
        return face(-1);
    }

    /**
     * 外侧面朝向观察者的部分 (圆面前半, 角度在 180 到 360 度之间).
     */
    public GeneralPath front() {
        return wall(true);
    }

    /**
     * 外侧面背向观察者的部分 (圆面后半, 角度在 0 到 180 度之间).
     */
    public GeneralPath back() {
        return wall(false);
    }

    /**
     * The outer wall over the parts of the slice's angle range that lie in the front half
     * (sin a < 0) or in the back half; each part is one closed band from the top rim to the
     * bottom rim. The slice may cover more than one such part.
     */
    private GeneralPath wall(boolean front) {
        GeneralPath path = new GeneralPath();
        // Normalised so that a negative extent covers the same angle range as its positive mirror.
        double from = Math.min(start, start + extent);
        double to = Math.max(start, start + extent);
        // Half-turn boundaries are the multiples of 180 degrees; the front half is 180..360 (mod
        // 360).
        double k = Math.floor(from / 180.0);
        // For example, with start 150 and extent 100 the pieces are 150 to 180 (back) and 180 to
        // 250 (front).
        for (double b = k * 180.0; b < to; b += 180.0) {
            double lo = Math.max(from, b);
            double hi = Math.min(to, b + 180.0);
            // With a zero extent, from equals to and the only piece is empty, so it is skipped.
            if (hi <= lo) {
                continue;
            }
            // Adding 2 and taking % 2 again keeps the parity at 0 or 1 when b is negative, where
            // Java's % gives -1. For example, b = -180 counts as front.
            boolean isFront = (((long) Math.floor(b / 180.0)) % 2 + 2) % 2 == 1;
            if (isFront != front) {
                continue;
            }
            // Goes along the top rim from lo to hi, down at hi, then back along the bottom rim, so
            // the band outline does not cross itself.
            moveTo(path, point(lo, 1, false));
            appendArc(path, lo, hi, 1);
            lineTo(path, point(hi, -1, false));
            appendArc(path, hi, lo, -1);
            path.closePath();
        }
        return path;
    }

    /**
     * 开始角度处的切面.
     */
    public GeneralPath getStartSide() {
        return side(start);
    }

    /**
     * 结束角度处的切面.
     */
    public GeneralPath getEndSide() {
        return side(start + extent);
    }

    private GeneralPath side(double angle) {
        GeneralPath path = new GeneralPath();
        // Centre top, rim top, rim bottom, centre bottom: the rectangle of the cut along one
        // radius.
        moveTo(path, point(angle, 1, true));
        lineTo(path, point(angle, 1, false));
        lineTo(path, point(angle, -1, false));
        lineTo(path, point(angle, -1, true));
        path.closePath();
        return path;
    }

    /**
     * The visible parts: top, front wall and both cut sides.
     */
    public Shape getShape() {
        GeneralPath shape = new GeneralPath();
        shape.append(top(), false);
        shape.append(front(), false);
        // A full turn has no cut, so no cut sides are added.
        if (Math.abs(extent) < 360) {
            shape.append(getStartSide(), false);
            shape.append(getEndSide(), false);
        }
        return shape;
    }

    private static void moveTo(GeneralPath path, Point2D p) {
        path.moveTo((float) p.getX(), (float) p.getY());
    }

    private static void lineTo(GeneralPath path, Point2D p) {
        path.lineTo((float) p.getX(), (float) p.getY());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Cylinder)) {
            return false;
        }
        Cylinder c = (Cylinder) obj;
        return c.x == this.x && c.y == this.y && c.z == this.z && c.height == this.height
                && c.radius == this.radius && c.start == this.start && c.extent == this.extent
                && ComparatorUtils.equals(c.projection, this.projection)
                && ComparatorUtils.equals(c.colorInfo, this.colorInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        Cylinder c = (Cylinder) super.clone();
        // Primitive fields are copied by super.clone. projection and colorInfo are cloned so the
        // copy does not share them.
        if (projection != null) {
            c.projection = (Projection) projection.clone();
        }
        if (colorInfo != null) {
            c.colorInfo = (ColorInfo) colorInfo.clone();
        }
        return c;
    }

    /**
     * 圆柱体的一个切面 (开始或结束角度处), 用于按远近排序后绘制.
     * Sides compare by the screen y of the middle of their top edge: a side higher on the screen
     * lies farther back and sorts first, so it is painted first.
     */
    public static class CylinderSide implements Comparable, Serializable {

        private static final long serialVersionUID = 6407396180738574931L;

        public Cylinder cylinder;

        public boolean isStart;

        public CylinderSide(Cylinder cylinder, boolean isStart) {
            this.cylinder = cylinder;
            this.isStart = isStart;
        }

        private double depthKey() {
            double angle = isStart ? cylinder.getStart() : cylinder.getStart() + cylinder.getExtent();
            // Uses the private point method of the enclosing Cylinder, so the key matches exactly
            // what side() draws.
            Point2D centre = cylinder.point(angle, 1, true);
            Point2D rim = cylinder.point(angle, 1, false);
            // The midpoint of the top edge of the side. A larger y is lower on screen, nearer the
            // viewer, and sorts later.
            return (centre.getY() + rim.getY()) / 2;
        }

        public int compareTo(Object o) {
            double a = depthKey();
            double b = ((CylinderSide) o).depthKey();
            // Returns -1, 0 or 1 directly. NaN keys compare as equal.
            return a < b ? -1 : (a > b ? 1 : 0);
        }
    }
}
