package com.fr.report.adhoc;

import com.fr.base.Style;
import com.fr.base.unit.UNIT;

/**
 * The look of a crossed ad hoc report: the styles of its title, top corner, content (the grouped
 * fields and summaries) and subtotal cells, the height of the title row and the width of every
 * column.
 */
public class CrossedADHOCStyle {

    /**
     * Each field is set once in the constructor, and the class has no setters.
     */
    private Style titleStyle;
    private Style topStyle;
    private Style reportCotentStyle;
    private Style summaryStyle;
    private UNIT rowTitleHeight;
    private UNIT columnWidth;

    /**
     * Takes the values as given, null included, without any checks.
     */
    public CrossedADHOCStyle(Style titleStyle, Style topStyle, Style reportCotentStyle,
                             Style summaryStyle, UNIT rowTitleHeight, UNIT columnWidth) {
        this.titleStyle = titleStyle;
        this.topStyle = topStyle;
        this.reportCotentStyle = reportCotentStyle;
        this.summaryStyle = summaryStyle;
        this.rowTitleHeight = rowTitleHeight;
        this.columnWidth = columnWidth;
    }

    public Style getTitleStyle() {
        return titleStyle;
    }

    public Style getTopStyle() {
        return topStyle;
    }

    public Style getReportCotentStyle() {
        return reportCotentStyle;
    }

    public Style getSummaryStyle() {
        return summaryStyle;
    }

    public UNIT getRowTitleHeight() {
        return rowTitleHeight;
    }

    public UNIT getColumnWidth() {
        return columnWidth;
    }
}
