/*
 * Defines the marker strings of the formula syntax: "@" for layers, "$" for the current detail
 * cell, "$$" for the current group summary, and "$$$" for the current value.
 */
package com.fr.report.script;

/**
 * 与用户编写语法紧密相关的用于标识的常量字符串
 */
public class ScriptConstants {
    /**
     * 图层
     * 
     */
    public final static String LAYER_TAG = "@";
    /**
     * 用于标识当前明细格
     * 
     */
    public final static String DETAIL_TAG = "$";
    /**
     * 用于标识当前分组汇总值
     * 
     */
    public final static String SUMMARY_TAG = DETAIL_TAG + DETAIL_TAG;
    /**
     * 用于标识当前值
     * 
     */
    public final static String CURRENT = SUMMARY_TAG + DETAIL_TAG;

    private ScriptConstants() {
    }

}
