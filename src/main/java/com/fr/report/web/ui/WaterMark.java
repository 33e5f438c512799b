/*
 * Lets an implementer expose and change a watermark text string.
 */
package com.fr.report.web.ui;

public interface WaterMark {

    String getWaterMark();

    void setWaterMark(String waterMark);
}
