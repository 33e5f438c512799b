package com.fr.base.xml;

/**
 * An XMLReadable that carries an object into the nested reading.
 */
public abstract class XMLObject implements XMLReadable {
    /**
     * The object this reader fills or replaces; callers take it back with getObject after reading.
     */
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }
}
