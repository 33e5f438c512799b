/*
 * Declares a template export: declare type EXPORT, content beginning "Export", and the
 * constructor's type string as declare info.
 */
package com.fr.log;

/**
 * 导出模板的声明.
 */
public class ExportDeclare extends AbstractTemplateDeclare {

    public ExportDeclare(String tname, String type, DeclareRecordType declareType) {
        super(tname, type, declareType);
    }

    public short getDeclareType() {
        return EXPORT;
    }

    protected String getAction() {
        return "Export";
    }
}
