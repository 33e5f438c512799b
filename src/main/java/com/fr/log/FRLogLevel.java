package com.fr.log;

import java.util.logging.Level;

/**
 * FR日志的级别, 在java.util.logging的级别之间:
 * DEBUG(同FINE) &lt; INFO &lt; WARNING &lt; ERROR &lt; SEVERE &lt; SERVER.
 * 服务器级别的信息只要日志没有关闭就会记下.
 */
public class FRLogLevel extends Level {
    private static final long serialVersionUID = 1L;

    /**
     * Same value as FINE, so a logger set to FINE lets DEBUG through.
     */
    public static final Level DEBUG = new FRLogLevel("DEBUG", Level.FINE.intValue());

    public static final Level INFO = Level.INFO;

    /**
     * 950 lies between WARNING (900) and SEVERE (1000).
     */
    public static final Level ERROR = new FRLogLevel("ERROR", 950);

    /**
     * 1100 is above SEVERE (1000) and below OFF, so only OFF keeps it out.
     */
    public static final Level SERVER = new FRLogLevel("SERVER", 1100);

    protected FRLogLevel(String name, int value) {
        super(name, value);
    }
}
