/*
 * Assembles one chart from up to four parts: a plot, a legend, a title and a data sheet, and
 * renders it onto a Graphics2D or an off-screen image. draw first paints the inherited rectangle
 * and builds the plot's fill colours. It then runs a fresh ChartGlyphLayout over its bounds and
 * draws each present part in a fixed order. It restores the caller's paint, antialiasing hint and
 * translation at the end. clone gives the copy its own parts, and toJSONObject writes each present
 * part under its own key.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.ChartGlyphLayout;
import com.fr.chart.condition.AttrFillStyle;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.RectangleGlyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 绘制载体.
 * <p>
 * 一个ChartGlyph主要包括: 标题, 绘图区以及绘图区外观, 图例.
 *
 */
public class ChartGlyph extends RectangleGlyph {

    private static final long serialVersionUID = -4023596592305921803L;

    /**
     * Each part may be null; draw, clone, equals and toJSONObject all check for null before using
     * it, and selectableChildren checks the other three.
     */
    private PlotGlyph plotGlyph;
    private LegendGlyph legendGlyph;
    private TextGlyph titleGlyph;
    private DataSheetGlyph dataSheetGlyph;
    
    // 是否由js处理绘图
    private boolean isJSDraw = false;

	/**
	 * 将plotGlyph设置进来.
	 *
	 * @param pg 将plotGlyph设置进来
	 */
	public void setPlotGlyph(PlotGlyph pg) {
		this.plotGlyph = pg;
	}
	
	/**
	 *返回绘图区Glyph
	 * @return PlotGlyph 绘图区Glyph
	 */
	public PlotGlyph getPlotGlyph(){
		return this.plotGlyph;
	}
	
	/**
	 * 设置图例Glyph
	 * @param lg 图例Glyph
	 */
	public void setLegendGlyph(LegendGlyph lg){
		this.legendGlyph = lg;
	}
	
	/**
	 * 返回图例Glyph
	 * @return LegendGlyph 图例Glyph
	 */
	public LegendGlyph getLegendGlyph(){
		return legendGlyph;
	}
	
	/**
	 * 设置标题Glyph
	 * @param titleGlyph 标题Glyph
	 */
	public void setTitleGlyph(TextGlyph titleGlyph){
		this.titleGlyph = titleGlyph;
	}
	
	/**
	 * 返回标题Glyph
	 * @return 标题Glyph
	 */
	public TextGlyph getTitleGlyph(){
		return this.titleGlyph;
	}
	
	/**
	 * 设置是否是js绘图
	 * 
	 * @param isJS
	 *            是否是
	 */
	public void setJSDraw(boolean isJS) {
		this.isJSDraw = isJS;
	}

	public boolean isJSDraw() {
		return this.isJSDraw;
	}
	
	/**
	 * 设置报表块Glyph.
	 * @param dataSheetGlyph
	 */
	public void setDataSheetGlyph(DataSheetGlyph dataSheetGlyph){
		this.dataSheetGlyph = dataSheetGlyph;
	}
	
	/**
	 * 获取报表Glyph
	 * @return DataSheetGlyph
	 */
	public DataSheetGlyph getDataSheetGlyph(){
		return this.dataSheetGlyph;
	}
	
    /**
     * Children come back in the order plot, legend, title, data sheet; the plot is added
     * unconditionally and the rest only when set.
     */
    public Iterator selectableChildren() {
        List list = new ArrayList();

        list.add(plotGlyph);

        if (legendGlyph != null) {
            list.add(legendGlyph);
        }

        if (titleGlyph != null) {
            list.add(this.titleGlyph);
        }
        
        if(dataSheetGlyph != null){
        	list.add(this.dataSheetGlyph);
        }

        return list.iterator();
    }
    
    /**
     * 根据设置的图片大小，生成相应Image
     * @param imageWidth 图片宽
     * @param imageHeight 图片高
     * @param resolution 分辨率
     * @return 图片
     */
    public Image toImage(int imageWidth, int imageHeight, int resolution) {
        BufferedImage image = GraphHelper.createBufferedImage(imageWidth, imageHeight, 6);
        Graphics2D graphics = image.createGraphics();
        
        // Shifting the origin by the border width and shrinking the bounds by twice that keeps the
        // border stroke inside the image; e.g. a 400x300 image with a 1-pixel line gets 398x298
        // bounds drawn from (1,1).
        double lineWidth = GraphHelper.getLineStyleSize(getBorderStyle());
        graphics.translate(lineWidth, lineWidth);
        // Rounded borders use a 10 by 10 corner arc; either shape replaces this glyph's bounds, so
        // rendering an image also changes the glyph's later draw area.
        if (isRoundBorder()) {
        	this.setBounds(new RoundRectangle2D.Double(0, 0, imageWidth - 2 * lineWidth,  imageHeight - 2 * lineWidth, 10, 10));
        } else {
        	this.setBounds(new Rectangle2D.Double(0, 0, imageWidth - 2 * lineWidth, imageHeight - 2 * lineWidth));
        }
        draw(graphics, resolution);
        image.flush();
        graphics.translate(-lineWidth, -lineWidth);
        graphics.dispose();
        
        return image;
    }


    public void draw(Graphics graphics, int resolution) {

        Graphics2D graphics2D = (Graphics2D) graphics;
        
		// The paint and antialiasing hint are saved here so the end of draw can put them back for
		// the caller.
		Paint originalPaint = graphics2D.getPaint();
		Object originalRenderingHint = graphics2D
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		// 将反锯齿设为ON
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
        // After this translate, children draw relative to the chart's top-left corner; the
        // matching negative translate near the end undoes it.
        graphics2D.translate(getBounds().getX(), getBounds().getY());

        super.draw(graphics2D, resolution);

        // The fill style class is looked up by name once and cached in the static field, then
        // fetched from the plot's default condition attributes.
        if (plotGlyph != null) {
            // 生成填充色数组
        	AttrFillStyle fillStyle = (AttrFillStyle) plotGlyph.getConditionCollection().getDefaultAttr().isContains(attrFillStyleClass==null ?  attrFillStyleClass = loadClass("com.fr.chart.condition.AttrFillStyle") : attrFillStyleClass);
        	// When the plot paints by series, the colour array gets one entry per category;
        	// otherwise one per series.
        	if (plotGlyph.isPaintInSeries()) {
                ChartUtils.createFillColorArray(fillStyle, plotGlyph.getCategoryCount());
            } else {
                ChartUtils.createFillColorArray(fillStyle, plotGlyph.getSeriesSize());
            }
        }

        //绘图前先进行一次布局.
        doLayout(resolution);

        // Layout must finish before any part draws, and parts drawn later (title, data sheet)
        // paint over earlier ones where they overlap.
        if (plotGlyph != null) {
            plotGlyph.draw(graphics2D, resolution);
        }

        if (legendGlyph != null) {
            legendGlyph.draw(graphics2D, resolution);
        }

        if (titleGlyph != null) {
            titleGlyph.draw(graphics2D, resolution);
        }

        if(dataSheetGlyph != null){
        	dataSheetGlyph.draw(graphics2D, resolution);
        }
        
        //由于此处进行了translate, 所以这里需要将它转回来
        graphics2D.translate(-getBounds().getX(), -getBounds().getY());
        
        // 如果原来是null，说明本来就是反锯齿is OFF
        if (originalRenderingHint == null) {
        	originalRenderingHint = RenderingHints.VALUE_ANTIALIAS_OFF;
        }
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				originalRenderingHint);
		graphics2D.setPaint(originalPaint);
    }

    /**
     * A new layout object is built on each call from the current bounds, so any bounds change
     * since the last draw is picked up.
     */
    public void doLayout(int resolution) {
        ChartGlyphLayout layout = new ChartGlyphLayout();

        layout.setLayoutBounds(getBounds());
        layout.doLayout(this, resolution);
    }

    /**
     * Two charts are equal when their inherited state, all four parts (compared null-tolerantly
     * through ComparatorUtils) and the JS drawing flag match.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ChartGlyph)) {
            return false;
        }

        ChartGlyph chartGlyph = (ChartGlyph) o;

        if (!super.equals(chartGlyph)) {
            return false;
        }

        if (!ComparatorUtils.equals(chartGlyph.getPlotGlyph(), this.getPlotGlyph())) {
            return false;
        }

        if (!ComparatorUtils.equals(chartGlyph.getTitleGlyph(), this.getTitleGlyph())) {
            return false;
        }

        if (!ComparatorUtils.equals(chartGlyph.getLegendGlyph(), this.getLegendGlyph())) {
            return false;
        }
        
        if(!ComparatorUtils.equals(chartGlyph.getDataSheetGlyph(), this.getDataSheetGlyph())){
        	return false;
        }
        
        if(chartGlyph.isJSDraw != this.isJSDraw){
        	return false;
        }

        return true;
    }

    /**
     * The inherited clone copies field references, so each present part is cloned afterwards to
     * stop the copy sharing it.
     */
    public Object clone() throws CloneNotSupportedException {
        ChartGlyph chartGlyph = (ChartGlyph) super.clone();
        
        if (this.legendGlyph != null) {
            chartGlyph.legendGlyph = (LegendGlyph) this.legendGlyph.clone();
        }

        if (this.titleGlyph != null) {
            chartGlyph.titleGlyph = (TextGlyph) this.titleGlyph.clone();
        }

        if (this.plotGlyph != null) {
            chartGlyph.plotGlyph = (PlotGlyph) this.plotGlyph.clone();
        }
        
        if(this.dataSheetGlyph != null){
        	chartGlyph.dataSheetGlyph = (DataSheetGlyph) this.dataSheetGlyph.clone();
        	// The plot is cloned before this line, so the copied data sheet is re-bound to the
        	// copy's own plot, not the original's.
        	chartGlyph.dataSheetGlyph.setData(chartGlyph.plotGlyph, null);
        }

        return chartGlyph;
    }

	/**
	 * Any exception while building the object, including one from a part, is swallowed and an
	 * empty JSONObject is returned instead of a partial one.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = null;
		try {
			json = super.toJSONObject();

			if (plotGlyph != null) {
				// plotType carries the plot's type name next to its serialized form.
				json.put("plotType", plotGlyph.getPlotGlyphType());
				json.put("plotGlyph", plotGlyph.toJSONObject());
			}

			if (legendGlyph != null) {
				json.put("legendGlyph", legendGlyph.toJSONObject());
			}

			if (titleGlyph != null) {
				json.put("titleGlyph", titleGlyph.toJSONObject());
			}
			
			if(dataSheetGlyph != null){
				json.put("dataSheetGlyph", dataSheetGlyph.toJSONObject());
			}

		} catch (Exception exp) {
			json = new JSONObject();
		}
		
		return json;
	}

	static Class attrFillStyleClass;
	/**
	 * A missing class is rethrown as NoClassDefFoundError, so the lookup fails as an Error instead
	 * of a checked exception.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
