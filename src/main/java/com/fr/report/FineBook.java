package com.fr.report;

import com.fr.base.XMLable;
import com.fr.data.TableDataSource;
import com.fr.report.io.ReportExportAttr;

/**
 * This interface represents a whole fine book, including more than one 
 * report.
 * The reports are named and placed in order. If there is only one report,
 * the report is named or not named.
 */

public interface FineBook extends TableDataSource, XMLable{
    
    /**
     * Report names are looked up by index; the order of reports is part of the book.
     */
    public String getReportName(int reportIndex);
    
    public void setReportName(int reportIndex, String name);
    
    /**
     * Removes a report by its name.
     */
    public void removeReport(String rn);
    
    public void removeReport(int rIndex);

    /**
     * Removes every report from the book.
     */
    public void removeReports();
    
    public Report getReport(int reportIndex);
        
    public int getReportCount();
    
    public ReportWebAttr getReportWebAttr();

    public void setReportWebAttr(ReportWebAttr rwbAttr);

    public ReportExportAttr getReportExportAttr();

    public void setReportExportAttr(ReportExportAttr reportExportAttr);
}
