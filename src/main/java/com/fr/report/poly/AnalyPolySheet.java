package com.fr.report.poly;

import com.fr.base.core.html.Tag;
import com.fr.report.AbstractReport;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.AnalyPolyBlock;
import com.fr.report.AnalyReport;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPageAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.Map;

/**
 * Sheet of poly blocks for the analysis view. Every block positions itself absolutely inside one
 * wrapper div.
 */
public class AnalyPolySheet extends AbstractReport implements AnalyReport{
    public void addAnalyPolyBlock(AnalyPolyBlock apb){
        super.addBlock(apb);
    }
    
    public AnalyPolyBlock getAnalyPolyBlock(int index){
        // The cast holds only if blocks were added through addAnalyPolyBlock.
        return (AnalyPolyBlock)super.getBlock(index);
    }
    
    public ResultWorkBook getResultWorkBook(){
        return (ResultWorkBook)super.getBook();
    }
    
    public void setResultWorkBook(ResultWorkBook rb){
        super.setBook(rb);
    }
    
    public void recalculate(Report report, Map prameters){
    }

    public PageSet generateReportPageSet(PaperSetting ps){
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void copyResultReportAttr(AbstractResECWorkSheet ars){
        
    }

    public void writeHtml(Tag tag, HTMLWriter hw, CellHtmlWriter chw, int i, Repository rep){
        // Each block sizes the wrapper to its own far corner, so the wrapper keeps the largest
        // width and height asked for, and no block sticks out past it.
        Tag rTag = new Tag("div") {
            private int[] size = new int[2];

            public Tag css(String name, String value) {
                int k = "width".equals(name) ? 0 : "height".equals(name) ? 1 : -1;
                if (k >= 0) {
                    size[k] = Math.max(size[k], Integer.parseInt(value.substring(0, value.length() - 2)));
                    value = size[k] + "px";
                }
                return super.css(name, value);
            }
        };
        // The background is set on the wrapper before any block is appended, so the block tags are
        // its children and sit over it.
        HTMLWriterUtils.writeBackground(rTag, ReportUtils.getReportSettings(this).getBackground(),new ReportBackgroundDimension(5, 5), 
            false, rep, false);
        tag.sub(rTag);
        int blockCount = this.getBlockCount();
        // Blocks are written in index order. Each one also sets the wrapper's width and height to
        // its own extent, of which the wrapper keeps the largest.
        for(int j = 0;j < blockCount;j++){
            AnalyPolyBlock apb = this.getAnalyPolyBlock(j);
            apb.writeHtml(rTag, hw, chw, i, rep);
        }
    }

    public ReportPageAttr getReportPageAttr() {
		return null;
	}
}
