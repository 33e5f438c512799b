package com.fr.web.platform.entry;

/**
 * 用于FileEntry修改的时候
 */
public interface FileEntryUpdateListener{
	
	
	/**
	 * 行为01
	 * @param fe   	        文件实例
	 */
	void doAction(FileEntry fe);

}
