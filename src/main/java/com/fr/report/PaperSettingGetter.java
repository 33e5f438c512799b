package com.fr.report;

/**
 * Something printed on paper that tells which paper setting it is laid out for.
 */
public interface PaperSettingGetter {

    /**
     * ReportPage's implementation never returns null here.
     */
    PaperSetting getPaperSetting();
}
