/*
 * Holds the drawing settings for one chart series line: colour, line style, transparency, border
 * and an optional shadow and outer glow. paint() draws these in layers: shadow and outer glow
 * first, then the widened border stroke, then the line itself, with the series alpha applied only
 * to the last two. The settings are loaded from XML child tags (a flat "Attr" tag, a combined
 * "AttrLine" tag or one tag per setting) and written back as alpha, colour, style and border. A
 * ConditionCollection can replace the colour, style and alpha for a given value, and the settings
 * can be cloned, compared and exported to JSON.
 */
package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrBorder;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrLine;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.Shadow;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class LineStyleInfo implements XMLable, GlyphCondition {

    private static final long serialVersionUID = -5616374725367075547L;
    public static final String XML_TAG = "LineStyleInfo";//标签名;
    private AttrColor lineColor = new AttrColor();//线的颜色;
    private AttrLineStyle lineStyle = new AttrLineStyle();//线的样式;
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();//透明度
    private AttrBorder seriesAttrBorder = new AttrBorder();//边框
    private Shadow shadow;//阴影
    private OuterLight outerLight;//外发光

    public LineStyleInfo() {
    }

    /**
     * Seeds the series colour from the shared fill palette by index through ChartUtils.getObject;
     * every other setting keeps its field default.
     */
    public LineStyleInfo(int index) {
        getAttrLineColor().setSeriesColor(
                (Color) (ChartUtils.getObject(index, ChartCoreConstants.CHART_FILL_COLOR_ARRAY)));
    }

    public void setSeriesAttrAlpha(AttrAlpha attr) {
        this.seriesAttrAlpha = attr;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return this.seriesAttrAlpha;
    }

    public void setAttrLineColor(AttrColor lineColor) {
        this.lineColor = lineColor;
    }

    public AttrColor getAttrLineColor() {
        return this.lineColor;
    }

    public void setAttrLineStyle(AttrLineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public AttrLineStyle getAttrLineStyle() {
        return this.lineStyle;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public Shadow getShadow() {
        return this.shadow;
    }

    public void setOuterLight(OuterLight outerLight) {
        this.outerLight = outerLight;
    }

    public OuterLight getOuterLight() {
        return this.outerLight;
    }


    public void paint(Graphics g, Shape sp) {
        if (sp == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // The stroke size of the current line style decides whether the shadow and outer glow are
        // drawn at all: a size of 0 skips both.
        int size = GraphHelper.getLineStyleSize(this.getAttrLineStyle().getLineStyle());
        // Shadow and glow are painted before the alpha composite is set, so the series
        // transparency does not apply to them.
        if (shadow != null && size > 0) {
            this.shadow.paint(g2d, sp, size);
        }

        if (this.getOuterLight() != null && size > 0) {
            this.getOuterLight().paint(g2d, sp, size);
        }

        // The caller's composite is saved here and restored as the last step, so the alpha does
        // not leak into later drawing on the same Graphics.
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                this.getSeriesAttrAlpha().getAlpha()));


        // A border is drawn only when its style is non-zero and it has a colour; it is drawn
        // before the line so the line covers its middle.
        if (this.seriesAttrBorder != null
                && this.seriesAttrBorder.getBorderStyle() != 0
                && this.seriesAttrBorder.getBorderColor() != null) {
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            int thickness = GraphHelper.getLineStyleSize(this.getAttrLineStyle().getLineStyle());
            BasicStroke stroke = (BasicStroke) GraphHelper.getStroke(this.seriesAttrBorder.getBorderStyle());
            // The border stroke keeps the caps, joins and dash pattern of its style, but its width
            // becomes the line thickness plus the border width. For example, a line size of 2 and
            // a border stroke width of 1 give width 3, so 0.5 pixel of border shows on each side
            // of the line drawn on top.
            stroke = new BasicStroke(thickness + stroke.getLineWidth(), stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase()) ;
            g2d.setStroke(stroke);
            if (this.seriesAttrBorder.getBorderColor() != null) {
                g2d.setPaint(this.seriesAttrBorder.getBorderColor());
                g2d.draw(sp);
            }

            // Paint and stroke are put back so the line pass below starts from the caller's state.
            g2d.setPaint(oldPaint);
            g2d.setStroke(oldStroke);
        }

        // The line itself is skipped when there is no series colour or the line style is 0, for
        // example after dealCondition has set a null colour.
        if (this.getAttrLineColor() != null && this.getAttrLineColor().getSeriesColor() != null
                && this.getAttrLineStyle() != null && this.getAttrLineStyle().getLineStyle() != 0) {
            Paint oldPaint = g2d.getPaint();

            g2d.setPaint(this.getAttrLineColor().getSeriesColor());
            GraphHelper.setStroke(g2d, (BasicStroke) GraphHelper.getStroke(this.getAttrLineStyle().getLineStyle()));
            g2d.draw(sp);

            g2d.setPaint(oldPaint);
        }

        g2d.setComposite(oldComposite);
    }

    /**
     * 从XML读入属性。
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Only child tags are handled; each recognised tag replaces or updates one setting, so a
        // later tag for the same setting wins.
        if (reader.isChildNode()) {
            String name = reader.getTagName();

            // Flat form: alpha defaults to 1.0 and line style to 1 when missing. The colour is a
            // decimal int string read as ARGB with its alpha byte kept; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            if (name.equals("Attr")) {
                this.getSeriesAttrAlpha().setAlpha(reader.getAttrAsFloat("alpha", 1.0F));
                this.getAttrLineStyle().setLineStyle(reader.getAttrAsInt("lineStyle", 1));
                String colorString = null;
                if ((colorString = reader.getAttrAsString("lineColor", null)) != null) {
                    this.getAttrLineColor().setSeriesColor(new Color(Integer.parseInt(colorString), true));
                }
            } else if (name.equals("AttrAlpha")) {
                this.seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            } else if (name.equals("AttrLine")) {
                // Combined form: one AttrLine is split into separate colour and style objects.
                AttrLine line = (AttrLine)reader.readXMLObject(new AttrLine());
                this.lineColor = new AttrColor(line.getSeriesLineColor());
                this.lineStyle = new AttrLineStyle(line.getSeriesLineStyle());
            } else if (name.equals("AttrBorder")) {
                this.seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
            } else if (name.equals("AttrColor")) {
                this.setAttrLineColor((AttrColor) reader.readXMLObject(new AttrColor()));
            } else if (name.equals("AttrLineStyle")) {
                this.setAttrLineStyle((AttrLineStyle) reader.readXMLObject(new AttrLineStyle()));
            }
        }
    }

    /**
     * 将对象写成XML。
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (this.seriesAttrAlpha != null) {
            this.seriesAttrAlpha.writeXML(writer);
        }
        if (this.getAttrLineColor() != null) {
            this.getAttrLineColor().writeXML(writer);
        }
        if (this.getAttrLineStyle() != null) {
            this.getAttrLineStyle().writeXML(writer);
        }
        if (this.seriesAttrBorder != null) {
            this.seriesAttrBorder.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only, so each non-null setting is cloned as well; edits to
        // the copy then do not reach the original.
        LineStyleInfo cloned = (LineStyleInfo) super.clone();
        if (lineColor != null) {
            cloned.lineColor = (AttrColor) lineColor.clone();
        }
        if (lineStyle != null) {
            cloned.lineStyle = (AttrLineStyle) lineStyle.clone();
        }
        if (seriesAttrAlpha != null) {
            cloned.seriesAttrAlpha = (AttrAlpha) seriesAttrAlpha.clone();
        }
        if (seriesAttrBorder != null) {
            cloned.seriesAttrBorder = (AttrBorder) seriesAttrBorder.clone();
        }
        if (shadow != null) {
            cloned.shadow = (Shadow) shadow.clone();
        }
        if (outerLight != null) {
            cloned.outerLight = (OuterLight) outerLight.clone();
        }
        return cloned;
    }

    /**
     * 判断两个对象是否相等
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LineStyleInfo)) {
            return false;
        }

        LineStyleInfo lsi = (LineStyleInfo) obj;

        // Equality looks only at alpha, colour and style; border, shadow and outer glow do not
        // take part.
        if (!ComparatorUtils.equals(lsi.seriesAttrAlpha, this.seriesAttrAlpha)) {
            return false;
        }
        if (!ComparatorUtils.equals(lsi.getAttrLineColor(), this.getAttrLineColor())
                || !ComparatorUtils.equals(lsi.getAttrLineStyle(), this.getAttrLineStyle())) {
            return false;
        }

        return true;
    }


    public void dealCondition(ConditionCollection ac, Object value) {
        // Each setting is replaced by whatever the collection returns for this value, so the
        // existing objects are dropped, not merged.
        this.setAttrLineColor((AttrColor) (ac.getConditionAttr(AttrColor.class, value)));
        this.setAttrLineStyle((AttrLineStyle) (ac.getConditionAttr(AttrLineStyle.class, value)));
        this.setSeriesAttrAlpha((AttrAlpha) (ac.getConditionAttr(AttrAlpha.class, value)));
    }

    /**
     * 转成json对象
     *
     * @return 对象
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        // Only non-null parts become keys, so a consumer must treat any key as optional; unlike
        // writeXML, the shadow and outer glow are included here.
        JSONObject jo = new JSONObject();

        if (this.seriesAttrAlpha != null) {
            jo.put("seriesAttrAlpha", this.seriesAttrAlpha.toJSONObject());
        }
        if (this.getAttrLineColor() != null) {
            jo.put("attrLineColor", this.getAttrLineColor().toJSONObject());
        }
        if (this.getAttrLineStyle() != null) {
            jo.put("attrLineStyle", this.getAttrLineStyle().toJSONObject());
        }
        if (this.seriesAttrBorder != null) {
            jo.put("seriesAttrBorder", this.seriesAttrBorder.toJSONObject());
        }

        if (this.shadow != null) {
            jo.put("shadow", this.shadow.toJSONObject());
        }

        if (this.outerLight != null) {
            jo.put("outerLight", this.outerLight.toJSONObject());
        }

        return jo;
    }

}
