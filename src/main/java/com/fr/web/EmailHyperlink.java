/*
 * Represents a link that opens a mail editor by calling a client-side JavaScript function with a
 * mailto address. writeXML writes the address under an Email child tag and readXML restores it
 * from there. actionJS turns it into a script call, and equals compares it on top of the parent's
 * fields.
 */
package com.fr.web;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 实现点击打开一个邮件编辑器。
 */
public class EmailHyperlink extends Hyperlink {
    private String email = "";
    /**
     * Client-side function named in the script that actionJS builds; the address is its single
     * double-quoted argument.
     */
    private String sentMailMethod = "FR.sentEMail";

    public EmailHyperlink() {
    }

    /**
     * 构造一个邮件超链接
     * @param email  邮件地址
     */
    public EmailHyperlink(String email) {
        this(email, "");
    }

    /**
     * 构造一个邮件超链接
     * @param email 邮件地址
     * @param targetFrame 目标窗口
     */
    public EmailHyperlink(String email, String targetFrame) {
        this.setEmail(email);
        this.setTargetFrame(targetFrame);
    }

    /**
     * 返回邮件地址
     * @return 邮件地址
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置邮件地址
     * @param email 邮件地址
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 从XML中读取邮件地址
     * @param reader 读取XML配置文件输入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        String email = null;
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Email")) {
                // A blank value is ignored, so the address held before reading is kept.
                if (StringUtils.isNotBlank(email = reader.getElementValue())) {
                    this.setEmail(email);
                }
            }
        }
    }

    /**
     * 输出XML配置文件
     * @param writer 输出XML配置文件流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The outer tag carries the runtime class name, so a subclass is written under its own
        // name, with the parent's content and the Email child nested inside.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("Email").textNode(this.getEmail()).end();
        writer.end();
    }

    public String actionJS(Repository ctx) {
        StringBuffer sb = new StringBuffer();
        sb.append(sentMailMethod).append("(\"");

        if (getEmail().toLowerCase().startsWith("mailto:"))
            sb.append(this.getEmail());
        else
            sb.append("mailto:").append(this.getEmail());

        sb.append("\")");

        return sb.toString();
    }

    /**
     * 比较是否相等
     *
     * @param obj 比较对象
     * @return true 相等 否则 false
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EmailHyperlink) {
            EmailHyperlink hl = (EmailHyperlink) obj;
            return super.equals(obj)
                    && ComparatorUtils.equals(this.email, hl.email);
        }
        return false;
    }
}
