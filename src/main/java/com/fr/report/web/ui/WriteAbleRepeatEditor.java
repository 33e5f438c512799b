/*
 * Adds to a direct-write editor four popup settings: whether to drop duplicate entries, the popup
 * width and height, and a search delay. They are emitted as extra keys in the browser JSON config
 * and kept in XML, with each XML element written only when its value differs from the default.
 */
package com.fr.report.web.ui;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * 占位符的编辑器基类, 且采用DirectWrite模式
 * 这里自定义了编辑器弹出界面的长宽
 */
public abstract class WriteAbleRepeatEditor extends DirectWriteEditor {
    private boolean removeRepeat = true;
    /**
     * Zero means no explicit size; only positive values are written to XML.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Sent to the browser as searchTime; 200 is the default, and writeXML leaves that value out.
     */
    private int delayTime = 200; //检索的间隔时间.

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }
    
    //这里增加了DirectWriteEditor的searchtime, 默认是200
    public JSONObject createJSONConfig(Object v, Repository repository, com.fr.report.script.Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(v, repository, calculator);

        if (isRemoveRepeat()) {
            // "norepeat" is sent only when true, while the popup size and the delay are always
            // sent, even when zero.
            jo.put("norepeat", true);
        }
        jo.put("popupWidth", viewWidth);
        jo.put("popupHeight", viewHeight);
        jo.put("searchTime", delayTime);
        
        return jo;
    }


    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // The values come as element text, so they are read in the characters event, not at the
        // start of the child node.
        if (reader.isCharacters()) {
            String tName = reader.getTagName();
            if ("noRepeat".equals(tName)) {
                setRemoveRepeat(Boolean.valueOf(reader.getContent()));
            }

            if ("ViewWidth".equals(tName)) {
                // Integer.valueOf throws NumberFormatException on non-numeric text.
                setViewWidth(Integer.valueOf(reader.getContent()));
            }

            if ("ViewHeight".equals(tName)) {
                setViewHeight(Integer.valueOf(reader.getContent()));
            }

            if ("DelayTime".equals(tName)) {
                setDelayTime(Integer.valueOf(reader.getContent()));
            }

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only false is written, matching the field's default of true when the element is absent.
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }

        // A zero or negative width is not written and reads back as 0.
        if (viewWidth>0) {
            writer.startTAG("ViewWidth").textNode(String.valueOf(getViewWidth())).end();
        }

        if (viewHeight>0) {
            writer.startTAG("ViewHeight").textNode(String.valueOf(getViewHeight())).end();
        }

        if (delayTime!=200) {
            writer.startTAG("DelayTime").textNode(String.valueOf(getDelayTime())).end();
        }

    }

    public boolean equals(Object o) {
        // Requires the superclass fields and all four popup settings to match.
        return o instanceof WriteAbleRepeatEditor && super.equals(o) &&
               this.viewWidth == ((WriteAbleRepeatEditor) o).viewWidth &&
               this.viewHeight == ((WriteAbleRepeatEditor) o).viewHeight &&
               this.removeRepeat == ((WriteAbleRepeatEditor) o).removeRepeat &&
               this.delayTime == ((WriteAbleRepeatEditor) o).delayTime;
    }

}
