package com.fr.base.xml;

import com.fr.base.AttachmentSource;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.ClassLoadUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.TextFormat;
import com.fr.web.JavaScript;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Reads and writes the shared pieces of the XML files: parameters, styles, fonts, backgrounds,
 * formats, images, XMLable objects and the value objects of cells, parameters and formulas.
 * <p>
 * A value object is written as an O element whose t attribute names its kind (no t: a string
 * held as the element's text). {@link #Object_XML_Writer_Finder} writes it and
 * {@link #Object_Tokenizer} reads it; the report layer puts in its own subclasses of both so that
 * report objects travel the same way.
 */
public class BaseXMLUtils {
    public static final String OBJECT_TAG = "O";

    /**
     * Reads value objects; replaced by the report layer with one that knows more kinds.
     */
    public static ObjectTokenizer Object_Tokenizer = new ObjectTokenizer();

    /**
     * Finds the writer of a value object; replaced together with {@link #Object_Tokenizer}.
     */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new ObjectXMLWriterFinder();

    private BaseXMLUtils() {
    }

    // ---------------------------------------------------------------- files

    /**
     * Parses the stream and hands its root element to the file reader. A stream that does not
     * parse gives the reader's errorHandler value. The stream is closed.
     */
    public static Object readXMLFile(InputStream in, XMLFileReader fileReader) throws Exception {
        // A null stream gives the error value without parsing anything.
        if (in == null) {
            return fileReader.errorHandler();
        }
        XMLableReader reader;
        try {
            reader = XMLableReader.createXMLableReader(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return fileReader.errorHandler();
        } finally {
            // The stream is closed on every path, parse errors included, and before
            // readFileContent runs.
            in.close();
        }
        // A null reader is treated like a parse failure.
        if (reader == null) {
            return fileReader.errorHandler();
        }
        return fileReader.readFileContent(reader);
    }

    /**
     * Writes a whole document in UTF-8 and flushes it; the stream stays open.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter xmlWriter) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlWriter.writeXML(writer);
        // The stream is flushed but not closed; the caller owns it.
        writer.flush();
    }

    /**
     * Reads an XML document held in a string into the given object and answers that object.
     */
    public static XMLReadable readStringAsXMLable(String xml, XMLReadable xmlable) {
        // Null text or a null target gives back the target untouched.
        if (xml == null || xmlable == null) {
            return xmlable;
        }
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml));
            if (reader != null) {
                reader.readXMLObject(xmlable);
            }
        } catch (Exception e) {
            // A parse failure is logged, and the target comes back filled only as far as reading
            // got.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return xmlable;
    }

    /**
     * Makes a text fit to be an XML name: characters a name can not hold become '_', and a name
     * that would start with a digit, '-' or '.' gets a leading '_'.
     */
    public static String xmlAttrEncode(String text) {
        // Even empty or null text gives a usable name.
        if (text == null || text.length() == 0) {
            return "_";
        }
        // The capacity leaves room for the text plus the one prefix character.
        StringBuffer sb = new StringBuffer(text.length() + 1);
        char first = text.charAt(0);
        // Any first character other than a letter, '_' or ':' gets the prefix, and is still copied
        // or replaced in the loop. "1a b" gives "_1a_b" and "#x" gives "__x".
        if (!(Character.isLetter(first) || first == '_' || first == ':')) {
            sb.append('_');
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character decides what a letter or digit is, so non-ASCII letters pass unchanged.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- parameters

    /**
     * Reads the Parameter children of the element the reader stands on.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only Parameter children count and others are skipped; no Parameter children
                // gives an empty array.
                if (reader.isChildNode() && Parameter.XML_TAG.equals(reader.getTagName())) {
                    list.add(readParameter(reader));
                }
            }
        });
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    /**
     * Writes a Parameters element with one Parameter element each; null writes nothing.
     */
    public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
        if (parameters == null) {
            return;
        }
        // An empty array still writes an empty Parameters element. Null entries are skipped by
        // writeParameter.
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            writeParameter(writer, parameters[i]);
        }
        writer.end();
    }

    /**
     * Reads the Parameter element the reader stands on.
     */
    public static Parameter readParameter(XMLableReader reader) {
        Parameter parameter = new Parameter();
        reader.readXMLObject(parameter);
        return parameter;
    }

    public static void writeParameter(XMLPrintWriter writer, Parameter parameter) {
        if (parameter == null) {
            return;
        }
        writer.startTAG(Parameter.XML_TAG);
        parameter.writeXML(writer);
        writer.end();
    }

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        if (columnRow == null) {
            return;
        }
        writer.startTAG("ColumnRow").attr("column", columnRow.getColumn()).attr("row", columnRow.getRow()).end();
    }

    // ---------------------------------------------------------------- style

    /**
     * Reads the Style element the reader stands on, as written by writeStyle.
     */
    public static Style readFullStyle(XMLableReader reader) {
        // Reading starts from Style.DEFAULT_STYLE, so any missing attribute or child keeps the
        // default's value.
        XMLObject styleObject = new XMLObject(Style.DEFAULT_STYLE) {
            public void readXML(XMLableReader reader) {
                Style style = (Style) getObject();
                // This is called for the attributes and again for each child. Every derive call
                // answers a new style, so the result must be stored back with setObject.
                if (reader.isAttr()) {
                    style = style.deriveHorizontalAlignment(reader.getAttrAsInt("horizontal_alignment", style.getHorizontalAlignment()))
                            .deriveVerticalAlignment(reader.getAttrAsInt("vertical_alignment", style.getVerticalAlignment()))
                            .deriveTextStyle(reader.getAttrAsInt("textStyle", style.getTextStyle()))
                            .deriveVerticalText(reader.getAttrAsInt("verticalText", style.getVerticalText()))
                            .deriveRotation(reader.getAttrAsInt("rotation", style.getRotation()))
                            .deriveImageLayout(reader.getAttrAsInt("imageLayout", style.getImageLayout()))
                            .derivePaddingLeft(reader.getAttrAsInt("paddingLeft", style.getPaddingLeft()))
                            .derivePaddingRight(reader.getAttrAsInt("paddingRight", style.getPaddingRight()))
                            .deriveSpacingBefore(reader.getAttrAsInt("spacingBefore", style.getSpacingBefore()))
                            .deriveSpacingAfter(reader.getAttrAsInt("spacingAfter", style.getSpacingAfter()))
                            .deriveLineSpacing(reader.getAttrAsInt("lineSpacing", style.getLineSpacing()));
                } else if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if (isFRFontTagName(tagName)) {
                        style = style.deriveFRFont(readFRFont(reader));
                    } else if ("Background".equals(tagName)) {
                        style = style.deriveBackground(readBackground(reader));
                    } else if ("Format".equals(tagName)) {
                        style = style.deriveFormat(readFormat(reader));
                    } else if ("Border".equals(tagName)) {
                        // readBorder starts from the style read so far, so the border sides add to
                        // what is already taken.
                        style = readBorder(reader, style);
                    }
                }
                setObject(style);
            }
        };
        reader.readXMLObject(styleObject);
        return (Style) styleObject.getObject();
    }

    private static Style readBorder(XMLableReader reader, Style style) {
        XMLObject borderObject = new XMLObject(style) {
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                Style s = (Style) getObject();
                String tagName = reader.getTagName();
                if ("Top".equals(tagName)) {
                    // A side with no style attribute reads as 0, and one with no color reads as
                    // black. writeBorderSide leaves out a null color, so a null color comes back
                    // black.
                    s = s.deriveBorderTop(reader.getAttrAsInt("style", 0), reader.getAttrAsColor("color", Color.black));
                } else if ("Left".equals(tagName)) {
                    s = s.deriveBorderLeft(reader.getAttrAsInt("style", 0), reader.getAttrAsColor("color", Color.black));
                } else if ("Bottom".equals(tagName)) {
                    s = s.deriveBorderBottom(reader.getAttrAsInt("style", 0), reader.getAttrAsColor("color", Color.black));
                } else if ("Right".equals(tagName)) {
                    s = s.deriveBorderRight(reader.getAttrAsInt("style", 0), reader.getAttrAsColor("color", Color.black));
                }
                setObject(s);
            }
        };
        reader.readXMLObject(borderObject);
        return (Style) borderObject.getObject();
    }

    /**
     * Writes the whole style as one Style element; null writes nothing.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        if (style == null) {
            return;
        }
        writer.startTAG("Style")
                .attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment())
                .attr("textStyle", style.getTextStyle())
                .attr("verticalText", style.getVerticalText())
                .attr("rotation", style.getRotation())
                .attr("imageLayout", style.getImageLayout())
                .attr("paddingLeft", style.getPaddingLeft())
                .attr("paddingRight", style.getPaddingRight())
                .attr("spacingBefore", style.getSpacingBefore())
                .attr("spacingAfter", style.getSpacingAfter())
                .attr("lineSpacing", style.getLineSpacing());
        writeFRFont(writer, style.getFRFont());
        writeBackground(writer, style.getBackground());
        // The Border element and all four sides are always written, even when no border is set.
        writer.startTAG("Border");
        writeBorderSide(writer, "Top", style.getBorderTop(), style.getBorderTopColor());
        writeBorderSide(writer, "Left", style.getBorderLeft(), style.getBorderLeftColor());
        writeBorderSide(writer, "Bottom", style.getBorderBottom(), style.getBorderBottomColor());
        writeBorderSide(writer, "Right", style.getBorderRight(), style.getBorderRightColor());
        writer.end();
        writeFormat(writer, style.getFormat());
        writer.end();
    }

    private static void writeBorderSide(XMLPrintWriter writer, String tag, int lineStyle, Color color) {
        writer.startTAG(tag).attr("style", lineStyle);
        if (color != null) {
            writer.attr("color", color.getRGB());
        }
        writer.end();
    }

    // ---------------------------------------------------------------- font

    public static boolean isFRFontTagName(String tagName) {
        return "FRFont".equals(tagName) || "Font".equals(tagName);
    }

    /**
     * Reads the FRFont element the reader stands on. The size is the font's FR size (points
     * times 8).
     */
    public static FRFont readFRFont(XMLableReader reader) {
        // A missing name, style or size comes from FRFont.getInstance().
        FRFont defaultFont = FRFont.getInstance();
        String name = reader.getAttrAsString("name", defaultFont.getName());
        int style = reader.getAttrAsInt("style", defaultFont.getStyle());
        // The size stays in FR units throughout, the same unit writeFRFont writes with getFRSize.
        int size = reader.getAttrAsInt("size", defaultFont.getFRSize());
        FRFont font = FRFont.getInstanceFromFRSize(name, style, size);
        Color foreground = reader.getAttrAsColor("foreground", null);
        if (foreground != null) {
            font = font.applyForeground(foreground);
        }
        // Underline is always applied, 0 when absent, because writeFRFont leaves out 0.
        font = font.applyUnderline(reader.getAttrAsInt("underline", 0));
        if (reader.getAttrAsBoolean("isStrikethrough", false)) {
            font = font.applyStrikethrough(true);
        }
        if (reader.getAttrAsBoolean("isShadow", false)) {
            font = font.applyShadow(true);
        }
        if (reader.getAttrAsBoolean("isSuperscript", false)) {
            font = font.applySuperscript(true);
        }
        if (reader.getAttrAsBoolean("isSubscript", false)) {
            font = font.applySubscript(true);
        }
        return font;
    }

    /**
     * Writes the font as an FRFont element; null writes nothing.
     */
    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        if (font == null) {
            return;
        }
        writer.startTAG("FRFont")
                .attr("name", font.getName())
                .attr("style", font.getStyle())
                .attr("size", font.getFRSize());
        // Each optional attribute is written only when it differs from the default readFRFont
        // assumes.
        if (font.getForeground() != null) {
            writer.attr("foreground", font.getForeground().getRGB());
        }
        if (font.getUnderline() != 0) {
            writer.attr("underline", font.getUnderline());
        }
        if (font.isStrikethrough()) {
            writer.attr("isStrikethrough", true);
        }
        if (font.isShadow()) {
            writer.attr("isShadow", true);
        }
        if (font.isSuperscript()) {
            writer.attr("isSuperscript", true);
        }
        if (font.isSubscript()) {
            writer.attr("isSubscript", true);
        }
        writer.end();
    }

    // ---------------------------------------------------------------- background

    /**
     * Reads the Background element the reader stands on; its name attribute gives the kind.
     * An unknown kind gives null.
     */
    public static Background readBackground(XMLableReader reader) {
        // The kind comes from the name attribute, not from the tag.
        String name = reader.getAttrAsString("name", null);
        if ("ColorBackground".equals(name)) {
            return ColorBackground.getInstance(reader.getAttrAsColor("color", null));
        } else if ("GradientBackground".equals(name)) {
            GradientBackground bg = new GradientBackground(reader.getAttrAsColor("color1", Color.white),
                    reader.getAttrAsColor("color2", Color.black), reader.getAttrAsInt("direction", GradientBackground.LEFT2RIGHT));
            // Attributes that are absent keep the values the constructor set.
            bg.setUseCell(reader.getAttrAsBoolean("useCell", bg.isUseCell()));
            bg.setCyclic(reader.getAttrAsBoolean("cyclic", bg.isCyclic()));
            bg.setBeginPlace(reader.getAttrAsFloat("begin", bg.getBeginPlace()));
            bg.setFinishPlace(reader.getAttrAsFloat("finish", bg.getFinishPlace()));
            return bg;
        } else if ("IntervalColorBackground".equals(name)) {
            IntervalColorBackground bg = new IntervalColorBackground(reader.getAttrAsColor("color", null),
                    reader.getAttrAsInt("position", 0));
            bg.setIntervalLength(reader.getAttrAsDouble("intervalLength", bg.getIntervalLength()));
            return bg;
        } else if ("PatternBackground".equals(name)) {
            return new PatternBackground(reader.getAttrAsInt("patternIndex", 0),
                    reader.getAttrAsColor("foreground", Color.black), reader.getAttrAsColor("background", Color.white));
        } else if ("ImageBackground".equals(name)) {
            ImageBackground bg = new ImageBackground(readChildImage(reader), reader.getAttrAsInt("layout", 0));
            // When absent, the specified width and height read as -1.
            bg.setSpecifiedImageWidth(reader.getAttrAsDouble("specifiedImageWidth", -1));
            bg.setSpecifiedImageHeight(reader.getAttrAsDouble("specifiedImageHeight", -1));
            return bg;
        } else if ("TextureBackground".equals(name)) {
            return new TextureBackground(readChildImage(reader));
        }
        return null;
    }

    /**
     * Writes the background as a Background element named after its kind; null writes nothing.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        writer.startTAG("Background");
        if (background instanceof ColorBackground) {
            writer.attr("name", "ColorBackground");
            writeColorAttr(writer, "color", ((ColorBackground) background).getColor());
        } else if (background instanceof GradientBackground) {
            GradientBackground bg = (GradientBackground) background;
            writer.attr("name", "GradientBackground");
            writeColorAttr(writer, "color1", bg.getColor1());
            writeColorAttr(writer, "color2", bg.getColor2());
            writer.attr("direction", bg.getDirection()).attr("useCell", bg.isUseCell()).attr("cyclic", bg.isCyclic())
                    .attr("begin", bg.getBeginPlace()).attr("finish", bg.getFinishPlace());
        } else if (background instanceof IntervalColorBackground) {
            IntervalColorBackground bg = (IntervalColorBackground) background;
            writer.attr("name", "IntervalColorBackground");
            writeColorAttr(writer, "color", bg.getColor());
            writer.attr("position", bg.getPosition()).attr("intervalLength", bg.getIntervalLength());
        } else if (background instanceof PatternBackground) {
            PatternBackground bg = (PatternBackground) background;
            writer.attr("name", "PatternBackground").attr("patternIndex", bg.getPatternIndex());
            writeColorAttr(writer, "foreground", bg.getForeground());
            writeColorAttr(writer, "background", bg.getBackground());
        } else if (background instanceof ImageBackground) {
            ImageBackground bg = (ImageBackground) background;
            writer.attr("name", "ImageBackground").attr("layout", bg.getLayout())
                    .attr("specifiedImageWidth", bg.getSpecifiedImageWidth())
                    .attr("specifiedImageHeight", bg.getSpecifiedImageHeight());
            writeImage(writer, bg.getImage());
        } else if (background instanceof TextureBackground) {
            writer.attr("name", "TextureBackground");
            writeImage(writer, ((TextureBackground) background).getImage());
        } else {
            // Other kinds write only their class name and no data. readBackground matches none of
            // those names and answers null for them.
            writer.attr("name", background.getClass().getName());
        }
        writer.end();
    }

    /**
     * A null color leaves the attribute out, and readBackground then uses its own default, such as
     * white for color1.
     */
    private static void writeColorAttr(XMLPrintWriter writer, String name, Color color) {
        if (color != null) {
            writer.attr(name, color.getRGB());
        }
    }

    private static Image readChildImage(XMLableReader reader) {
        // Reading starts from null, so no IM child gives a null image; with several IM children
        // the last one wins.
        XMLObject imageObject = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
                    setObject(readImage(reader));
                }
            }
        };
        reader.readXMLObject(imageObject);
        return (Image) imageObject.getObject();
    }

    // ---------------------------------------------------------------- format

    /**
     * Reads the Format element the reader stands on: its class and, for number and date formats,
     * its pattern.
     */
    public static Format readFormat(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", null);
        // Without a class, a pattern alone means a DecimalFormat; with neither, the result is
        // null.
        if (className == null) {
            return pattern == null ? null : new DecimalFormat(pattern);
        }
        if (className.equals(TextFormat.class.getName())) {
            // TextFormat comes from getInstance, not from a new instance.
            return TextFormat.getInstance();
        }
        try {
            // The class needs a public no-argument constructor. A failure is logged and gives
            // null.
            Object format = ClassLoadUtils.classForName(className).newInstance();
            // Only these two kinds take the pattern; for any other class it is ignored.
            if (pattern != null) {
                if (format instanceof DecimalFormat) {
                    ((DecimalFormat) format).applyPattern(pattern);
                } else if (format instanceof SimpleDateFormat) {
                    ((SimpleDateFormat) format).applyPattern(pattern);
                }
            }
            // A class that is not a Format gives null.
            return format instanceof Format ? (Format) format : null;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the format as a Format element; null writes nothing.
     */
    public static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format == null) {
            return;
        }
        writer.startTAG("Format").attr("class", format.getClass().getName());
        // Only these two kinds keep a pattern. Any other format is made again from its class
        // alone.
        if (format instanceof DecimalFormat) {
            writer.attr("pattern", ((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            writer.attr("pattern", ((SimpleDateFormat) format).toPattern());
        }
        writer.end();
    }

    // ---------------------------------------------------------------- image

    /**
     * Reads the IM element the reader stands on: a PNG in Base64. Unreadable data gives null.
     */
    public static Image readImage(XMLableReader reader) {
        String text = reader.getElementValue();
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks and characters outside the Base64 alphabet, so
            // wrapped text still reads. The writer uses the basic encoder.
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(text.trim());
            // ImageIO.read answers null when no installed reader recognises the bytes.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the image as an IM element holding a PNG in Base64; null writes nothing.
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        if (image == null) {
            return;
        }
        // Other images are drawn into a BufferedImage first, because ImageIO writes only rendered
        // images.
        BufferedImage bi = image instanceof BufferedImage ? (BufferedImage) image
                : GraphHelper.createBufferedImageFromImage(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // On failure nothing is written, so a later read finds no IM element and gives null.
            ImageIO.write(bi, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        }
        writer.startTAG("IM").textNode(java.util.Base64.getEncoder().encodeToString(out.toByteArray())).end();
    }

    // ---------------------------------------------------------------- XMLable

    /**
     * Reads the element the reader stands on into a new instance of the class its class
     * attribute names. Gives null when the class is missing or can not be made.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        Object obj;
        try {
            // The class needs a public no-argument constructor.
            obj = ClassLoadUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error("Can not create " + className + ": " + e.getMessage(), e);
            return null;
        }
        // An object whose class is not XMLable is dropped without being read into.
        if (!(obj instanceof XMLable)) {
            return null;
        }
        reader.readXMLObject((XMLable) obj);
        return (XMLable) obj;
    }

    /**
     * Writes the object as an element with the given tag and its class name in the class
     * attribute, so readXMLable can make it again. Null writes nothing.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLWriter xmlable, String tagName) {
        // Any tag will do, since readXMLable looks only at the class attribute.
        if (xmlable == null) {
            return;
        }
        writer.startTAG(tagName).attr("class", xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the JavaScript element the reader stands on, written by writeXMLable.
     */
    public static JavaScript readJavaScript(XMLableReader reader) {
        XMLable xmlable = readXMLable(reader);
        // A class that is not a JavaScript gives null, as does any failure in readXMLable.
        return xmlable instanceof JavaScript ? (JavaScript) xmlable : null;
    }

    // ---------------------------------------------------------------- value objects

    /**
     * Reads the O element the reader stands on.
     */
    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    /**
     * Reads the O element the reader stands on; floatValue tells the tokenizer that the object
     * is the value of a float element.
     */
    public static Object readObject(XMLableReader reader, boolean floatValue) {
        // The kind comes from the t attribute; no t means a string. There is no owner context at
        // this level.
        return Object_Tokenizer.tokenizerObject(reader, floatValue, reader.getAttrAsString("t", null), null);
    }

    /**
     * Writes the object as an O element; null writes nothing.
     */
    public static void writeObject(XMLPrintWriter writer, Object obj) {
        if (obj == null) {
            return;
        }
        // The finder comes from the static field, so the report layer's replacement is used here
        // too. A null writer writes nothing.
        XMLWriter objectWriter = Object_XML_Writer_Finder.findXMLWriter(obj);
        if (objectWriter != null) {
            objectWriter.writeXML(writer);
        }
    }

    /**
     * Reads value objects by the name of their kind. This one knows strings, numbers, booleans,
     * dates, colors, uploaded attachments (by id), fonts, formulas, parameters, images,
     * backgrounds, styles, formats and any XMLable; the report layer extends it and falls back on
     * it.
     */
    public static class ObjectTokenizer {

        /**
         * @param reader     stands on the element of the object
         * @param floatValue whether the object is the value of a float element
         * @param tagName    the kind of the object: the t attribute of an O element, or the tag
         *                   of an element that stands for the object itself
         * @param context    carries what the object belongs to, for kinds that hand themselves
         *                   to their owner (may be null)
         * @return the object, or null for a kind this tokenizer does not know
         */
        public Object tokenizerObject(XMLableReader reader, boolean floatValue, String tagName, ThreadLocal context) {
            // Strings are written with no t attribute, so a missing kind means a string. An
            // element with no text gives "" rather than null.
            if (tagName == null || "S".equals(tagName)) {
                String text = reader.getElementValue();
                return text == null ? "" : text;
            }
            // Only a character is written in the v attribute; every other kind keeps its value as
            // element text. The attribute wins when both are present.
            String value = reader.getAttrAsString("v", null);
            if (value == null) {
                value = reader.getElementValue();
            }
            try {
                if ("I".equals(tagName)) {
                    // Numeric text is trimmed first, so whitespace around the value does not fail
                    // the parse.
                    return Integer.valueOf(value.trim());
                } else if ("L".equals(tagName)) {
                    return Long.valueOf(value.trim());
                } else if ("D".equals(tagName)) {
                    return Double.valueOf(value.trim());
                } else if ("F".equals(tagName)) {
                    return Float.valueOf(value.trim());
                } else if ("SH".equals(tagName)) {
                    return Short.valueOf(value.trim());
                } else if ("BY".equals(tagName)) {
                    return Byte.valueOf(value.trim());
                } else if ("B".equals(tagName)) {
                    return Boolean.valueOf(value.trim());
                } else if ("C".equals(tagName)) {
                    // This value is not trimmed, unlike the numbers, so a space character
                    // survives. An empty value gives null, and only the first character is kept.
                    return value.length() == 0 ? null : new Character(value.charAt(0));
                } else if ("BigDecimal".equals(tagName)) {
                    return new BigDecimal(value.trim());
                } else if ("BigInteger".equals(tagName)) {
                    return new BigInteger(value.trim());
                } else if ("Date".equals(tagName)) {
                    // Dates travel as milliseconds since the epoch in UTC (0 is
                    // 1970-01-01T00:00:00Z), so the time zones of writer and reader do not matter.
                    return new Date(Long.parseLong(value.trim()));
                } else if ("SqlDate".equals(tagName)) {
                    return new java.sql.Date(Long.parseLong(value.trim()));
                } else if ("Time".equals(tagName)) {
                    return new java.sql.Time(Long.parseLong(value.trim()));
                } else if ("Timestamp".equals(tagName)) {
                    return new java.sql.Timestamp(Long.parseLong(value.trim()));
                } else if ("Color".equals(tagName)) {
                    // getRGB is a signed int with alpha in the top byte, so opaque white is
                    // written as -1. Parsing through long also accepts the unsigned form:
                    // 4294967295 casts to -1. The true flag keeps the alpha byte.
                    return new Color((int) Long.parseLong(value.trim()), true);
                } else if ("Attachment".equals(tagName)) {
                    return AttachmentSource.getAttachment(value.trim());
                }
            } catch (RuntimeException e) {
                // A value that does not parse (or is missing) reads as its text.
                FRContext.getLogger().error("Bad value of kind " + tagName + ": " + value, e);
                // When both v and the text are missing, value is null, so the result is null.
                return value;
            }
            // Only kinds not handled above reach this point. These kinds are read from attributes
            // or child elements rather than from a single value.
            if ("Formula".equals(tagName)) {
                Formula formula = new Formula();
                reader.readXMLObject(formula);
                return formula;
            } else if ("Parameter".equals(tagName)) {
                return readParameter(reader);
            } else if ("Image".equals(tagName)) {
                return readChildImage(reader);
            } else if ("XMLable".equals(tagName)) {
                return readXMLable(reader);
            } else if ("Array".equals(tagName)) {
                final List list = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && OBJECT_TAG.equals(reader.getTagName())) {
                            // An entry marked null="true" stands for a null, so the array keeps
                            // its length and positions. For example, {1, null} reads back with
                            // null at index 1.
                            list.add(reader.getAttrAsBoolean("null", false) ? null : readObject(reader));
                        }
                    }
                });
                // The result is always an Object[], whatever the kinds of the entries were.
                return list.toArray();
            }
            // The remaining kinds are an O element holding one child named after the kind. With
            // several matching children the last one wins; no match, or an unknown kind, gives
            // null.
            final String kind = tagName;
            XMLObject child = new XMLObject(null) {
                public void readXML(XMLableReader reader) {
                    if (!reader.isChildNode()) {
                        return;
                    }
                    String tag = reader.getTagName();
                    // A Font child is accepted as well as FRFont, as in readFullStyle.
                    if ("FRFont".equals(kind) && isFRFontTagName(tag)) {
                        setObject(readFRFont(reader));
                    } else if ("Background".equals(kind) && "Background".equals(tag)) {
                        setObject(readBackground(reader));
                    } else if ("Style".equals(kind) && "Style".equals(tag)) {
                        setObject(readFullStyle(reader));
                    } else if ("Format".equals(kind) && "Format".equals(tag)) {
                        setObject(readFormat(reader));
                    }
                }
            };
            reader.readXMLObject(child);
            return child.getObject();
        }
    }

    /**
     * Finds how a value object is written as an O element. The report layer extends it and
     * falls back on it.
     */
    public static class ObjectXMLWriterFinder {

        /**
         * A writer that writes obj as a whole O element.
         */
        public XMLWriter findXMLWriter(final Object obj) {
            return new XMLWriter() {
                public void writeXML(XMLPrintWriter writer) {
                    writeBaseObject(writer, obj);
                }
            };
        }
    }

    private static void writeBaseObject(XMLPrintWriter writer, Object obj) {
        writer.startTAG(OBJECT_TAG);
        // There is no t attribute here; the tokenizer reads an O element without one as a string.
        if (obj instanceof String) {
            writer.textNode((String) obj);
        } else if (obj instanceof Integer) {
            writer.attr("t", "I").textNode(obj.toString());
        } else if (obj instanceof Long) {
            writer.attr("t", "L").textNode(obj.toString());
        } else if (obj instanceof Double) {
            writer.attr("t", "D").textNode(obj.toString());
        } else if (obj instanceof Float) {
            writer.attr("t", "F").textNode(obj.toString());
        } else if (obj instanceof Short) {
            writer.attr("t", "SH").textNode(obj.toString());
        } else if (obj instanceof Byte) {
            writer.attr("t", "BY").textNode(obj.toString());
        } else if (obj instanceof Boolean) {
            writer.attr("t", "B").textNode(obj.toString());
        } else if (obj instanceof Character) {
            // The character goes in the v attribute, not the text, because the reader takes that
            // value untrimmed.
            writer.attr("t", "C").attr("v", obj.toString());
        } else if (obj instanceof BigDecimal) {
            // toString may use an exponent, for example 1E+3, which new BigDecimal reads back with
            // the same scale.
            writer.attr("t", "BigDecimal").textNode(((BigDecimal) obj).toString());
        } else if (obj instanceof BigInteger) {
            writer.attr("t", "BigInteger").textNode(obj.toString());
        } else if (obj instanceof java.sql.Timestamp) {
            writer.attr("t", "Timestamp").textNode(String.valueOf(((Date) obj).getTime()));
        } else if (obj instanceof java.sql.Time) {
            writer.attr("t", "Time").textNode(String.valueOf(((Date) obj).getTime()));
        } else if (obj instanceof java.sql.Date) {
            writer.attr("t", "SqlDate").textNode(String.valueOf(((Date) obj).getTime()));
        } else if (obj instanceof Date) {
            writer.attr("t", "Date").textNode(String.valueOf(((Date) obj).getTime()));
        } else if (obj instanceof Color) {
            writer.attr("t", "Color").textNode(String.valueOf(((Color) obj).getRGB()));
        } else if (obj instanceof FRFont) {
            // The O element carries only the kind. The object follows as a child element of the
            // same name, which the tokenizer looks for.
            writer.attr("t", "FRFont");
            writeFRFont(writer, (FRFont) obj);
        } else if (obj instanceof Background) {
            writer.attr("t", "Background");
            writeBackground(writer, (Background) obj);
        } else if (obj instanceof Style) {
            writer.attr("t", "Style");
            writeStyle(writer, (Style) obj);
        } else if (obj instanceof Format) {
            writer.attr("t", "Format");
            writeFormat(writer, (Format) obj);
        } else if (obj instanceof Image) {
            writer.attr("t", "Image");
            writeImage(writer, (Image) obj);
        } else if (obj.getClass() == Formula.class) {
            writer.attr("t", "Formula");
            ((Formula) obj).writeXML(writer);
        } else if (obj.getClass() == Parameter.class) {
            writer.attr("t", "Parameter");
            ((Parameter) obj).writeXML(writer);
        } else if (obj instanceof XMLable) {
            // The class name sits on the O element itself, where readXMLable looks for it.
            writer.attr("t", "XMLable").attr("class", obj.getClass().getName());
            ((XMLable) obj).writeXML(writer);
        } else if (obj instanceof Object[]) {
            writer.attr("t", "Array");
            Object[] array = (Object[]) obj;
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null) {
                    // A null entry still takes a place, so positions stay the same when read back.
                    writer.startTAG(OBJECT_TAG).attr("null", true).end();
                } else {
                    // This goes through the finder, so entries of kinds the report layer adds are
                    // written its way.
                    writeObject(writer, array[i]);
                }
            }
        } else {
            // Kinds no reader knows are kept as their text.
            writer.textNode(obj.toString());
        }
        writer.end();
    }
}
