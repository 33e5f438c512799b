/*
 * Reflection and conversion helpers for the mapping layer: short class names, instantiation
 * through no-arg constructors, field lookup up the class chain, and coercion of database values to
 * field types. setFieldValue combines them by locating the field, converting the value with
 * convert, and assigning it.
 */
package com.fr.data.dao;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;

/**
 * 映射时用到的类名, 反射与类型转换的工具.
 */
public class DAOUtils {

    private DAOUtils() {
    }

    /**
     * 不带包名的类名, 如com.fr.fs.base.entity.User得到User.
     */
    public static String getClassNameWithOutPath(Class cls) {
        String name = cls.getName();
        // Uses whichever of the last '.' or '$' comes later, so nested classes drop their outer
        // name as well: a.b.Outer$Inner gives Inner.
        int index = Math.max(name.lastIndexOf('.'), name.lastIndexOf('$'));
        return index < 0 ? name : name.substring(index + 1);
    }

    /**
     * 用无参构造函数(可以不是public)建立对象.
     */
    public static Object newInstance(Class cls) throws Exception {
        Constructor constructor = cls.getDeclaredConstructor(new Class[0]);
        constructor.setAccessible(true);
        return constructor.newInstance(new Object[0]);
    }

    /**
     * 在类与父类中找名为fieldName的属性; 没有时为null.
     */
    public static Field findField(Class cls, String fieldName) {
        // Walks from cls up towards Object, and the first declared match wins, so a subclass field
        // hides a superclass field with the same name.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 在父类中找
            }
        }
        return null;
    }

    /**
     * 把值转为属性的类型后设到对象上; 基本类型的属性遇到null时不变.
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) throws Exception {
        Field field = findField(obj.getClass(), fieldName);
        if (field == null) {
            throw new DAOException(new StringBuffer().append(obj.getClass().getName()).append(" has no field ").append(fieldName).toString());
        }
        Object converted = convert(value, field.getType());
        // A null cannot go into a primitive field, so the field keeps its current value (for
        // example 0) instead of failing.
        if (converted == null && field.getType().isPrimitive()) {
            return;
        }
        field.set(obj, converted);
    }

    /**
     * 把数据库读出的值转为给定的类型, 转不了时原样返回.
     */
    public static Object convert(Object value, Class type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Boolean.TYPE || type == Boolean.class) {
            // A number is true when its int value is non-zero. Text is true only for "true" in any
            // case or for "1", so "yes" gives false.
            if (value instanceof Number) {
                return Boolean.valueOf(((Number) value).intValue() != 0);
            }
            String text = value.toString().trim();
            return Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
        }
        Number number = null;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof Boolean) {
            number = new Integer(((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof String && ((String) value).trim().length() > 0) {
            try {
                // Text is parsed as a BigDecimal, so " 12.5 " can feed any numeric type; text that
                // does not parse is returned unchanged.
                number = new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return value;
            }
        }
        if (number != null) {
            if (type == Long.TYPE || type == Long.class) {
                // Narrowing uses the Number conversions, so 12.9 becomes 12 for long or int.
                return new Long(number.longValue());
            } else if (type == Integer.TYPE || type == Integer.class) {
                return new Integer(number.intValue());
            } else if (type == Short.TYPE || type == Short.class) {
                return new Short(number.shortValue());
            } else if (type == Byte.TYPE || type == Byte.class) {
                return new Byte(number.byteValue());
            } else if (type == Double.TYPE || type == Double.class) {
                return new Double(number.doubleValue());
            } else if (type == Float.TYPE || type == Float.class) {
                return new Float(number.floatValue());
            } else if (type == BigDecimal.class) {
                return new BigDecimal(number.toString());
            }
        }
        // Reached when no numeric target matched: a Character takes the first char of the text,
        // and empty text gives null.
        if (type == Character.TYPE || type == Character.class) {
            String text = value.toString();
            return text.length() == 0 ? null : new Character(text.charAt(0));
        }
        return value;
    }
}
