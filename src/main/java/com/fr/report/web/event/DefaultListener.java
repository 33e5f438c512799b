package com.fr.report.web.event;

import com.fr.web.JavaScript;

/**
 * 用于代表设计时指定的事件监听器
 */
public class DefaultListener extends Listener {

    /**
     * Only isDefault differs from Listener; it returns true to mark listeners set at design time.
     * Every constructor forwards to the matching Listener constructor, so the defaults are the
     * same: null target, null action, invokeOnce false.
     */
    @Override
    public boolean isDefault(){
        return true;
    }
    /**
     * 构造函数
     */
    public DefaultListener(){
    }

    /**
     * 构造函数
     * @param name
     */
    public DefaultListener(String name) {
        super(name);
    }

    /**
     * 构造函数
     * @param name
     * @param action
     */
    public DefaultListener(String name, JavaScript action) {
        super(name, action);
    }

    /**
     * 构造函数
     * @param name
     * @param action
     * @param invokeOnce
     */
    public DefaultListener(String name, JavaScript action, boolean invokeOnce) {
        super(name, action, invokeOnce);
    }

    /**
     * 构造函数
     * @param targetWidget
     * @param name
     * @param action
     */
    public DefaultListener(String targetWidget, String name, JavaScript action) {
        super(targetWidget, name, action);
    }

    /**
     * 构造函数
     * @param targetWidget
     * @param name
     * @param action
     * @param invokeOnce
     */
    public DefaultListener(String targetWidget, String name, JavaScript action, boolean invokeOnce) {
        super(targetWidget, name, action, invokeOnce);
    }

}
