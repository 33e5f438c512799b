/*
 * Declares a web write submission: declare type WEB_WRITE and content such as "Web Write a.cpt",
 * with the record type in brackets when one is set.
 */
package com.fr.log;

/**
 * 填报提交的声明, 附加信息是提交的参数.
 */
public class WebWriteDeclare extends AbstractTemplateDeclare {

    public WebWriteDeclare(String tname, String paramString, DeclareRecordType declareType) {
        super(tname, paramString, declareType);
    }

    public short getDeclareType() {
        return WEB_WRITE;
    }

    protected String getAction() {
        return "Web Write";
    }
}
