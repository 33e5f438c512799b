/*
 * Result worksheet that passes recalculation down to each element case it contains, giving itself
 * as the source report.
 */
package com.fr.report;

import java.util.Iterator;
import java.util.Map;

/**
 * 带公式填充结果集的WorkSheet。
 */
public abstract class AbstractResWorkSheet extends AbstractReport implements ResultReport{

	public ResultWorkBook getResultWorkBook(){
		return (ResultWorkBook)super.getBook();
	}

	public void setResultWorkBook(ResultWorkBook resultWorkBook){
		super.setBook(resultWorkBook);
	}


    /**
     * Every element the iterator yields is cast to ResultElementCase, so any other type throws
     * ClassCastException.
     */
    public void recalculate(Report sourceReport, Map calculateMap){

        for(Iterator iterator = this.iterator(); iterator.hasNext(); ){
            ResultElementCase elementCase = (ResultElementCase)iterator.next();
            elementCase.recalculate(this, calculateMap);
        }
    }

    /**
     * 复制ResultReport属性。
     * @param resultReport 结果集Report
     */
    public void copyResultReportAttr(AbstractResWorkSheet resultReport) {
        // A null argument is a no-op; otherwise only the report attributes are copied.
        if (resultReport == null) {
            return;
        }

        super.copyReportAttr(resultReport);
    }

}
