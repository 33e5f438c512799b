/*
 * Singleton Operator whose action ignores its request, response and sign, so a dispatch to it
 * writes nothing and throws nothing.
 */
package com.fr.fs.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FavorityOperator implements Operator{

    private static final Operator OPERATOR = new FavorityOperator();

    private FavorityOperator() {
        
    }

    public static Operator getInstance() {
        return OPERATOR;
    }

    public void action(HttpServletRequest request, HttpServletResponse response, String sign) throws Exception {

       
    }
}
