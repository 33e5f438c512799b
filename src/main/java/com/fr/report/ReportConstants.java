/*
 * Gathers constants used across the report package: a table of paper size names with their
 * PaperSize values, plus codes for orientation, cell scope, page type, move direction, auto-shrink
 * and execution mode. The private constructor keeps the class from being instantiated, so every
 * member is reached statically.
 */
package com.fr.report;

import com.fr.base.Inter;

/**
 * Report部分的一些常量
 */
public class ReportConstants {
    /**
     * Each row holds a display name at index 0 and a PaperSize at index 1. The XL, ML and rotated
     * names append text from Inter.getLocText once, when the class initializes, so they keep the
     * locale that was active at that moment.
     */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"9X11",  PaperSize.PAPERSIZE_9X11},
            {"10X11", PaperSize.PAPERSIZE_10X11},
            {"10X14", PaperSize.PAPERSIZE_10X14},
            {"11X17", PaperSize.PAPERSIZE_11X17},
            {"15X11", PaperSize.PAPERSIZE_15x11},
            
            {"Letter",    PaperSize.PAPERSIZE_LETTER},
            {"Note",      PaperSize.PAPERSIZE_NOTE},
            {"Legal",     PaperSize.PAPERSIZE_LEGAL},
            
            {"A0",        PaperSize.PAPERSIZE_A0},
            {"A1",        PaperSize.PAPERSIZE_A1},
            {"A2",        PaperSize.PAPERSIZE_A2},
            {"A3",        PaperSize.PAPERSIZE_A3},
            {"A3 " + Inter.getLocText("PaperSize_XL"),    PaperSize.PAPERSIZE_A3_XL},
            {"A4",        PaperSize.PAPERSIZE_A4},
            {"A4 " + Inter.getLocText("PaperSize_XL"),    PaperSize.PAPERSIZE_A4_XL},
            {"A4 " + Inter.getLocText("PaperSize_ML"),    PaperSize.PAPERSIZE_A4_ML},
            {"A5",        PaperSize.PAPERSIZE_A5},
            {"A5 " + Inter.getLocText("PaperSize_XL"),    PaperSize.PAPERSIZE_A5_XL},
            {"A6",        PaperSize.PAPERSIZE_A6},
            {"A7",        PaperSize.PAPERSIZE_A7},
            {"A8",        PaperSize.PAPERSIZE_A8},
            
            {"B0",        PaperSize.PAPERSIZE_B0},
            {"B1",        PaperSize.PAPERSIZE_B1},
            {"B2",        PaperSize.PAPERSIZE_B2},
            {"B3",        PaperSize.PAPERSIZE_B3},
            {"B4",        PaperSize.PAPERSIZE_B4},
            {"B4(JIS)",   PaperSize.PAPERSIZE_B4_JIS},
            {"B5(JIS)",   PaperSize.PAPERSIZE_B5_JIS},
            {"B6(JIS)",   PaperSize.PAPERSIZE_B6_JIS},

            {"A3 " + Inter.getLocText("PaperSize_Rotate"),    PaperSize.PAPERSIZE_A3_ROTATE},
            {"A4 " + Inter.getLocText("PaperSize_Rotate"),    PaperSize.PAPERSIZE_A4_ROTATE},
            {"A5 " + Inter.getLocText("PaperSize_Rotate"),    PaperSize.PAPERSIZE_A5_ROTATE},
            {"A6 " + Inter.getLocText("PaperSize_Rotate"),    PaperSize.PAPERSIZE_A6_ROTATE},
            {"B4(JIS) " + Inter.getLocText("PaperSize_Rotate"),   PaperSize.PAPERSIZE_B4_JIS_ROTATE},
            {"B5(JIS) " + Inter.getLocText("PaperSize_Rotate"),   PaperSize.PAPERSIZE_B5_JIS_ROTATE},
            {"B6(JIS) " + Inter.getLocText("PaperSize_Rotate"),   PaperSize.PAPERSIZE_B6_JIS_ROTATE},

            {"Tabloid",   PaperSize.PAPERSIZE_TABLOID},
            {"Ledger",    PaperSize.PAPERSIZE_LEDGER},
            {"Halfletter",PaperSize.PAPERSIZE_HALFLETTER},
        };

    private ReportConstants() {
    }

    /**纵向*/
    public static final int  PORTRAIT = 0;
    /**横向*/
    public final static int LANDSCAPE = 1;

    /**当前单元格*/
    public final static int CURRENT_CELLELEMENT = 0;
    /**当前行*/
    public final static int CURRENT_ROW = 1;
    /**当前列*/
    public final static int CURRENT_COLUMN = 2;
    
    /**参数名，直接嵌套的序列单元格*/
    public static final String EXECUTED_SON_RANGE_INDEXLIST = "$$son_range_indexlist";

    /**
     * The default value 0 equals the one type for which ReportAttrSet.getHeader and getFooter
     * create an object on demand.
     */
    public static final int REPORTPAGE_DEFAULT = 0;
    /**
     * Each page type has its own value, so a header stored for the first page sits beside the
     * default one instead of replacing it.
     */
    public static final int REPORTPAGE_FIRST = 1;
    public static final int REPORTPAGE_LAST = 2;
    public static final int REPORTPAGE_ODD = 3;
    public static final int REPORTPAGE_EVEN = 4;

    /**
     * 默认移动方向
     */
    public static final int MOVE_DIRECTION_DEFAULT = 0;
    /**
     * 上移
     */
    public static final int MOVE_DIRECTION_UP = 1;
    /**
     * 左移
     */
    public static final int MOVE_DIRECTION_LEFT = 2;
    /**
     * 下移
     */
    public static final int MOVE_DIRECTION_DOWN = 3;
    /**
     * 右移
     */
    public static final int MOVE_DIRECTION_RIGHT = 4;

    /*
     * 报表块单元格“自动伸缩”的状态
     */
    // 单元格不伸缩
    public static final int AUTO_SHRINK_TO_FIT_NONE = 0;
    // 纵向伸缩
    public static final int AUTO_SHRINK_TO_FIT_HEIGHT = 1;
    // 横向伸缩
    public static final int AUTO_SHRINK_TO_FIT_WIDTH = 2;
    // 默认
    public static final int AUTO_SHRINK_TO_FIT_DEFAULT = 3;

    /**
     * 表单程序的常量
     */
    public static final int EXECUTE_PAGE = 0;
    /**
     * Like every other code group here, the modes start at 0 and run without gaps, so a value such
     * as 1 means different things in different groups and must be read with its group.
     */
    public static final int EXECUTE_WRITE = 1;
    public static final int EXECUTE_FORM = 2;
    public static final int EXECUTE_ANALYSIS = 3;

}
