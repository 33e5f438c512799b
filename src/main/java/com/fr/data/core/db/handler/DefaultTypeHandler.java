/*
 * Writes loosely typed values through the JDBC setter that matches a java.sql.Types code, and
 * reads values back as objects with Clob content turned into a String. setValue dispatches on the
 * type: text types use strings, long text uses a character stream, booleans are coerced, numeric
 * types pass through a BigDecimal, and temporal types pass through a java.util.Date. Unlisted
 * types go to setObject. The value2 helpers do the coercion. They throw SQLException for text that
 * is neither a number nor a date in a known pattern, and blank text becomes SQL NULL for numeric
 * and temporal types.
 */
package com.fr.data.core.db.handler;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用的类型处理: 按SQL类型把值转换后写入, 读出时取对象(大文本读成字符串).
 */
public class DefaultTypeHandler implements SQLTypeHandler {
    /**
     * Patterns are tried in order and the first that parses wins. DateFormat.parse(String) ignores
     * text left over after a match, so longer patterns must come before their shorter prefixes or
     * the time part would be silently dropped.
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss"};

    public void setValue(PreparedStatement pst, int index, Object value, int type) throws SQLException {
        if (value == null) {
            // Type 0 is Types.NULL, so a null with no real type is sent as a VARCHAR null.
            pst.setNull(index, type == 0 ? Types.VARCHAR : type);
            return;
        }
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                pst.setString(index, value2String(value));
                return;
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB: {
                String text = value2String(value);
                // The stream length given is the number of chars in the string.
                pst.setCharacterStream(index, new StringReader(text), text.length());
                return;
            }
            case Types.BIT:
            case Types.BOOLEAN:
                pst.setBoolean(index, value2Boolean(value));
                return;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC: {
                BigDecimal number = value2Number(value);
                if (number == null) {
                    pst.setNull(index, type);
                } else if (type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER) {
                    // intValue drops any fraction and keeps only the low 32 bits; for example, 3.7
                    // is bound as 3.
                    pst.setInt(index, number.intValue());
                } else if (type == Types.BIGINT) {
                    pst.setLong(index, number.longValue());
                } else if (type == Types.REAL || type == Types.FLOAT || type == Types.DOUBLE) {
                    pst.setDouble(index, number.doubleValue());
                } else {
                    pst.setBigDecimal(index, number);
                }
                return;
            }
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {
                Date date = value2Date(value);
                if (date == null) {
                    pst.setNull(index, type);
                } else if (type == Types.DATE) {
                    pst.setDate(index, new java.sql.Date(date.getTime()));
                } else if (type == Types.TIME) {
                    pst.setTime(index, new java.sql.Time(date.getTime()));
                } else {
                    pst.setTimestamp(index, new java.sql.Timestamp(date.getTime()));
                }
                return;
            }
            default:
                // Only a plain java.util.Date is converted to a Timestamp; the java.sql date types
                // go to setObject unchanged.
                if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
                        || value instanceof java.sql.Timestamp)) {
                    pst.setTimestamp(index, new java.sql.Timestamp(((Date) value).getTime()));
                } else {
                    pst.setObject(index, value);
                }
        }
    }

    public Object getValue(ResultSet rs, int index, int type) throws SQLException {
        // The type argument is not consulted; the driver's own object type is returned, except
        // that a Clob is read fully into a String.
        Object value = rs.getObject(index);
        if (value instanceof Clob) {
            return clob2String((Clob) value);
        }
        return value;
    }

    /**
     * 读出大文本的全部内容.
     */
    public static String clob2String(Clob clob) throws SQLException {
        // Reads the whole Clob in 4096-char chunks, and any IOException is rethrown as an
        // SQLException carrying its message.
        StringBuffer sb = new StringBuffer();
        Reader reader = clob.getCharacterStream();
        try {
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            reader.close();
        } catch (java.io.IOException e) {
            throw new SQLException(e.getMessage());
        }
        return sb.toString();
    }

    private static String value2String(Object value) {
        if (value instanceof Date) {
            // Second precision only, so milliseconds are lost when a Date is written as text.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    private static boolean value2Boolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            // Any nonzero number is true, for example 0.5. Text is true only for "true", "1" or
            // "yes", ignoring case and surrounding spaces. Any other text is false, with no error.
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "yes".equalsIgnoreCase(text);
    }

    private static BigDecimal value2Number(Object value) throws SQLException {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Going through toString keeps the printed decimal, so a Double 0.1 becomes exactly
            // 0.1 rather than its binary expansion.
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new SQLException("\"" + text + "\" is not a number.");
        }
    }

    private static Date value2Date(Object value) throws SQLException {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // A number is taken as milliseconds since the epoch.
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i]);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        // Reached only after every pattern has failed to parse.
        throw new SQLException("\"" + text + "\" is not a date.");
    }
}
