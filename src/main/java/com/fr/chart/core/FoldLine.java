package com.fr.chart.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.core.glyph.SoloGlyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 折线. 路径按 LineStyleInfo 的颜色, 线型, 透明度, 阴影和外发光绘制.
 */
public class FoldLine extends SoloGlyph {

    private static final long serialVersionUID = 5934265316471926711L;

    /**
     * The path is kept as given, not copied, so callers may go on adding points after the fold
     * line is made.
     */
    private GeneralPath generalPath;

    /**
     * A style is present from the start so draw paints without setup; setting null makes draw
     * paint nothing.
     */
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public FoldLine() {
        this(new GeneralPath());
    }

    public FoldLine(GeneralPath generalPath) {
        this.generalPath = generalPath;
    }

    public void setGeneralPath(GeneralPath generalPath) {
        this.generalPath = generalPath;
    }

    public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
        this.lineStyleInfo = lineStyleInfo;
    }

    public LineStyleInfo getLineStyleInfo() {
        return this.lineStyleInfo;
    }

    public void draw(Graphics g, int resolution) {
        if (lineStyleInfo != null && generalPath != null) {
            lineStyleInfo.paint(g, generalPath);
        }
    }

    public Shape getShape() {
        // The live path is returned, not a copy, so changes made through it change this line.
        return generalPath;
    }

    /**
     * Appends to path a smooth curve through the points of controlPath (its moveTo and lineTo
     * points, in order). Each stretch between two points is a cubic Bezier whose tangents follow
     * the neighbouring points (a Catmull-Rom spline), so the curve passes through every point.
     * The curve starts at the first point: path moves there when it has no current point, and
     * draws a straight line there when its current point is elsewhere. An empty controlPath adds
     * nothing.
     *
     * @param path        要加入曲线的路径
     * @param controlPath 曲线经过的点
     */
    public static void curveTo(GeneralPath path, GeneralPath controlPath) {
        List points = new ArrayList();
        float[] coords = new float[6];
        for (PathIterator it = controlPath.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            // Only the end points of moveTo and lineTo segments are kept; curve and close segments
            // add no point, so a closed control path is not closed by the curve.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                points.add(new Point2D.Float(coords[0], coords[1]));
            }
        }
        int count = points.size();
        if (count == 0) {
            return;
        }
        Point2D first = (Point2D) points.get(0);
        Point2D current = path.getCurrentPoint();
        if (current == null) {
            path.moveTo((float) first.getX(), (float) first.getY());
        } else if (!current.equals(first)) {
            path.lineTo((float) first.getX(), (float) first.getY());
        }
        // A single point gives only the move or line to it and no curve.
        for (int i = 0; i < count - 1; i++) {
            // At either end the missing neighbour is the end point itself, so the first and last
            // stretches use a one-sided tangent.
            Point2D p0 = (Point2D) points.get(Math.max(i - 1, 0));
            Point2D p1 = (Point2D) points.get(i);
            Point2D p2 = (Point2D) points.get(i + 1);
            Point2D p3 = (Point2D) points.get(Math.min(i + 2, count - 1));
            // The control points are p1 + (p2 - p0) / 6 and p2 - (p3 - p1) / 6. For points (0,0),
            // (10,0), (20,10) the first stretch gets c1 = (1.67, 0) and c2 = (6.67, -1.67).
            float c1x = (float) (p1.getX() + (p2.getX() - p0.getX()) / 6.0);
            float c1y = (float) (p1.getY() + (p2.getY() - p0.getY()) / 6.0);
            float c2x = (float) (p2.getX() - (p3.getX() - p1.getX()) / 6.0);
            float c2y = (float) (p2.getY() - (p3.getY() - p1.getY()) / 6.0);
            path.curveTo(c1x, c1y, c2x, c2y, (float) p2.getX(), (float) p2.getY());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FoldLine)) {
            return false;
        }
        FoldLine line = (FoldLine) obj;
        return ComparatorUtils.equals(line.lineStyleInfo, this.lineStyleInfo)
                && ComparatorUtils.equals(line.generalPath, this.generalPath);
    }

    /**
     * The path and line style are copied, so changing the copy leaves this line as it is.
     */
    public Object clone() throws CloneNotSupportedException {
        FoldLine line = (FoldLine) super.clone();
        // A null path or style stays null in the copy.
        if (generalPath != null) {
            line.generalPath = (GeneralPath) generalPath.clone();
        }
        if (lineStyleInfo != null) {
            line.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        }
        return line;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Only the style is added here; the points of the path are not written to this JSON.
        JSONObject jo = super.toJSONObject();
        if (lineStyleInfo != null) {
            jo.put("lineStyleInfo", lineStyleInfo.toJSONObject());
        }
        return jo;
    }
}
