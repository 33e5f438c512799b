/*
 * Tree node linking a template cell to its left and up parent nodes and to the child nodes that
 * buildCell adds.
 */
package com.fr.report.core.expand;

import com.fr.report.TemplateCellElement;

import java.util.List;

/**
 * Cell tree node
 */
class ElementNode {
    TemplateCellElement element;
    ElementNode left;
    ElementNode up;
    /**
     * Stays null until buildCell adds the first child.
     */
    List children;

    ElementNode(TemplateCellElement element, ElementNode left, ElementNode up) {
        this.element = element;
        this.left = left;
        this.up = up;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{self:").append(element);
        if (left != null) {
            sb.append(", left:").append(left.element);
        }
        if (up != null) {
            sb.append(", up:").append(up.element);
        }
        sb.append("}");

        return sb.toString();
    }
}
