package com.fr.web.core;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;
import com.fr.web.JavaScript;
import com.fr.web.NameJavaScript;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;

/**
 * Pieces of HTML the services write.
 */
public class HTMLWriterUtils {

    private HTMLWriterUtils() {
    }

    /**
     * The form that posts the registration details as __parameters__ with op=reg_intranet.
     */
    public static Tag writeRegForm(HttpServletRequest req) {
        // The action is the servlet URL of this request; __parameters__ starts as the empty JSON
        // object "{}".
        return new Tag("form").attr("method", "post").attr("action", WebUtils.createServletURL(req))
                .sub(new Tag("input").attr("type", "hidden").attr("name", "op").attr("value", "reg_intranet"))
                .sub(new Tag("input").attr("type", "hidden").attr("name", "__parameters__").attr("value", "{}"));
    }

    /**
     * The css of a style's content: font, color, alignment, wrapping, padding and a color
     * background.
     */
    public static void contentStyle2Css(Style style, Tag tag) {
        if (style == null) {
            return;
        }
        FRFont font = style.getFRFont();
        if (font != null) {
            tag.css("font-family", font.getName());
            // The size is written in points, as the font holds it: size 9 gives "9pt".
            tag.css("font-size", font.getSize() + "pt");
            // The style is a bit mask, so bold and italic are tested apart and may both apply.
            if ((font.getStyle() & Font.BOLD) != 0) {
                tag.css("font-weight", "bold");
            }
            if ((font.getStyle() & Font.ITALIC) != 0) {
                tag.css("font-style", "italic");
            }
            Color fg = font.getForeground();
            if (fg != null) {
                tag.css("color", Utils.javaColorToCSSColor(fg));
            }
            StringBuffer decoration = new StringBuffer();
            // Any nonzero underline kind becomes a plain css underline.
            if (font.getUnderline() != 0) {
                decoration.append("underline");
            }
            if (font.isStrikethrough()) {
                // Joined by one space when both apply: "underline line-through".
                decoration.append(decoration.length() > 0 ? " " : "").append("line-through");
            }
            if (decoration.length() > 0) {
                tag.css("text-decoration", decoration.toString());
            }
        }
        tag.css("text-align", horizontalAlignment2Css(style.getHorizontalAlignment()));
        tag.css("vertical-align", verticalAlignment2Css(style.getVerticalAlignment()));
        // text style 0 wraps, the others keep one line
        tag.css("white-space", style.getTextStyle() == 0 ? "normal" : "nowrap");
        tag.css("padding-left", style.getPaddingLeft() + "px");
        tag.css("padding-right", style.getPaddingRight() + "px");
        Background bg = style.getBackground();
        // Only a color background becomes css here; other kinds are written by writeBackground.
        if (bg instanceof ColorBackground && ((ColorBackground) bg).getColor() != null) {
            tag.css("background-color", Utils.javaColorToCSSColor(((ColorBackground) bg).getColor()));
        }
    }

    /**
     * The css of a style's four borders; a side with no line gets none.
     */
    public static void borderStyle2Css(Style style, Tag tag) {
        if (style == null) {
            return;
        }
        // Every side is set, a side without a line as "none".
        tag.css("border-top", border2Css(style.getBorderTop(), style.getBorderTopColor()));
        tag.css("border-left", border2Css(style.getBorderLeft(), style.getBorderLeftColor()));
        tag.css("border-bottom", border2Css(style.getBorderBottom(), style.getBorderBottomColor()));
        tag.css("border-right", border2Css(style.getBorderRight(), style.getBorderRightColor()));
    }

    /**
     * The css border of a line style, such as "1px solid rgb(0,0,0)"; line style 0 gives "none".
     */
    public static String border2Css(int lineStyle, Color color) {
        if (lineStyle == 0) {
            return "none";
        }
        // At least 1px, even for a line style whose drawn size is 0.
        int width = Math.max(1, GraphHelper.getLineStyleSize(lineStyle));
        String kind;
        // Line style codes not listed below draw solid.
        switch (lineStyle) {
            case 6:
                kind = "double";
                break;
            case 4:
            case 7:
                kind = "dotted";
                break;
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                kind = "dashed";
                break;
            default:
                kind = "solid";
        }
        // A null color draws black.
        return width + "px " + kind + " " + Utils.javaColorToCSSColor(color == null ? Color.black : color);
    }

    // SwingConstants: 0 center, 2 left, 4 right
    private static String horizontalAlignment2Css(int alignment) {
        // Any value but 0 and 4, left included, gives "left".
        switch (alignment) {
            case 0:
                return "center";
            case 4:
                return "right";
            default:
                return "left";
        }
    }

    // SwingConstants: 0 center, 1 top, 3 bottom
    private static String verticalAlignment2Css(int alignment) {
        // Any value but 1 and 3, center included, gives "middle".
        switch (alignment) {
            case 1:
                return "top";
            case 3:
                return "bottom";
            default:
                return "middle";
        }
    }

    /**
     * The hyperlinks of a group as the object FR.doHyperlink takes: {"links": [{"name", "js"}]}.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repository) throws JSONException {
        JSONArray links = new JSONArray();
        if (group != null) {
            for (int i = 0, size = group.size(); i < size; i++) {
                NameJavaScript njs = group.getNameHyperlink(i);
                JavaScript js = njs == null ? null : njs.getJavaScript();
                // A link without a script is left out, so the array can be shorter than the group;
                // a null or empty group gives {"links":[]}.
                if (js == null) {
                    continue;
                }
                links.put(new JSONObject().put("name", njs.getName()).put("js", js.createJS(repository)));
            }
        }
        return new JSONObject().put("links", links).toString();
    }

    /**
     * An img tag showing the image kept in the repository; a null image gives a blank img of the
     * size. With fitSize the image is stretched to the size.
     */
    public static Tag createRepoImageTag(Image image, int width, int height, boolean fitSize, Repository repository) {
        Tag img = new Tag("img").attr("border", "0");
        if (image != null) {
            img.attr("src", repository.checkoutObject(image, "image"));
        }
        // Without fitSize the img takes the image's own size; a null image still takes the given
        // size so the layout keeps its space.
        if (fitSize || image == null) {
            img.css("width", width + "px").css("height", height + "px");
        }
        return img;
    }

    /**
     * Sets the image, kept in the repository, as the tag's background.
     */
    public static void writeTagBackground(Tag tag, Image image, Repository repository) {
        if (image == null) {
            return;
        }
        // no-repeat shows the image once from the tag's top left corner instead of tiling it.
        tag.css("background-image", "url(" + repository.checkoutObject(image, "image") + ")")
                .css("background-repeat", "no-repeat");
    }

    /**
     * A background as JSON for the browser: its own JSON, with an image background's image kept in
     * the repository and given by its url. Null gives null.
     */
    public static JSONObject jsonBackground(Background background, Repository repository) throws JSONException {
        if (background == null) {
            return null;
        }
        JSONObject jo = background.toJSONObject();
        // An image background without an image keeps its own JSON only, with no url.
        if (background instanceof ImageBackground && ((ImageBackground) background).getImage() != null) {
            jo.put("url", repository.checkoutObject(((ImageBackground) background).getImage(), "image"));
        }
        return jo;
    }

    /**
     * Writes a background on the tag. A color background is a css background color; any other
     * background is painted at the size of the dimension into an image kept in the repository:
     * as the tag's css background, or, with asImageTag, as an img filling the tag (browsers
     * print img tags but not css backgrounds). With notSupportARGB the image is painted with no
     * alpha, for targets that can't show it. A null background writes nothing.
     */
    public static void writeBackground(Tag tag, Background background, BackgroundDimension dimension,
                                       boolean asImageTag, Repository repository, boolean notSupportARGB) {
        if (background == null) {
            return;
        }
        // A color needs no image; a color background without a color writes nothing.
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            if (color != null) {
                tag.css("background-color", Utils.javaColorToCSSColor(color));
            }
            return;
        }
        int width = dimension == null ? 0 : dimension.getWidth();
        int height = dimension == null ? 0 : dimension.getHeight();
        // No dimension, or a side of zero or less, writes nothing, since a BufferedImage can't be
        // made at that size.
        if (width <= 0 || height <= 0) {
            return;
        }
        // ARGB keeps the unpainted parts of the background transparent, so what lies under the tag
        // shows through.
        BufferedImage image = new BufferedImage(width, height,
                notSupportARGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        if (notSupportARGB) {
            // Filled white first, since an RGB image starts black wherever the background leaves
            // it unpainted.
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, width, height);
        }
        background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        g2d.dispose();
        if (asImageTag) {
            // relative makes the tag the box the absolute img is placed in, so left 0 and top 0
            // are the tag's corner; z-index -1 puts the img under the tag's content. fitSize sizes
            // it to the dimension: 200 by 50 gives a 200px by 50px img.
            tag.css("position", "relative");
            tag.sub(createRepoImageTag(image, width, height, true, repository)
                    .css("position", "absolute").css("left", "0px").css("top", "0px").css("z-index", "-1"));
        } else {
            writeTagBackground(tag, image, repository);
        }
    }

    /**
     * The frame that shows a chart glyph: its drawing is kept in the repository and the frame
     * loads it by the URL the repository gives.
     */
    public static Tag createChartGlyphTag(String id, com.fr.chart.core.glyph.ChartGlyph glyph, String[] dependence, int width, int height, Repository repo) {
        // The id is passed as the checkout type, so the frame's id and the chartID in its URL are
        // the same string.
        String url = repo.checkoutObject(com.fr.report.core.PaintUtils.chartGlyph2JSMap(glyph, dependence, width, height, repo), id);
        return new Tag("iframe").attr("id", id).attr("src", url).attr("frameborder", "0").attr("scrolling", "no")
                .css("width", width + "px").css("height", height + "px");
    }
}
