/*
 * Base for declares tied to one template: subclasses give getDeclareType and an action word, and
 * getDeclareContent joins the word, the template name and, when a record type is set, its type
 * string in brackets, e.g. Execute a.cpt [X]. The info string comes back unchanged as the declare
 * info.
 */
package com.fr.log;

/**
 * 针对一个模板的声明: 模板名, 类别与记录类型.
 */
public abstract class AbstractTemplateDeclare extends LogDeclare {
    protected String tname;
    protected String info;
    protected DeclareRecordType recordType;

    protected AbstractTemplateDeclare(String tname, String info, DeclareRecordType recordType) {
        this.tname = tname;
        this.info = info;
        this.recordType = recordType;
    }

    public String getTemplateName() {
        return tname;
    }

    public DeclareRecordType getRecordType() {
        return recordType;
    }

    public String getDeclareInfo() {
        return info;
    }

    protected abstract String getAction();

    public String getDeclareContent() {
        StringBuffer sb = new StringBuffer(getAction()).append(' ').append(tname);
        if (recordType != null) {
            sb.append(" [").append(recordType.getTypeString()).append(']');
        }
        return sb.toString();
    }
}
