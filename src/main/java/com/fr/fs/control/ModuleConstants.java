/*
 * Holds the action strings of the built-in modules, grouped in the nested EMB_MODULE class.
 */
package com.fr.fs.control;

/**
 * ModuleControl.initModuleID matches stored module actions against the same literal strings for
 * every constant here except FSMANAGER, so a changed value must be changed there as well.
 */
public class ModuleConstants {
    /**
     * 保留模块
     */
    public static class EMB_MODULE{
        /**
         * 模块管理
         */
        public static final String FSMANAGER = "emb:emb:fsmanager";

        /**
         * 报表管理
         */
        public static final String REPORTMANAGER = "emb:reportmanager";
        /**
         * 自定义
         */
        public static final String CUSTOMER = "emb:customer";
        /**
         * 挂件管理
         */
        public static final String WIDGETMANAGER = "emb:widgetmanager";
        /**
         * 服务器设置
         */
        public static final String SERVERSETTINGS = "emb:serversettings";
        /**
         * 职位管理
         */
        public static final String POSTMANAGER = "emb:postmanager";
        /**
         * 数据连接
         */
        public static final String DATASETTINGS = "emb:datasettings";
        /**
         * 注册信息
         */
        public static final String REGISTERINFO = "emb:registerinfo";
        /**
         * 系统监控
         */
        public static final String MONITOR = "emb:monitor";
        /**
         * 访问信息
         */
        public static final String ACCESSINFO = "emb:accessinfo";
        /**
         * 日志信息
         */
        public static final String LOG = "emb:log";
    }
}
