package com.fr.data.impl;

import com.fr.base.XMLable;

import java.io.Serializable;

/**
 * 数据连接, 数据库连接与文件目录连接等的共同接口, 可读写XML.
 */
public interface Connection extends XMLable, Serializable {
}
