/*
 * Configures a Gantt chart plot with dates on the horizontal axis and task categories on the
 * vertical axis, and turns chart data rows into task bars. addSeriesByIndex reads plan start and
 * plan end rows for each category column. Depending on the sub-type, it also reads real start,
 * real end and progress rows. When an extra project ID row follows those rows, it groups the
 * resulting DataPoint4Gantt points into one DataSeries per project. createPlotGlyph builds the
 * glyph and its axes, and the date range comes from getMinValueFromData and getMaxValueFromData
 * over the same plan and real rows. The subType field chooses among the four layouts and drives
 * legend items, the default sample data and XML persistence.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.util.ListSet;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.DateAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.DateAxisGlyph;
import com.fr.chart.core.glyph.GanttPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.DiamondFilledMarker;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.SquareFilledMarker;
import com.fr.chart.marker.TriangleFilledMarker;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class GanttPlot extends RectanglePlot {
    private static final long serialVersionUID = 3888739478450011607L;
    public static final String XML_TAG = "GanttPlot";
    /**
     * The four sub-types decide which data rows follow plan start and plan end: PLAN adds none,
     * PLAN_REAL adds real start and real end, PLAN_PROGRESS adds progress, and PLAN_REAL_PROGRESS
     * adds real start, real end and progress, in that order.
     */
    public static final int PLAN = 0;
    public static final int PLAN_REAL = 1;
    public static final int PLAN_PROGRESS = 2;
    public static final int PLAN_REAL_PROGRESS = 3;
    //这个属性用于区分是甘特图的哪种类型
    private int subType = PLAN_REAL_PROGRESS;

    /**
     * Runs the default constructor first so the axes exist before the sub-type is stored; the
     * value is not range-checked.
     */
    public GanttPlot(int subType) {
        this();
        setSubType(subType);
    }

    public GanttPlot() {
        super();
        // Time runs along the x axis as a date axis and tasks along the y axis as a category axis;
        // installAxisGlyph later casts both axes to exactly these types.
        setxAxis(new DateAxis(1));
        setyAxis(new CategoryAxis(2));
        setHotTooltip(null);
    }

    /**
     * Any int is accepted. A value outside the four constants gets the PLAN_REAL_PROGRESS sample
     * in defaultChartData, but addSeriesByIndex then reads only the two plan rows.
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return this.subType;
    }

    /**
     * 判断是否等值
     *@param plot
     *@return
     *         返回true，说明两个plot完全相同
     *         返回false，说明两个plot有部分或完全不相同
     */
    public boolean match4GUI(Plot plot) {
        // The cast runs only after the superclass comparison returns true, and the two plots must
        // then also share a sub-type.
        return super.match4GUI(plot) && ((GanttPlot) plot).getSubType() == this.getSubType();
    }

    /**
     * Builds one row of points per project and one column per distinct category label, then hands
     * each row to the glyph as a DataSeries. Example: subType PLAN, fromIndex 0, toIndex 3, labels
     * A and B, and row 2 holding IDs 7 and 9. The ID set has two entries, so A's point goes to
     * cell [0][0] and B's to [1][1], and the two empty cells are filled with null-valued points.
     */
    protected void addSeriesByIndex(int fromIndex, int toIndex, PlotGlyph glyph,
            ChartData data) {
        // num is the number of rows in the range. A project ID row is assumed only when num
        // exceeds the rows the sub-type needs, for example more than 2 for PLAN or more than 5 for
        // PLAN_REAL_PROGRESS.
        int num = toIndex - fromIndex;
        ListSet set = null;
        // getProjectIDSet reads an absolute row index, while each point's ID is read from row
        // toIndex - 1. The two are the same row when fromIndex is 0 and num is exactly one more
        // than the threshold.
        if (getSubType() == PLAN && num > 2) {
            //计划时间
            set = getProjectIDSet(2, data);
        } else if (getSubType() == PLAN_REAL && num > 4) {
            //计划...实际
            set = getProjectIDSet(4, data);
        } else if (getSubType() == PLAN_PROGRESS && num > 3) {
            //计划....完成度
            set = getProjectIDSet(3, data);
        } else if (getSubType() == PLAN_REAL_PROGRESS && num > 5) {
            //计划...实际...完成度
            set = getProjectIDSet(5, data);
        }

        //写数据点
        List list = new ArrayList();
        // Collects category labels in first-seen order without repeats, mapping null to an empty
        // string so it can be stored and matched.
        int length = data.getCategoryLabelCount();
        for (int i = 0; i < length; i++) {
            Object obj = data.getCategoryLabel(i) == null
                    ? ""
                    : data.getCategoryLabel(i);
            if (!list.contains(obj)) {
                list.add(obj);
            }
        }

        // Rows are projects, or a single row when there is no ID row. Columns are distinct labels,
        // so repeats of a label within one project share one cell.
        DataPoint4Gantt[][] gantts = new DataPoint4Gantt[set != null ? set.size() : 1][list.size()];
        for (int categoryIndex = 0; categoryIndex < data.getCategoryLabelCount(); categoryIndex++) {
            //默认为空
            double planStart = -1;
            // -1 marks a value as absent. Later code tests for -1, or for values below 0, to
            // decide which parts of a task exist.
            double planEnd = -1;
            double progress = -1;
            double realStart = -1;
            double realEnd = -1;
            int seriesIndex = 0;
            int categoryIndex1 = 0;
            if (set != null) {
                // The ID is truncated by intValue before lookup, so 7.9 matches 7. An ID not found
                // in the set falls back to row 0.
                int s = set.indexOf(new Integer(data.getValueAt(toIndex - 1, categoryIndex).intValue()));
                seriesIndex = s < 0 ? 0 : s;
            }
            // Uses the same null-to-empty mapping as the label list, so every label is found
            // there.
            int c = list.indexOf(data.getCategoryLabel(categoryIndex) == null
                    ? ""
                    : data.getCategoryLabel(categoryIndex));
            categoryIndex1 = c < 0 ? 0 : c;
            
            // Rows are read relative to fromIndex: +0 is plan start and +1 is plan end, and rows
            // from +2 on depend on the sub-type. Each nested num check keeps the reads inside the
            // range.
            if (num > 1) {
                Number n1 = data.getValueAt(fromIndex, categoryIndex);
                if (n1 != null) {
                    planStart = n1.doubleValue();
                }

                Number n2 = data.getValueAt(fromIndex + 1, categoryIndex);
                if (n2 != null) {
                    planEnd = n2.doubleValue();
                }

                if (num > 2) {
                    // Under PLAN the third row is never read as a value, because for PLAN that row
                    // can only be the project ID.
                    if (this.subType == PLAN_PROGRESS) {
                        Number n = data.getValueAt(fromIndex + 2, categoryIndex);
                        if (n != null) {
                            progress = n.doubleValue();
                        }

                    } else if (this.subType == PLAN_REAL
                            || this.subType == PLAN_REAL_PROGRESS) {
                        Number n = data.getValueAt(fromIndex + 2, categoryIndex);
                        if (n != null) {
                            realStart = n.doubleValue();
                        }
                    }

                    if (num > 3) {
                        if (this.subType == PLAN_REAL 
                                || this.subType == PLAN_REAL_PROGRESS) {
                            Number n = data.getValueAt(fromIndex + 3, categoryIndex);
                            if (n != null) {
                                realEnd = n.doubleValue();
                            }
                        }

                        if (num > 4) {
                            // Progress is the fifth row only for PLAN_REAL_PROGRESS; PLAN_PROGRESS
                            // already took it from the third row.
                            if (this.subType == PLAN_REAL_PROGRESS) {
                                Number n = data.getValueAt(fromIndex + 4, categoryIndex);
                                if (n != null) {
                                    progress = n.doubleValue();
                                }
                            }
                        }

                    }

                }

            }

            // A later column with the same project and label replaces the point built earlier for
            // that cell.
            gantts[seriesIndex][categoryIndex1] = new DataPoint4Gantt();
            // A point gets values only when both plan dates are present, and its progress and real
            // dates may still be -1. Otherwise it is flagged as a null value but keeps its indexes
            // and names.
            if (!(planStart == -1 || planEnd == -1)) {
                gantts[seriesIndex][categoryIndex1].setPlanStart(planStart);
                gantts[seriesIndex][categoryIndex1].setPlanEnd(planEnd);
                gantts[seriesIndex][categoryIndex1].setProgress(progress);
                gantts[seriesIndex][categoryIndex1].setRealStart(realStart);
                gantts[seriesIndex][categoryIndex1].setRealEnd(realEnd);
            } else {
                gantts[seriesIndex][categoryIndex1].setValueIsNull(true);
            }

            gantts[seriesIndex][categoryIndex1].setCategoryIndex(categoryIndex1);
            gantts[seriesIndex][categoryIndex1].setCategoryName(list.get(categoryIndex1).toString());
            gantts[seriesIndex][categoryIndex1].setSeriesIndex(seriesIndex);
            // Without project IDs, the single series is named "1".
            if (set != null) {
                gantts[seriesIndex][categoryIndex1].setSeriesName(set.get(seriesIndex).toString());
            } else {
                gantts[seriesIndex][categoryIndex1].setSeriesName("1");
            }

        }

        // Each project row becomes the DataSeries with index i. Cells never written above are
        // filled with null-valued points, so every series has one point per distinct label.
        for (int i = 0; i < gantts.length; i++) {
            DataSeries ds = createDataSeries(i);
            glyph.addSeries(ds);
            for (int j = 0; j < gantts[i].length; j++) {
                if (gantts[i][j] == null) {
                    gantts[i][j] = new DataPoint4Gantt();
                    gantts[i][j].setValueIsNull(true);
                    gantts[i][j].setCategoryIndex(j);
                    gantts[i][j].setCategoryName(list.get(j).toString());
                    gantts[i][j].setSeriesIndex(i);
                    gantts[i][j].setSeriesName(set != null ? set.get(i).toString() : "1");
                }
                // All points in a row carry the same series name, so setting it on every pass
                // leaves the series with that row's name.
                ds.setSeriesName(gantts[i][j].getSeriesName());
                ds.addDataPoint(gantts[i][j]);
            }

        }
    }

    /**
     * install4PlotGlyph runs before installAxisGlyph. The sub-type is copied so the glyph can tell
     * the four layouts apart.
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        GanttPlotGlyph glyph = new GanttPlotGlyph();
        install4PlotGlyph(glyph, data);
        installAxisGlyph(glyph, data);
        glyph.setSubType(getSubType());

        return glyph;
    }

    /**
     * Reads row sRow across all category columns as integer IDs, in column order. Positions in the
     * set become series indexes in addSeriesByIndex.
     */
    private ListSet getProjectIDSet(int sRow, ChartData data) {
        ListSet projectIDSet = new ListSet();
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            projectIDSet.add(new Integer(data.getValueAt(sRow, i).intValue()));
        }

        return projectIDSet;
    }

    /**
     * The casts rely on the axes set by the constructor or by readXML: a CategoryAxis on y and a
     * DateAxis on x.
     */
    public void installAxisGlyph(GanttPlotGlyph glyph, ChartData data) {
        CategoryAxisGlyph aAxisGlyph = (CategoryAxisGlyph) getyAxis().createAxisGlyph(
                data);
        aAxisGlyph.setAxisType("yAxis");
        glyph.setyAxisGlyph(aAxisGlyph);
        aAxisGlyph.setDrawBetweenTick(true);
        // The same label can occur in several columns (see addSeriesByIndex), which is why the y
        // axis glyph has deletedRepeatLabel applied after between-tick drawing is turned on.
        aAxisGlyph.deletedRepeatLabel();

        AxisGlyph nAxisGlyph = new DateAxisGlyph();
        ((DateAxis) getxAxis()).initAxisGlyph((DateAxisGlyph) nAxisGlyph, data);
        nAxisGlyph.setAxisType("xAxis");
        glyph.setxAxisGlyph(nAxisGlyph);

        // The date axis spans the smallest and largest plan and real dates; progress values never
        // affect the range.
        nAxisGlyph.initMinMaxValue(
                getMinValueFromData(data, false),
                getMaxValueFromData(data));

    }

    /**
     * Scans absolute rows 0 and 1 for every column, plus rows 2 and 3 for the real sub-types when
     * there are more than three series, skipping nulls. It starts from Double.MIN_VALUE, the
     * smallest positive double, so with no values at all that is the result.
     */
    public double getMaxValueFromData(ChartData data) {
        double max = Double.MIN_VALUE;
        int n = data.getSeriesCount();
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            if (n > 1) {
                //取计划的最大值
                max = getMaxValue(max, data.getValueAt(0, i));
                max = getMaxValue(max, data.getValueAt(1, i));

                if (n > 3) {
                    //取实际的最大值
                    if (this.subType == PLAN_REAL || this.subType == PLAN_REAL_PROGRESS) {
                        max = getMaxValue(max, data.getValueAt(2, i));
                        max = getMaxValue(max, data.getValueAt(3, i));
                    }
                }
            }
        }

        //最大值与最小值相同时，增大最大值
        if (max == this.getMinValueFromData(data, false)) {
            // Equal extremes would give the axis zero span; for example, min and max both 5 give a
            // range of 5 to 15.
            max += 10;
        }
        return max;
    }

    private double getMaxValue(double max, Number value) {
        if (value != null) {
            return value.doubleValue() > max
                    ? value.doubleValue()
                    : max;
        }

        return max;
    }

    /**
     * Mirrors getMaxValue: a null value leaves the running minimum unchanged.
     */
    private double getMinValue(double min, Number value) {
        if (value != null) {
            return value.doubleValue() < min
                    ? value.doubleValue()
                    : min;
        }

        return min;
    }

    /**
     * Reads the same rows as getMaxValueFromData, and seriesStacked does not change the result.
     * With no values the result stays Double.MAX_VALUE.
     */
    public double getMinValueFromData(ChartData data, boolean seriesStacked) {
        double min = Double.MAX_VALUE;
        int n = data.getSeriesCount();
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            if (n > 1) {
                //取计划的最小值
                min = getMinValue(min, data.getValueAt(0, i));
                min = getMinValue(min, data.getValueAt(1, i));

                if (n > 3) {
                    //取实际的最小值
                    if (this.subType == PLAN_REAL || this.subType == PLAN_REAL_PROGRESS) {
                        min = getMinValue(min, data.getValueAt(2, i));
                        min = getMinValue(min, data.getValueAt(3, i));
                    }
                }
            }
        }
        
        return min;
    }

    /**
     * Only the first data point of the first series decides the layout. num counts per-series
     * items: a plan item if the point is not null, and a progress item if progress is at least 0.
     * realNum counts shared real start and real end items, which fill the first slots. Series i
     * then takes slot realNum + num*i for plan and the next slot for progress. Example: 2 series
     * with every part give 2*2+2 = 6 slots, real items at 0 and 1, series 0 at 2 and 3, and series
     * 1 at 4 and 5.
     */
    public LegendItem[] createLegendItems(PlotGlyph plot) {
        int n = plot.getSeriesSize();
        LegendItem[] legendItems = new LegendItem[0];

        int num = 0; //一个系列中展示几个picture
        int realNum = 0; //实际时间的picture个数
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                // A first series with no points yields an empty legend.
                if (plot.getSeries(i).getDataPointCount() <= 0) {
                    return new LegendItem[0];
                }
                DataPoint4Gantt dp = (DataPoint4Gantt) plot.getSeries(i).getDataPoint(0);
                //有计划时间
                if (!dp.isValueIsNull()) {
                    num++;
                }

                //有完成度
                if (dp.getProgress() >= 0.0) {
                    num++;
                }

                //有实际开始时间
                if (dp.getRealStart() >= 0.0) {
                    realNum++;
                }

                //有实际结束时间
                if (dp.getRealEnd() >= 0.0) {
                    realNum++;
                }

                //计划时间 + 实际 + 完成度
                legendItems = new LegendItem[num * n + realNum];
                if (dp.getRealStart() >= 0.0) {
                    legendItems[0] = createRealStartItem();
                    if (dp.getRealEnd() >= 0.0) {
                        legendItems[1] = createRealEndItem();
                    }
                } else if (dp.getRealEnd() >= 0.0) {
                    legendItems[0] = createRealEndItem();
                }
            }

            // When num and realNum are both 0 the array stays empty and is returned at once.
            if (legendItems.length == 0) {
                return legendItems;
            }

            // The bound check matters when num is 0: the plan slot would then fall past the real
            // items.
            if (realNum + num * i < legendItems.length) {
                legendItems[realNum + num * i] = createPlanItem(plot.getSeries(i));
            }

            // A progress item is added only when both plan and progress were counted, so num is 2.
            if (num > 1) {
                legendItems[realNum + num * i + 1] = createProgressItem(plot.getSeries(i));
            }
        }

        return legendItems;
    }

    /**
     * The plan marker uses the series colour with reduced saturation, while createProgressItem
     * uses the full colour; both take their alpha from the series' condition attributes.
     */
    private LegendItem createPlanItem(DataSeries series) {
        LegendItem item = new LegendItem(Inter
                .getLocText("ChartF-Gantt-PlanTime"));
        // Each Class object is looked up once and cached in a static field for later calls.
        AttrColor seriesColor = (AttrColor) getConditionCollection().getConditionAttr(
                attrColorClass == null
                        ? (attrColorClass = classForName("com.fr.chart.condition.AttrColor"))
                        : attrColorClass,
                series);
        AttrAlpha alphaAttr = (AttrAlpha) getConditionCollection().getConditionAttr(
                attrAlphaClass == null
                        ? (attrAlphaClass = classForName("com.fr.chart.condition.AttrAlpha"))
                        : attrAlphaClass,
                series);

        Marker marker = new SquareFilledMarker();
        marker.setBackground(ColorBackground.getInstance(ChartUtils
                .saturationDown(seriesColor.getSeriesColor())));
        LineMarkerIcon markerIcon = new LineMarkerIcon(null, 0, marker);
        markerIcon.setAlpha(alphaAttr.getAlpha());
        item.setLineMarkerIcon(markerIcon);
        return item;
    }

    /**
     * Real start and real end items use fixed colours and are shared by all series, so they take
     * no series argument.
     */
    private LegendItem createRealStartItem() {
        LegendItem item = new LegendItem(Inter.getLocText("ChartF-Gantt-RealStart"));
        Marker marker = new TriangleFilledMarker();
        marker.setBackground(ColorBackground.getInstance(Color.black));
        LineMarkerIcon markerIcon = new LineMarkerIcon(null, 0, marker);
        item.setLineMarkerIcon(markerIcon);
        return item;
    }

    private LegendItem createProgressItem(DataSeries series) {
        LegendItem item = new LegendItem(Inter.getLocText("ChartF-Gantt-Progress"));
        AttrColor seriesColor = (AttrColor) getConditionCollection().getConditionAttr(
                attrColorClass == null
                        ? (attrColorClass = classForName("com.fr.chart.condition.AttrColor"))
                        : attrColorClass,
                series);
        AttrAlpha alphaAttr = (AttrAlpha) getConditionCollection().getConditionAttr(
                attrAlphaClass == null
                        ? (attrAlphaClass = classForName("com.fr.chart.condition.AttrAlpha"))
                        : attrAlphaClass,
                series);

        Marker marker = new SquareFilledMarker();
        marker.setBackground(ColorBackground.getInstance(seriesColor.getSeriesColor()));
        LineMarkerIcon markerIcon = new LineMarkerIcon(null, 0, marker);
        markerIcon.setAlpha(alphaAttr.getAlpha());
        item.setLineMarkerIcon(markerIcon);
        return item;
    }

    private LegendItem createRealEndItem() {
        LegendItem item = new LegendItem(Inter.getLocText("ChartF-Gantt-RealEndTime"));
        Marker marker = new DiamondFilledMarker();
        marker.setBackground(ColorBackground.getInstance(new Color(122, 225, 108)));
        item.setLineMarkerIcon(new LineMarkerIcon(null, 0, marker));
        return item;
    }

    public boolean isOnlyDatePane() {
        return true;
    }

    /**
     * Sample data follows the sub-type; any value other than the first three constants gets the
     * PLAN_REAL_PROGRESS sample.
     */
    public ChartData defaultChartData() {
        switch (getSubType()) {
            case PLAN:
                return PLAN_Data;
            case PLAN_REAL:
                return PLAN_REAL_Data;
            case PLAN_PROGRESS:
                return PLAN_PROGRESS_Data;
            default :
                return PLAN_REAL_PROGRESS_Data;
        }

    }

    /**
     * These labels are resolved through Inter once, when the class loads, so sample category names
     * use the locale active at that time.
     */
    private static final String[] ganttCate = {
            Inter.getLocText("D-Step") + "1",
            Inter.getLocText("D-Step") + "2",
            Inter.getLocText("D-Step") + "3"
    };
    private static final String[] PLAN_Series = {Inter
            .getLocText("ChartF-Gannt-PlanStartTime"),
            Inter.getLocText("ChartF-Gannt-PlanEndTime")
    };
    /**
     * Sample rows follow the order addSeriesByIndex reads: plan start, plan end, then real start,
     * real end and progress as the sub-type needs. With no extra row, a range covering exactly
     * these rows never passes the project ID threshold, so each sample gives one series.
     */
    static final private String[][] PLAN_Value = {
            {"2009/01/01", "2009/01/06", "2009/01/10"},
            {"2009/01/03", "2009/01/09", "2009/01/16"}
    };
    static final private ReportChartData PLAN_Data = new ReportChartData(ganttCate, PLAN_Series, PLAN_Value);

    private static final String[] PLAN_REAL_Series = {Inter
            .getLocText("ChartF-Gannt-PlanStartTime"),
            Inter.getLocText("ChartF-Gannt-PlanEndTime"),
            Inter.getLocText("ChartF-Gantt-RealStart"),
            Inter.getLocText("ChartF-Gantt-RealEndTime")
    };
    static final private String[][] PLAN_REAL_Value = {
            {"2009/01/01", "2009/01/06", "2009/01/10"},
            {"2009/01/03", "2009/01/09", "2009/01/16"},
            {"2009/01/02", "2009/01/05", "2009/01/10"},
            {"2009/01/03", "2009/01/09", "2009/01/15"}
    };
    static final private ReportChartData PLAN_REAL_Data = new ReportChartData(ganttCate, PLAN_REAL_Series, PLAN_REAL_Value);

    private static final String[] PLAN_PROGRESS_Series = {Inter
            .getLocText("ChartF-Gannt-PlanStartTime"),
            Inter.getLocText("ChartF-Gannt-PlanEndTime"),
            Inter.getLocText("ChartF-Gantt-Progress")
    };
    /**
     * Progress rows hold fractions such as 0.3; createLegendItems treats any value of 0 or more as
     * present.
     */
    static final private String[][] PLAN_PROGRESS_Value = {
            {"2009/01/01", "2009/01/06", "2009/01/10"},
            {"2009/01/03", "2009/01/09", "2009/01/16"},
            {"1", "1", "0.3"}
    };
    static final private ReportChartData PLAN_PROGRESS_Data = new ReportChartData(ganttCate, PLAN_PROGRESS_Series, PLAN_PROGRESS_Value);

    private static final String[] PLAN_REAL_PROGRESS_Series = {Inter
            .getLocText("ChartF-Gannt-PlanStartTime"),
            Inter.getLocText("ChartF-Gannt-PlanEndTime"),
            Inter.getLocText("ChartF-Gantt-RealStart"),
            Inter.getLocText("ChartF-Gantt-RealEndTime"),
            Inter.getLocText("ChartF-Gantt-Progress")
    };
    static final private String[][] PLAN_REAL_PROGRESS_Value = {
            {"2009/01/01", "2009/01/06", "2009/01/10"},
            {"2009/01/03", "2009/01/09", "2009/01/16"},
            {"2009/01/02", "2009/01/05", "2009/01/10"},
            {"2009/01/03", "2009/01/09", "2009/01/15"},
            {"1", "1", "0.3"}
    };
    static final private ReportChartData PLAN_REAL_PROGRESS_Data = new ReportChartData(ganttCate, PLAN_REAL_PROGRESS_Series, PLAN_REAL_PROGRESS_Value);

    /**
     * Superclass content is written inside the GanttPlot tag, followed by a GanttAttr child
     * carrying subType.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        super.writeXML(writer);
        writer.startTAG("GanttAttr").attr("subType", subType).end();
        writer.end();
    }

    /**
     * Handles each child node as the reader reaches it. subType comes from either a GanttAttr or
     * an Attr tag and defaults to PLAN_REAL_PROGRESS when the attribute is missing. Axis tags
     * replace the axes built by the constructor.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if (tmpName.equals("GanttAttr")) {
                subType = reader.getAttrAsInt("subType", PLAN_REAL_PROGRESS);
            }
            //同时兼容Attr标签中的subType
            if (tmpName.equals("Attr")) {
                subType = reader.getAttrAsInt("subType", PLAN_REAL_PROGRESS);
            } else if (tmpName.equals("CategoryAxis")) {
                setyAxis((Axis) reader.readXMLObject(new CategoryAxis()));
            } else if (tmpName.equals("DateAxis")) {
                setxAxis((Axis) reader.readXMLObject(new DateAxis()));
            }
        }
    }

    /**
     *返回一个clone
     */
    public Object clone() throws CloneNotSupportedException {
        // The only field added here is an int, so nothing beyond the superclass copy is done.
        return (GanttPlot) super.clone();
    }

    /**
     * Two plots are equal only when the superclass comparison holds and the sub-types match.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof GanttPlot)) {
            return false;
        }
        GanttPlot gp = (GanttPlot) obj;
        if (!(super.equals(gp))) {
            return false;
        }
        if (gp.subType != this.subType) {
            return false;
        }
        return true;
    }

    public boolean isHaveAxis() {
        return true;
    }

    public boolean isSurpportDataSeriesAttr() {
        return false;
    }

    /**
     * Class objects for the condition attribute types, filled on first use by createPlanItem and
     * createProgressItem.
     */
    static Class attrColorClass;
    static Class attrAlphaClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error that keeps the original message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
