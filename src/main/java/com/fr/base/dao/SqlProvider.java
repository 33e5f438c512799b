/*
 * One getter that gives the SQL an object runs.
 */
package com.fr.base.dao;

/**
 * 能给出自己所执行SQL的对象, 用于出错时的说明.
 */
public interface SqlProvider {

    String getSql();
}
