/*
 * Implements the formula operators on plain values. Each of plus, minus, multiply, divide, mod and
 * power first passes on an error value, then maps FArray operands element by element through
 * arrayOp, then coerces both sides with toNumber. For +, - and *, pairs of whole-number types are
 * computed in long arithmetic with an overflow check, and everything else goes through decimal.
 * Results come back through FunctionHelper.asNumber as the narrowest fitting type. equalsTo,
 * compare and toBoolean define "=", ordering and conditions, while toText and concat produce the
 * text joins.
 */
package com.fr.report.script.core.parser;

import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The operators of the formula language. Arithmetic works on numbers (NULL and empty text count
 * as 0, numeric text as its number, booleans as 1 and 0), on dates (date + days, date - date in
 * days) and element by element on arrays. Division by zero gives POSITIVE_INFINITY or
 * NEGATIVE_INFINITY. "+" joins the texts when one side is text that is not a number; "&" always
 * joins texts.
 */
public class OperationUtils {

    /**
     * Shared boxed results for a non-zero number divided by zero; the sign of the dividend picks
     * which one.
     */
    public static final Double POSITIVE_INFINITY = new Double(Double.POSITIVE_INFINITY);
    public static final Double NEGATIVE_INFINITY = new Double(Double.NEGATIVE_INFINITY);

    /**
     * One day in milliseconds: adding 1.5 to a date moves it by round(1.5 × 86400000) = 129600000
     * ms.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private OperationUtils() {
    }

    /**
     * True for null, Primitive.NULL and the empty string.
     */
    public static boolean isEmpty(Object o) {
        return o == null || o == Primitive.NULL || "".equals(o);
    }

    /**
     * True for the error values ERROR_NAME and ERROR_VALUE, which arithmetic passes on.
     */
    public static boolean isError(Object o) {
        // Any Primitive other than NULL counts as an error here.
        return o instanceof Primitive && o != Primitive.NULL;
    }

    /**
     * The number the value stands for, or null when it stands for none.
     */
    public static Number toNumber(Object o) {
        if (isEmpty(o)) {
            // Empty input reads as 0, so NULL + 5 gives 5 and "" * 3 gives 0.
            return new Integer(0);
        }
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof Boolean) {
            return new Integer(((Boolean) o).booleanValue() ? 1 : 0);
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                // Text with no '.', 'e' or 'E' is parsed as a long, so "12" gives an Integer and a
                // large whole number stays exact. "1.5" or "1e3" go to parseDouble and come back
                // as a Double.
                if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                    long l = Long.parseLong(s);
                    return FunctionHelper.asNumber(l);
                }
                return new Double(Double.parseDouble(s));
            } catch (NumberFormatException e) {
                // Non-numeric text gives null, which plus turns into a text join and the other
                // operators into ERROR_VALUE. Whole-number text too long for a long also ends
                // here, since it never reaches parseDouble.
                return null;
            }
        }
        return null;
    }

    /**
     * The text of a value as "&" joins it: NULL gives "", whole doubles lose their ".0", arrays
     * are written as [a,b].
     */
    public static String toText(Object o) {
        if (isEmpty(o)) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            // Whole doubles under 1e15 in size print without ".0", so 3.0 gives "3". Larger
            // values, fractions, infinities and NaN use String.valueOf, so 1e15 gives "1.0E15".
            if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return String.valueOf(d);
        }
        return o.toString();
    }

    /**
     * Only the boxed whole types count; a Double such as 2.0 takes the decimal path.
     */
    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    public static Object plus(Object a, Object b) throws UtilEvalError {
        if (isError(a) || isError(b)) {
            // Error values win over everything else, the left one first, so ERROR_VALUE + 1 stays
            // ERROR_VALUE.
            return isError(a) ? a : b;
        }
        if (a instanceof FArray || b instanceof FArray) {
            return arrayOp('+', a, b);
        }
        // A date plus a number shifts the date by that many days, in either order. If the other
        // side is not numeric, or both sides are dates, control falls through to the text join
        // below.
        if (a instanceof Date && !(b instanceof Date)) {
            Number n = toNumber(b);
            if (n != null) {
                return new Date(((Date) a).getTime() + Math.round(n.doubleValue() * DAY_MILLIS));
            }
        }
        if (b instanceof Date && !(a instanceof Date)) {
            Number n = toNumber(a);
            if (n != null) {
                return new Date(((Date) b).getTime() + Math.round(n.doubleValue() * DAY_MILLIS));
            }
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            // A non-numeric side turns + into a text join, so "a" + 1 gives "a1" while "2" + 1
            // gives 3.
            return toText(a) + toText(b);
        }
        if (isIntegral(x) && isIntegral(y)) {
            long l1 = x.longValue();
            long l2 = y.longValue();
            long r = l1 + l2;
            // A sum overflowed only when both operands differ in sign from the result.
            // Long.MAX_VALUE + 1 wraps negative, fails this test and is redone in decimal.
            if (((l1 ^ r) & (l2 ^ r)) >= 0) {
                return FunctionHelper.asNumber(r);
            }
        }
        return decimal('+', x.doubleValue(), y.doubleValue());
    }

    public static Object minus(Object a, Object b) throws UtilEvalError {
        if (isError(a) || isError(b)) {
            return isError(a) ? a : b;
        }
        if (a instanceof FArray || b instanceof FArray) {
            return arrayOp('-', a, b);
        }
        if (a instanceof Date && b instanceof Date) {
            // The gap between two dates in days, fractional when their times differ: dates 36
            // hours apart give 1.5, and a whole number of days gives an Integer.
            double days = (double) (((Date) a).getTime() - ((Date) b).getTime()) / DAY_MILLIS;
            return FunctionHelper.asNumber(days);
        }
        // A date minus a number moves the date back by days. A number minus a date reaches
        // toNumber with the date, gets null and returns ERROR_VALUE.
        if (a instanceof Date) {
            Number n = toNumber(b);
            if (n != null) {
                return new Date(((Date) a).getTime() - Math.round(n.doubleValue() * DAY_MILLIS));
            }
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            return Primitive.ERROR_VALUE;
        }
        if (isIntegral(x) && isIntegral(y)) {
            long l1 = x.longValue();
            long l2 = y.longValue();
            long r = l1 - l2;
            // A subtraction overflowed only when the operands differ in sign and the result's sign
            // differs from the left operand's. Long.MIN_VALUE - 1 wraps positive and fails the
            // test.
            if (((l1 ^ l2) & (l1 ^ r)) >= 0) {
                return FunctionHelper.asNumber(r);
            }
        }
        return decimal('-', x.doubleValue(), y.doubleValue());
    }

    public static Object multiply(Object a, Object b) throws UtilEvalError {
        if (isError(a) || isError(b)) {
            return isError(a) ? a : b;
        }
        if (a instanceof FArray || b instanceof FArray) {
            return arrayOp('*', a, b);
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            return Primitive.ERROR_VALUE;
        }
        if (isIntegral(x) && isIntegral(y)) {
            long l1 = x.longValue();
            long l2 = y.longValue();
            long r = l1 * l2;
            // Dividing r by l1 gives back l2 only if no bits were lost. -1 × Long.MIN_VALUE is
            // excluded because it wraps to Long.MIN_VALUE and would still pass the division check.
            if (l1 == 0 || (r / l1 == l2 && !(l1 == -1 && l2 == Long.MIN_VALUE))) {
                return FunctionHelper.asNumber(r);
            }
        }
        return decimal('*', x.doubleValue(), y.doubleValue());
    }

    /**
     * Adds, subtracts or multiplies two doubles as the decimals they print as, so 0.1 + 0.2 gives
     * 0.3; infinities and NaN are computed as doubles.
     */
    private static Number decimal(char op, double a, double b) {
        if (Double.isInfinite(a) || Double.isNaN(a) || Double.isInfinite(b) || Double.isNaN(b)) {
            // new BigDecimal rejects "Infinity" and "NaN", so these values use plain double
            // arithmetic.
            return FunctionHelper.asNumber(op == '+' ? a + b : op == '-' ? a - b : a * b);
        }
        // Building from the printed text makes 0.1 exactly one tenth rather than its binary value,
        // so 0.1 + 0.2 gives 0.3. The exact result is then rounded back to a double.
        BigDecimal x = new BigDecimal(String.valueOf(a));
        BigDecimal y = new BigDecimal(String.valueOf(b));
        BigDecimal r = op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : x.multiply(y);
        return FunctionHelper.asNumber(r.doubleValue());
    }

    public static Object divide(Object a, Object b) throws UtilEvalError {
        if (isError(a) || isError(b)) {
            return isError(a) ? a : b;
        }
        if (a instanceof FArray || b instanceof FArray) {
            return arrayOp('/', a, b);
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            return Primitive.ERROR_VALUE;
        }
        double d1 = x.doubleValue();
        double d2 = y.doubleValue();
        // 0 / 0 and NaN / 0 give ERROR_VALUE. Any other dividend gives an infinity of its own
        // sign, so -3 / 0 gives NEGATIVE_INFINITY.
        if (d2 == 0) {
            if (d1 == 0 || Double.isNaN(d1)) {
                return Primitive.ERROR_VALUE;
            }
            return d1 > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
        }
        // Division always goes through doubles, but a whole quotient comes back as an Integer: 6 /
        // 3 gives 2, and 7 / 2 gives 3.5.
        return FunctionHelper.asNumber(d1 / d2);
    }

    public static Object mod(Object a, Object b) throws UtilEvalError {
        if (isError(a) || isError(b)) {
            return isError(a) ? a : b;
        }
        if (a instanceof FArray || b instanceof FArray) {
            return arrayOp('%', a, b);
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        // A zero divisor gives ERROR_VALUE here, not an infinity.
        if (x == null || y == null || y.doubleValue() == 0) {
            return Primitive.ERROR_VALUE;
        }
        if (isIntegral(x) && isIntegral(y)) {
            // Java's % takes the sign of the dividend, so -7 % 3 gives -1.
            return FunctionHelper.asNumber(x.longValue() % y.longValue());
        }
        return FunctionHelper.asNumber(x.doubleValue() % y.doubleValue());
    }

    public static Object power(Object a, Object b) throws UtilEvalError {
        if (isError(a) || isError(b)) {
            return isError(a) ? a : b;
        }
        if (a instanceof FArray || b instanceof FArray) {
            return arrayOp('^', a, b);
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            return Primitive.ERROR_VALUE;
        }
        // 2 ^ 10 gives Integer 1024, and 2 ^ 0.5 gives a Double. A negative base with a fractional
        // exponent, such as -8 ^ (1/3), gives NaN as a Double.
        return FunctionHelper.asNumber(Math.pow(x.doubleValue(), y.doubleValue()));
    }

    /**
     * Unlike the binary operators, negate does not pass an error value on as itself. toNumber
     * gives null for it, so the result is ERROR_VALUE.
     */
    public static Object negate(Object a) throws UtilEvalError {
        if (a instanceof FArray) {
            FArray array = (FArray) a;
            FArray result = new FArray();
            for (int i = 0; i < array.length(); i++) {
                result.add(negate(array.elementAt(i)));
            }
            return result;
        }
        Number x = toNumber(a);
        if (x == null) {
            return Primitive.ERROR_VALUE;
        }
        // Long.MIN_VALUE has no positive long counterpart, so it is negated as a double.
        if (isIntegral(x) && x.longValue() != Long.MIN_VALUE) {
            return FunctionHelper.asNumber(-x.longValue());
        }
        return FunctionHelper.asNumber(-x.doubleValue());
    }

    public static Object concat(Object a, Object b) {
        return toText(a) + toText(b);
    }

    /**
     * Applies an arithmetic operator element by element: array with value, value with array, or
     * two arrays of which the shorter decides the length.
     */
    private static Object arrayOp(char op, Object a, Object b) throws UtilEvalError {
        FArray result = new FArray();
        int len;
        if (a instanceof FArray && b instanceof FArray) {
            // With two arrays, elements past the shorter length are dropped, so [1,2,3] + [10,20]
            // gives [11,22].
            len = Math.min(((FArray) a).length(), ((FArray) b).length());
        } else if (a instanceof FArray) {
            len = ((FArray) a).length();
        } else {
            len = ((FArray) b).length();
        }
        for (int i = 0; i < len; i++) {
            Object x = a instanceof FArray ? ((FArray) a).elementAt(i) : a;
            Object y = b instanceof FArray ? ((FArray) b).elementAt(i) : b;
            // Each pair goes back through the public operator, so nested arrays recurse and the
            // error, date and text rules apply to every element.
            result.add(binary(op, x, y));
        }
        return result;
    }

    private static Object binary(char op, Object x, Object y) throws UtilEvalError {
        switch (op) {
            case '+':
                return plus(x, y);
            case '-':
                return minus(x, y);
            case '*':
                return multiply(x, y);
            case '/':
                return divide(x, y);
            case '%':
                return mod(x, y);
            default:
                // arrayOp is called only from plus, minus, multiply, divide, mod and power, so
                // this default means '^'.
                return power(x, y);
        }
    }

    /**
     * Equality as "=" tests it: empty values equal each other, numbers (and numeric text) by
     * value, dates by time, text by content, anything else by equals.
     */
    public static boolean equalsTo(Object a, Object b) {
        if (isEmpty(a) && isEmpty(b)) {
            return true;
        }
        if (isEmpty(a) || isEmpty(b)) {
            return false;
        }
        if (a instanceof Number || b instanceof Number) {
            // A Boolean facing a number is never equal to it, so TRUE = 1 is false. Numeric text
            // does compare by value, so "2" = 2 is true.
            Number x = a instanceof Boolean ? null : toNumber(a);
            Number y = b instanceof Boolean ? null : toNumber(b);
            if (x != null && y != null) {
                return x.doubleValue() == y.doubleValue();
            }
            return false;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        // A Boolean against text compares case-insensitively, so TRUE = "true" is true; two
        // Booleans compare by their texts.
        if (a instanceof Boolean || b instanceof Boolean) {
            return toText(a).equalsIgnoreCase(toText(b));
        }
        if (a instanceof String || b instanceof String) {
            // Text against a date or an array compares the texts exactly, case included.
            return toText(a).equals(toText(b));
        }
        return ComparatorUtils.equals(a, b);
    }

    /**
     * Order as "<" and ">" test it: numbers (and numeric text) by value, dates by time, empty
     * values as 0 against numbers and as "" against text, anything else by ComparatorUtils.
     */
    public static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        // Either side being a Number, or an empty side facing non-text, makes the comparison
        // numeric, so NULL < 3 is true. Unlike equalsTo, a Boolean against a number compares here
        // as 1 or 0.
        boolean numeric = (a instanceof Number || b instanceof Number
                || (isEmpty(a) && !(b instanceof String)) || (isEmpty(b) && !(a instanceof String)));
        Number x = toNumber(a);
        Number y = toNumber(b);
        // Two numeric texts compare by value, so "10" > "9" is true. "10" against "abc" falls to
        // text order.
        if (x != null && y != null && (numeric || (a instanceof String && b instanceof String))) {
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        // An empty side facing text compares as "", so NULL < "a" is true.
        if (isEmpty(a) || isEmpty(b)) {
            return toText(a).compareTo(toText(b));
        }
        if (a instanceof String || b instanceof String) {
            return toText(a).compareTo(toText(b));
        }
        // Pairs that reach here are non-empty, with neither side text and not both numeric, such
        // as a number against a date.
        return ComparatorUtils.compare(a, b);
    }

    /**
     * Truth of a value as conditions read it: booleans as they are, numbers when not 0, text
     * when "true" (any case), anything else false.
     */
    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o instanceof String) {
            // Only "true" counts for text, so "1" and "yes" are false. Null, dates and arrays are
            // false too.
            return "true".equalsIgnoreCase(((String) o).trim());
        }
        return false;
    }
}
