/*
 * Builds, places and stores the text label drawn beside a chart data point. The label template,
 * position, text style, number format and guide-line flag all live in one AttrContents object, and
 * most accessors forward to it; only the legend-item flag is held directly. createDataLabel
 * renders the template for a DataPoint into text, wraps it in a TextGlyph using the shared
 * TextAttr, and places it with preferredLabelBounds around the point's shape. readXML folds the
 * boolean attributes cateName, seriesName, showValue and piePercent into placeholder tokens, while
 * writeXML emits only the finished template; dealCondition swaps in the AttrContents that a
 * ConditionCollection picks.
 */
package com.fr.chart;

import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.condition.ConditionAttr;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;

public class DataLabelInfo implements XMLable, GlyphCondition {

    private static final long serialVersionUID = 1945411573328281811L;
    
    public static final String XML_TAG = "DataLabel";
    
    /**
     * Placeholder tokens that can appear in the series label template; createLabelText fills them
     * from the DataPoint's parameters, and readXML appends them when the matching boolean
     * attributes are true.
     */
    public static final String valuePara = "${VALUE}";

    public static final String categoryPara = "${CATEGORY}";

    public static final String seriesPara = "${SERIES}";

    public static final String percentPara = "${PERCENT}";

    public static final String breakLinePara = "${BR}";

    /**
     * 显示属性.
     */
    private AttrContents seriesLabelContents;

    //是否显示图例项
    private boolean showLegendItem;

    public DataLabelInfo() {
        // Every forwarding accessor dereferences seriesLabelContents, so it is created up front;
        // passing null to setSeriesLabelContents would make those accessors throw.
        seriesLabelContents = new AttrContents();
        showLegendItem = false;
    }

    /**
     * 设置多级标签.
     *@param seriesLabelContents 该seriesLabel对象
     **/
    public void setSeriesLabelContents(AttrContents seriesLabelContents) {
        // Stores the given object itself, so later changes made through the caller's reference
        // show up in this label too.
        this.seriesLabelContents = seriesLabelContents;
    }

    /**
     * 返回多级标签.
     *@return 返回该多级标签
     */
    public AttrContents getSeriesLabelContents() {
        return seriesLabelContents;
    }

    /**
     * 设置多级展示标签.
     * @param seriesLabel 字符串标签
     */
    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabelContents.setSeriesLabel(seriesLabel);
    }

    /**
     * 返回多级展示标签.
     * @return 多级标签
     */
    public String getSeriesLabel() {
        return seriesLabelContents.getSeriesLabel();
    }

    public void setPosition(int position) {
        this.seriesLabelContents.setPosition(position);
    }

    public int getPosition() {
        return this.seriesLabelContents.getPosition();
    }

    public void setTextAttr(TextAttr attr) {
        this.seriesLabelContents.setTextAttr(attr);
    }

    public TextAttr getTextAttr() {
        return this.seriesLabelContents.getTextAttr();
    }

    public void setFormat(Format format) {
        this.seriesLabelContents.setFormat(format);
    }

    public Format getFormat() {
        return this.seriesLabelContents.getFormat();
    }

    /**
     * 设置是否显示图例项.
     * @param showLegendItem true则显示
     */
    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }

    /**
     * 返回是否显示图例项.
     * @return true则显示
     */
    public boolean isShowLegendItem() {
        return showLegendItem;
    }

    /**
     * 设置是否显示指示线.
     * @param showGuidLine true则显示
     */
    public void setShowGuidLine(boolean showGuidLine) {
        this.seriesLabelContents.setShowGuidLine(showGuidLine);
    }

    /**
     * 返回当前是否显示指示线.
     * @return true则显示
     */
    public boolean isShowGuidLine() {
        return this.seriesLabelContents.isShowGuidLine();
    }

    public void add2SeriesAttr(ConditionAttr attr) {
        // Hands over this instance's own contents object, so the condition attribute and this
        // label refer to the same AttrContents.
        attr.addAttr(this.getSeriesLabelContents());
    }

    /**
     * 用DataPoint类创建一个新的Label
     *
     * @param dp    DataPoint
     * @return the Glyph.
     */
    public Glyph createDataLabel(DataPoint dp, int labelCount) {
        // 创建Label text
        String text = createLabelText(dp);
        // 创建TextGlyph
        TextGlyph textGlyph = new TextGlyph(text, this.seriesLabelContents.getTextAttr());
        // 设置Bounds
        textGlyph.setBounds(preferredLabelBounds(textGlyph, dp, this.getPosition(), labelCount));
        // The bounds can be null when the data point has no shape, and the glyph is still returned
        // in that case.
        return textGlyph;
    }

    /**
     * 返回文字Glyph的文本内容
     *
     * @param dp    DataPoint
     * @return the text.
     */
    public String createLabelText(DataPoint dp) {
        // Stays the empty string when there is no template or when rendering throws, so callers
        // get "" rather than an exception.
        String ret = "";
        if(getSeriesLabelContents().getSeriesLabel() != null){
            try {
                Calculator c = Calculator.createCalculator();
                // Parameters are built from the point against the current contents, and they
                // supply the values for placeholders such as ${VALUE} and ${CATEGORY}.
                Parameter[] pb = dp.toParameter(this.seriesLabelContents);

                ret = TemplateUtils.renderTpl(c, getSeriesLabelContents().getSeriesLabel(),
                        ParameterMapNameSpace.create(pb));
            } catch (Exception ex){
            }
        }
        return ret;
    }

    /**
     * 返回理想的bounds
     */
    public static Rectangle2D preferredLabelBounds(TextGlyph textGlyph, DataPoint dp, int position, int labelCount) {
        // Position codes: 2 left and 4 right of the item, both vertically centred; 1 and 6 above
        // it, 3 below it; 0 centred inside; 7 inside along the bottom edge; 5 inside along the top
        // edge; any other value above. Example with item (100,50,40,20), a 30x10 label and
        // position 1: x=100+(40-30)/2=105, y=50-10=40, giving width 34 and height 10.
        Rectangle2D retB = null;
        // The size is measured before the shape check, so preferredDimension runs even when null
        // is returned.
        final Dimension2D dimention = textGlyph.preferredDimension(labelCount);
        // if has no shape, no need the label
        if (dp.getShape() == null) {
            return null;
        }
        Rectangle2D itemB = dp.getShape().getBounds2D();
        // the preffered location of textGlyph (relative to the width and
        // height related to the bounds of the item):
        if (position == 2) {
            // The label ends at the item's left edge, but the extra 4 of width reaches 4 units
            // into the item.
            retB = new Rectangle2D.Double(itemB.getX() - dimention.getWidth(),
                    itemB.getY() + (itemB.getHeight() - dimention.getHeight()) / 2.0, dimention.getWidth() + 4.0,
                    dimention.getHeight());
        } else if (position == 4) {
            retB = new Rectangle2D.Double(itemB.getX() + itemB.getWidth(),
                    itemB.getY() + (itemB.getHeight() - dimention.getHeight()) / 2.0, dimention.getWidth() + 4.0,
                    dimention.getHeight());
        } else if (position == 1) {
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY() - dimention.getHeight(), dimention.getWidth() + 4.0, dimention.getHeight());
        } else if (position == 3) {
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY() + itemB.getHeight(), dimention.getWidth() + 4.0, dimention.getHeight());
        } else if (position == 0) {
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY() + (itemB.getHeight() - dimention.getHeight()) / 2.0, dimention.getWidth() + 4.0,
                    dimention.getHeight());
        } else if (position == 7) {
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY() + itemB.getHeight() - dimention.getHeight(), dimention.getWidth() + 4.0,
                    dimention.getHeight());
        } else if (position == 5) {
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY(), dimention.getWidth() + 4.0, dimention.getHeight());
        } else if (position == 6) {
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY() - dimention.getHeight(), dimention.getWidth() + 4.0, dimention.getHeight());
        } else {
            // default is top outside
            retB = new Rectangle2D.Double(itemB.getX() + (itemB.getWidth() - dimention.getWidth()) / 2.0,
                    itemB.getY() - dimention.getHeight(), dimention.getWidth() + 4.0, dimention.getHeight());
        }
        // Every box is 4 wider than the measured text, and the extra width sits on the right side.
        return retB;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled here. Attr rebuilds the label flags, while TextAttr and
        // Format replace the style and the number format.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                // Starts from the seriesLabel attribute, or from the current label when that
                // attribute is absent. A true cateName replaces it with ${CATEGORY}; seriesName,
                // showValue and piePercent then append their tokens in that order. Example: no
                // seriesLabel, a null current label, cateName=true and showValue=true give
                // "${CATEGORY}${VALUE}".
                String label = reader.getAttrAsString("seriesLabel", this.getSeriesLabel());
                String retValue;
                if ((retValue = reader.getAttrAsString("cateName", null)) != null
                        && Boolean.valueOf(retValue).booleanValue()) {
                    label = categoryPara;
                }
                if ((retValue = reader.getAttrAsString("seriesName", null)) != null
                        && Boolean.valueOf(retValue).booleanValue()) {
                    if(label != null){
                        label = label + seriesPara;
                    } else{
                        label = seriesPara;
                    }
                }
                if ((retValue = reader.getAttrAsString("showValue", null)) != null
                        && Boolean.valueOf(retValue).booleanValue()) {
                    if(label != null){
                        label = label + valuePara;
                    } else{
                        label = valuePara;
                    }
                }
                if ((retValue = reader.getAttrAsString("piePercent", null)) != null
                        && Boolean.valueOf(retValue).booleanValue()) {
                    if(label != null){
                        label = label + percentPara;
                    } else{
                        label = percentPara;
                    }
                }
                this.setSeriesLabel(label);
                this.showLegendItem = reader.getAttrAsBoolean("showItem", false);
                // A missing position defaults to 1, which preferredLabelBounds places above the
                // item.
                this.setPosition(reader.getAttrAsInt("position", 1));
                this.getSeriesLabelContents().setShowGuidLine(reader.getAttrAsBoolean("guidLine", false));
            } else if ("TextAttr".equals(tagName)) {
                this.seriesLabelContents.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if ("Format".equals(tagName)) {
                this.seriesLabelContents.setFormat(BaseXMLUtils.readFormat(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes DataLabel with an Attr child followed by optional TextAttr and Format children.
        // The boolean flags are never written, so on reading back the label comes only from
        // seriesLabel.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr")
                .attr("position", this.getPosition())
                .attr("showItem", this.showLegendItem)
                .attr("guidLine", this.isShowGuidLine());
        // seriesLabel is omitted when null, and readXML then keeps whatever label the reader's
        // target already holds.
        if( this.getSeriesLabel() != null){
            writer.attr("seriesLabel", this.getSeriesLabel());
        }
        // Closes Attr before the style and format children are written, so those become siblings
        // of Attr inside DataLabel.
        writer.end();
        if(this.getTextAttr() != null){
            this.getTextAttr().writeXML(writer);
        }
        if(this.getFormat() != null){
            BaseXMLUtils.writeFormat(writer, this.getFormat());
        }
        writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies the field references, so the contents object is cloned next to keep
    	// the copy from sharing it with this label.
    	DataLabelInfo dlInfo = (DataLabelInfo)super.clone();
    	dlInfo.seriesLabelContents = (AttrContents) this.seriesLabelContents.clone();

    	// Puts cloned TextAttr and Format objects into the copy's contents, so those two objects
    	// are not shared with this instance.
    	if(this.getTextAttr() != null){
    		dlInfo.setTextAttr((TextAttr) this.getTextAttr().clone());
    	}
    	
    	if(this.getFormat() != null){
    		dlInfo.setFormat((Format) this.getFormat().clone());
    	}
    	
    	return dlInfo;
    }
    
    public boolean equals(Object o){
    	// Compares label text, position, format and text style only, so two labels that differ
    	// only in the legend-item or guide-line flag are equal.
    	if( !(o instanceof DataLabelInfo)){
    		return false;
    	}
    	DataLabelInfo rhs = (DataLabelInfo)o;
    	
    	if(!ComparatorUtils.equals(rhs.getSeriesLabel(), this.getSeriesLabel())){
    		return false;
    	}
    	if(rhs.getPosition() != this.getPosition()){
    		return false;
    	}
    	if(!ComparatorUtils.equals(rhs.getFormat(), this.getFormat())){
    		return false;
    	}
    	if(!ComparatorUtils.equals(rhs.getTextAttr(), this.getTextAttr())){
    		return false;
    	}
    	return true;
    }

    @Override
    public void dealCondition(ConditionCollection ac, Object ob) {
        // Replaces the whole contents object with the collection's choice for ob; all later
        // forwarded getters and setters act on that object.
        this.setSeriesLabelContents((AttrContents) ac.getConditionAttr(AttrContents.class, ob));
    }
}
