/*
 * A source described in XML that opens an input stream for the given parameters.
 */
package com.fr.data.core.define;

import com.fr.base.Parameter;
import com.fr.base.XMLable;

import java.io.InputStream;

/**
 * 数据源
 */
public interface DataSource extends XMLable {
    public static final String XML_TAG = "DataSource";

    /**
     * 获取数据源的输入流
     *
     * @return 输入流
     */
    InputStream getSourceStream(Parameter[] paras) throws Exception;

}
