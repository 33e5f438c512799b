/*
 * Cuboid drawn in 2D by projecting its eight corners through a Projection, then filling and
 * outlining a chosen subset of its six faces. The box spans x to x+width, y to y+height, and z
 * back to z-deep. init recomputes the shared points array from these fields, and every face method
 * reads that array, so init must run before top, bottom, left, right, front or back are called.
 * The covers array lists, in order, the faces that draw paints and getShape outlines. A solid
 * colour is shaded per face: brighter for top and bottom, darker for left and right, unchanged for
 * front and back.
 */
package com.fr.chart.shape3d;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.GeneralGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 经投影绘制的立方体图形。
 */
public class Cubic extends GeneralGlyph implements Object3D {

	private static final long serialVersionUID = 7339367968061606971L;

	/**
	 * Face identifiers stored in covers. Only the values 0 to 5 match the switch cases, so any
	 * other byte in covers is silently skipped.
	 */
	public static final byte TOP = 0;

	public static final byte BOTTOM = 1;
	
	public static final byte LEFT = 2;
	
	public static final byte RIGHT = 3;
	
	public static final byte FRONT = 4;
	
	public static final byte BACK = 5;

	/**
	 * Origin corner in model space. z is the depth of the front face, and the back face lies at z
	 * - deep.
	 */
	private float x = 0;

	private float y = 0;

	private float z = 0;

	private float width;

	private float height;

	/**
	 * Depth along z. It is 60 unless a six-argument constructor, setCubic or setDeep sets it.
	 */
	private float deep = 60;
	
	/**
	 * Faces to render, defaulting to top, right and front. A null or empty array paints no faces
	 * and yields an empty shape.
	 */
	private byte[] covers = { TOP, RIGHT, FRONT };

	/**
	 * Each Cubic starts with its own Projection. setProjection stores the given reference rather
	 * than a copy.
	 */
	private Projection projection = new Projection();

	/**
	 * Projected corners, indexed so that bit 0 adds width, bit 1 adds height and bit 2 subtracts
	 * deep; for example, index 5 is (x+width, y, z-deep). Only init fills this array.
	 */
	private Point2D[] points = new Point2D[8];

	public Cubic() {
	}

	/**
	 * z stays 0 and deep stays 60 with this constructor.
	 */
	public Cubic(double x, double y, double w, double h) {
		this.x = (float) x;
		this.y = (float) y;
		this.width = (float) w;
		this.height = (float) h;
	}

	/**
	 * The float arguments widen to the four-argument double constructor, after which z and deep
	 * are set.
	 */
	public Cubic(float x, float y, float z, float w, float h, float deep) {
		this(x, y, w, h);
		this.z = z;
		this.deep = deep;
	}

	public Cubic(double x, double y, double z, double w, double h, double deep) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		this.width = (float) w;
		this.height = (float) h;
		this.deep = (float) deep;
	}

	/**
	 * The array reference itself is stored, so later edits to the caller's array change which
	 * faces render.
	 */
	public void setCovers(byte[] covers){
		this.covers = covers;
	}
	
	/**
	 * Only the model fields change here. points stays stale until the next draw or getShape call
	 * runs init.
	 */
	public void setCubic(double x, double y, double z, double w, double h,
			double deep) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		this.width = (float) w;
		this.height = (float) h;
		this.deep = (float) deep;
	}

	public double getDeep() {
		return deep;
	}

	public void setDeep(double deep) {
		this.deep = (float) deep;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}
	
	/**
	 * Only a ColorBackground with a non-null colour is shaded, using Color.brighter. Any other
	 * background, including null, is returned unchanged.
	 */
	protected Background getBrighterBackground(){
		Background bg = getBackground();
		if(bg instanceof ColorBackground && ((ColorBackground)bg).getColor() != null){
			bg = ColorBackground.getInstance(((ColorBackground)bg).getColor().brighter());
		}
		return bg;
	}
	
	/**
	 * Applies the same rule using Color.darker; the result is used for the left and right faces.
	 */
	protected Background getDarkerBackground(){
		Background bg = getBackground();
		if(bg instanceof ColorBackground && ((ColorBackground)bg).getColor() != null){
			bg = ColorBackground.getInstance(((ColorBackground)bg).getColor().darker());
		}
		return bg;
	}

	public void draw(Graphics gx, int level) {
		Graphics2D g2d = (Graphics2D) gx;
		// The paint and composite are saved here and restored at the end. The stroke is restored
		// inside the border branch, so the Graphics2D leaves this method as it entered.
		Paint oldpaint = g2d.getPaint();

		Composite old = g2d.getComposite();
		// Every face fill and border line below is blended at getAlpha opacity.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				getAlpha()));

		// The corners are re-projected on every draw, so changes to geometry or projection since
		// the last draw take effect.
		init();

		if (getBackground() != null) {
			Background brighterBg = getBrighterBackground();
			Background darkerBg = getDarkerBackground();
			if (covers != null) {
				// Faces paint in covers order, so a later face overdraws an earlier one where they
				// overlap.
				for (int i = 0; i < covers.length; i++) {
					switch (covers[i]) {
					case TOP:
						brighterBg.paint(g2d, top());
						break;
					case BOTTOM:
						brighterBg.paint(g2d, bottom());
						break;
					case LEFT:
						darkerBg.paint(g2d, left());
						break;
					case RIGHT:
						darkerBg.paint(g2d, right());
						break;
					case FRONT:
						getBackground().paint(g2d, front());
						break;
					case BACK:
						getBackground().paint(g2d, back());
						break;
					}
				}
			}
		}
		
		int borderStyle = getBorderStyle();
		// 边框样式为0时不画边框
		if (borderStyle != 0 && getBorderBackground() != null) {
			Stroke os = g2d.getStroke();
			// Despite its name, oldstroke holds the new stroke for the border style, while os
			// keeps the previous stroke for restoring after the loop.
			Stroke oldstroke = GraphHelper.getStroke(borderStyle);
			g2d.setStroke(oldstroke);
			// Border lines use the border background as paint and are drawn over the filled faces,
			// in the same covers order.
			g2d.setPaint(getBorderBackground());
			if (covers != null) {
				for (int i = 0; i < covers.length; i++) {
					switch (covers[i]) {
					case TOP:
						g2d.draw(top());
						break;
					case BOTTOM:
						g2d.draw(bottom());
						break;
					case LEFT:
						g2d.draw(left());
						break;
					case RIGHT:
						g2d.draw(right());
						break;
					case FRONT:
						g2d.draw(front());
						break;
					case BACK:
						g2d.draw(back());
						break;
					}
				}
			}
			g2d.setStroke(os);
		}

		g2d.setPaint(oldpaint);
		g2d.setComposite(old);
	}

	private void init() {
		this.points[0] = projection.projectee(x, y, z);
		this.points[1] = projection.projectee(x + width, y, z);
		this.points[2] = projection.projectee(x, y + height, z);
		this.points[3] = projection.projectee(x + width, y + height, z);
		this.points[4] = projection.projectee(x, y, z - deep);
		this.points[5] = projection.projectee(x + width, y, z - deep);
		this.points[6] = projection.projectee(x, y + height, z - deep);
		this.points[7] = projection.projectee(x + width, y + height, z - deep);
	}

	/**
	 * The top face is the plane at y, using corners 0, 1, 5 and 4; bottom uses the same corners
	 * with height added.
	 */
	private GeneralPath top() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) this.points[0].getX(), (float) this.points[0].getY());
		gp.lineTo((float) this.points[1].getX(), (float) this.points[1].getY());
		gp.lineTo((float) this.points[5].getX(), (float) this.points[5].getY());
		gp.lineTo((float) this.points[4].getX(), (float) this.points[4].getY());
		gp.closePath();
		return gp;
	}

	private GeneralPath bottom() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) this.points[2].getX(), (float) this.points[2].getY());
		gp.lineTo((float) this.points[3].getX(), (float) this.points[3].getY());
		gp.lineTo((float) this.points[7].getX(), (float) this.points[7].getY());
		gp.lineTo((float) this.points[6].getX(), (float) this.points[6].getY());
		gp.closePath();
		return gp;
	}

	/**
	 * The right face is the plane at x+width, using corners 1, 3, 7 and 5; left uses the matching
	 * corners at x.
	 */
	private GeneralPath right() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) this.points[1].getX(), (float) this.points[1].getY());
		gp.lineTo((float) this.points[3].getX(), (float) this.points[3].getY());
		gp.lineTo((float) this.points[7].getX(), (float) this.points[7].getY());
		gp.lineTo((float) this.points[5].getX(), (float) this.points[5].getY());
		gp.closePath();
		return gp;
	}

	private GeneralPath left() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) this.points[0].getX(), (float) this.points[0].getY());
		gp.lineTo((float) this.points[2].getX(), (float) this.points[2].getY());
		gp.lineTo((float) this.points[6].getX(), (float) this.points[6].getY());
		gp.lineTo((float) this.points[4].getX(), (float) this.points[4].getY());
		gp.closePath();
		return gp;
	}

	/**
	 * The front face is the plane at z, using corners 0 to 3; back uses the corners at z-deep, 4
	 * to 7.
	 */
	private GeneralPath front() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) this.points[0].getX(), (float) this.points[0].getY());
		gp.lineTo((float) this.points[1].getX(), (float) this.points[1].getY());
		gp.lineTo((float) this.points[3].getX(), (float) this.points[3].getY());
		gp.lineTo((float) this.points[2].getX(), (float) this.points[2].getY());
		gp.closePath();
		return gp;
	}

	private GeneralPath back() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) this.points[4].getX(), (float) this.points[4].getY());
		gp.lineTo((float) this.points[5].getX(), (float) this.points[5].getY());
		gp.lineTo((float) this.points[7].getX(), (float) this.points[7].getY());
		gp.lineTo((float) this.points[6].getX(), (float) this.points[6].getY());
		gp.closePath();
		return gp;
	}

	/**
	 * Draws a black coordinate label at each projected corner and restores the previous paint
	 * afterwards. init is not called here, so a draw or getShape call must come first; otherwise
	 * points holds nulls.
	 */
	public void drawPoints(Graphics gx) {
		Graphics2D g2d = (Graphics2D) gx;
		Paint pt = g2d.getPaint();
		g2d.setPaint(Color.BLACK);
		g2d.drawString("(" + x + "," + (y) + "," + (0) + ")",
				(int) this.points[0].getX(), (int) this.points[0].getY());
		g2d.drawString("(" + (x + width) + "," + (y) + "," + (0) + ")",
				(int) this.points[1].getX(), (int) this.points[1].getY());
		g2d.drawString("(" + (x) + "," + (y + height) + "," + (0) + ")",
				(int) this.points[2].getX(), (int) this.points[2].getY());
		g2d.drawString("(" + (x + width) + "," + (y + height) + "," + (0) + ")",
				(int) this.points[3].getX(), (int) this.points[3].getY());
		g2d.drawString("(" + (x) + "," + (y) + "," + (-deep) + ")",
				(int) this.points[4].getX(), (int) this.points[4].getY());
		g2d.drawString("(" + (x + width) + "," + (y) + "," + (-deep) + ")",
				(int) this.points[5].getX(), (int) this.points[5].getY());

		g2d.drawString("(" + (x) + "," + (y + height) + "," + (-deep) + ")",
				(int) this.points[6].getX(), (int) this.points[6].getY());
		g2d.drawString("(" + (x + width) + "," + (y + height) + "," + (-deep)
				+ ")", (int) this.points[7].getX(), (int) this.points[7].getY());

		g2d.setPaint(pt);
	}

	/**
	 * The corners are recomputed first. Each covered face is then appended as a separate,
	 * unconnected subpath, so the shape covers exactly the faces that draw would paint.
	 */
	public Shape getShape() {
		init();
		GeneralPath snapshot = new GeneralPath();
		if (covers != null) {
			for (int i = 0; i < covers.length; i++) {
				switch (covers[i]) {
				case TOP:
					snapshot.append(top(), false);
					break;
				case BOTTOM:
					snapshot.append(bottom(), false);
					break;
				case LEFT:
					snapshot.append(left(), false);
					break;
				case RIGHT:
					snapshot.append(right(), false);
					break;
				case FRONT:
					snapshot.append(front(), false);
					break;
				case BACK:
					snapshot.append(back(), false);
					break;
				}
			}
		}
		return snapshot;
	}
	
	public Shape getOutline4Fill() {
		return getShape();
	}

	/**
	 * A cube exposes no selectable children, so an iterator over the shared empty list is
	 * returned.
	 */
	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}
	
	/**
	 * After the superclass check, depth is compared through getDeep and the projection through
	 * ComparatorUtils.equals.
	 */
	public boolean equals(Object o){
		if(!(o instanceof Cubic)){
			return false;
		}
		Cubic seri = (Cubic)o;
		if(!super.equals(seri)){
			return false;
		}
		if(seri.getDeep() != this.getDeep()){
			return false;
		}
		if(!ComparatorUtils.equals(seri.getProjection(), this.getProjection())){
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the model fields, the points array as last filled by init, and the projection's own
	 * JSON. points stays all null if the cube was never drawn or shaped.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("x", this.x);
		jo.put("y", this.y);
		jo.put("z", this.z);
		jo.put("width", this.width);
		jo.put("height", this.height);
		jo.put("deep", this.deep);
		jo.put("points", this.points);
		jo.put("projection", this.projection.toJSONObject());
		return jo;
	}

}
