/*
 * Module with empty start and stop hooks whose only dependency is the base module, given by the
 * name of a class loaded on first use.
 */
package com.fr.chart;

import com.fr.base.Module;

import javax.servlet.ServletContext;

public class ChartModule implements Module {

    public void start() {
    }

    public void stop() {
    }

    public void start_4_655(ServletContext application) {
    }

    public String[] getDependency() {
        // Returns one name; if the class cannot be loaded, NoClassDefFoundError is thrown.
        return new String[]{(baseModuleClass == null ? (baseModuleClass = loadClass("com.fr.base.BaseModule")) : baseModuleClass).getName()};
    }

    static Class baseModuleClass;
    static Class loadClass(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
