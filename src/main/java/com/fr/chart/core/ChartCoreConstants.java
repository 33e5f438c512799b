/*
 * Holds shared static chart constants: a twenty-entry default color palette, an initially empty
 * fill palette, a tag string, a boxed boolean pair, and five preset GeneralInfo entries built from
 * a solid background, a color, an int and a float.
 */
package com.fr.chart.core;

import com.fr.base.background.ColorBackground;
import com.fr.chart.GeneralInfo;

import java.awt.Color;
import java.io.Serializable;

public class ChartCoreConstants implements Serializable {

    private static final long serialVersionUID = -8388673215884086387L;

    public static final int TEXT_WIDTH_GAP = 1;

    /**
     * Public and not final, so any code can change it at runtime and every later reader sees the
     * new value.
     */
    public static double addForDateStart = 8640;
    /**
     * Final fixes only the array reference, so elements can still be replaced.
     */
    public static final Color[] CHART_COLOR_ARRAY = {new Color(1, 168, 225), // 蓝
        new Color(153, 204, 0), // 绿
        new Color(227, 0, 57), // 红
        new Color(252, 211, 0), // 黄
        new Color(128, 0, 128), // 紫
        new Color(0, 153, 78), // 墨绿
        new Color(255, 102, 0), // 橙
        new Color(128, 128, 0), // 橄榄
        new Color(219, 0, 194), // 洋紫
        new Color(0, 128, 128), // 秋兰
        new Color(0, 0, 255), // 纯蓝
        new Color(200, 240, 0),
        new Color(0, 18, 133),
        new Color(0, 202, 204),
        new Color(224, 56, 0),
        new Color(250, 155, 0),
        new Color(133, 0, 0),
        new Color(153, 0, 137),
        new Color(191, 102, 0),
        new Color(0, 191, 94),};

    /**
     * Starts with length zero, so indexing it before reassignment throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Color[] CHART_FILL_COLOR_ARRAY = new Color[0];


    public static final String TextAttributes_Tag = "TextAttributes";

    /**
     * Index 0 is true and index 1 is false.
     */
    public static final Boolean[] booleans = {new Boolean(true), new Boolean(false)};

    public static final GeneralInfo[] infos = {
        new GeneralInfo(ColorBackground.getInstance(Color.WHITE), Color.black,
            3, 0.1f),
        new GeneralInfo(ColorBackground.getInstance(Color.GRAY), Color.ORANGE,
            7, 0.2f),
        new GeneralInfo(ColorBackground.getInstance(Color.green), Color.yellow,
            6, 0.3f),
        new GeneralInfo(ColorBackground.getInstance(Color.black), Color.cyan, 4,
            0.5f),
        new GeneralInfo(ColorBackground.getInstance(Color.LIGHT_GRAY), Color.WHITE,
            1, 0.6f)
    };


}
