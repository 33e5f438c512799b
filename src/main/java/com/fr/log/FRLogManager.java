/*
 * Keeps, for each thread, a stack of active log declares plus a current session. Each start method
 * pushes a declare onto the front of the thread's list, and each end method pops the front and
 * checks its kind against the expected code. createLogPackedException wraps an exception together
 * with the innermost declare and the session, so starts and ends must be paired and nested on the
 * same thread.
 */
package com.fr.log;

import java.util.LinkedList;
import java.util.Map;

/**
 * 按线程管理日志声明栈及执行会话
 */
public class FRLogManager 
{
	/**
	 * Holds a LinkedList whose head is the innermost declare; the list is created on the first
	 * push and dropped when it becomes empty.
	 */
	private static final ThreadLocal declares = new ThreadLocal();

	private static final ThreadLocal session4logExe = new ThreadLocal();

	public static LogDuaration getSession() {
		return (LogDuaration)session4logExe.get();
	}

	public static void setSession(LogDuaration session) {
		session4logExe.set(session);
	}

	/**
	 * Returns null for a null exception; otherwise the wrapper takes the innermost declare and the
	 * session current at the time of the call.
	 */
	public static LogPackedException createLogPackedException(Exception e) {
		if (e == null) { return null; }
		return new LogPackedException(e, getCurrentDeclare(), getSession());
	}

	public static void declareExecuteStart(String tname, String type, DeclareRecordType declareType) {
		getDeclareList().addFirst(new ExecuteDeclare(tname, type, declareType));
	}

	private static LinkedList getDeclareList() {
		LinkedList list = (LinkedList)declares.get();
		if (list == null) {
			list = new LinkedList();
			declares.set(list);
		}
		return list;
	}

	public static void declareExecuteEnd() {
		// Codes passed to declareEnd are 0 execute, 1 export, 3 web write, 4 resource read and 5
		// resource write; code 2 only appears as a name.
		declareEnd((short)0);
	}

	public static void declareExportStart(String tname, String type, DeclareRecordType declareType) {
		getDeclareList().addFirst(new ExportDeclare(tname, type, declareType));
	}

	public static void declareExportEnd() {
		declareEnd((short)1);
	}

	public static void declareWebWriteStart(String tname, Map parameterMap, DeclareRecordType declareType) {
		getDeclareList().addFirst(
                new WebWriteDeclare(tname, FRLogger.createParamString(parameterMap), declareType));
	}

	public static void declareWebWriteEnd() {
		declareEnd((short)3);
	}

	public static void declareResourceReadStart(String resourceName) {
		getDeclareList().addFirst(new ResourceReadDeclare(resourceName));
	}

	public static void declareResourceReadEnd() {
		declareEnd((short)4);
	}

	public static void declareResourceWriteStart(String resourceName) {
		getDeclareList().addFirst(new ResourceWriteDeclare(resourceName));
	}

	public static void declareResourceWriteEnd() {
		declareEnd((short)5);
	}

	/**
	 * Does not create a list, so reading never leaves an empty list in the ThreadLocal.
	 */
	public static LogDeclare getCurrentDeclare() {
		LinkedList list = (LinkedList)declares.get();
		return list == null || list.size() <= 0 ? null : (LogDeclare)list.getFirst();
	}

	/**
	 * Compares the popped declare's own getDeclareType() with the expected code.
	 */
	private static void declareEnd(short declareType) {
		LinkedList list = getDeclareList();
		if (list.size() > 0) {
			// The entry is removed before the check, so a mismatch still pops it before throwing.
			LogDeclare declare = (LogDeclare)list.removeFirst();
			if (declare.getDeclareType() != declareType) {
				// If the popped declare reports 1 when 0 was expected, the message reads "Current
				// Declare Type is not EXECUTE, but EXPORT".
				throw new LogDeclareException("Current Declare Type is not " + getDeclareName(declareType) + ", but "
						+ getDeclareName(declare.getDeclareType()));
			}
			if (list.size() == 0) {
				// Clears the ThreadLocal so the thread keeps no list once its stack is empty.
				declares.set(null);
			}
		} else {
			// An end call with no open declare always throws.
			throw new LogDeclareException("Current Declare Type is not " + getDeclareName(declareType));
		}
	}

	private static String getDeclareName(short declareType) {
		switch (declareType) {
		case 0:
			return "EXECUTE";
		case 1:
			return "EXPORT";
		case 2:
			return "PRINT";
		case 3:
			return "WEB WRITE";
		case 4:
			return "RESOURCE READ";
		case 5:
			return "RESOURCE WRITE";
		// Any code outside 0–5 is reported as "OTHER".
		default:
			return "OTHER";
		}
	}
}
