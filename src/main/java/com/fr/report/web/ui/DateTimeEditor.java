/*
 * A DateEditor for date plus time. Its constructor sets the format to "yyyy-MM-dd HH:mm", which is
 * also the default that writeXML leaves out, and Date values are formatted with
 * DateUtils.DATETIMEFORMAT2.
 */
package com.fr.report.web.ui;

import com.fr.base.core.DateUtils;

import java.util.Date;

/**
 * @editor date time.
 * 日期时间编辑框.
 */
public class DateTimeEditor extends DateEditor {

    public DateTimeEditor() {
        setFormatText("yyyy-MM-dd HH:mm");
    }

    protected Object value2Config(Object val) {
    	if(val instanceof Date){
    		return DateUtils.DATETIMEFORMAT2.format((Date)val);
    	}
        return val == null ? "" : val.toString();
    }

    /**
     * 给定的两个组件是否相同.
     *
     * @param obj 另一个组件
     * @return 给定的组件与此组件相同则返回true，否则false
     */
    public boolean equals(Object obj) {
        return obj instanceof DateTimeEditor && super.equals(obj);
    }

    /**
     * 日期时间编辑框默认时间格式
     * @return 默认日期编辑框时间格式.
     */
    protected String getDefaultFormatText() {
        return "yyyy-MM-dd HH:mm";
    }
}
