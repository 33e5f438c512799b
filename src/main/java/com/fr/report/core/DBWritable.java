package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.write.ValueVerifier;

import java.util.List;

/**
 * Contract for a report that accepts entered data: append, delete and undo delete of rows, value
 * checks, and range resolution relative to a base cell.
 */
public interface DBWritable {
	
    /**
     * Callback handed to setCurrentColumnRow. It may throw any exception, and setCurrentColumnRow
     * declares the same.
     */
    public interface Action {
        /**
         * 执行action
         */
        public void run(int index, Calculator c) throws Exception;
    }	
	
    /**
     * 追加数据
     * @param columnRow 列行
     * @return 追加后的列行
     */
    public ColumnRow appendData(ColumnRow columnRow, boolean isSimple, int insertType)  throws com.fr.report.core.FormException;
    /**
     * Takes the same arguments as appendData and also returns the resulting ColumnRow.
     */
    public ColumnRow simpleAppendData(ColumnRow columnRow, boolean isSimple, int insertType) throws com.fr.report.core.FormException;
    
    /**
     * 删除列行.
     * @param columnRow 列行
     * @exception FormException 表单异常
     */
    public void simpleDeleteData(ColumnRow columnRow) throws com.fr.report.core.FormException;   
    
    /**
     * 删除列行.
     * @param columnRow 列行
     * @exception FormException 表单异常
     */
    public void deleteData(ColumnRow columnRow) throws com.fr.report.core.FormException;
    
        
    /**
     *撤销删除columnRow
     * @param columnRow 列行
     * @exception FormException 表单异常
     */
    public void unDeleteData(ColumnRow columnRow) throws com.fr.report.core.FormException;
    
    
    /**
     * 得到CheckValueVerifiers.
     * @return CheckValueVerifiers
     */
    public ValueVerifier[] checkValueVerifiers();

    
    /**
     *得到扩展后的列行数组
     *以columnRow为基点扩展
     * @param current 当前的列行数组
     * @param columnRow 当前列行
     * @return 列行List
     */
    public List getExtendedColumnRowList(ColumnRow[] current, ColumnRow columnRow);
    
    /**
     * 设置相应的列行.
     * @param columnRows 当前所有的ColumnRow
     * @param columnRow1 当前选中的格子,不是基点
     * @param calculator 计算上下文
     * @param action action
     * @throws Exception 异常
     */
    public int setCurrentColumnRow(ColumnRow[] columnRows, ColumnRow columnRow1, Calculator calculator, Action action) throws Exception;

    
    /**
     *把columnRowRange解成一个value
     *@param columnRowRange 列范围行的范围
     *@param columnRow 当前列行
     *@return 解后的对象
     */
    public Object resolveColumnRowRange(ColumnRowRange columnRowRange, ColumnRow columnRow);    
   
}
