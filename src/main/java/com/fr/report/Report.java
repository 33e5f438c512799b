package com.fr.report;

import com.fr.base.XMLable;
import com.fr.data.TableDataSource;

import java.util.Iterator;

/**
 * <p/>
 * Report是Block的容器,维护block的元数据
 * 
 * @see Block
 * 
 */
public interface Report extends PageAttributeGetter, XMLable {

    /**
     * 获取Book
     * @return Book  报表所属报表模板
     */
    FineBook getBook();

    /**
     * 获取TableDataSource
     * @return TableDataSource
     */
    TableDataSource getTableDataSource();

    /**
     * 获取block的个数
     * @return  block的个数
     */
    int getBlockCount();
    
    /**
     * 获取Block 
     * @param  index Block的下标
     * @return      Block  获取的block
     */
    Block getBlock(int index);

    /**
     * Block 迭代器
     * @return Block的迭代器
     */
    Iterator iterator();
    
    /**
     * Headers and footers are read and set per reportPageType, so each kind of page may carry its
     * own.
     */
    ReportHF getHeader(int reportPageType);
    
    ReportHF getFooter(int reportPageType);

    void setReportSettings(ReportSettings reportSettings);

    void setHeader(int reportPageType, ReportHF header);

    void setFooter(int reportPageType, ReportHF footer);
    
}
