/*
 * Builds a thick area shape from flat polygons recorded with moveTo, lineTo and closePath, and
 * projects it onto the screen. Each polygon is projected twice, at depth z for the front face and
 * at z - deep for the back face. Every edge also gives a band joining the two faces. draw paints
 * the back face, then the bands, then the front face with the ColorInfo, darkening its series
 * colour only for the hidden parts. getShape returns the front face and the bands as one outline.
 */
package com.fr.chart.shape3d;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.ColorInfo;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 三维面积片: 平面上的多边形沿深度方向拉出一个厚度. 前面在 z, 后面在 z - deep.
 */
public class Area3D extends SoloGlyph implements Object3D {

    private static final long serialVersionUID = 2961035405364911847L;

    /**
     * Depth of the front face; at 0 the projection leaves the recorded points where they are, so
     * the front face matches them exactly.
     */
    private double z = 0;

    /**
     * Thickness; the back face sits at z - deep. With the default projection (rotation 20,
     * elevation 20, focus 1000), 60 moves the back face about 60 * 0.342 * 1000 / 1060 = 19.4
     * pixels right and up.
     */
    private double deep = 60;

    /**
     * Used by face and getBands on every call; setProjection stores the given reference, so one
     * projection shared by several shapes moves all of them.
     */
    private Projection projection = new Projection();

    /**
     * The outline, one list of Point2D per subpath (each moveTo starts a new one).
     */
    private List polygons = new ArrayList();

    /**
     * Its series colour is darkened during draw and set back before the front face is painted.
     */
    private ColorInfo colorInfo = new ColorInfo();

    public Area3D() {
    }

    /**
     * @param z    前面所在的深度
     * @param deep 厚度
     */
    public Area3D(double z, double deep) {
        this.z = z;
        this.deep = deep;
    }

    /**
     * 开始一个新的多边形.
     */
    public void moveTo(float x, float y) {
        // A new polygon is always added, even after closePath left an empty one; the empty list is
        // skipped when painting.
        List polygon = new ArrayList();
        polygon.add(new Point2D.Float(x, y));
        polygons.add(polygon);
    }

    /**
     * 连到下一点. With no moveTo before, the point starts the first polygon.
     */
    public void lineTo(float x, float y) {
        // Ensures every point belongs to a polygon list, so face and getBands only see points
        // grouped into polygons.
        if (polygons.isEmpty()) {
            moveTo(x, y);
            return;
        }
        ((List) polygons.get(polygons.size() - 1)).add(new Point2D.Float(x, y));
    }

    /**
     * Polygons are always drawn closed, so closing only ends the current polygon: the next point
     * added with lineTo starts a new one.
     */
    public void closePath() {
        // Adds an empty list only after a non-empty polygon, so repeated closePath calls, or one
        // before any point, add nothing.
        if (!polygons.isEmpty() && !((List) polygons.get(polygons.size() - 1)).isEmpty()) {
            polygons.add(new ArrayList());
        }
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
     * Painted back to front: the back face and the side bands in a darker series colour, then the
     * front face in the series colour. The colour is put back afterwards.
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // Read first so it can be restored; when it is null nothing is darkened, and null is set
        // back.
        Color color = colorInfo.getSeriesAttrColor().getSeriesColor();
        if (color != null) {
            colorInfo.getSeriesAttrColor().setSeriesColor(color.darker());
        }
        // Painted first so the bands and the front face cover it.
        colorInfo.paint(g2d, face(z - deep));
        GeneralPath[] bands = getBands();
        for (int i = 0; i < bands.length; i++) {
            colorInfo.paint(g2d, bands[i]);
        }
        // The original colour returns before the front face, so only the back face and bands look
        // darker.
        colorInfo.getSeriesAttrColor().setSeriesColor(color);
        colorInfo.paint(g2d, face(z));
    }

    /**
     * 前面和上方的侧面, 用于定位和热点区域.
     */
    public Shape getShape() {
        // Appending with connect false keeps each band its own closed subpath instead of joining
        // it to the previous outline.
        GeneralPath shape = face(z);
        GeneralPath[] bands = getBands();
        for (int i = 0; i < bands.length; i++) {
            shape.append(bands[i], false);
        }
        return shape;
    }

    /**
     * The polygons projected at the given depth.
     */
    private GeneralPath face(double depth) {
        GeneralPath path = new GeneralPath();
        // An empty polygon adds neither a moveTo nor a closePath.
        for (int i = 0; i < polygons.size(); i++) {
            List polygon = (List) polygons.get(i);
            for (int j = 0; j < polygon.size(); j++) {
                Point2D p = (Point2D) polygon.get(j);
                Point2D pp = projection.projectee(p.getX(), p.getY(), depth);
                if (j == 0) {
                    path.moveTo((float) pp.getX(), (float) pp.getY());
                } else {
                    path.lineTo((float) pp.getX(), (float) pp.getY());
                }
            }
            if (polygon.size() > 0) {
                // Closing joins the last point back to the first, so a polygon need not repeat its
                // start point.
                path.closePath();
            }
        }
        return path;
    }

    /**
     * One band per polygon edge, joining the edge on the front face with the same edge on the back
     * face.
     */
    private GeneralPath[] getBands() {
        List bands = new ArrayList();
        for (int i = 0; i < polygons.size(); i++) {
            List polygon = (List) polygons.get(i);
            int size = polygon.size();
            // The size > 1 test skips empty and one-point polygons, which have no edge. The modulo
            // pairs the last point with the first, so a triangle gives three bands.
            for (int j = 0; j < size && size > 1; j++) {
                Point2D p0 = (Point2D) polygon.get(j);
                Point2D p1 = (Point2D) polygon.get((j + 1) % size);
                Point2D f0 = projection.projectee(p0.getX(), p0.getY(), z);
                Point2D f1 = projection.projectee(p1.getX(), p1.getY(), z);
                Point2D b1 = projection.projectee(p1.getX(), p1.getY(), z - deep);
                Point2D b0 = projection.projectee(p0.getX(), p0.getY(), z - deep);
                // The front edge runs forward and the back edge backward, so the quadrilateral
                // does not cross itself.
                GeneralPath band = new GeneralPath();
                band.moveTo((float) f0.getX(), (float) f0.getY());
                band.lineTo((float) f1.getX(), (float) f1.getY());
                band.lineTo((float) b1.getX(), (float) b1.getY());
                band.lineTo((float) b0.getX(), (float) b0.getY());
                band.closePath();
                bands.add(band);
            }
        }
        return (GeneralPath[]) bands.toArray(new GeneralPath[bands.size()]);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Area3D)) {
            return false;
        }
        Area3D area = (Area3D) obj;
        return area.z == this.z && area.deep == this.deep
                && ComparatorUtils.equals(area.projection, this.projection)
                && ComparatorUtils.equals(area.polygons, this.polygons)
                && ComparatorUtils.equals(area.colorInfo, this.colorInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        Area3D area = (Area3D) super.clone();
        // Each polygon list is copied, so points added to the clone do not reach this area; the
        // Point2D objects inside are shared.
        area.polygons = new ArrayList();
        for (int i = 0; i < polygons.size(); i++) {
            area.polygons.add(new ArrayList((List) polygons.get(i)));
        }
        if (projection != null) {
            area.projection = (Projection) projection.clone();
        }
        if (colorInfo != null) {
            area.colorInfo = (ColorInfo) colorInfo.clone();
        }
        return area;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Only z, deep, the projection and the colour info are written; the polygons do not appear
        // in the JSON.
        JSONObject jo = super.toJSONObject();
        jo.put("z", z);
        jo.put("deep", deep);
        if (projection != null) {
            jo.put("projection", projection.toJSONObject());
        }
        if (colorInfo != null) {
            jo.put("colorInfo", colorInfo.toJSONObject());
        }
        return jo;
    }
}
