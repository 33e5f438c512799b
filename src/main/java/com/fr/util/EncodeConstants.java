package com.fr.util;

/**
 * The charsets the server may be set to answer in.
 */
public class EncodeConstants {

    /**
     * Each constant below also appears in ENCODING_ARRAY, in this order. A new charset has to be
     * added to both.
     */
    public static final String ENCODING_GBK = "GBK";
    public static final String ENCODING_BIG5 = "BIG5";
    public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
    public static final String ENCODING_UTF_8 = "UTF-8";
    public static final String ENCODING_UTF_16 = "UTF-16";
    public static final String ENCODING_EUC_JP = "EUC_JP";
    public static final String ENCODING_EUC_KR = "EUC_KR";
    public static final String ENCODING_CP850 = "CP850";

    /**
     * The choices offered for the server's charset.
     */
    public static final String[] ENCODING_ARRAY = new String[]{
            ENCODING_GBK, ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8,
            ENCODING_UTF_16, ENCODING_EUC_JP, ENCODING_EUC_KR, ENCODING_CP850
    };

    private EncodeConstants() {
    }
}
