package com.fr.report.adhoc;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.unit.OLDPIX;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;

/**
 * The styles an ad hoc report can be given, chosen by their index.
 */
public class ADHOCReportStyleUtils {

    /**
     * Header, subtotal and border colours of each crossed style, in the order of their index.
     */
    private static final Color[][] CROSSED_COLORS = new Color[][]{
            {new Color(108, 187, 234), new Color(221, 238, 251), Color.BLACK},
            {new Color(146, 208, 80), new Color(235, 245, 224), new Color(80, 120, 40)},
            {new Color(250, 191, 143), new Color(253, 233, 217), new Color(150, 80, 30)},
            {new Color(191, 191, 191), new Color(242, 242, 242), Color.DARK_GRAY}
    };

    /**
     * Holds only static methods and is never instantiated.
     */
    private ADHOCReportStyleUtils() {
    }

    /**
     * The crossed style of the index; an index out of range gives the first style.
     */
    public static CrossedADHOCStyle getCrossedStyle(int index) {
        // An index of 4 or of -1 both give the colours at index 0 rather than failing.
        if (index < 0 || index >= CROSSED_COLORS.length) {
            index = 0;
        }
        Color header = CROSSED_COLORS[index][0];
        Color summary = CROSSED_COLORS[index][1];
        Color border = CROSSED_COLORS[index][2];

        // Every side takes the colour set's border colour. The top and summary styles derive from
        // this style, so they share its borders and centring.
        Style content = Style.getInstance().deriveBorder(1, border, 1, border, 1, border, 1, border)
                .deriveHorizontalAlignment(SwingConstants.CENTER);
        // The title does not derive from the content style, so it takes no border colour here.
        Style title = Style.getInstance(FRFont.getInstance("SimSun", Font.BOLD, 16))
                .deriveHorizontalAlignment(SwingConstants.CENTER);
        Style top = content.deriveBackground(ColorBackground.getInstance(header));
        Style summaryStyle = content.deriveBackground(ColorBackground.getInstance(summary));
        // The title row height of 30 and the column width of 80, both in OLDPIX, are the same for
        // every index.
        return new CrossedADHOCStyle(title, top, content, summaryStyle, new OLDPIX(30), new OLDPIX(80));
    }
}
