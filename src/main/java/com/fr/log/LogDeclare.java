package com.fr.log;

/**
 * 日志声明: 当前线程正在做的事(执行, 导出, 填报, 读写资源), 出错时随错误一起记录.
 */
public abstract class LogDeclare {
    /**
     * Fixed codes returned by getDeclareType; changing one changes the type of every declare of
     * that kind.
     */
    public static final short EXECUTE = 0;
    public static final short EXPORT = 1;
    public static final short PRINT = 2;
    public static final short WEB_WRITE = 3;
    public static final short RESOURCE_READ = 4;
    public static final short RESOURCE_WRITE = 5;

    /**
     * 声明的种类, 0执行, 1导出, 2打印, 3填报, 4读资源, 5写资源.
     */
    public abstract short getDeclareType();

    /**
     * 加在错误信息前的说明.
     */
    public abstract String getDeclareContent();

    /**
     * 随错误记录的附加信息(如参数), 可以为空.
     */
    public abstract String getDeclareInfo();

    /**
     * Shows the same text that goes before an error message.
     */
    public String toString() {
        return getDeclareContent();
    }
}
