/*
 * Holds string keys and names shared by the FS web layer: the command parameter name, the session
 * key for authentication, the login form field names, the op module names and the load and main
 * command values. The constants are grouped in nested classes by area; COMMAND_ENTRY,
 * COMMAND_FAVORITE, COMMAND_SET and COMMAND_MANAGER declare no members.
 */
package com.fr.fs.web;

/**
 * 定义的全局变量，若全局变可修改，则为方便区别操作，定义为内部类
 */
public class FSConstants {

    public final static String CMD = "cmd";

    /**
     * 权限验证相关的一些key值.
     */
    public final static class P_KEYS {

        /**
         * Key for the authentication object, kept apart from the other groups.
         */
        public final static String PRIVILEGE_AUTHENCATION_KEY = "fr_fs_auth_key";

    }

    /**
     * 解密的加密字符串的Key值
     */
    public final static class LOGINOUT_KEYS {
        /**
         * Request parameter names for the login credentials.
         */
        public final static String USERNAME = "fsusername";
        public final static String PASSWORD = "fspassword";
    }

    /**
     * 集合所有的模块
     */
    public static class OP {
        /**
         * Every OP value except FS starts with this prefix.
         */
        public final static String FS_ = "fs_";
        public final static String FS = "fs";
        public final static String FS_LOAD = "fs_load";
        public final static String FS_MAIN = "fs_main";
        public final static String FS_ENTRY = "fs_entry";
        public final static String FS_FAVORITE = "fs_favorite";
        public final static String FS_SET = "fs_set";
        public final static String FS_MANAGER = "fs_manager";
        public final static String FS_UTIL = "fs_util";
    }

    /**
     * 加载时的一些命令
     */
    public static class COMMAND_LOAD {
        public final static String LOGIN = "login";
        public final static String LOGOUT = "logout";
    }

    /**
     * 主体部分的一些命令
     */
    public static class COMMAND_MAIN {
        public final static String PERSONAL = "personal";
    }

    /**
     * 目录管理部分的一些命令
     */

    public static class COMMAND_ENTRY {

    }

    public static class COMMAND_FAVORITE {}

    public static class COMMAND_SET {}

    public static class COMMAND_MANAGER {}

}
