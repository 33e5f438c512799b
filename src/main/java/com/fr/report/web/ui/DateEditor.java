/*
 * A date input widget with xtype "datetime". It sends its display format, start and end bounds and
 * return-date flag to the client JSON config, and stores them on a "DateAttr" XML element. Each
 * override first delegates to DirectWriteEditor and then adds its own values, so the parent's keys
 * and child elements come first. The format goes to XML only when it differs from
 * getDefaultFormatText. Subclasses change both that default and value2Config to get another
 * format. startDateFM and endDateFM are only set and returned here; JSON export, XML and equals in
 * this class do not use them.
 */
package com.fr.report.web.ui;

import com.fr.base.Formula;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

import java.util.Date;

/**
 * @editor date.
 * <p/>
 * 日期编辑框.
 *
 */
public class DateEditor extends DirectWriteEditor {
    /**
     * Held as raw strings; createJSONConfig passes them through value2Config, which returns a
     * String unchanged via toString.
     */
    private String startDate;
    private String endDate;
    private Formula startDateFM, endDateFM;
    /**
     * Starts at the value getDefaultFormatText returns, so a fresh editor writes no format
     * attribute, and a reload without one keeps this value.
     */
    private String formatText = "yyyy-MM-dd";
    private boolean returnDate = false;

    /**
     * 获取xtype属性
     *
     * @return xtype属性.
     */
    public String getXType() {
        return "datetime";
    }

    /**
     * 获取日期编辑框时间格式
     * @return 日期编辑框时间格式.
     */
    public String getFormatText() {
        return formatText;
    }

    /**
     * 设置日期编辑框时间格式.
     * @param formatText 日期格式
     */
    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    //时间
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Formula getStartDateFM(){
        return startDateFM;
    }
    public void setStartDateFM(Formula formula){
        startDateFM = formula;
    }
    public Formula getEndDateFM() {
        return endDateFM;
    }
    public void setEndDateFM(Formula formula) {
        endDateFM = formula;
    }

    public boolean isReturnDate() {
        return returnDate;
    }

    public void setReturnDate(boolean ret) {
        this.returnDate = ret;
    }

    /**
     * 组件转化为JSON数据对象.
     *
     * @param obj        当前单元格.
     * @param repository 控件用于获取平台或模块的一些属性
     * @param cal        需要计算的上下文, 比如超连接中的公式就需要
     * @return 转化后的JSONObject对象
     * @throws com.fr.base.core.json.JSONException 异常
     * @see com.fr.base.core.json.JSONAware
     */
    public JSONObject createJSONConfig(Object obj, Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(obj, repository, cal);
        // An empty format is left out of the JSON, but a whitespace-only format is still sent.
        if (StringUtils.isNotEmpty(formatText)) {
            jo.put("format", formatText);
        }
        if (startDate != null) {
        	jo.put("startDate", this.value2Config(startDate));
        }
        if (endDate != null) {
        	jo.put("endDate", this.value2Config(endDate));
        }
        if (returnDate) {
            jo.put("returnDate", true);
        }
        return jo;
    }

    /**
     * A Date is formatted with DateUtils.DATEFORMAT1, null becomes "", and anything else, such as
     * the stored start or end string, is returned through toString.
     */
    protected Object value2Config(Object val) {
    	if(val instanceof Date){
    		return DateUtils.DATEFORMAT1.format((Date)val);
    	}
        return val == null ? "" : val.toString();
    }

    /**
     * 组件支持的js事件
     *
     * @return js事件数组
     * @see com.fr.base.core.json.JSONAware
     */
    public String[] supportedEvents() {
        return new String[] {AFTEREDIT};
    }

    /**
     * 给定的两个组件是否相同.
     *
     * @param obj 另一个组件
     * @return 给定的组件与此组件相同则返回true，否则false
     */
    public boolean equals(Object obj) {
        // Format text and the formula bounds are not compared, so two editors that differ only in
        // format count as equal.
        return obj instanceof DateEditor && super.equals(obj)
                && ComparatorUtils.equals(this.startDate, ((DateEditor) obj).startDate)
                && ComparatorUtils.equals(this.endDate, ((DateEditor) obj).endDate)
        	    && this.returnDate == ((DateEditor) obj).returnDate;
    }

    /**
     * 读取
     *
     * @param reader 读取接口
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // A missing format, start or end attribute leaves the current field as it is. returnDate
        // is the exception: it is reset to false whenever its attribute is absent.
        if (reader.isChildNode() && reader.getTagName().equals("DateAttr")) {
            String td = null;
            if ((td = reader.getAttrAsString("format", null)) != null) {
                setFormatText(td);
            }
            if ((td = reader.getAttrAsString("start", null)) != null) {
                startDate = td;
            }
            if ((td = reader.getAttrAsString("end", null)) != null) {
                endDate = td;
            }
            returnDate = reader.getAttrAsBoolean("returnDate", false);
        }
    }

    /**
     * 写入.
     *
     * @param writer 写入接口.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        writer.startTAG("DateAttr");

        // Example: a DateEditor with format "yyyy-MM-dd" writes no format attribute. A
        // DateTimeEditor holding the same text does write it, because its default is "yyyy-MM-dd
        // HH:mm".
        if (!ComparatorUtils.equals(this.getFormatText(), this.getDefaultFormatText())) {
            writer.attr("format", this.getFormatText());
        }
        if (startDate != null) {
            writer.attr("start", startDate);
        }
        if (endDate != null) {
            writer.attr("end", endDate);
        }
        if (returnDate) {
            // Only true is written, which matches readXML falling back to false when the attribute
            // is missing.
            writer.attr("returnDate", returnDate);
        }

        // The DateAttr element is written even when it carries no attributes.
        writer.end();
    }

    /**
     * 日期编辑框默认时间格式
     * @return 默认日期编辑框时间格式.
     */
    protected String getDefaultFormatText() {
        return "yyyy-MM-dd";
    }
}
