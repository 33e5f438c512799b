/*
 * Holds and paints the fill, border, transparency, shadow and outer glow of a chart shape.
 * Background, border and alpha each live in their own condition attribute object, and the
 * convenience accessors forward to those objects. paint applies the alpha composite, then draws
 * the shadow, outer light, background and border in that order, and restores the Graphics2D
 * composite and paint afterwards. dealCondition replaces only the three attribute objects, and
 * readXML, writeXML, clone, equals and toJSONObject cover all five parts.
 */
package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrBackground;
import com.fr.chart.condition.AttrBorder;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.Shadow;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class GeneralInfo implements XMLable, GlyphCondition {

    private static final long serialVersionUID = 8432362457441903617L;

    public static final String XML_TAG = "GI";

    /**
     * These three objects start filled in so the forwarding accessors work on a new instance;
     * shadow and outerLight stay null, and a null one is not painted, written or cloned.
     */
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();
    private AttrBorder seriesAttrBorder = new AttrBorder();
    private AttrBackground seriesAttrBackground = new AttrBackground();
    private Shadow shadow = null;
    private OuterLight outerLight = null;

    public GeneralInfo() {
    }

    public GeneralInfo(Background background, Color color, int style, float alpha) {
        // Fills the default attribute objects created by the field initialisers with the given
        // background, border colour and style, and alpha.
        getSeriesAttrBackground().setSeriesBackground(background);
        getSeriesAttrBorder().setBorderColor(color);
        getSeriesAttrBorder().setBorderStyle(style);
        getSeriesAttrAlpha().setAlpha(alpha);
    }

    /**
     * 获取背景.
     *
     * @return 背景
     */
    public Background getBackground() {
        return getSeriesAttrBackground().getSeriesBackground();
    }

    /**
     * 设置背景.
     *
     * @param background 图形背景
     */
    public void setBackground(Background background) {
        getSeriesAttrBackground().setSeriesBackground(background);
    }

    /**
     * 返回画线类型.
     *
     * @return 画线类型
     */
    public int getBorderStyle() {
        return getSeriesAttrBorder().getBorderStyle();
    }

    /**
     * 设置画线类型.
     *
     * @param stroke 画线类型
     */
    public void setBorderStyle(int stroke) {
        getSeriesAttrBorder().setBorderStyle(stroke);
    }

    /**
     * 获取颜色.
     *
     * @return 颜色
     */
    public Color getBorderColor() {
        return getSeriesAttrBorder().getBorderColor();
    }

    /**
     * 设置颜色.
     *
     * @param color 颜色
     */
    public void setBorderColor(Color color) {
        getSeriesAttrBorder().setBorderColor(color);
    }

    /**
     * 返回透明度
     *
     * @return 透明度
     */
    public float getAlpha() {
        return getSeriesAttrAlpha().getAlpha();
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     */
    public void setAlpha(float alpha) {
        getSeriesAttrAlpha().setAlpha(alpha);
    }

    /**
     * 设置图例是否有圆边框.
     * @param roundBorder true则有
     */
    public void setRoundBorder(boolean roundBorder) {
        getSeriesAttrBorder().setRoundBorder(roundBorder);
    }

    /**
     * 返回图例是否有圆边框
     * @return true则有
     */
    public boolean isRoundBorder() {
        return getSeriesAttrBorder().isRoundBorder();
    }

    /**
     * 设置图例透明度属性.
     * @param attrAlpha 透明度属性
     */
    public void setSeriesAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    /**
     * 返回图例透明度属性.
     * @return 透明度属性
     */
    public AttrAlpha getSeriesAttrAlpha() {
        return this.seriesAttrAlpha;
    }

    /**
     * 设置图例边框属性.
     * @param attrBorder 边框属性
     */
    public void setSeriesAttrBorder(AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    /**
     * 返回图例边框属性.
     * @return 边框属性
     */
    public AttrBorder getSeriesAttrBorder() {
        return this.seriesAttrBorder;
    }

    /**
     * 设置图例背景属性.
     * @param attr 背景属性
     */
    public void setSeriesAttrBackground(AttrBackground attr) {
        this.seriesAttrBackground = attr;
    }

    /**
     * 返回图例背景属性.
     * @return 背景属性
     */
    public AttrBackground getSeriesAttrBackground() {
        return this.seriesAttrBackground;
    }

    public Shadow getShadow() {
		return shadow;
	}

	public void setShadow(Shadow shadow) {
		this.shadow = shadow;
	}
	
	public void setOutLight(OuterLight outerLight) {
		this.outerLight = outerLight;
	}

	public OuterLight getOutLight() {
		return outerLight;
	}
	
	/**
     * 绘制规则Glyph
     * @param g 绘制所Graphics2D
     * @param shape shape
     */
    public void paint(Graphics g, Shape shape) {
        // A null shape paints nothing and leaves the Graphics state untouched.
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The composite and paint are saved because the alpha composite, background and border
        // below change them; they are put back at the end.
        Composite composite = g2d.getComposite();
        Paint paint = g2d.getPaint();

        // 设置透明属性
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getSeriesAttrAlpha().getAlpha()));
        // Shadow and outer light are drawn before the background so the fill lies on top of them,
        // and all of them share the same alpha.
        if(this.getShadow() != null){
        	this.getShadow().paint(g2d, shape);
        }	
        if(this.getOutLight() != null){
        	outerLight.paint(g2d, shape);
        }
        if (this.getSeriesAttrBackground().getSeriesBackground() != null) {
        	this.getSeriesAttrBackground().getSeriesBackground().paint(g2d, shape);
        }

        int stroke = this.getSeriesAttrBorder().getBorderStyle();
        Color color = this.getSeriesAttrBorder().getBorderColor();
        // The border is drawn only when the style is non-zero and a colour is set, so style 0
        // means no border. The stroke is restored right here because this is the only branch that
        // changes it.
        if (stroke != 0 && color != null) {
            Stroke oStroke = g2d.getStroke();
            g2d.setStroke(GraphHelper.getStroke(stroke));
            g2d.setPaint(color);
            g2d.draw(shape);
            g2d.setStroke(oStroke);
        }
        g2d.setComposite(composite);
        g2d.setPaint(paint);
    }
    
	public void dealCondition(ConditionCollection ac, Object ob) {
        // Each attribute is swapped for the collection's choice for ob, and shadow and outer light
        // keep their values.
        setSeriesAttrAlpha((AttrAlpha) ac.getConditionAttr(AttrAlpha.class, ob));
        setSeriesAttrBackground((AttrBackground) ac.getConditionAttr(AttrBackground.class, ob));
        setSeriesAttrBorder((AttrBorder) ac.getConditionAttr(AttrBorder.class, ob));
    }
    
    public boolean equals(Object o){
    	// Compares all five parts, including shadow and outer light.
    	if(!(o instanceof GeneralInfo)){
    		return false;
    	}
    	GeneralInfo rhs = (GeneralInfo)o;
    	
    	if(!ComparatorUtils.equals(rhs.seriesAttrBackground, this.seriesAttrBackground)){
    		return false;
    	}
    	if(!ComparatorUtils.equals(rhs.seriesAttrAlpha, this.seriesAttrAlpha)){
    		return false;
    	}
    	if(!ComparatorUtils.equals(rhs.seriesAttrBorder, this.seriesAttrBorder)){
    		return false;
    	}
    	
    	if(!ComparatorUtils.equals(rhs.shadow,  this.shadow)){
    		return false;
    	}
    	if(!ComparatorUtils.equals(rhs.outerLight,  this.outerLight)){
    		return false;
    	}
    	
    	return true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // These tests use endsWith and are separate ifs, so any tag ending in AttrAlpha,
            // AttrBackground or AttrBorder replaces that whole attribute object.
            if (tagName.endsWith("AttrAlpha")) {
            	this.seriesAttrAlpha =(AttrAlpha) (reader.readXMLObject(new AttrAlpha()));
            }
            if(tagName.endsWith("AttrBackground")){
            	this.seriesAttrBackground = (AttrBackground) (reader.readXMLObject(new AttrBackground()));
            }
            if(tagName.endsWith("AttrBorder")){
            	 this.seriesAttrBorder = (AttrBorder)(reader.readXMLObject(new AttrBorder()));
            }

            // Background, Border and Alpha tags change the current attribute objects in place. A
            // Border with no attributes gets style 0, so it draws nothing in paint, and a black
            // colour; Alpha defaults to 1.0, fully opaque.
            if (tagName.equals("Background")) {
                getSeriesAttrBackground().setSeriesBackground(BaseXMLUtils.readBackground(reader));
            } else if (tagName.equals("Border")) {
                getSeriesAttrBorder().setBorderStyle(reader.getAttrAsInt("style", 0));
                getSeriesAttrBorder().setBorderColor(reader.getAttrAsColor("color", Color.black));
            } else if (tagName.equals("Alpha")) {
                getSeriesAttrAlpha().setAlpha(reader.getAttrAsFloat("value", 1.0f));
            } else if (tagName.equals(XML_TAG)) {
                // Shadow and OuterLight are read only inside GI, where writeXML puts them; a Plot
                // writes its own next to GI. The other children of GI go on to readXML.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (!reader.isChildNode()) {
                            return;
                        }
                        if (reader.getTagName().equals(Shadow.XML_TAG)) {
                            shadow = (Shadow) reader.readXMLObject(new Shadow());
                        } else if (reader.getTagName().equals(OuterLight.XML_TAG)) {
                            outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
                        } else {
                            // The outer method is called on this same instance, so an attribute
                            // element nested in GI replaces the field just as it would at top
                            // level.
                            GeneralInfo.this.readXML(reader);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All parts are wrapped in one GI element, and null parts are skipped. This is the element
        // that readXML's GI branch reads back, matching each child by tag, so the order written
        // here does not matter for reading.
        writer.startTAG(XML_TAG);
        if (seriesAttrBackground != null) {
            seriesAttrBackground.writeXML(writer);
        }
        if (seriesAttrBorder != null) {
            seriesAttrBorder.writeXML(writer);
        }
        if (seriesAttrAlpha != null) {
            seriesAttrAlpha.writeXML(writer);
        }
        if (outerLight != null) {
            outerLight.writerXML(writer);
        }
        if (shadow != null) {
            shadow.writerXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field reference, so each non-null part is then replaced with
        // its own clone.
        GeneralInfo gi = (GeneralInfo) super.clone();
        if (seriesAttrBackground != null) {
            gi.setSeriesAttrBackground((AttrBackground) seriesAttrBackground.clone());
        }
        if (seriesAttrAlpha != null) {
            gi.setSeriesAttrAlpha((AttrAlpha) seriesAttrAlpha.clone());
        }
        if (seriesAttrBorder != null) {
            gi.setSeriesAttrBorder((AttrBorder) seriesAttrBorder.clone());
        }
        if(this.getShadow() != null){
	    	gi.setShadow((Shadow) this.getShadow().clone());
	    }
        if(this.outerLight != null){
        	gi.setOutLight((OuterLight) this.outerLight.clone());
	    }
        return gi;
    }
    
    public JSONObject toJSONObject() throws JSONException {
    	
 		// Null parts are left out of the object. The outer light is stored under the key outLight
 		// and the shadow under shadow.
 		JSONObject jo = new JSONObject();

 		
 		if(this.seriesAttrAlpha != null){
 			jo.put("seriesAttrAlpha", this.seriesAttrAlpha.toJSONObject());
 		}
 		if(this.seriesAttrBorder != null){
 			jo.put("seriesAttrBorder", this.seriesAttrBorder.toJSONObject());
 		}
 		if(this.seriesAttrBackground != null){
 			jo.put("seriesAttrBackground", this.seriesAttrBackground.toJSONObject());
 		}
 		if(this.shadow != null){
 			jo.put("shadow", this.shadow.toJSONObject());
 		}
 		if(this.outerLight != null){
 			jo.put("outLight", this.outerLight.toJSONObject());
 		}
 		
 		return jo;
 	}
    
}
