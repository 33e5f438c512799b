package com.fr.report.script;

/**
 * A user function as functions.xml registers it (see FunctionManager): the name used in formulas,
 * the Function class that computes it and a description.
 */
public class FunctionDef implements java.io.Serializable, Cloneable {

    /**
     * The Calculator compares this with formula names ignoring case.
     */
    private String name;
    private String description;
    /**
     * This must name a Function class with an accessible no-argument constructor, loaded through
     * the thread's context class loader.
     */
    private String className;

    public FunctionDef() {
    }

    public FunctionDef(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String toString() {
        return name;
    }

    /**
     * A shallow copy is enough, because every field is an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
