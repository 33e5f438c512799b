/*
 * An unchecked exception holding just a message; methods that throw it need no throws clause.
 */
package com.fr.log;

/**
 * 日志声明的开始与结束对不上时抛出.
 */
public class LogDeclareException extends RuntimeException {

    public LogDeclareException(String message) {
        super(message);
    }
}
