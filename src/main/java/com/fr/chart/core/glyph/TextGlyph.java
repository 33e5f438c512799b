/*
 * Represents a positioned piece of text. draw paints it into the glyph's bounds using its
 * TextAttr, and static helpers let other glyphs draw or measure text without an instance.
 * calculateTextDimension takes the widest line and sums line heights for unrotated multi-line
 * text, and uses other rules for vertical text. dealCondition reads an alpha from a condition
 * collection, and equals, clone and toJSONObject cover text and attributes on top of the parent.
 */
package com.fr.chart.core.glyph;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.GlyphCondition;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.RectangleGlyph;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 表示一个文本图元, 如标题,项目标签等等, 文本作为一个Glyph它本身有固定的大小和坐标.
 */
public class TextGlyph extends RectangleGlyph implements GlyphCondition{

	private static final long serialVersionUID = -3597929707303851528L;
	//文本内容
	private String text;
	//文本属性
	private TextAttr textAttr;


	public TextGlyph() {
	}

	/**
	 * 指定文本内容以及属性创建文本图元
	 * @param text 文本内容
	 * @param attr 文本属性
	 */
	public TextGlyph(String text, TextAttr attr) {
		this.text = text;
		this.textAttr = attr;
	}

	/**
	 * 设置文本内容
	 * @param txt 文本内容
	 */
	public void setText(String txt) {
		this.text = txt;
	}

	/**
	 * 返回文本内容
	 * @return 文本内容
	 */
	public String getText() {
		return text;
	}


	/**
	 * 返回文本的属性
	 * @return 文本的属性
	 */
	public TextAttr getTextAttr(){
		return textAttr;
	}

	public void setTextAttr(TextAttr tattr) {
		this.textAttr = tattr;
	}

	/**
	 * A text glyph has no selectable children.
	 */
	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * 进行绘图
	 * @param g 绘图对象
	 */
	public void draw(Graphics g, int resolution) {
		super.draw(g, resolution);

		Graphics2D g2d = (Graphics2D)g;
		// Paint and composite are saved and restored so the forced opaque composite does not leak
		// into later drawing.
		Paint paint = g2d.getPaint();
		Composite comp = g2d.getComposite();
		// SRC_OVER at alpha 1 draws the text fully opaque whatever composite was active.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));
		if (getText() != null && getBounds() != null) {
			drawLabel(g2d, getText(), getTextAttr(), getBounds(), resolution);
		}

		g2d.setPaint(paint);
		g2d.setComposite(comp);
	}

	/**
	 * 绘制标签文本
	 * @param graphics
	 * @param text		绘制的文本
	 * @param attr		绘制文本的属性
	 * @param bounds	绘制的大致范围
	 */
	public static void drawLabel(Graphics graphics, String text, TextAttr attr, Rectangle2D bounds, int res) {
		// Null bounds or null or empty text draw nothing, and a null attr falls back to a default
		// TextAttr.
		if (bounds == null || text == null) {
			return ;
		}
		Graphics2D g2d = (Graphics2D) graphics;

		if (StringUtils.isEmpty(text)) {
			return ;
		}

		if (attr == null) {
			attr = new TextAttr();
		}

		//平移到文本的起点位置
		g2d.translate(bounds.getX(), bounds.getY());

		// The attr's rotation and vertical mode are folded into the style handed to BaseUtils.
		Style style = attr.getFRFont() == null ? Style.getInstance() : Style.getInstance(attr.getFRFont());
		style = style.deriveRotation(attr.getRotation()).deriveVerticalText(attr.getAlignText());

		int attrFontSize = style.getFRFont().getSize();
		// Fonts of size 14 or less are drawn without antialiasing; afterwards the hint is set to
		// on, not back to its earlier value.
		if(attrFontSize <= 14) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		// alignText 1 means vertical text; otherwise the drawing width gets 4 pixels beyond the
		// rounded-up bounds width.
		if (attr.getAlignText() == 1){
			//垂直排列的文字
			BaseUtils.drawVertical(g2d, text, style, res);
		} else{
			//正常情况,宽度多留一点空间
			BaseUtils.drawString(g2d, (int)Math.ceil(bounds.getWidth()) + 4, (int)bounds.getHeight(), text, style, res);
		}
		if(attrFontSize <= 14) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		//平移回来
		g2d.translate(-bounds.getX(), -bounds.getY());
	}

	/**
	 * Measures this glyph's own text with its attributes.
	 */
	public Dimension2D preferredDimension(int res) {
		return calculateTextDimension(text, textAttr, res);
	}

	/**
	 * 计算绘制标签文本的size, 所谓标签文本, 也就是指一段字符串文本. 该方法
	 * 不依赖于TextGlyph.
	 * @param text 字符串
	 * @param textAttr 文本属性
	 * @return 返回文本的大小
	 */
	public static java.awt.geom.Dimension2D calculateTextDimension(String text, TextAttr textAttr, int res) {
		// Empty text measures 0 by 0.
		if (StringUtils.isEmpty(text)) {
			return new Dimension(0, 0);
		}
		FRFont frFont = textAttr == null ? null : textAttr.getFRFont();
		if(frFont == null) {
			frFont = FRFont.getInstance();
		}
		// The font is scaled for the resolution before measuring.
		Font font = frFont.applyResolutionNP(res);
		if(textAttr == null) {
			textAttr = new TextAttr();
		}
		// This is the single-line size, measured at the attr's rotation; the blocks below may
		// replace it.
		java.awt.geom.Dimension2D d = GraphHelper.stringDimension(text, font, textAttr.getRotation(), BaseCoreConstants.DEFAULT_FRC);
		double tw = d.getWidth();
		double th = d.getHeight();
		boolean vertical = textAttr.getAlignText() == 1;

		if(text.indexOf("\n") != -1 && textAttr.getRotation() == 0) {//有行换行且旋转角度为0
			tw = 0; //行中最长字符串长度
			th = 0; //行的最大高
			String realhtml = text;//实际字符串
			String temp = null;//存储每行字符串
			while(realhtml.indexOf("\n") != -1) {
				temp = realhtml.substring(0, realhtml.indexOf("\n"));
				Dimension2D dd = GraphHelper.stringDimension(temp, font, 0, BaseCoreConstants.DEFAULT_FRC);
				if(vertical){
					tw = dd.getHeight() + tw;
					th = dd.getHeight() * temp.length() > th ?  dd.getHeight() * temp.length() : th;
				} else{
					tw = dd.getWidth() > tw ? dd.getWidth() : tw;
					th = th + dd.getHeight();
				}
				realhtml = realhtml.substring(realhtml.indexOf("\n") + 1);//剩余字符串
			}
			// The text after the last newline is folded in the same way, and in vertical mode one
			// font size is added to the height.
			d = GraphHelper.stringDimension(realhtml, font, 0, BaseCoreConstants.DEFAULT_FRC);
			if(vertical){
				tw = d.getHeight() + tw;
				th = (d.getHeight() * realhtml.length() > th ? d.getHeight() * realhtml.length() : th) + font.getSize();
			} else{
				tw = d.getWidth() > tw ? d.getWidth() : tw;
				th = th + d.getHeight();
			}
			d.setSize(tw, th);
		}
		// Vertical text that is single-line or rotated takes the measured height as its width and
		// font size times character count as its height; "abc" at size 12 gives 36, and any
		// newlines count as characters here.
		if (vertical && (text.indexOf("\n") == -1 || textAttr.getRotation() != 0)){
			d.setSize(d.getHeight(), font.getSize() * text.length());
		}
		return d;
	}

	public void dealCondition(ConditionCollection conditionCollection, Object obj) {
		// The AttrAlpha class is loaded by name once and cached; the condition attr that matches
		// obj supplies the alpha.
		AttrAlpha alpha = (AttrAlpha)conditionCollection.getConditionAttr(attrAlphaClass ==null? attrAlphaClass = loadClass("com.fr.chart.condition.AttrAlpha")
				:attrAlphaClass, obj);
		setAlpha(alpha.getAlpha());
	}

	/**
	 * Filled lazily by dealCondition.
	 */
	static Class attrAlphaClass;

	static Class loadClass(String className) {
		try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class is rethrown as NoClassDefFoundError.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
	}

    public boolean equals(Object o) {
		if (!(o instanceof TextGlyph)) {
			return false;
		}

		TextGlyph textGlyph = (TextGlyph) o;
		// Text and attributes are compared before the parent's state.
		if (!ComparatorUtils.equals(textGlyph.getText(), getText())) {
			return false;
		}
		if (!ComparatorUtils.equals(textGlyph.getTextAttr(), getTextAttr())) {
			return false;
		}

		return super.equals(textGlyph);
	}

	public Object clone() throws CloneNotSupportedException {
		//注意这里须调用TextAttr.clone都则可能还持有原引用
		TextGlyph textGlyph = (TextGlyph) super.clone();
		if (this.textAttr != null) {
			textGlyph.textAttr = (TextAttr) this.textAttr.clone();
		}
		return textGlyph;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("text", text);
		// A null textAttr is left out of the JSON.
		if(textAttr != null) {
			jo.put("textAttr", textAttr.toJSONObject());
		}
		return jo;
	}
}
