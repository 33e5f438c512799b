/*
 * Base behaviour for cell presenters: present unwraps a Formula to its computed result and passes
 * any other value through unchanged, with no dependencies and nothing to reset.
 */
package com.fr.report.cellElement;

import com.fr.base.Formula;
import com.fr.report.script.Calculator;

public abstract class AbstractPresent implements Present {

    public Object present(Object o, Calculator tor) {
        if (o instanceof Formula) {
            Formula fm = (Formula) o;
            return fm.getResult();
        } else {
            return o;
        }
    }

    public String[] dependence() {
        return new String[0];
    }

    public void reset() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
