/*
 * Holds one comparison operator code and the value to compare against, and tests values with them.
 * eval uses the result of a formula on either side. When the compare value is an array, FArray,
 * Collection or JSONArray, eval tests each element: positive operators need one element to match,
 * while the negated ones (not equal, not starts with, not ends with, not contains) need every
 * element to pass. Equality and ordering prefer numeric comparison through BigDecimal, so 1, 1.0
 * and "1" all compare as equal. The same state also moves through XML and JSON, row and column
 * reference edits, and formula evaluation in place.
 */
package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * 比较: 比较方式与比较的值. 值为数组(或集合)时, 等于表示等于其中之一, 不等于表示都不等于.
 */
public class Compare implements XMLable, Serializable {
    public static final String XML_TAG = "Compare";

    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int BEGIN_WITH = 6;
    public static final int END_WITH = 7;
    public static final int NOT_BEGIN_WITH = 8;
    public static final int NOT_END_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAINS = 11;

    /**
     * Text forms used by toString, indexed by the operator codes 0 to 11 above, so both must keep
     * the same order.
     */
    private static final String[] OPERATOR_STRINGS = {
            "=", "<>", ">", ">=", "<", "<=", "starts with", "ends with", "not starts with", "not ends with",
            "contains", "not contains"};

    private int op = EQUALS;
    private Object value;

    public Compare() {
        this(EQUALS, "");
    }

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * obj与比较值按比较方式比较的结果.
     */
    public boolean eval(Object obj) {
        // A formula on either side is compared by its computed result, not by its text.
        Object v = value instanceof Formula ? ((Formula) value).getResult() : value;
        Object o = obj instanceof Formula ? ((Formula) obj).getResult() : obj;
        Object[] values = toArray(v);
        if (values != null) {
            // Negated operators must hold for every element: with the value [1,2], NOT_EQUAL is
            // true for 3 and false for 2.
            if (op == NOT_EQUAL || op == NOT_BEGIN_WITH || op == NOT_END_WITH || op == NOT_CONTAINS) {
                for (int i = 0; i < values.length; i++) {
                    if (!evalOne(o, values[i])) {
                        return false;
                    }
                }
                return true;
            }
            // Other operators need one matching element: EQUALS on 2 against [1,2] is true. An
            // empty array makes this branch false and the negated branch true.
            for (int i = 0; i < values.length; i++) {
                if (evalOne(o, values[i])) {
                    return true;
                }
            }
            return false;
        }
        return evalOne(o, v);
    }

    /**
     * Returns null for a single value, which tells eval to compare it directly.
     */
    private static Object[] toArray(Object v) {
        if (v instanceof FArray) {
            FArray array = (FArray) v;
            Object[] values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.elementAt(i);
            }
            return values;
        } else if (v instanceof Object[]) {
            return (Object[]) v;
        } else if (v instanceof Collection) {
            return ((Collection) v).toArray();
        } else if (v instanceof JSONArray) {
            JSONArray ja = (JSONArray) v;
            Object[] values = new Object[ja.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = ja.opt(i);
            }
            return values;
        }
        return null;
    }

    private boolean evalOne(Object o, Object v) {
        switch (op) {
            case EQUALS:
                return valueEquals(o, v);
            case NOT_EQUAL:
                return !valueEquals(o, v);
            // Ordering needs both sides present; a null on either side fails all four ordering
            // tests.
            case GREATER:
                return o != null && v != null && compareValue(o, v) > 0;
            case GREATER_OR_EQUAL:
                return o != null && v != null && compareValue(o, v) >= 0;
            case LESS:
                return o != null && v != null && compareValue(o, v) < 0;
            case LESS_OR_EQUAL:
                return o != null && v != null && compareValue(o, v) <= 0;
            case BEGIN_WITH:
                // Text tests treat null as the empty string, so any value starts with, ends with
                // and contains a null or empty compare value.
                return text(o).startsWith(text(v));
            case END_WITH:
                return text(o).endsWith(text(v));
            case NOT_BEGIN_WITH:
                return !text(o).startsWith(text(v));
            case NOT_END_WITH:
                return !text(o).endsWith(text(v));
            case CONTAINS:
                return text(o).indexOf(text(v)) >= 0;
            case NOT_CONTAINS:
                return text(o).indexOf(text(v)) < 0;
            // Unknown operator codes never match.
            default:
                return false;
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * 空值与空串相等; 数字与能转成数字的文本按数值比较; 其余按文本比较.
     */
    private static boolean valueEquals(Object o, Object v) {
        // Null and the empty string count as the same empty value, and an empty value equals only
        // another empty value: null equals "", but 0 does not equal "".
        boolean oEmpty = o == null || "".equals(o);
        boolean vEmpty = v == null || "".equals(v);
        if (oEmpty || vEmpty) {
            return oEmpty && vEmpty;
        }
        if (ComparatorUtils.equals(o, v)) {
            return true;
        }
        // Numbers and numeric text compare by value: 2 and "2.00" are equal because
        // BigDecimal.compareTo ignores scale.
        BigDecimal n1 = toNumber(o);
        BigDecimal n2 = toNumber(v);
        if (n1 != null && n2 != null) {
            return n1.compareTo(n2) == 0;
        }
        // Dates compare by their millisecond time.
        if (o instanceof Date && v instanceof Date) {
            return ((Date) o).getTime() == ((Date) v).getTime();
        }
        // The last resort compares text forms, so Boolean true equals "true".
        return o.toString().equals(v.toString());
    }

    private static int compareValue(Object o, Object v) {
        // Comparison is numeric when both sides convert, so "10" is greater than 9, even though
        // "10" sorts before "9" as text.
        BigDecimal n1 = toNumber(o);
        BigDecimal n2 = toNumber(v);
        if (n1 != null && n2 != null) {
            return n1.compareTo(n2);
        }
        return ComparatorUtils.compare(o, v);
    }

    private static BigDecimal toNumber(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            // NaN and infinities have no BigDecimal form, so they are treated as non-numbers.
            double d = ((Number) o).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            // Built from toString, so a Double 0.1 becomes exactly 0.1 rather than its binary
            // expansion.
            return new BigDecimal(o.toString());
        }
        if (o instanceof String) {
            // The trimmed text is parsed; blank or unparsable text such as "abc" is not a number.
            String s = ((String) o).trim();
            if (s.length() == 0) {
                return null;
            }
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 插入或删除行列后修正比较值(公式)中的引用.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod4CR) {
        if (value != null && mod4CR != null) {
            value = mod4CR.mod_object(value);
        }
    }

    /**
     * 比较值是公式时算成值.
     */
    public void fm2Value(Calculator calculator) {
        if (value instanceof Formula && calculator != null) {
            try {
                // Replaces the formula with its value in place; on failure the formula stays and
                // the error is logged.
                value = calculator.evalValue(((Formula) value).getContent());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("op", op);
        // A formula is written as its text, and a date as milliseconds with a date flag so that
        // parseJSON can rebuild it; a null value writes no value key.
        if (value instanceof Formula) {
            jo.put("value", ((Formula) value).getContent());
        } else if (value instanceof Date) {
            jo.put("value", ((Date) value).getTime());
            jo.put("date", true);
        } else if (value != null) {
            jo.put("value", value);
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("op")) {
            this.op = jo.getInt("op");
        }
        if (jo.has("value")) {
            Object v = jo.get("value");
            // Reverses createJSON: a number with the date flag becomes a Date, and text that can
            // be a formula becomes a Formula. A missing value key sets the value to null.
            if (jo.has("date") && v instanceof Number) {
                v = new Date(((Number) v).longValue());
            } else if (v instanceof String && Formula.canBeFormula((String) v)) {
                v = new Formula((String) v);
            }
            this.value = v;
        } else {
            this.value = null;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing op attribute defaults to EQUALS.
            this.op = reader.getAttrAsInt("op", EQUALS);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (BaseXMLUtils.OBJECT_TAG.equals(tagName) || "Object".equals(tagName)) {
                this.value = BaseXMLUtils.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("op", op);
        BaseXMLUtils.writeObject(writer, value);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Compare && ((Compare) obj).op == op && ComparatorUtils.equals(((Compare) obj).value, value);
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal compares hash alike; op 2 with a null value
        // hashes to 62.
        return op * 31 + (value == null ? 0 : value.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        Compare cloned = (Compare) super.clone();
        // XMLable values are cloned so that the copy's value can change on its own; other values
        // are shared with the source.
        if (value instanceof XMLable) {
            cloned.value = ((XMLable) value).clone();
        }
        return cloned;
    }

    public String toString() {
        // Codes outside 0..11 print as the number itself: op 2 with value 5 prints "> 5", and op
        // 42 with value 5 prints "42 5".
        String operator = op >= 0 && op < OPERATOR_STRINGS.length ? OPERATOR_STRINGS[op] : String.valueOf(op);
        Object v = value instanceof Formula ? ((Formula) value).getContent() : value;
        return operator + " " + (v == null ? "" : v.toString());
    }
}
