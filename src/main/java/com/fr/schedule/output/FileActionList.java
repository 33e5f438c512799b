/*
 * Groups the output actions run for one schedule entry. As a list, it holds every action added
 * through addFileAction. It also keeps one typed reference for each kind of action: mail, FTP,
 * printing and custom class. OBJECT_MAPPER persists only these four references as id columns
 * pointing to each action's own table, plus the list's own id. The list contents themselves are
 * not mapped.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;

/**
 * 表示Action执行的一个列表
 */

public class FileActionList extends ArrayList{

	private long id = -1;
	
	// 数据库持久化载体的表名
	public static final String TABLE_NAME = "fr_schedule_actionlist";
	
	
	/**
	 * 邮件发送
	 */
	private EmailNotification emailNotification = null;
	/**
	 * 文件传送
	 */
	private FTPTransmission ftpTransmission = null;
	/**
	 * 打印workbook
	 */
	private PrintRWorkbookAction printRWorkbookAction = null;
	/**
	 * 自定义的OutputAction
	 */
	private ClassOutputFileAction classOutputFileAction = null;
	
    /**
     * Each CompatiableIDFCMapper links a typed field to a BIGINT column holding the referenced
     * action's id: emailId, ftpId, printId and classId.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
    		FileActionList.fileActionListClass == null ? (FileActionList.fileActionListClass = loadClass("com.fr.schedule.output.FileActionList")) : FileActionList.fileActionListClass,
    		new Table(TABLE_NAME), new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20),false,true),
			new CompatiableIDFCMapper((FileActionList.emailNotificationClass == null ? (FileActionList.emailNotificationClass = loadClass("com.fr.schedule.output.EmailNotification")) : FileActionList.emailNotificationClass),"emailNotification", Types.BIGINT, "emailId",new ColumnSize(255), true),
			new CompatiableIDFCMapper(FileActionList.ftpTransmissionClass == null ? (FileActionList.ftpTransmissionClass = loadClass("com.fr.schedule.output.FTPTransmission")) : FileActionList.ftpTransmissionClass,"ftpTransmission", Types.BIGINT, "ftpId",new ColumnSize(255), true),
			new CompatiableIDFCMapper((FileActionList.printRWorkbookActionClass == null ? (FileActionList.printRWorkbookActionClass = loadClass("com.fr.schedule.output.PrintRWorkbookAction")) : FileActionList.printRWorkbookActionClass),"printRWorkbookAction", Types.BIGINT, "printId",new ColumnSize(255), true),
			new CompatiableIDFCMapper((FileActionList.classOutputFileActionClass == null ? (FileActionList.classOutputFileActionClass = loadClass("com.fr.schedule.output.ClassOutputFileAction")) : FileActionList.classOutputFileActionClass),"classOutputFileAction", Types.BIGINT, "classId",new ColumnSize(255), true)
    });
    
    /**
     * 获取此对象的ID
     * @return
     */
    public long getId() {
		return id;
	}
    /**
     * 设置此对象的Id
     * @param id
     */
    public void setId(long id) {
		this.id = id;
	}
    /**
     * 获取邮件通知
     * @return
     */
	public EmailNotification getEmailNotification() {
		return emailNotification;
	}
	/**
	 * 设置邮件通知
	 * @param emailNotification
	 */
	public void setEmailNotification(EmailNotification emailNotification) {
		this.emailNotification = emailNotification;
	}
	/**
	 * 获取FTPTransmission
	 * @return
	 */
	public FTPTransmission getFtpTransmission() {
		return ftpTransmission;
	}
	/**
	 * 设置 FTPTransmission
	 * @param ftpTransmission
	 */
	public void setFtpTransmission(FTPTransmission ftpTransmission) {
		this.ftpTransmission = ftpTransmission;
	}
	/**
	 * 获取PrintRWorkbookAction
	 * @return
	 */
	public PrintRWorkbookAction getPrintRWorkbookAction() {
		return printRWorkbookAction;
	}
	/**
	 * 设置 PrintRWorkbookAction
	 * @param printRWorkbookAction
	 */

	public void setPrintRWorkbookAction(PrintRWorkbookAction printRWorkbookAction) {
		this.printRWorkbookAction = printRWorkbookAction;
	}
	/**
	 * 获取classAction对象
	 * @return
	 */
	public ClassOutputFileAction getClassOutputFileAction() {
		return classOutputFileAction;
	}
	/**
	 * 设置ClassOutputFileAction对象
	 * @param classOutputFileAction
	 */
	public void setClassOutputFileAction(ClassOutputFileAction classOutputFileAction) {
		this.classOutputFileAction = classOutputFileAction;
	}
	/**
	 * 添加outputfileAction对象
	 * @param o
	 * @return
	 */
	public boolean addFileAction(Object o) {
		// The object is always appended to the list, whatever its type, even when it matches none
		// of the four kinds below.
		boolean flag = super.add(o);
			
		// A second action of the same kind replaces the typed reference, so only the latest one is
		// persisted, while the list keeps both.
		if(o instanceof EmailNotification){
			emailNotification = (EmailNotification)o;
		}else if(o instanceof FTPTransmission){
			ftpTransmission = (FTPTransmission)o;
		}else if(o instanceof PrintRWorkbookAction){
			printRWorkbookAction = (PrintRWorkbookAction)o;
		}else if(o instanceof ClassOutputFileAction){
			classOutputFileAction = (ClassOutputFileAction)o;
		}
		
		return flag;
		
	}
    /**
     * These caches have no initializer, so values filled while OBJECT_MAPPER was being built are
     * kept.
     */
    static Class fileActionListClass;
    static Class emailNotificationClass;
    static Class ftpTransmissionClass;
    static Class printRWorkbookActionClass;
    static Class classOutputFileActionClass;
	static Class loadClass(String s){
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
