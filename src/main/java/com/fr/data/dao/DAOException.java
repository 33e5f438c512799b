/*
 * Unchecked data-access failure; the cause-only constructor takes the cause's message, or null
 * when the cause is null.
 */
package com.fr.data.dao;

/**
 * 数据访问层的异常. 不需要声明, 以便调用者在任何地方使用会话.
 */
public class DAOException extends RuntimeException {

    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }

    public DAOException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
