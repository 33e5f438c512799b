package com.fr.report.script;

import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * A formula function. The Calculator hands it the argument nodes through evalExpression; most
 * functions (see AbstractFunction) evaluate them all and compute in run. getCN and getEN describe
 * the function, getType tells its group.
 */
public interface Function extends java.io.Serializable, Cloneable {

    /**
     * The group a function belongs to.
     */
    public static final class Type implements java.io.Serializable {
        private String name;

        /**
         * The constructor is private, so the seven constants below are the only types made in
         * code.
         */
        private Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }

        /**
         * Types are single constants; this hands back the constant with the same name, so a
         * deserialized type is == to it. An unknown name keeps the instance that was read.
         */
        private Object readResolve() {
            Type[] all = {MATH, TEXT, DATETIME, LOGIC, ARRAY, REPORT, OTHER};
            for (int i = 0; i < all.length; i++) {
                if (all[i].name.equals(name)) {
                    return all[i];
                }
            }
            return this;
        }
    }

    public static final Type MATH = new Type("MATH");
    public static final Type TEXT = new Type("TEXT");
    public static final Type DATETIME = new Type("DATETIME");
    public static final Type LOGIC = new Type("LOGIC");
    public static final Type ARRAY = new Type("ARRAY");
    public static final Type REPORT = new Type("REPORT");
    public static final Type OTHER = new Type("OTHER");

    /**
     * Calls the function with its unevaluated arguments.
     */
    public Object evalExpression(Node[] args) throws UtilEvalError;

    /**
     * Calls the function with argument values.
     */
    public Object run(Object[] args);

    public void setCalculator(Calculator calculator);

    public Calculator getCalculator();

    public Type getType();

    /**
     * The description in Chinese.
     */
    public String getCN();

    /**
     * The description in English.
     */
    public String getEN();
}
