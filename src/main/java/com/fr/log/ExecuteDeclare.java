/*
 * Declares a template run: declare type EXECUTE, content beginning "Execute", and the
 * constructor's type string as declare info.
 */
package com.fr.log;

/**
 * 执行模板的声明.
 */
public class ExecuteDeclare extends AbstractTemplateDeclare {

    public ExecuteDeclare(String tname, String type, DeclareRecordType declareType) {
        super(tname, type, declareType);
    }

    public short getDeclareType() {
        return EXECUTE;
    }

    protected String getAction() {
        return "Execute";
    }
}
