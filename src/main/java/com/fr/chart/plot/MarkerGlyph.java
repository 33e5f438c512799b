/*
 * Draws one point marker centred in a stored rectangle, applying its alpha through an
 * AlphaComposite. The dealCondition methods replace the marker and alpha from a
 * ConditionCollection, and the line variant also sets the marker's background color. The alpha is
 * also exported to JSON.
 */
package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrMarkerType;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MarkerFactory;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 点的Marker。
 */

public class MarkerGlyph extends SoloGlyph {

	private static final long serialVersionUID = 7868484475190979219L;
	
	private Marker marker;
	/**
	 * Bounds set by setShape; draw centres the marker in them, so x=10 and width=6 put the centre
	 * at 13.
	 */
	private double x;
	private double y;
	private double width;
	private double height;
	/**
	 * Used as the SRC_OVER alpha, where 1 is fully opaque.
	 */
	private float alpha = 1;	

	public MarkerGlyph() {
	}

	public MarkerGlyph(Marker marker, Color color) {
		
		this.setMarker(marker);
	}

	/**
	 * Does nothing without a marker. Otherwise it sets the alpha composite and paints the marker
	 * at the rectangle centre, then restores the previous paint and composite so later drawing on
	 * the same Graphics is unaffected.
	 */
	public void draw(Graphics g, int shape_index) {
		Graphics2D g2d = (Graphics2D) g;
		
		if(this.getMarker() == null)
			return;
		
		Paint oPaint = g2d.getPaint();
		Composite oComposite = g2d.getComposite();

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));

		this.getMarker().paint(g2d, this.x + this.width / 2, this.y + this.height / 2);		

		g2d.setPaint(oPaint);
		g2d.setComposite(oComposite);
	}

	public Shape getShape() {
		return new Rectangle2D.Double(x, y, width, height);
	}

	public void setShape(Rectangle2D shape) {
		this.x = shape.getX();
		this.y = shape.getY();
		this.width = shape.getWidth();
		this.height = shape.getHeight();
	}
	
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return this.marker;
	}
	
	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
	
	public float getAlpha(){
		return this.alpha;
	}
	
	
	/**
	 * 替换条件属性
	 *
	 * @param dc 条件属性表
	 * @param ob 值获得的上下文参数
	 */
	public void dealCondition(ConditionCollection dc, Object ob) {
		// The marker type and alpha both come from the condition attributes that apply to ob, and
		// each call replaces the current marker with a new one.
		Marker ms = MarkerFactory.createMarker(((AttrMarkerType) dc.getConditionAttr(AttrMarkerType.class, ob)).getMarkerType());
	
		this.setMarker(ms);
		
		AttrAlpha attrAlpha = (AttrAlpha) dc.getConditionAttr(AttrAlpha.class, ob);

		this.setAlpha(attrAlpha.getAlpha());
	}
	
	/**
	 * Works like dealCondition, but also fills the new marker's background with the series color
	 * from AttrColor.
	 */
	public void dealCondition4Line(ConditionCollection dc, Object ob) {
		Marker ms = MarkerFactory.createMarker(((AttrMarkerType) dc.getConditionAttr(AttrMarkerType.class, ob)).getMarkerType());
	
		this.setMarker(ms);
		
		AttrColor attrLineColor = (AttrColor) dc.getConditionAttr(AttrColor.class, ob);
		
		ms.setBackground(ColorBackground.getInstance(attrLineColor.getSeriesColor()));
		
		AttrAlpha attrAlpha = (AttrAlpha) dc.getConditionAttr(AttrAlpha.class, ob);

		this.setAlpha(attrAlpha.getAlpha());
	}
	
	public boolean equals(Object obj) {
		
		if(!(obj instanceof MarkerGlyph)){
			return false;
		}
		
		MarkerGlyph  mrkG = (MarkerGlyph) obj;
		
		// Compares alpha, the bounds and the marker, using exact float and double comparison.
		if(mrkG.getAlpha() != this.getAlpha())
			return false;
		
		if(mrkG.x != this.x || mrkG.y != this.y || mrkG.width != this.width || mrkG.height != this.height)
			return false;
		
		if(!ComparatorUtils.equals(mrkG.getMarker(), this.getMarker())) {
			return false;
		}
		
		return true;
	}	

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Adds alpha to the JSON built by SoloGlyph.
		JSONObject jo = super.toJSONObject();

		jo.put("alpha", alpha);
		return jo;
	}	
}
