/*
 * Callbacks that turn a result set into one result object.
 */
package com.fr.base.dao;

import java.sql.ResultSet;

/**
 * 从结果集中取出调用者要的数据. 结果集由调用者关闭, 这里不要关闭.
 */
public interface ResultSetExtractor {

    Object extractData(ResultSet rs) throws Exception;
}
