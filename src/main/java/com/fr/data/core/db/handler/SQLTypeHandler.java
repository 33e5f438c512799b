package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 一种SQL类型的值的写入与读出.
 */
public interface SQLTypeHandler {

    /**
     * 把value按type设到pst的第index个参数上.
     */
    public void setValue(PreparedStatement pst, int index, Object value, int type) throws SQLException;

    /**
     * 读出rs第index列的值.
     */
    public Object getValue(ResultSet rs, int index, int type) throws SQLException;
}
