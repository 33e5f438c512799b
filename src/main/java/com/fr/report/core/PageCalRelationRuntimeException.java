/*
 * Unchecked exception with a fixed message signalling a page-result-module relation error.
 */
package com.fr.report.core;

/**
 * 页面-结果-模块关系异常.
 */
public class PageCalRelationRuntimeException extends RuntimeException {
    /**
     * 页面-结果-模块关系异常
     */
    public PageCalRelationRuntimeException() {
        super("PageCalRelationException");
    }
}
