/*
 * Lays out and serializes a grid of meter gauges with one gauge per data point, where series form
 * the rows and categories form the columns. layoutDataSeriesGlyph gives each point a Meter built
 * from meterStyle, the category name as a title and the point's value, and clears the point's data
 * label. No layout happens when the meter chart licence is not supported. toJSONObject adds the
 * style plus images rendered for every tick value and for every point's value. Both layout and
 * serialization dereference meterStyle, so it must be set first.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.Meter;
import com.fr.chart.plot.MeterStyle;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class MeterPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = -7720249461263542792L;
    /**
     * Pixel spacing between grid cells and around the outer edges.
     */
    public static final double GAP = 10.0;
    private MeterStyle meterStyle;

    public void layoutAxisGlyph(double offset, int resolution) {
        //do nothing
    }

    /**
     * Layout data series.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        if (!LicenseManager.METER_CHART.isSupported()) {
            return;
        }
        Rectangle2D rect = this.getBounds();
        int seriesCount = getSeriesSize();
        int categoryCount = getCategoryCount();

        // Each cell takes an even share after the gaps; a height of 230 with 2 series gives
        // (230-30)/2=100, and a width of 340 with 3 categories gives (340-40)/3=100.
        double h = (rect.getHeight() - (seriesCount + 1) * GAP) / seriesCount;
        double w = (rect.getWidth() - (categoryCount + 1) * GAP) / categoryCount;

        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = this.getSeries(i);
            for (int j = 0; j < categoryCount; j++) {
                DataPoint dp = ds.getDataPoint(j);
                if (dp.isValueIsNull()) {//肯定不为null，让其都画为指针就可以
                }
                String categoryName = dp.getCategoryName();
                TextGlyph tag = new TextGlyph(categoryName, getMeterStyle().getTitleTextAttr());
                Meter meter = new Meter(tag, dp.getValue(), this.getMeterStyle());
                dp.setDrawImpl(meter);
                // The title's height is measured so that the meter can be placed beneath it.
                Dimension2D d = TextGlyph.calculateTextDimension(categoryName, getMeterStyle().getTitleTextAttr(),
                        resolution);
                // Cell (i,j) starts at w*j+GAP*(j+1); with w=100 and j=1 that is x=210. The meter
                // is shifted down by the title height d and shortened by the same amount.
                meter.setBounds(new Rectangle2D.Double(w * j + GAP * (j + 1), h * i + GAP
                        * (i + 1) + d.getHeight(), w,
                        h - d.getHeight()));
                // data label is not used.
                dp.setDataLabel(null);
            }
        }
    }

    /**
     * 设置MeterStyle
     *
     * @param meterStyle
     */
    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    /**
     * 获取MeterStyle
     *
     * @return MeterStyle
     */
    public MeterStyle getMeterStyle() {
        return this.meterStyle;
    }

    /**
     * Draw data series.
     */
    public void draw(Graphics graphics, int resolution) {
        // The plot's own info is drawn before the inherited drawing, so it lies underneath the
        // meters.
        drawInfo(graphics);
        super.draw(graphics, resolution);
    }

    /**
     * 重写equals方法
     *
     * @param obj 待比较对象
     * @return 如果相等返回true, 否则返回false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MeterPlotGlyph)) {
            return false;
        }
        MeterPlotGlyph meterGlyph = (MeterPlotGlyph) obj;
        if (!super.equals(meterGlyph)) {
            return false;
        }
        if (!ComparatorUtils.equals(meterGlyph.meterStyle, this.meterStyle)) {
            return false;
        }
        return true;
    }

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        // The style is deep-copied, so changing the clone's style leaves the original untouched.
        MeterPlotGlyph meterGlyph = (MeterPlotGlyph) super.clone();
        if (this.meterStyle != null) {
            meterGlyph.meterStyle = (MeterStyle) meterStyle.clone();
        }
        return meterGlyph;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();

        if (this.meterStyle != null) {
            js.put("meterStyle", this.meterStyle.toJSONObject());
        }

        List imageList = new ArrayList();
        Font font = ChartUtils.getCustomFont("MeterTickFont", 12f);
        double start = meterStyle.getStartValueResult();
        double end = meterStyle.getEndValueFormula();

        // Tick images are produced only when the tick size is positive and start is below end;
        // start 0, end 100 and tick 20 give six images, for 0, 20, ..., 100.
        if (meterStyle.getTickSizeFormula() > 0 && start < end) {
            for (double j = start; j <= end; j += meterStyle.getTickSizeFormula()) {
                String text = null;
                if (this.meterStyle.getUnitFormat() != null) {
                    Format useFormat = this.meterStyle.getUnitFormat();
                    // The value is first passed through doubleToString and parsed back, and the
                    // formatter then works on that result.
                    text = useFormat.format(Double.valueOf(Utils.doubleToString(j))).toString();
                } else {
                    text = Utils.doubleToString(j);
                }

                Image image = ChartUtils.string2Image(text, Color.WHITE, font);
                JSONObject o = new JSONObject();
                // Each entry stores the registered image reference along with its pixel size,
                // which is read after a cast to BufferedImage.
                o.put("src", ChartUtils.addImage(image));
                o.put("width", ((BufferedImage) image).getWidth());
                o.put("height", ((BufferedImage) image).getHeight());
                imageList.add(o);
            }
        }
        js.put("tickValueImage", imageList.toArray());

        int seriesCount = getSeriesSize();

        font = ChartUtils.getCustomFont("MeterValueFont", 20f);
        // iOList ends up holding one array per series, each containing one image per category;
        // imgList is reused, and toArray copies it before it is cleared.
        List iOList = new ArrayList();
        List imgList = new ArrayList();
        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = this.getSeries(i);
            for (int j = 0; j < this.getCategoryCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                String text = "No value";
                Format useFormat = this.meterStyle.getUnitFormat();
                if (useFormat != null) {
                    text = "" + useFormat.format(Double.valueOf(Utils.doubleToString(dp.getValue())));
                } else {
                    text = "" + dp.getValue();
                }
                // Value images are drawn in green at 20pt, while tick images are white at 12pt.
                Image image = ChartUtils.string2Image(text, new Color(13, 207, 40), font);
                JSONObject o = new JSONObject();
                o.put("src", ChartUtils.addImage(image));
                o.put("width", ((BufferedImage) image).getWidth());
                o.put("height", ((BufferedImage) image).getHeight());
                imgList.add(o);
            }
            iOList.add(imgList.toArray());
            imgList.clear();

        }

        js.put("image", iOList.toArray());
        return js;
    }

    public String getPlotGlyphType() {
        return "MeterPlotGlyph";
    }
}
