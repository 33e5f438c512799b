/*
 * Holds a sheet's direction, start and end index, copy-index string, max count, count and
 * show-blank flag, and reads and writes them as attributes of one WorkSheetAttr element. Each
 * field starts at a default: direction 2, the ints -1, an empty string and false. writeXML omits
 * any attribute still at its default, and readXML sets only the attributes present, so a default
 * round-trips by its absence. clone yields an independent copy because every field is a primitive
 * or an immutable String.
 */
package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * 报表的属性，包括报表的方向和索引
 */
public class WorkSheetAttr implements XMLReadable, Cloneable, Serializable {
    /**
     * Tag written by writeXML; WorkSheet.readXML also reads LinearReportAttr and ComplexSheetAttr
     * elements into this type.
     */
    public final static String XML_TAG = "WorkSheetAttr";
    /**
     * 2 is the default and is never written; WorkSheet.cloneWithoutCellCase copies this object
     * only when direction is not 2.
     */
    private byte direction = 2;
    /**
     * -1 means unset for this field and the other int fields; writeXML writes them only when above
     * -1, so any negative value is left out and reads back as -1.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    /**
     * Empty means unset and is not written; it must stay non-null, since writeXML calls length()
     * on it.
     */
    private String indexsToCopy = "";
    private int maxCount = -1;
    private int count = -1;

    private boolean isShowBlank = false;

    public WorkSheetAttr() {
    }

    /**
     * 获取方向
     * 
     * @return 方向
     */
    public byte getDirection() {
        return direction;
    }

    /**
     * 设置方向
     * 
     * @param direction
     *            方向
     */
    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * 获取开始索引
     * 
     * @return 开始索引
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * 设置开始索引
     * 
     * @param startIndex
     *            开始索引
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * 获取结束索引
     * 
     * @return 结束索引
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * 设置结束索引
     * 
     * @param endIndex
     *            结束索引
     */
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * 获取复制索引字符串
     * 
     * @return 复制索引字符串
     */
    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    /**
     * 设置复制索引字符串
     * 
     * @param indexsToCopy
     *            复制索引字符串
     */
    public void setIndexsToCopy(String indexsToCopy) {
        this.indexsToCopy = indexsToCopy;
    }

    /**
     * 获取最大行数或者列数
     * 
     * @return 最大行数或者列数
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * 设置最大行数或者列数
     * 
     * @param maxRowOrColumn
     *            最大行数或者列数
     */
    public void setMaxCount(int maxRowOrColumn) {
        this.maxCount = maxRowOrColumn;
    }

    /**
     * 获取行数或者列数
     * 
     * @return 行数或者列数
     */
    public int getCount() {
        return count;
    }

    /**
     * 设置行数或者列数
     * 
     * @param count
     *            行数或者列数
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 获取是否显示空白
     * 
     * @return 是否显示空白
     */
    public boolean isShowBlank() {
        return isShowBlank;
    }

    /**
     * 设置是否显示空白
     * 
     * @param isShowBlank
     *            是否显示空白
     */
    public void setShowBlank(boolean isShowBlank) {
        this.isShowBlank = isShowBlank;
    }

    /**
     * 读取XML
     * 
     * @param reader
     *            XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Acts only on the element's attribute event and ignores any child content; a missing
        // attribute leaves its field unchanged.
        if (reader.isAttr()) {
            String direction = null;

            if ((direction = reader.getAttrAsString("direction", null)) != null) {
                // Byte.parseByte here and the Integer.parseInt calls below throw
                // NumberFormatException on non-numeric text such as direction="a", ending the
                // read; WorkSheet's SheetRegion parsing, by contrast, falls back to -1.
                this.direction = Byte.parseByte(direction);
            }
            String indexsToCopy = null;
            if ((indexsToCopy = reader.getAttrAsString("indexsToCopy", null)) != null) {
                this.indexsToCopy = indexsToCopy;
            }
            String start = null;
            if ((start = reader.getAttrAsString("start", null)) != null) {
                this.startIndex = Integer.parseInt(start);
            }
            String end = null;
            if ((end = reader.getAttrAsString("end", null)) != null) {
                this.endIndex = Integer.parseInt(end);
            }

            String maxCount = null;

            // The XML names differ from the field names: maxRowOrColumn fills maxCount and
            // columnOrRowCount fills count.
            if ((maxCount = reader.getAttrAsString("maxRowOrColumn", null)) != null) {
                this.maxCount = Integer.parseInt(maxCount);
            }

            String count = null;

            if ((count = reader.getAttrAsString("columnOrRowCount", null)) != null) {
                this.count = Integer.parseInt(count);
            }

            String isShowBlankStr = null;

            if ((isShowBlankStr = reader.getAttrAsString("isShowBlank", null)) != null) {
                // Boolean.valueOf is true only for "true" in any letter case, so "yes" reads as
                // false.
                this.isShowBlank = Boolean.valueOf(isShowBlankStr);
            }
        }
    }

    /**
     * 写出XML
     * 
     * @param writer
     *            XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes an empty element carrying only the non-default attributes; e.g. direction 1 and
        // startIndex 0, with all else at default, gives just the direction and start attributes.
        writer.startTAG(XML_TAG);
        if (direction != 2) {
            writer.attr("direction", direction);
        }
        if (indexsToCopy.length() > 0) {
            writer.attr("indexsToCopy", indexsToCopy);
        }
        if (startIndex > -1) {
            writer.attr("start", startIndex);
        }
        if (endIndex > -1) {
            writer.attr("end", endIndex);
        }

        if (maxCount > -1) {
            writer.attr("maxRowOrColumn", maxCount);
        }

        if (count > -1) {
            writer.attr("columnOrRowCount", count);
        }
        if (isShowBlank) {
            writer.attr("isShowBlank", isShowBlank);
        }

        writer.end();
    }

    /**
     * 重写clone方法
     * 
     * @return Object
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and since they are primitives and a String, the copy
        // shares nothing mutable with the original.
        return super.clone();
    }
}
