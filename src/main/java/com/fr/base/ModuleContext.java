/*
 * Starts and stops modules by class name and keeps each started instance in a static map keyed by
 * that name. Starting creates the module by reflection, starts its dependencies recursively,
 * registers it, then calls its two start methods; a name already in the map is skipped. Stopping
 * removes the entry and calls stop.
 */
package com.fr.base;

import com.fr.base.core.ClassLoadUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class ModuleContext {
    private static Map moduleMap = new HashMap();
    public static boolean isModuleStarted(String modulePath){
        return moduleMap.containsKey(modulePath);
    }

    /**
     * 新加入应用的是调用的是这个方法
     * @param modulePath
     * @param servletContext
     */
    public static void startModule(String modulePath, ServletContext servletContext){

        if(isModuleStarted(modulePath)){
            return ;
        }
        try {
            // 通过ClassLoadUtils取得类名对应的类
            Module module = (Module)ClassLoadUtils.classForName(modulePath).newInstance();
            // An empty array declares no dependencies; a null one would throw.
            String[] d = module.getDependency();
            for (int i = 0; i < d.length; i++) {
                startModule(d[i], servletContext);
            }
            // Added only after its dependencies have started, so each dependency is in the map
            // before the module that needs it.
            moduleMap.put(modulePath, module);
            module.start();
            module.start_4_655(servletContext);
            FRContext.getLogger().info("Module " + modulePath + " is started.");
        } catch (InstantiationException e) {
            FRContext.getLogger().error("Can't start the module: " + modulePath, e);
        } catch (IllegalAccessException e) {
            FRContext.getLogger().error("Can't start the module: " + modulePath, e);
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error("Can't found the module: " + modulePath, e);
        } catch (ClassCastException e){
            FRContext.getLogger().error("Can't start the module: " + modulePath, e);
        }
    }

    public static void stopModule(String modulePath){
        // Stopping a name that is not in the map only logs.
        if(!moduleMap.containsKey(modulePath)){
            FRContext.getLogger().infoWithServerLevel("The module " + modulePath + " is not started, nothing will be done.");
            return;
        }
        // Removed before stop runs, so the name counts as stopped even if stop throws; its
        // dependencies keep running.
        Module module = (Module) moduleMap.remove(modulePath);
        module.stop();
        FRContext.getLogger().info("Module " + modulePath + " is stopped.");
    }
}
