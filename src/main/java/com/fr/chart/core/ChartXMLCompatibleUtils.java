/*
 * Converts chart XML in an older layout into current chart objects, and switches off markers or
 * line styles in condition attributes. read65SeriesAttr maps an old Condition node's class
 * attribute to a new series attribute object. readDefinition picks a data definition type from the
 * current tag name and lets the reader fill it. A SeriesListDefinition element is instead rebuilt
 * as a ReportDataDefinition by walking its Top, CategoryList and SeriesList children.
 * changeAttrNone replaces the marker type or the line style in a ConditionCollection's default
 * attribute and in its listed conditions.
 */
package com.fr.chart.core;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrBackground;
import com.fr.chart.condition.AttrBorder;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.condition.AttrLine;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.chart.condition.AttrMarkerType;
import com.fr.chart.condition.AttrPosition;
import com.fr.chart.condition.AttrStyle;
import com.fr.chart.condition.AttrTrendLine;
import com.fr.chart.condition.ConditionAttr;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.marker.Marker;

import java.util.List;

/**
 * 与旧版xml兼容的类
 */
public abstract class ChartXMLCompatibleUtils {

    /**
     * 根据旧版Condition节点的class属性创建对应的系列属性
     *
     * @param reader XMLableReader
     * @return 对应的系列属性, 无法识别时返回null
     */
    public static DataSeriesCondition read65SeriesAttr(XMLableReader reader) {
        // Only a child node tagged Condition with a class attribute yields an object; any other
        // node, a missing attribute or an unmatched class name falls through to null.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Condition")) {
                String attrClass = reader.getAttrAsString("class", null);
                if (attrClass != null) {
                    // Matching is by suffix, so a qualified name such as a.b.AttrAlpha still
                    // matches; the object is built with its no-argument constructor and no values
                    // of the node are read here.
                    if (attrClass.endsWith("AttrAlpha")) {
                        return new AttrAlpha();
                    } else if (attrClass.endsWith("AttrBackground")) {
                        return new AttrBackground();
                    } else if (attrClass.endsWith("AttrBorder")) {
                        return new AttrBorder();
                    } else if (attrClass.endsWith("AttrColor")) {
                        return new AttrColor();
                    } else if (attrClass.endsWith("AttrContents")) {
                        return new AttrContents();
                    } else if (attrClass.endsWith("AttrPosition")) {
                        return new AttrPosition();
                    } else if (attrClass.endsWith("AttrLine")) {
                        return new AttrLine();
                    } else if (attrClass.endsWith("AttrMarkerType")) {
                        return new AttrMarkerType();
                    } else if (attrClass.endsWith("AttrStyle")) {
                        return new AttrStyle();
                    } else if (attrClass.endsWith("AttrTrendLine")) {
                        return new AttrTrendLine();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 读取范围定义
     *
     * @param reader XMLableReader
     * @return 读取到的定义
     */
    public static TopDefinition readDefinition(XMLableReader reader) {
        // The tag name alone chooses the type; the three plain definitions are filled by the
        // reader from the same element, while SeriesListDefinition returns early through its own
        // conversion.
        TopDefinition td = null;
        String tagName = reader.getTagName();
        if ("OneValueCDDefinition".equals(tagName)) {
            td = new OneValueCDDefinition();
        } else if ("MoreNameCDDefinition".equals(tagName)) {
            td = new MoreNameCDDefinition();
        } else if ("ReportDataDefinition".equals(tagName)) {
            td = new ReportDataDefinition();
        } else if ("SeriesListDefinition".equals(tagName)) {
            return seriesListRead2ReportDefinition(reader, new ReportDataDefinition());
        }
        reader.readXMLObject(td);
        return td;
    }

    /**
     * Fills the given definition from a SeriesListDefinition element and returns that same object;
     * the nested anonymous readers capture rdd, so each child element writes straight into it.
     */
    private static TopDefinition seriesListRead2ReportDefinition(XMLableReader reader, final ReportDataDefinition definition) {
        final ReportDataDefinition rdd = definition;
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    // topCate and topValue default to -1 when absent; topValue is passed to
                    // setTopSeries.
                    if (tagName.equals("Top")) {
                        rdd.setTopCate(reader.getAttrAsInt("topCate", -1));
                        rdd.setTopSeries(reader.getAttrAsInt("topValue", -1));
                    }
                    if ("CategoryList".equals(tagName)) {
                        reader.readXMLObject(new XMLReadable() {
                            @Override
                            public void readXML(XMLableReader reader) {
                                // Each Entry with a value replaces the category name, so with
                                // several entries the last one read wins; an Entry without a value
                                // changes nothing.
                                if (reader.isChildNode() && "Entry".equals(reader.getTagName())) {
                                    String formulaStr = reader.getAttrAsString("value", null);
                                    if (formulaStr != null) {
                                        rdd.setCategoryName(ReportDataDefinition.string2FormulaStr(formulaStr));
                                    }
                                }
                            }
                        });
                    } else if ("SeriesList".equals(tagName)) {
                        reader.readXMLObject(new XMLReadable() {
                            @Override
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "SeriesEntry".equals(reader.getTagName())) {
                                    // Each SeriesEntry child is read into a new SeriesEntry and
                                    // the object readXMLObject returns is appended, keeping
                                    // document order.
                                    rdd.getSeriesList().add(reader.readXMLObject(new ReportDataDefinition.SeriesEntry()));
                                }
                            }
                        });
                    }
                }
            }
        });

        return rdd;
    }

    /**
     * With isChangeAttrLineStyle true the line style is replaced, otherwise the marker type. The
     * default attribute always gets the replacement, even if it had none; listed conditions get it
     * only when they already carry one.
     */
    public static void changeAttrNone(ConditionCollection cc, boolean isChangeAttrLineStyle) {
        if (isChangeAttrLineStyle) {
            changeAttrLineStyleNone(cc.getDefaultAttr(), true);
        } else {
            changeAttrMarkerNone(cc.getDefaultAttr(), true);
        }

        List attrList = cc.getAttrList();
        // A null or empty list leaves the conditions untouched; the default attribute has already
        // been changed by then.
        if (attrList != null && attrList.size() > 0) {
            for (int i = 0; i < attrList.size(); i++) {
                ConditionAttr conditionAttr = (ConditionAttr) attrList.get(i);
                if (isChangeAttrLineStyle) {
                    changeAttrLineStyleNone(conditionAttr, false);
                } else {
                    changeAttrMarkerNone(conditionAttr, false);
                }
            }
        }
    }

    /**
     * force true adds a NullMarker marker type even when none is present; with force false a
     * condition without one is left as it is.
     */
    private static void changeAttrMarkerNone(ConditionAttr conditionAttr, boolean force) {
        AttrMarkerType amt = (AttrMarkerType) conditionAttr.getConditionInType("AttrMarkerType");
        if (amt != null || force) {
            if (amt != null) {
                conditionAttr.remove(amt);
            }
            conditionAttr.addAttr(new AttrMarkerType(Marker.NullMarker));
        }
    }

    /**
     * Same rule as changeAttrMarkerNone, but the replacement is an AttrLineStyle built with 0.
     */
    private static void changeAttrLineStyleNone(ConditionAttr conditionAttr, boolean force) {
        AttrLineStyle als = (AttrLineStyle) conditionAttr.getConditionInType("AttrLineStyle");
        if (als != null || force) {
            if (als != null) {
                conditionAttr.remove(als);
            }
            conditionAttr.addAttr(new AttrLineStyle(0));
        }
    }

}
