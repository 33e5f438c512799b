/*
 * Holds the state of one write-back task: its id, the workbook being written back, the template,
 * the path of a merged FRPC temp file, a processing state and the last processing time. A new task
 * starts in STATE_IMPORTED, stamped with the creation time. filePath is accessed under the
 * object's lock, shared with finalize, which deletes that file when the object is collected.
 */
package com.fr.web.core.service;

import com.fr.report.TemplateWorkBook;
import com.fr.report.WriteWorkBook;
import com.fr.util.Utils;

import java.io.File;

/**
 * 回写处理对象
 */
public class SubmitProcess {


	/**
	 * 处理对象编号
	 */
	private long taskId=-1;
	
	/**
	 * 回写的对象
	 */
	private WriteWorkBook book = null;
	
	
	/**
	 * 标准模板
	 */
	private TemplateWorkBook template = null;
	
	/**
	 * FRPC被合并的文件
	 */
	private String filePath = null;
	
	/**
	 * 当前处理状态
	 */
	private int processState = -1;
	
	/**
	 * @param taskId
	 *            处理对象编号
	 * @param book
	 *            回写的对象
	 * @param template
	 *            标准模板
	 */
	protected SubmitProcess(long taskId,WriteWorkBook book, TemplateWorkBook template) {
		super();
		this.taskId=taskId;
		this.book = book;
		this.template = template;
		// Starts at IMPORTED rather than UN_INIT; dealTime records the creation moment in
		// milliseconds.
		this.processState = STATE.STATE_IMPORTED;
		this.dealTime=System.currentTimeMillis();
	}

	/**
	 * 处理状态常量
	 */
	public static class STATE{
		/**
		 * State codes stored in processState; nothing here checks that a value passed to
		 * setProcessState is one of them.
		 */
		public static final int STATE_UN_INIT = -1;
		public static final int STATE_PROCESSING = 0;
		public static final int STATE_IMPORTED = 1;
		public static final int STATE_VARIFY_SUCCESS = 2;
		public static final int STATE_VARIFY_FAIL = 3;
		public static final int STATE_SUBMITED = 4;
	}
	
	
	/**
	 * 获得当前正在处理的对象
	 * 
	 * @return 处理对象
	 */
	public WriteWorkBook getBook() {
		return book;
	}

	/**
	 * 设置当前正在处理的对象
	 * 
	 * @param book
	 *            处理对象
	 */
	public void setBook(WriteWorkBook book) {
		this.book = book;
	}

	/**
	 * 获得当前处理状态
	 * 
	 * @return 处理状态
	 */
	public int getProcessState() {
		return processState;
	}

	/**
	 * 获取处理对象编号
	 * @return 处理对象编号
	 */
	public long getTaskId() {
		return taskId;
	}

	/**
	 * 获取当前处理状态的文本
	 * 
	 * @return 对应的文本信息
	 */
	public String getProcessStateString() {
		// Any value that matches none of the first five states, e.g. 4 or 7, yields "SUBMITED".
		if (this.processState == STATE.STATE_UN_INIT) {
			return "UN INIT";
		} else if (this.processState == STATE.STATE_PROCESSING) {
			return "PROCESSING";
		} else if (this.processState == STATE.STATE_IMPORTED) {
			return "IMPORTED";
		} else if (this.processState == STATE.STATE_VARIFY_SUCCESS) {
			return "VARIFY SUCCESS";
		} else if (this.processState == STATE.STATE_VARIFY_FAIL) {
			return "VARIFY FAIL";
		} else {
			return "SUBMITED";
		}
	}

	/**
	 * 设置当前处理状态
	 * 
	 * @param processState
	 *            设置当前处理状态
	 */
	public void setProcessState(int processState) {
		this.processState = processState;
	}

	/**
	 * 上次被处理时间
	 */
	private long dealTime = -1;

	/**
	 * 获取当前最近一次操作的时间
	 * 
	 * @return 最近一次处理的时间
	 */
	public long getDealTime() {
		return dealTime;
	}

	/**
	 * 设置最近处理时间
	 * 
	 * @param dealTime
	 *            设置当前处理时间
	 */
	public void setDealTime(long dealTime) {
		this.dealTime = dealTime;
	}

	
		
	/**
	 * 获得当前正被过程中的FRPC文件
	 * 
	 * @return 当前的文件路径
	 */
	public synchronized String getFilePath() {
		// Synchronized on this, the same lock finalize holds while deleting the file.
		return filePath;
	}

	/**
	 * 设置当前过程中的文件路径
	 * 
	 * @param filePath
	 *            过程中的文件路径
	 */
	public synchronized void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 获取当前模板
	 * 
	 * @return  当前模板
	 */
	public TemplateWorkBook getTemplate() {
		return template;
	}

	/**
	 * 设置当前模板
	 * 
	 * @param template
	 *            当前模板
	 */
	public void setTemplate(TemplateWorkBook template) {
		this.template = template;
	}

	/**
	 * 清理对象
	 * 
	 * @throws Throwable
	 *             抛出异常
	 */
	protected void finalize() throws Throwable {
		// Deletes the temp file once the task is collected; a failed delete is ignored and then
		// leaves filePath unchanged.
		synchronized (this) {
			if (this.filePath != null) {
				try {
					Utils.deleteFile(new File(this.filePath));
					this.filePath = null;
				} catch (Exception ex) {
				}
			}
		}
	}
}
