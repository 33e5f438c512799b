/*
 * Holds a static list of listeners and ignores nulls. doChange calls each doAction in registration
 * order, and both methods lock the class, so registering never overlaps notifying.
 */
package com.fr.web.platform.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理文件节点修改之后的行为操作
 */
public class FileEntryUpdateListenerManager {
	
	private static final List list = new ArrayList(8);
	
	
	public FileEntryUpdateListenerManager() {
		
	}
	
	public synchronized static void register(FileEntryUpdateListener fel){
		if(fel != null){
			list.add(fel);
		}
	}
	
	public synchronized static void doChange(FileEntry fe){
		for(int i = 0, len = list.size(); i < len; i++){
			FileEntryUpdateListener ful = (FileEntryUpdateListener)list.get(i);
			ful.doAction(fe);
		}
	}

}
