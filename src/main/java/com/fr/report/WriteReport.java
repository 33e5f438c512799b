package com.fr.report;

import com.fr.report.core.DBWritable;

import java.util.List;
import java.util.Map;

/**
 * 写报表的执行结果
 */
public interface WriteReport extends ResultECReport, CalculatableReport, WriteElementCase, DBWritable {
        
    /**
     * 找出所有扩展表
     */
    List findUnCertainWriteExpandRect();
    
    /**
     * 获取指定扩展表大小
     */
    int getBoxExpandSize(int x, int y);
    
    /**
     * 获取变量关系
     */
    Map getRelationMap();
    
    /**
     * 获得当前页index
     */
    int getCurrentSheetIndex();
    
    /**
     * 根据sheet名获得该sheet的索引号
     */
    int getReportIndexBySheetName(String sheetName);

	/**
	 * 重算时处理单元格的值
	 */
    void dealWithValue4Recal(CellElement cellElement);
}
