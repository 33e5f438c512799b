/*
 * Holds an ordered list of named glyphs, each either a chart glyph or a ready-made image, on the
 * list inherited from ChartLayout, and paints the one picked by the inherited selected index.
 * Entries are added in order and looked up by position, so paint, clone, writeXML and equals all
 * walk the same list by index. writeXML renders each chart glyph to an image at the stored width
 * and height, so a painter read back by readXML holds only images. Width, height, ID and
 * dependence are transient and are not written to XML here.
 */
package com.fr.chart;

import com.fr.base.NameObject;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.ChartGlyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;

public class ChartPainter extends ChartLayout {

	private static final long serialVersionUID = 7601506246912210545L;

	public static final String XML_TAG = "CP";

	/**
	 * Transient size used only when writeXML renders chart glyphs to images; painting uses the w
	 * and h passed to paint instead.
	 */
	private transient int width = 0;
	
	private transient int height = 0;
	
	private transient String ID;
	
	/**
	 * Starts as an empty array rather than null, so getDependence returns a non-null array until
	 * setDependence is called.
	 */
	private transient String[] dependence = new String[0];

	public void addGlyph(Object glyph) {
        // Every glyph added this way is stored under the same name "Default", so names in the list
        // need not be unique.
        this.addNamedGlyph("Default", glyph);
    }
    
    public void addNamedGlyph(String name, Object glyph) {
    	this.nameObjectList.add(new NameObject(name, glyph));
    }
    
    public int getGlyphSize() {
    	return this.nameObjectList.size();
    }
    
    public String getGlyphName(int index) {
    	// The cast assumes every list entry is a NameObject, which is what addNamedGlyph and clone
    	// put there.
    	return ((NameObject)this.nameObjectList.get(index)).getName();
    }
    
    public Object getGlyph(int index) {
    	return ((NameObject)this.nameObjectList.get(index)).getObject();
    }

    public void setWidth(int width){
    	this.width = width;
    }
    
    public int getWidth(){
    	return this.width;
    }
    
    public void setHeight(int height){
    	this.height = height;
    }
    
    public int getHeight(){
    	return this.height;
    }
    
    public void setID(String ID){
    	this.ID = ID;
    }
    
    public String getID(){
    	return this.ID;
    }
    
   public void setDependence(String[] dependence){
    	this.dependence = dependence;
    }
    
    public String[] getDependence(){
    	return this.dependence;
    }
    
    /**
     * 画指定索引的
     */
    public void paint(Graphics g, int w, int h, int dpi, Style style) {
    	// Delegates with the arguments reordered: the index from ChartLayout picks the glyph and
    	// dpi goes last.
    	this.paintIndexGlyph(g, w, h, style, this.getSelectedIndex(), dpi);
    }
    
    /**
     * 
     * 根据索引来决定画什么,比如点击标签页时候，决定画哪个标签的图片或者什么。
     * 
     * @param g		画笔
     * @param w		区域宽
     * @param h		区域高
     * @param style	Style
     * @param n		索引
     * @param dpi	分辨率
     */
    private void paintIndexGlyph(Graphics g, int w, int h, Style style, int n, int dpi) {
		// A zero-width or zero-height area draws nothing, and no chart glyph is asked for a
		// zero-sized image.
		if(w == 0 || h == 0){
			return;
		}
        Graphics2D g2d = (Graphics2D) g;
        
		if (this.getGlyphSize() > 0)  {
			// Clamps an out-of-range index to the nearest end: with three glyphs, n = 5 becomes
			// min(max(0, 5), 2) = 2, and n = -1 becomes 0.
			n = Math.min(Math.max(0, n), this.getGlyphSize() - 1);
			Object glyph = this.getGlyph(n);
			// Chart glyphs are rendered to an image of the full area at the given dpi, images are
			// drawn at their own size from the top-left corner, and entries of any other type draw
			// nothing.
			if(glyph instanceof ChartGlyph){
				g2d.drawImage(((ChartGlyph)glyph).toImage(w, h, dpi), 0, 0, null);
			} else if (glyph instanceof Image) {
			    g2d.drawImage((Image)glyph, 0, 0, null);				
			}
		}
	}
    
    
    
    public Object clone() throws CloneNotSupportedException{
    	ChartPainter cp = (ChartPainter) super.clone();
    	if (this.nameObjectList != null) {
	    	// Builds a fresh list so the copy does not share the list with this painter; chart
	    	// glyphs are cloned, images are added as the same object, and entries of any other
	    	// type are left out of the copy.
	    	cp.nameObjectList = new ArrayList();
	    	for (int i = 0, size = this.getGlyphSize(); i < size; i++) {
	    		if (this.getGlyph(i) instanceof ChartGlyph) {
	    			cp.nameObjectList.add(new NameObject(this.getGlyphName(i), ((ChartGlyph)this.getGlyph(i)).clone()));
	    		} else if (this.getGlyph(i) instanceof Image) {
	    			cp.nameObjectList.add(new NameObject(this.getGlyphName(i), this.getGlyph(i)));
	    		}
	    	}
    	}
    	return cp;
    }
    

    /**
	 * 输出为XML
	 *
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// Each entry becomes a NameGlyph element with a Name child and an image written by
		// BaseXMLUtils; chart glyphs are first rendered at the transient width and height and 96
		// dpi, so the XML holds pixels rather than the chart model.
		if (this.nameObjectList != null && this.getGlyphSize() > 0){
			for (int i = 0, count = this.nameObjectList.size(); i < count; i++){
				if (this.getGlyph(i) instanceof ChartGlyph) {
					ChartGlyph glyph = (ChartGlyph)this.getGlyph(i);
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", this.getGlyphName(i)).end();
				    BaseXMLUtils.writeImage(writer, glyph.toImage(this.getWidth(), this.getHeight(), 96));
					writer.end();
				} else if (this.getGlyph(i) instanceof Image) {
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", this.getGlyphName(i)).end();
					BaseXMLUtils.writeImage(writer, (Image)this.getGlyph(i));
					writer.end();
				}
			}
		}
		writer.end();
	}

	/**
	 * 读取XML
	 *
	 * @param reader 输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only NameGlyph children are handled; the anonymous reader takes the name from the Name
		// element's value attribute and the image from an IM child.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("NameGlyph")){
				reader.readXMLObject(new XMLReadable() {
					String glyphName = null;
					Object glyph = null;
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
			
							if (tagName.equals("Name")) {
								String glyphNameValue = reader.getAttrAsString("value", null);
								if (glyphNameValue != null) {
									glyphName = glyphNameValue;
								}
							}			
							if ("IM".equals(tagName)) {
								glyph = BaseXMLUtils.readImage(reader);
							}
						
							// Adds the pair as soon as both a name and an image have been read, so
							// the Name and IM children may come in either order.
							if(glyphName != null && glyph != null){
								ChartPainter.this.addNamedGlyph(glyphName, glyph);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * 判等比较方法
	 *
	 * @param obj 比较对象
	 * @return 是否相等
	 */	
	public boolean equals(Object obj) {
		// Compares the superclass state, then the glyphs pairwise by position; glyph names, width,
		// height, ID and dependence take no part.
		if(!(obj instanceof ChartPainter)){
			return false;
		}
		ChartPainter cp = (ChartPainter)obj;
		if(!super.equals(cp)){
			return false;
		}
		if(cp.getGlyphSize() != this.getGlyphSize()){
			return false;
		}
		for(int i = 0; i < cp.getGlyphSize(); i++){
			if(!ComparatorUtils.equals(this.getGlyph(i), cp.getGlyph(i))){
				return false;
			}
		}
		return true;
	}

}
