/*
 * Extends the AWT Font with report attributes (foreground colour, underline, strikethrough,
 * shadow, superscript, subscript) and an integer size counted in eighths of a point. Instances
 * come only from the static factory methods, which convert the point size to that integer, round
 * it down to a multiple of 4 (half-point steps), and look in a shared weak cache keyed on all
 * attributes before building a new font. No apply method changes its instance; each returns a
 * cached or new font with one attribute replaced. Deserialisation goes back through the same
 * cache, so fonts that are read in share instances with live ones.
 */
package com.fr.base;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.InvalidObjectException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FRFont extends Font implements Cloneable{

	private static final long serialVersionUID = -4341538101804628719L;

	private static final String DEFAULT_FONTNAME = "SimSun";

    /**
     * Multiplier from points to frsize: 9pt becomes 72 and 10.5pt becomes 84.
     */
    public static final int SCALE_TO_FRSIZE =  8;

    /**
     * Maps FontKey to FRFont with weak keys, so entries may vanish whenever the garbage collector
     * runs, and the next request then builds a new font; each single get or put is synchronized.
     */
    private static Map initializeFRFont = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Size in eighths of a point; fonts made by this class always carry a multiple of 4.
     */
    private int frsize;

    private Color foreground = Color.black;
    /**
     * Underline style code kept as a byte; the factories take an int and the constructor narrows
     * it.
     */
    private byte  underline = 0;
    private boolean strikethrough = false;
    private boolean shadow = false;
    private boolean superscript = false;
    private boolean subscript = false;

    public static FRFont getInstance() {
        // The default is SimSun, plain, 9pt, which is frsize 72.
        return getInstance(DEFAULT_FONTNAME, Font.PLAIN, 9f);
    }

    public static FRFont getInstance(Font font) {
        // Copies only name, style and size, so the extra attributes take their defaults.
        return getInstance(font.getName(), font.getStyle(),
                           font.getSize2D());
    }

    public static FRFont getInstance(String name, int style, float size) {
        return getInstance(name, style, size, Color.black, 0,
                           false, false, false, false);
    }

    public static FRFont getInstanceFromFRSize(String name, int style, int frsize) {
        // Takes frsize directly and skips the point conversion; it is still rounded down to a
        // multiple of 4, so 75 becomes 72.
        return getFontInstance(name, style, frsize, Color.black, 0,
                false, false, false, false);
    }


    public static FRFont getInstance(String name, int style, float size, Color foreground) {
        return getInstance(name, style, size, foreground, 0,
                           false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size,
                                     Color foreground, int underline) {
        return getInstance(name, style, size, foreground, underline, false,
                           false, false, false);
    }

    /**
     * @param name font name
     * @param style font style
     * @param size  font size in pt.
     * @param foreground font color
     * @param underline underline style
     * @param strikethrough whether strikethrough
     * @param shadow whether shadow
     * @param superscript whether superscript
     * @param subscript whether subscript
     * @return
     */
    public static FRFont getInstance(String name, int style, float size,
                                      Color foreground, int underline,
                                      boolean strikethrough,
                                      boolean shadow,
                                      boolean superscript,
                                      boolean subscript) {

        // The added 0.000001 keeps float error just below a whole number from truncating one step
        // too low; 10.5pt gives 84, while 10.3pt gives 82.4, truncated to 82 and later snapped to
        // 80 (10pt).
        return getFontInstance(name, style, (int)(size * SCALE_TO_FRSIZE + 0.000001),
                foreground, underline,
                strikethrough, shadow, superscript, subscript);
    }

    /**
     * 获取instance
     * @param name
     * @param style
     * @param frsize
     * @param foreground
     * @param underline
     * @param strikethrough
     * @param shadow
     * @param superscript
     * @param subscript
     * @return
     */
    private static FRFont getFontInstance(String name, int style, int frsize, Color foreground, int underline,
                                          boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {

        // Integer division snaps to a multiple of 4, that is to half points: 82 and 83 both become
        // 80.
        int newFRSize = frsize / 4 * 4;
        FontKey fontKey = new FontKey(name, style, newFRSize, foreground, underline, strikethrough,
                shadow, superscript, subscript);
        // A cache hit returns the shared instance, so callers must not expect a fresh object.
        FRFont result = (FRFont)initializeFRFont.get(fontKey);
        if (result != null) {
            return result;
        }

        result = createFRFont(name, style, newFRSize, foreground, underline, strikethrough,
                shadow, superscript, subscript);
        // Stored under the key with the snapped size, so any later request that snaps to the same
        // value finds it.
        initializeFRFont.put(fontKey, result);
        return result;
    }

    /**
     * 创建字体
     * @param name
     * @param style
     * @param frsize 磅值的8倍
     * @param foreground
     * @param underline
     * @param strikethrough
     * @param shadow
     * @param superscript
     * @param subscript
     * @return
     */
    private static FRFont createFRFont(String name, int style, int frsize, Color foreground, int underline,
                                              boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {

        // Converts back to points with one decimal: frsize 84 gives 840 / 8 = 105, then 10.5;
        // integer division drops anything finer than a tenth.
        float size = (frsize * 10 / SCALE_TO_FRSIZE) / 10.0f;
        Map map = new HashMap(4);
        // Built from a TextAttribute map so the size can be fractional; only the bold and italic
        // bits of style are carried, as WEIGHT_BOLD and POSTURE_OBLIQUE.
        map.put(TextAttribute.FAMILY, name);
        map.put(TextAttribute.SIZE, new Float(size));
        if ((style & Font.BOLD) != 0) {
            map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }
        if ((style & Font.ITALIC) != 0) {
            map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }

        return new FRFont(map, frsize,
                foreground, underline, strikethrough,
                shadow, superscript, subscript);
    }



    /**
     * 创建FRFont，构造函数
     *
     * @param frsize 磅值的8倍
     */
    private FRFont(Map attributes, int frsize,
                   Color foreground, int underline,
                   boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        // Font takes name, style and size from the map; the extra attributes live only in this
        // class's own fields.
        super(attributes);
        this.frsize = frsize;
        this.foreground = foreground;
        this.underline = (byte)underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    /**
     * 获得FRSize，此值为磅值的8倍，除以SCALE_TO_FRSIZE后即可得到磅值
     * @return
     */
    public int getFRSize() {
        return this.frsize;
    }

    /**
     * 返回此Font的字体大小值。
     * @return   此Font的字体大小值。
     * @see      #getSize2D
     */
    public int getSize() {
        // Whole-point size as kept by Font; getSize2D gives the fractional value.
        return super.getSize();
    }

    /**
     * 返回基于指定分辨率的字体大小。
     * @param resolution
     * @return
     */
    public int getShowSize(int resolution) {

        // Rounds the scaled size half up: 10.5pt at 96 dpi gives 14.0, returned as 14.
        int size = (int)(this.getShowSize2D(resolution) + 0.5 + 0.000001);
        return size;
    }

    /**
     * 返回基于指定分辨率的、
     * 双精度实数的字体大小（一位小数)
     * @param resolution
     * @return
     */
    private float getShowSize2D(int resolution) {
        // Works in tenths of a point: 10.5pt becomes 105, times 96 is 10080, divided by 72 is 140
        // in integer arithmetic, so 14.0; any fraction below a tenth is dropped.
        int screenSize = (int)(this.getSize2D() * 10 + 0.000001);
        return (screenSize * resolution / 72) / 10.0f;
    }

    /**
     * 返回基于指定分辨率resolution的，逻辑尺寸的FRFont。
     * @param resolution
     * @return
     */
    public Font applyResolutionNP(int resolution) {
        // Calls createFRFont directly, bypassing the cache, so each call returns a new object; the
        // size is the whole display size times 8, so 14 becomes 112.
        int newFRSize = (int)(this.getShowSize(resolution) * SCALE_TO_FRSIZE + 0.000001);
        return createFRFont(this.name, this.style, newFRSize,
                this.foreground, this.underline,
                this.strikethrough, this.shadow,
                this.superscript, this.subscript);
    }

    /**
     * 根据当前的resolution换算字体大小
     * @param fontSize
     * @param resolution
     * @return
     */
    public static float convResolution(float fontSize, int resolution) {
        // Inverse of the screen scaling, also in tenths: 14pt at 96 dpi gives 140 * 72 / 96 = 105,
        // so 10.5.
        int screenSize = (int)(fontSize * 10 + 0.000001);
        return (screenSize * 72 / resolution) / 10.0f;
    }


    /**
     * 返回样式的信息(粗体 斜体 粗斜体 正常体)
     */
    public String getStyleName() {
        // Compares the whole style value, so only the exact constants match; any other value reads
        // as plain.
        int style = this.getStyle();
        if (style == Font.BOLD) {
            return Inter.getLocText("FRFont-bold");
        } else if (style == Font.ITALIC){
            return Inter.getLocText("FRFont-italic");
        } else if (style == (Font.BOLD | Font.ITALIC)){
            return Inter.getLocText("FRFont-bolditalic");
        }

        return Inter.getLocText("FRFont-plain");
    }

    /**
     * 应用新的font name，返回新的
     * @param name
     * @return
     */
    public FRFont applyName(String name) {

        // Passes pointSize, the fractional size kept by Font, so the size goes again through the
        // points-to-frsize conversion and half-point snapping.
        return getInstance(name, this.style, this.pointSize,
                           this.foreground, this.underline, this.strikethrough,
                           this.shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的font style，返回新的
     * @param style
     * @return
     */
    public FRFont applyStyle(int style) {
        return getInstance(this.name, style, this.pointSize,
                           this.foreground, this.underline, this.strikethrough,
                           this.shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的font size(pt)，返回新的
     * @param size
     * @return
     */
    public FRFont applySize(float size) {
        return getInstance(this.name, this.style, size,
                           this.foreground, this.underline, this.strikethrough,
                           this.shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的foreground，返回新的
     * @param foreground
     * @return
     */
    public FRFont applyForeground(Color foreground) {
        return getInstance(this.name, this.style, this.pointSize,
                           foreground, this.underline, this.strikethrough,
                           this.shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的underline见Constants，返回新的
     * @param underline
     * @return
     */
    public FRFont applyUnderline(int underline) {
        return getInstance(this.name, this.style, this.pointSize,
                           this.foreground, underline, this.strikethrough,
                           this.shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的strikethrough，返回新的
     * @param strikethrough
     * @return
     */
    public FRFont applyStrikethrough(boolean strikethrough) {
        return getInstance(this.name, this.style, this.pointSize,
                           this.foreground, this.underline, strikethrough,
                           this.shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的shadow，返回新的
     * @param shadow
     * @return
     */
    public FRFont applyShadow(boolean shadow) {
        return getInstance(this.name, this.style, this.pointSize,
                           this.foreground, this.underline, this.strikethrough,
                           shadow, this.superscript, this.subscript);
    }

    /**
     * 应用新的superscript，返回新的
     * @param superscript
     * @return
     */
    public FRFont applySuperscript(boolean superscript) {
        return getInstance(this.name, this.style, this.pointSize,
                           this.foreground, this.underline, this.strikethrough,
                           this.shadow, superscript, this.subscript);
    }

    /**
     * 应用新的subscript，返回新的
     * @param subscript
     * @return
     */
    public FRFont applySubscript(boolean subscript) {
        return getInstance(this.name, this.style, this.pointSize,
                           this.foreground, this.underline, this.strikethrough,
                           this.shadow, this.superscript, subscript);
    }

    public Color getForeground() {
        return this.foreground;
    }

    public int getUnderline() {
        return this.underline;
    }

    public boolean isStrikethrough() {
        return this.strikethrough;
    }

    public boolean isShadow() {
        return this.shadow;
    }

    public boolean isSuperscript() {
        return this.superscript;
    }

    public boolean isSubscript() {
        return this.subscript;
    }

    public int hashCode() {
        // Adds only the foreground hash to Font's hash; equal fonts still get equal hashes,
        // because equals also compares the foreground.
        int result = super.hashCode();
        if (foreground != null) {
            result += foreground.hashCode();
        }

        return result;
    }

    /**
     * equals
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj) {
        if (obj == this){
		    return true;
        }
        if (obj == null || !(obj instanceof FRFont)) {
            return false;
        }
        FRFont frfont = (FRFont)obj;
        // Font.equals compares name, style and size; the other checks cover the attributes this
        // class adds.
        return (super.equals(obj) &&
            ComparatorUtils.equals(frfont.getForeground(), this.getForeground()) &&
            frfont.getUnderline() == this.getUnderline() &&
            frfont.isStrikethrough() == this.isStrikethrough() &&
            frfont.isShadow() == this.isShadow() &&
            frfont.isSuperscript() == this.isSuperscript() &&
            frfont.isSubscript() == this.isSubscript()
        );
	}

    /**
     * 克隆
     *
     * @return Object
     */
    public Object clone() throws CloneNotSupportedException {
       // Returns this same instance; no copy is made.
       return this;
    }

    /**
     * 转化为JSONOnject, 包括highcharts所支持的属性
     * @return
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        //highcharts的color属性如 fill:rgb(0, 255, 0)，需要做转化
        jsonObject.put("color", Utils.javaColorToCSSColor(this.getForeground()));
        // Scales points by 4/3, the ratio of 96 to 72 dpi, so a 9pt font gives 12.0; it uses the
        // whole-point getSize.
        jsonObject.put("size", this.getSize() * 4 / 3.0);
        jsonObject.put("fontName", this.getName());
        jsonObject.put("style", fontStyle2JS(this.getStyle()));
        return jsonObject;
    }

    /**
     * 将字体样式转化到JS代码所对应的字符串
     * @param fontStyle
     * @return
     */
    private static String fontStyle2JS(int fontStyle){
        String value = "";
        // Maps the Font style bits (PLAIN 0, BOLD 1, ITALIC 2, both 3) to CSS words; any other
        // value gives an empty string.
        switch(fontStyle) {
            case 0:
                value = "";
                break;
            case 1:
                value = "bold";
                break;
            case 2:
                value = "italic";
                break;
            case 3:
                value = "bold italic";
                break;
            default:
                value = "";
                break;
        }

        return value;
    }

    protected Object readResolve() throws InvalidObjectException {
        // Looks up this class's Class object once and keeps it in frFontClass; any subclass that
        // does not override readResolve is rejected.
        if ( getClass() != (frFontClass == null ? (frFontClass = classForName("com.fr.base.FRFont")) : frFontClass) ) {
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        }

        // Swaps a font just read in for an equal cached one, or registers it when none is cached,
        // so deserialised fonts share instances.
        FontKey fontKey = new FontKey(this);
        Object result = initializeFRFont.get(fontKey);
        if (result == null) {
            result = this;
            initializeFRFont.put(fontKey, result);
        }

        return result;
    }

    static java.lang.Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		// Turns the checked lookup failure into an Error so callers need no throws clause.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }

    /**
     * Filled by the first readResolve call through classForName.
     */
    static Class frFontClass;

  /**
   * Instances of this class represent immutable keys for FRFont
   * objects.
   */
    private static class FontKey {

        /**
         * The name requested.
         */
        String name;

        /**
         * The style constant for the Font.
         */
        int style;

        /**
         * The frsize of the Font.
         */
        int frsize;


        /**
         * The foreground color.
         */
        Color foreground;

        int underline;

        boolean strikethrough;

        boolean shadow;

        boolean superscript;

        boolean subscript;

        /**
         * Builds a key from an existing font's fields, so readResolve can find the cached equal
         * font.
         */
        FontKey(FRFont frFont) {
            this(frFont.name, frFont.style, frFont.frsize,
                 frFont.foreground, frFont.underline,
                 frFont.strikethrough, frFont.shadow,
                 frFont.superscript, frFont.subscript);
        }

        FontKey(String name, int style, int frsize,
                Color foreground, int underline,
                boolean strikethrough, boolean shadow,
                boolean superscript, boolean subscript
               ) {
            this.name = name;
            this.style = style;
            this.frsize = frsize;
            this.foreground = foreground;
            this.underline = underline;
            this.strikethrough = strikethrough;
            this.shadow = shadow;
            this.superscript = superscript;
            this.subscript = subscript;

        }

        public int hashCode() {
            // Hashes only name, style, frsize and foreground; keys that differ only in underline
            // or the flags share a hash and are told apart by equals.
            return ((name != null ? name.hashCode() : 0) ^
                    style ^
                    frsize ^
                    (foreground != null ? foreground.hashCode() : 0));
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof FontKey)) {
                return false;
            }

            FontKey font = (FontKey) obj;

            // Keys where exactly one name is null are unequal.
            if ((name == null && font.name != null) ||
                (font.name == null && name != null)) {
                return false;
            }

            // Every field must match for a cache hit, so changing any one attribute yields a
            // distinct cached font.
            return (name.equals(font.name) &&
                    style == font.style &&
                    frsize == font.frsize &&
                    ComparatorUtils.equals(foreground, font.foreground) &&
                    underline == font.underline &&
                    strikethrough == font.strikethrough &&
                    shadow == font.shadow &&
                    superscript == font.superscript &&
                    subscript == font.subscript
                    );
        }
    }
}
