package com.fr.report;

/**
 * 含cell元素的REPORT层,所有的该层都必须实现该接口
 */

public interface ECReport extends Report, ElementCase {
}
