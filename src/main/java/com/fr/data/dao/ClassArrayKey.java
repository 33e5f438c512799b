/*
 * Builds an order-independent map key from a class and its related classes by sorting their fully
 * qualified names. equals and hashCode compare the sorted arrays, so a key built from A with [B]
 * equals one built from B with [A].
 */
package com.fr.data.dao;

import java.util.Arrays;

/**
 * 一组类作为键, 与类的先后次序无关: 多对多中间表的映射用它查找.
 */
public class ClassArrayKey {
    // o 排好序的类名
    private String[] classNames;

    private ClassArrayKey(String[] classNames) {
        this.classNames = classNames;
    }

    /**
     * 由主类与相关的类得到键.
     *
     * @param cls 主类
     * @param relatedClasses 相关的类
     * @return 键
     */
    public static ClassArrayKey getInstance(Class cls, Class[] relatedClasses) {
        int len = relatedClasses == null ? 0 : relatedClasses.length;
        String[] names = new String[len + 1];
        // A null class becomes an empty string, which sorts before any real class name and keeps
        // the sort free of nulls.
        names[0] = cls == null ? "" : cls.getName();
        for (int i = 0; i < len; i++) {
            names[i + 1] = relatedClasses[i] == null ? "" : relatedClasses[i].getName();
        }
        // Sorting is what makes the key ignore order, including which class was given as the main
        // one.
        Arrays.sort(names);
        return new ClassArrayKey(names);
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassArrayKey && Arrays.equals(classNames, ((ClassArrayKey) obj).classNames);
    }

    public int hashCode() {
        return Arrays.hashCode(classNames);
    }

    public String toString() {
        return Arrays.asList(classNames).toString();
    }
}
