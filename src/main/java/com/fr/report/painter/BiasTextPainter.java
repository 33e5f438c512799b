/*
 * Paints a cell split by diagonal lines drawn from one corner, with text segments separated by '|'
 * placed in the wedges between the lines. Setting the text or the slash direction splits the text
 * into textList and gives evenly spaced default angles. At paint time the angles become line end
 * points for the cell size; two- and three-part cells get fixed angles instead, and each wedge is
 * drawn before the lines. The lists share one index per line, the wedge texts number one more than
 * the lines, and the end points are serialized by hand.
 */
package com.fr.report.painter;

import com.fr.base.AbstractPainter;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.serializable.Point2DSerializable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 斜分单元格painter。
 */
public class BiasTextPainter extends AbstractPainter {
    /**
     * Raw text with '|' between segments; it must not be null, since its length is read whenever
     * the lists are rebuilt.
     */
    private String text = null;

    /**
     * Line angles in degrees from the horizontal, one per '|' in the text.
     */
    private List angleList = new ArrayList();
    //线的终点坐标
    private transient List lineEndList = new ArrayList();
    /**
     * One text per wedge, so it holds one more entry than angleList after
     * generateTextListAndAngleList.
     */
    private List textList = new ArrayList();
    //是否为长对角线
    private List isLargeDiagonal = new ArrayList();
    private boolean isCenter = false;
    
    //斜分 / 还是 \
    private boolean isBackSlash = false;

    /**
     * 入流
     *
     * @param in 流
     * @throws ClassNotFoundException 找不到类
     * @throws IOException            IO错误
     */
    private void readObject(ObjectInputStream in)
            throws ClassNotFoundException, IOException {
        // The default fields are read first, in the same order writeObject wrote them, then the
        // count and that many points.
        in.defaultReadObject();

        int linelength = in.readInt();
        // A transient field is null after deserialization because its initializer is not run, so
        // the list is created here.
        if (lineEndList == null) {
            lineEndList = new ArrayList();
        }
        if (linelength > 0) {
            lineEndList.clear();
            while (linelength > 0) {
                Object b = (Object) in.readObject();
                if (b != null) {
                    lineEndList.add(((Point2DSerializable) b).getPoint2D());
                }
                linelength--;

            }
        }
    }

    /**
     * 出流
     *
     * @param out 流
     * @throws IOException IO错误
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();

        // The count is written first so readObject knows how many point wrappers follow, and each
        // point is wrapped in Point2DSerializable.
        out.writeInt(this.lineEndList.size());
        for (int i = 0; i < this.lineEndList.size(); i++) {
            Point2D b = (Point2D) lineEndList.get(i);
            out.writeObject(new Point2DSerializable(b));
        }
    }


    /**
     * An empty painter, for a template to read its text into.
     */
    public BiasTextPainter() {
        this("");
    }

    public BiasTextPainter(String text) {
        setText(text);
    }

    /**
     * Splits the text at each '|' into textList, where an empty segment becomes a single space,
     * and sets one default angle per '|'. For "a|b|c" the stored starts are [0, 2, 4], textList is
     * [a, b, c] and the angles are 30 and 60. The step 90 / size is integer division, so four
     * starts give 22, 44 and 66. lineEndList and isLargeDiagonal are only cleared here and stay
     * empty until generateLineEndList runs.
     */
    private void generateTextListAndAngleList() {
        getAngleList().clear();
        getLineEndList().clear();
        getTextList().clear();
        getLargeDiagonal().clear();
        int length = getText().length(), start = 0;
        IntList indexList = new IntList();
        indexList.add(0);
        int i = 0;
        String tempStr = null;
        for (i = 0; i < length; i++) {
            if (getText().charAt(i) == '|') { //遇到斜杆
                start = indexList.get(indexList.size() - 1);
                // When i equals start the segment is empty, as with a leading '|' or two in a row,
                // so a blank is stored in its place.
                if (i != start) {
                    indexList.add(i + 1);
                    tempStr = getText().substring(start, i);
                    getTextList().add(tempStr);//分割文本
                } else {
                    indexList.add(i + 1);
                    getTextList().add(" ");
                }
            }
        }
        // The tail after the last '|' is added here; an empty tail becomes a blank, which keeps
        // the wedge count one more than the '|' count.
        if (indexList.get(indexList.size() - 1) == length) {
            getTextList().add(" ");
        } else {
            tempStr = getText().substring(indexList.get(indexList.size() - 1), length);
            getTextList().add(tempStr);//分割文本
        }
        for (i = 1; i < indexList.size(); i++) {
            if(isBackSlash)
            {
                // For a backslash the same angles are stored in reverse order, largest first: 60
                // then 30 for three starts.
                getAngleList().add(new Double(90 / indexList.size() * (indexList.size() - i)));//将单元格按角度均分
            }
            else{
                getAngleList().add(new Double(90 / indexList.size() * i));//将单元格按角度均分
            }
            
        }
    }

    /**
     * Overrides one line's angle and recomputes its end point and diagonal flag for the given cell
     * size, writing with List.set, so generateLineEndList must already have filled both lists past
     * index. The line ends on the right edge when height / width exceeds tan(angle), otherwise on
     * the bottom edge: for width 100, height 50 and 30 degrees, 0.5 < 0.577, so the end is (86.6,
     * 50).
     */
    public void setAngle(int index, double angle, double width, double height) {
        double x = 0, y = 0;

        getAngleList().set(index, new Double(angle));
        if (height / width > Math.tan(angle / 180 * Math.PI)) {//短对角线
            getLargeDiagonal().set(index, Boolean.FALSE);
            // For a backslash y is negated, because paint moves the origin to the bottom-left
            // corner and the lines rise from there.
            if(isBackSlash){ x = width;
            y = -(width * Math.tan(angle / 180 * Math.PI));
            }else{
                x = width;
                y = width * Math.tan(angle / 180 * Math.PI);   
            }
            
        } else {//长对角线
            getLargeDiagonal().set(index, Boolean.TRUE);
            if(isBackSlash){
                y=-height;            
                x = height / Math.tan(angle / 180 * Math.PI);
            }else{
                y=height;
                x = height / Math.tan(angle / 180 * Math.PI);
		
            }
        }

        getLineEndList().set(index, new Point2D.Double(x, y));
    }

    /**
     * Rebuilds the line ends from the angles. isLargeDiagonal is cleared and rebuilt here, so it
     * stays matched to the angles by index.
     */
    public void generateLineEndList(double width, double height) {
        List lineEndList = getLineEndList();

        if (lineEndList == null) {
            lineEndList = new ArrayList();
            setLineEndList(lineEndList);
        }
        lineEndList.clear();
        getLargeDiagonal().clear();
        double x = 0, y = 0;
        // With width 100 and height 50 this ratio is 0.5, so angles below about 26.57 degrees end
        // on the right edge. A zero width makes it infinite or NaN.
        double diagonalWHPercent = height / width;
        double angle = 0;
        for (int i = 0; i < getAngleList().size(); i++) {
            angle = ((Double) getAngleList().get(i)).doubleValue() / 180 * Math.PI;
            if (diagonalWHPercent > Math.tan(angle)) {//短对角线
                getLargeDiagonal().add(Boolean.FALSE);
                if(isBackSlash){       
                    x = width;
                    y = -(width * Math.tan(angle));
                }else{
                    x = width;
                    y = width * Math.tan(angle);
                    
                }
            } else {
                getLargeDiagonal().add(Boolean.TRUE);//长对角线
                if(isBackSlash){
                    y=-height;
                    x = height / Math.tan(angle);
                }else{
                    y=height;
                    x = height / Math.tan(angle);
                    
                }
            }
            lineEndList.add(new Point2D.Double(x, y));
        }
    }

    /**
     * 返回文本值
     *
     * @return 文本值
     */
    public String getText() {
        return this.text;
    }

    /**
     * 设置文本值
     *
     * @param text 文本值
     */
    public void setText(String text) {
        // Every text change rebuilds the text list and the default angles and empties the line
        // ends.
        this.text = text;
        generateTextListAndAngleList();
    }

    public List getAngleList() {
        return angleList;
    }

    public void setAngleList(List AngleList) {
        this.angleList = AngleList;
    }

    public List getLineEndList() {
        return lineEndList;
    }

    public void setLineEndList(List list) {
        lineEndList = list;
    }

    public List getTextList() {
        return textList;
    }

    public void setTextList(List list) {
        textList = list;
    }

    public List getLargeDiagonal() {
        return this.isLargeDiagonal;
    }

    public void setLargeDiagonal(List list) {
        this.isLargeDiagonal = list;
    }

    public void setIsBackSlash(boolean isSlash) {
        this.isBackSlash = isSlash;
        // The direction decides the order of the default angles, so they are rebuilt from the
        // current text.
        generateTextListAndAngleList();
    }

    public boolean getIsBackSlash() {
        return this.isBackSlash;
    }

    /**
     * 绘制单元格
     *
     * @param g       Render对象
     * @param w       单元格矩形的宽度
     * @param h       单元格矩形的高度
     * @param hAlign  水平方向的对齐方式
     * @param style   单元格样式
     */
    public void paint(Graphics g, int w, int h, int hAlign, Style style) {
        // The same rectangle at the origin serves as both the clip and the original cell bounds.
        paintBiasString((Graphics2D) g, new Rectangle2D.Double(0, 0, w, h), new Rectangle2D.Double(0, 0, w, h)
                , text, style, hAlign);
    }

    /**
     * 斜分单元格的绘制方法。
     *
     * @param g         画布对象。
     * @param clip      可用于绘图的剪子矩形。
     * @param originRec 记录整个单元格的原始范围的矩形。用于记录每一刀的末坐标等。
     * @param string    文本字符串。
     * @param style     单元格样式。
     * @param hAlign    单元格对齐方式。
     */
    private void paintBiasString(Graphics2D g, Rectangle2D clip, Rectangle2D originRec, String string, Style style, int hAlign) {
        // Text without any '|' paints nothing, neither text nor lines, so past this point there
        // are at least two wedges.
        if (string == null || string.indexOf("|") == -1) {
            return;
        }
        FRFont frFont;
        BiasZone[] zones;

        // Drawing happens on a copy of the Graphics so the translation, hints, font and paint set
        // below do not carry over to the caller's context.
        g = (Graphics2D) g.create();
        // All line ends are relative to this origin: the top-left corner normally, and the
        // bottom-left corner for a backslash, where the y values are negative.
        if(isBackSlash){
            g.translate(clip.getX(), clip.getMaxY());
        }else{
            g.translate(clip.getX(), clip.getY());
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Stroke bs = g.getStroke();
        g.setStroke(bs);
        if (string.length() > 0) {
            // A null style falls back to Style.DEFAULT_STYLE, whose font must be present since its
            // foreground is read next.
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }

            frFont = style.getFRFont();
            if (!ComparatorUtils.equals(frFont, g.getFont())) {
                g.setFont(frFont);
            }

            Color fc = frFont.getForeground();

            if (!ComparatorUtils.equals(fc, g.getPaint())) {
                g.setPaint(fc);
            }
//                        线终点
            //geometry operation

            generateLineEndList(clip.getWidth(), clip.getHeight());
            // The line ends were just rebuilt from angleList, so setAngle can overwrite entries by
            // index in the branches below. zoneNum is the number of text segments.
            int zoneNum = textList.size();

            zones = new BiasZone[zoneNum];
            // Two wedges: the one line runs along the true diagonal. For a 100 by 50 cell the
            // angle is atan2(50, 100) = 26.57 degrees; the ratio 0.5 is not above tan = 0.5, so
            // the end is (100, 50), the far corner.
            if (zoneNum == 2) {
                double tempAngle;
                tempAngle = Math.atan2(clip.getHeight(), clip.getWidth()) * 180 / Math.PI;
                setAngle(0, tempAngle, clip.getWidth(), clip.getHeight());
                if (isBackSlash) {
                    // Each zone gets the two angles that bound its wedge, its text and the style;
                    // for a backslash the wedges run from 90 degrees down to 0.
                    zones[0] = new BiasZone(clip, (double) 90, ((Double) getAngleList().get(0)).doubleValue(), (String) getTextList().get(0), style, 1, false,isBackSlash);
                    zones[1] = new BiasZone(clip, ((Double) getAngleList().get(0)).doubleValue(), 0.0, (String) getTextList().get(1), style, 2, false,isBackSlash);

                } else {
                        zones[0] = new BiasZone(clip, (double) 0, ((Double) getAngleList().get(0)).doubleValue(), (String) getTextList().get(0), style, 1, false,isBackSlash);
                        zones[1] = new BiasZone(clip, ((Double) getAngleList().get(0)).doubleValue(), 90d, (String) getTextList().get(1), style, 2, false,isBackSlash);
                }

            } else if (zoneNum == 3) {
                double tempAngle1, tempAngle2;
                if (isBackSlash) {
                    // Three wedges: one line ends two thirds of the way down the right edge and
                    // the other two thirds along the bottom edge. For a 90 by 60 cell, tempAngle1
                    // = atan(40 / 90) = 23.96 degrees, giving (90, 40), and tempAngle2 = 90 -
                    // atan(60 / 60) = 45 degrees, giving (60, 60).
                    tempAngle1 = 180 * Math.atan((2 * clip.getHeight() / 3) / clip.getWidth()) / Math.PI;
                    tempAngle2 = 180 * (Math.PI / 2 - Math.atan((2 * clip.getWidth() / 3) / clip.getHeight())) / Math.PI;
                    // With a backslash the two angles swap indices, so index 0 holds the steeper
                    // line.
                    setAngle(0, tempAngle2, clip.getWidth(), clip.getHeight());
                    setAngle(1, tempAngle1, clip.getWidth(), clip.getHeight());
                    zones[0] = new BiasZone(clip, (double) 90, ((Double) getAngleList().get(0)).doubleValue(), (String) getTextList().get(0), style, 1, false,isBackSlash);
                    zones[1] = new BiasZone(clip, ((Double) getAngleList().get(0)).doubleValue(), ((Double) getAngleList().get(1)).doubleValue(), (String) getTextList().get(1), style, 3, isCenter,isBackSlash);
                    zones[2] = new BiasZone(clip, ((Double) getAngleList().get(1)).doubleValue(), 0.0, (String) getTextList().get(2), style, 2, false,isBackSlash);
                } else {
                    tempAngle1 = 180 * Math.atan((2 * clip.getHeight() / 3) / clip.getWidth()) / Math.PI;
                    tempAngle2 = 180 * (Math.PI / 2 - Math.atan((2 * clip.getWidth() / 3) / clip.getHeight())) / Math.PI;
                    setAngle(0, tempAngle1, clip.getWidth(), clip.getHeight());
                    setAngle(1, tempAngle2, clip.getWidth(), clip.getHeight());

                    zones[0] = new BiasZone(clip, (double) 0, ((Double) getAngleList().get(0)).doubleValue(), (String) getTextList().get(0), style, 1, false,isBackSlash);
                    zones[1] = new BiasZone(clip, ((Double) getAngleList().get(0)).doubleValue(), ((Double) getAngleList().get(1)).doubleValue(), (String) getTextList().get(1), style, 3, isCenter,isBackSlash);
                    zones[2] = new BiasZone(clip, ((Double) getAngleList().get(1)).doubleValue(), 90d, (String) getTextList().get(2), style, 2, false,isBackSlash);
                }
            } else {
                // Four or more wedges keep the evenly spaced angles from
                // generateTextListAndAngleList, with the first and last zones closed by 90 and 0
                // degrees in the order the slash direction sets.
                if(isBackSlash){
                zones[0] = new BiasZone(clip, (double) 90, ((Double) getAngleList().get(0)).doubleValue(), (String) getTextList().get(0), style, 3, isCenter,isBackSlash);
                zones[zoneNum - 1] = new BiasZone(clip, ((Double) getAngleList().get(getAngleList().size() - 1)).doubleValue(), (double) 0, (String) getTextList().get(getTextList().size() - 1), style, 3, isCenter,isBackSlash);
                for (int i = 1; i < zoneNum - 1; i++) {
                    zones[i] = new BiasZone(clip, ((Double) getAngleList().get(i - 1)).doubleValue(), ((Double) getAngleList().get(i)).doubleValue(), (String) getTextList().get(i), style, 3, isCenter,isBackSlash);
                }         
            } else {
                zones[0] = new BiasZone(clip, (double) 0, ((Double) getAngleList().get(0)).doubleValue(), (String) getTextList().get(0), style, 3, isCenter,isBackSlash);
                zones[zoneNum - 1] = new BiasZone(clip, ((Double) getAngleList().get(getAngleList().size() - 1)).doubleValue(), (double) 90, (String) getTextList().get(getTextList().size() - 1), style, 3, isCenter,isBackSlash);
                for (int i = 1; i < zoneNum - 1; i++) {
                    zones[i] = new BiasZone(clip, ((Double) getAngleList().get(i - 1)).doubleValue(), ((Double) getAngleList().get(i)).doubleValue(), (String) getTextList().get(i), style, 3, isCenter,isBackSlash);
                } 
            }
        }

        // The wedges are painted before the lines, so the lines are drawn over the text.
        for (int i = 0; i < zoneNum; i++) {
            zones[i].paintZone(g, hAlign);
        }


//            draw the cutting line

            for (int i = 0; i < getLineEndList().size(); i++) {
                // Each line is drawn from the translated corner at (0, 0) to its computed end
                // point.
                Point2D workingPoint = ((Point2D) getLineEndList().get(i));
                g.draw(new Line2D.Double(0, 0, workingPoint.getX(), workingPoint.getY()));
            }

        }

    }


    /**
     * 判断对象是否相同
     *
     * @param obj 对象
     * @return 相同返回true
     */
    public boolean equals(Object obj) {
        // Only the text and the slash direction are compared; the lists derived from them are not.
        if (!(obj instanceof BiasTextPainter)) {
            return false;
        }
        return ComparatorUtils.equals(getText(), ((BiasTextPainter) obj).getText())
                && ComparatorUtils.equals(new Boolean(getIsBackSlash()),
                                          new Boolean(((BiasTextPainter) obj).isBackSlash)
        );
    }

    /**
     * String that describes this Object, which is mainly used when it is
     * exported to Excel.
     *
     * @return The string of this object
     */
    public String toString() {
        return "";
    }


    /**
     * reads Painter From File
     *
     * @param reader xmlreader
     */
    public void readXML(XMLableReader reader) {
        // setIsBackSlash regenerates the lists from the text held at that moment, and setText
        // rebuilds them again when the characters arrive.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("IsBackSlash")) {
                setIsBackSlash(reader.getAttrAsBoolean("value", false));
            }
        }
        if (reader.isCharacters()) {
            setText(reader.getContent());
        }
    }

    /**
     * Write Grid to Report xml
     *
     * @param writer xml
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The flag is written as a child tag followed by the raw text, matching what readXML looks
        // for.
        writer.startTAG("IsBackSlash").attr("value", isBackSlash).end();
        writer.textNode(text);
    }


}
