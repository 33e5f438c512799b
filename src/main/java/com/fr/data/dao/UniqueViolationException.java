/*
 * Exception for a save or update that hit a unique constraint, optionally wrapping the underlying
 * cause.
 */
package com.fr.data.dao;

/**
 * 保存或更新时违反了表的唯一约束(已有一行的唯一键的值与之相同).
 */
public class UniqueViolationException extends DAOException {

    public UniqueViolationException(String message) {
        super(message);
    }

    public UniqueViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
