package com.fr.report.web.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Browser;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * The icons of the toolbar buttons. The built-in icons are images under
 * /com/fr/web/images/toolbar/, the ones added by the user are stored in widgets.xml (the IM
 * element). In the page each icon is a CSS class; toolbar.css gives every class its picture,
 * cut from one image holding all the icons, or for old IE the icon's own image.
 */
public class IconManager implements XMLable {

    public static final String XML_TAG = "IM";

    /**
     * Width and height of an icon in the page, in pixels.
     */
    public static final int ICON_SIZE = 16;

    /**
     * Class path folder of the built-in icon images.
     */
    private static final String ICON_PATH = "/com/fr/web/images/toolbar/";
    /**
     * Start of the id that asks for one icon's PNG. getCssFile builds it and getIconImage4Web
     * strips it, so both must agree.
     */
    private static final String ICON_ID_PREFIX = "icon_name_";
    /**
     * The id under which the page asks for the image holding all icons.
     */
    private static final String ALL_IN_ONE_ID = "toolbar-image.png";
    /**
     * Start of every icon's CSS class.
     */
    private static final String CSS_PREFIX = "fr-icon-";

    public static final Icon FIRST = new Icon("first", ICON_PATH + "first.png");
    public static final Icon PREVIOUS = new Icon("previous", ICON_PATH + "previous.png");
    public static final Icon NEXT = new Icon("next", ICON_PATH + "next.png");
    public static final Icon LAST = new Icon("last", ICON_PATH + "last.png");
    public static final Icon PRINT = new Icon("print", ICON_PATH + "print.png");
    public static final Icon PDFPRINT = new Icon("pdfprint", ICON_PATH + "pdfprint.png");
    public static final Icon APPLETPRINT = new Icon("appletprint", ICON_PATH + "appletprint.png");
    public static final Icon FLASHPRINT = new Icon("flashprint", ICON_PATH + "flashprint.png");
    public static final Icon PREVIEW = new Icon("preview", ICON_PATH + "preview.png");
    public static final Icon PAGESETUP = new Icon("pagesetup", ICON_PATH + "pagesetup.png");
    public static final Icon SETPRINTEROFFSET = new Icon("setprinteroffset", ICON_PATH + "setprinteroffset.png");
    public static final Icon EXPORT = new Icon("export", ICON_PATH + "export.png");
    public static final Icon EXCEL = new Icon("excel", ICON_PATH + "excel.png");
    public static final Icon PDF = new Icon("pdf", ICON_PATH + "pdf.png");
    public static final Icon WORD = new Icon("word", ICON_PATH + "word.png");
    public static final Icon Image = new Icon("image", ICON_PATH + "image.png");
    public static final Icon EMAIL = new Icon("email", ICON_PATH + "email.png");
    public static final Icon EDIT = new Icon("edit", ICON_PATH + "edit.png");
    public static final Icon FROZEN = new Icon("frozen", ICON_PATH + "frozen.png");
    public static final Icon SUBMIT = new Icon("submit", ICON_PATH + "submit.png");
    public static final Icon SUBMITALL = new Icon("submitall", ICON_PATH + "submitall.png");
    public static final Icon SUBMITFORCILY = new Icon("submitforcibly", ICON_PATH + "submitforcibly.png");
    public static final Icon VERIFY = new Icon("verify", ICON_PATH + "verify.png");
    public static final Icon APPENDCOLUMN = new Icon("appendcolumn", ICON_PATH + "appendcolumn.png");
    public static final Icon DELETECOLUMN = new Icon("deletecolumn", ICON_PATH + "deletecolumn.png");
    public static final Icon DELETEROW = new Icon("deleterow", ICON_PATH + "deleterow.png");

    /**
     * This order is the order of the icons in iconMap, so it gives each built-in icon its row in
     * the all-in-one image. Icons of these names can't be added, replaced or removed.
     */
    private static final Icon[] BUILT_IN = new Icon[]{
            FIRST, PREVIOUS, NEXT, LAST, PRINT, PDFPRINT, APPLETPRINT, FLASHPRINT, PREVIEW,
            PAGESETUP, SETPRINTEROFFSET, EXPORT, EXCEL, PDF, WORD, Image, EMAIL, EDIT, FROZEN,
            SUBMIT, SUBMITALL, SUBMITFORCILY, VERIFY, APPENDCOLUMN, DELETECOLUMN, DELETEROW};

    /**
     * name -> Icon, the built-in icons first, then the user's in the order they were added.
     */
    private ListMap iconMap = new ListMap();

    /**
     * The PNG of all icons one below the other; made on first request and dropped when the
     * icons change.
     */
    private transient byte[] allInOneBytes;

    /**
     * Built-ins go in first, so they take the first rows of the all-in-one image. Since removeIcon
     * refuses them, the map is never empty.
     */
    public IconManager() {
        for (int i = 0; i < BUILT_IN.length; i++) {
            iconMap.put(BUILT_IN[i].getName(), BUILT_IN[i]);
        }
    }

    public Iterator getIconNameIterator() {
        return iconMap.keySet().iterator();
    }

    public Icon getIcon(String name) {
        return name == null ? null : (Icon) iconMap.get(name);
    }

    /**
     * Adds or replaces a user icon. A built-in icon keeps its picture.
     */
    public synchronized boolean addIcon(Icon icon) {
        // Returns false for a null icon, a null name, or a built-in name. An icon whose name is
        // already in the map replaces that icon.
        if (icon == null || icon.getName() == null || isBuiltIn(icon.getName())) {
            return false;
        }
        iconMap.put(icon.getName(), icon);
        // The cached all-in-one image no longer matches the icons, so it is rebuilt on the next
        // request.
        allInOneBytes = null;
        return true;
    }

    public synchronized boolean removeIcon(String name) {
        // Returns false and keeps the cache when nothing was removed.
        if (name == null || isBuiltIn(name) || iconMap.remove(name) == null) {
            return false;
        }
        allInOneBytes = null;
        return true;
    }

    private static boolean isBuiltIn(String name) {
        for (int i = 0; i < BUILT_IN.length; i++) {
            if (BUILT_IN[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The CSS class that shows the icon in the page (toolbar.css, from getCssFile, defines
     * it), or null when there is no icon of that name. The class is the same under every
     * servlet path.
     */
    public String getCssInfo(String iconName, String servletURL) {
        if (getIcon(iconName) == null) {
            return null;
        }
        return cssClass(iconName);
    }

    /**
     * Each character that is not a letter, digit, '-' or '_' becomes '_'. Example: "my icon.1"
     * gives "fr-icon-my_icon_1".
     */
    private static String cssClass(String iconName) {
        StringBuffer sb = new StringBuffer(CSS_PREFIX);
        for (int i = 0; i < iconName.length(); i++) {
            char c = iconName.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /**
     * toolbar.css: one rule per icon. Old IE (before 7) gets each icon's own image, as it can't
     * show the transparent parts of a PNG cut from a larger one; the other browsers get a
     * piece of the image of all icons.
     */
    public String getCssFile(String servletURL, Browser browser) {
        // Only IE versions 1 to 6 get separate images. A version of 0 or less counts as a newer
        // browser.
        boolean separate = browser != null && browser.isIE() && browser.getVersion() > 0 && browser.getVersion() < 7;
        StringBuffer css = new StringBuffer();
        int index = 0;
        // The index grows with each name, so rule n points at row n of the all-in-one image. The
        // third icon (index 2) gets background-position 0 -32px.
        for (Iterator it = getIconNameIterator(); it.hasNext(); index++) {
            String name = (String) it.next();
            css.append('.').append(cssClass(name)).append("{");
            if (separate) {
                // The id is the prefix followed by the raw icon name, the form getIconImage4Web
                // takes apart.
                css.append("background-image:url(").append(servletURL)
                        .append("?op=attach_image&id=").append(ICON_ID_PREFIX).append(name)
                        .append(") !important;background-position:0 0 !important;");
            } else {
                css.append("background-image:url(").append(servletURL)
                        .append("?op=attach_image&id=").append(ALL_IN_ONE_ID)
                        .append(") !important;background-position:0 -").append(index * ICON_SIZE)
                        .append("px !important;");
            }
            css.append("background-repeat:no-repeat !important;}\n");
        }
        return css.toString();
    }

    /**
     * The PNG of one icon, asked for by the id "icon_name_" + name; null for an unknown id.
     */
    public byte[] getIconImage4Web(String servletURL, String id) {
        // The rest of the id after the prefix is the icon name. Example: "icon_name_print" asks
        // for "print".
        if (id == null || !id.startsWith(ICON_ID_PREFIX)) {
            return null;
        }
        Icon icon = getIcon(id.substring(ICON_ID_PREFIX.length()));
        if (icon == null) {
            return null;
        }
        // Always a 16 by 16 transparent square. An icon whose image can't be read gives an empty
        // square, not null.
        BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paint(g, 0);
        g.dispose();
        return toPNG(image);
    }

    /**
     * The PNG of all icons, each ICON_SIZE square, one below the other in the order of
     * getIconNameIterator, which is the order getCssFile places them in.
     */
    public synchronized byte[] getAllInOneImageBytes(String servletURL) {
        // Built once and kept until addIcon or removeIcon clears it. The method is synchronized,
        // so two requests don't build it at the same time.
        if (allInOneBytes == null) {
            // The image is ICON_SIZE times the icon count high. With 26 built-ins and 2 user icons
            // that is 28 rows, 448 pixels. The max keeps the height above zero, which
            // BufferedImage requires.
            int count = Math.max(1, iconMap.size());
            BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE * count, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            int index = 0;
            // The values come in the same order as the keys getCssFile walks, so each icon is
            // drawn at the offset its rule names.
            for (Iterator it = iconMap.values().iterator(); it.hasNext(); index++) {
                ((Icon) it.next()).paint(g, index * ICON_SIZE);
            }
            g.dispose();
            allInOneBytes = toPNG(image);
        }
        return allInOneBytes;
    }

    private static byte[] toPNG(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseUtils.writeImage(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Reads the user icons of the IM element; the built-in ones stay.
     */
    public void readXML(XMLableReader reader) {
        // Icons already in the map stay. An Icon child with no name is skipped.
        if (reader.isChildNode() && Icon.XML_TAG.equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", null);
            if (name == null) {
                return;
            }
            final Image[] image = new Image[1];
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // The picture is in an IM child of the Icon element.
                    if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
                        image[0] = BaseXMLUtils.readImage(reader);
                    }
                }
            });
            // An icon with no readable picture is dropped. One with a built-in name is refused by
            // addIcon, so a file can't replace a built-in picture.
            if (image[0] != null) {
                addIcon(new Icon(name, image[0]));
            }
        }
    }

    /**
     * Writes the IM element with the user icons; the built-in ones are not written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Iterator it = iconMap.values().iterator(); it.hasNext();) {
            Icon icon = (Icon) it.next();
            // Built-ins are skipped because the constructor puts them back. A user icon whose
            // image is null is left out of the file.
            if (isBuiltIn(icon.getName()) || icon.getImage() == null) {
                continue;
            }
            writer.startTAG(Icon.XML_TAG).attr("name", icon.getName());
            BaseXMLUtils.writeImage(writer, icon.getImage());
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        IconManager cloned = (IconManager) super.clone();
        // A new map, so adding or removing icons on the copy leaves this one alone. The Icon
        // objects themselves are shared.
        cloned.iconMap = new ListMap();
        cloned.iconMap.putAll(iconMap);
        // The copy builds its own all-in-one image on first request.
        cloned.allInOneBytes = null;
        return cloned;
    }
}
