/*
 * Gives the dictionary's model and view pair a type in this package without adding anything to it.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;

/**
 * 字典的一项对应: 实际值与显示值.
 */
public class MV extends Dictionary.MV {

    public MV(Object model, Object view) {
        super(model, view);
    }
}
