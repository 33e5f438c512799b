/*
 * Base for reports: a list of blocks, a ReportAttrSet that holds settings, headers and footers,
 * and the owning FineBook. The book also serves as the table data source. readXML is called once
 * per element and dispatches on the child tag name; writeXML emits the attribute set and then each
 * block. clone deep-copies the blocks and the attribute set but shares the book.
 */
package com.fr.report;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.io.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报表基类.
 */
public abstract class AbstractReport implements Report {
    /**
     * Settings, header and footer accessors all delegate to this object.
     */
    protected ReportAttrSet reportAttrSet = new ReportAttrSet();
    protected List blockList = new ArrayList(1);
    /**
     * Set through setBook; the book is null until then, and getTableDataSource returns it.
     */
    protected FineBook book;

    /**
     * 表格数据源.
     * @return 表格数据源.
     */
    public TableDataSource getTableDataSource() {
        return book;
    }

    /**
     * 添加Block.
     * @param block Block.
     */
    public void addBlock(Block block) {
        blockList.add(block);
    }

    /**
     * 获得Block的数目.
     * @return Block的数目.
     */
    public int getBlockCount() {
        return blockList.size();
    }

    /**
     * 获得序号为used的block.
     * @param used 序号.
     * @return 序号为used的block.
     */
    public Block getBlock(int used) {
        // Out-of-range indexes give null instead of throwing; with 2 blocks, getBlock(2) and
        // getBlock(-1) both return null.
        if (used < 0 || used > blockList.size() - 1)
            return null;
        return (Block) blockList.get(used);
    }

    /**
     * 除掉一个Block.
     * @param block Block.
     */
    public void removeBlock(PolyBlock block) {
        // Removes the first entry equal to block; nothing happens if it is absent.
        blockList.remove(block);
    }

    /**
     * 只有单元格Block才能进入这个迭代器.
     * @return 只有单元格Block才能进入的迭代器.
     */
    public Iterator iterator() {
        // Each call builds a new list of the cell blocks the report holds now.
        List tmpList = new ArrayList();
        int n = getBlockCount();
        for (int i = 0; i < n; i++) {
            Block block = (Block) getBlock(i);
            // Only blocks whose isCells() is true are included; later changes to blockList do not
            // affect the returned iterator.
            if (block.isCells()) {
                tmpList.add(block);
            }
        }
        return tmpList.iterator();
    }

    /**
     * 获得工作薄.
     * @return 对应的工作薄.
     */
    public FineBook getBook() {
        return book;
    }

    /**
     * 设置工作薄.
     * @param book 工作薄.
     */
    protected void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * 报表的设置.
     * @return 报表的设置.
     */
    public ReportSettings getReportSettings() {
        return reportAttrSet.getReportSettings();
    }
    /**
     * 纸张的设置.
     * @return 纸张的设置.
     */
    public PaperSetting getPaperSetting(){
        // Needs report settings to be present, since the paper setting is read from them.
        return getReportSettings().getPaperSetting();
    }

    /**
     * 设置报表的配置.
     * @param reportSettings 配置选项集合.
     */
    public void setReportSettings(ReportSettings reportSettings) {
        this.reportAttrSet.setReportSettings(reportSettings);
    }

    /**
     * 获得页眉.
     * @param i 索引值.
     */
    public ReportHF getHeader(int i) {
        return reportAttrSet.getHeader(i);
    }

    /**
     * 设置页眉.
     * @param i 索引值.
     * @param rhf 页眉.
     */
    public void setHeader(int i, ReportHF rhf) {
        reportAttrSet.setHeader(i, rhf);
    }

    /**
     * 获得页脚.
     * @param i 索引值.
     */
    public ReportHF getFooter(int i) {
        return reportAttrSet.getFooter(i);
    }

    /**
     * 设置页脚.
     * @param i 索引值.
     * @param rhf 页脚.
     */
    public void setFooter(int i, ReportHF rhf) {
        reportAttrSet.setFooter(i, rhf);
    }
    
    /**
     * 读取XML.
     * @param reader XML读取的流.
     */
    public void readXML(XMLableReader reader) {
        // The attribute pass clears the blocks, so a read replaces the current blocks instead of
        // appending to them.
        if (reader.isAttr()) {
            blockList.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Version")) { //版本号
                String version = reader.getElementValue();
                if (version != null) {
                    // Parsed with Double.parseDouble, so a non-numeric value throws
                    // NumberFormatException.
                    reader.getXMLVersion().setVersion(Double.parseDouble(version));
                }
            } else if (tagName.equals("XMLVersion")) {
                String str = reader.getElementValue();
                if (str != null) {
                    reader.setXmlVersionByString(str);
                }
            } else if ("StyleList".equals(tagName)) {
                // Styles go into the shared synchronized style list, not into this report.
                SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
            } else if ("Block".equals(tagName)) {
                addBlock((Block) BaseXMLUtils.readXMLable(reader));
            } else if ("ReportAttrSet".equals(tagName)) {
                // A null attribute set is recreated before it is filled from the XML.
                if (reportAttrSet == null) {
                    reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(reportAttrSet);
            } else if (tagName.equals("Header")) {
                readReportHF(reader, true);
            } else if (tagName.equals("Footer")) {
                readReportHF(reader, false);
            } else if ("ReportSettings".equals(tagName)) {
                // Settings live inside reportAttrSet; if none exist, a new object is stored first
                // and then filled.
                ReportSettings reportSettings = getReportSettings();
                if (reportSettings == null) {
                    reportSettings = new ReportSettings();
                    setReportSettings(reportSettings);
                }
                reader.readXMLObject(reportSettings);
            }
        }
    }

    /**
     * The new ReportHF is stored under the reportPageType attribute, default 0, before its content
     * is read; because the same object is stored, the later readXML fills the registered header or
     * footer.
     */
    protected void readReportHF(XMLableReader reader, boolean isHeader) {
        ReportHF rhf = new ReportHF();
        
        if (isHeader) {
            setHeader(reader.getAttrAsInt("reportPageType", 0), rhf);
        } else {
            setFooter(reader.getAttrAsInt("reportPageType", 0), rhf);
        }
        
        rhf.readXML(reader);        
    }
    

    /**
     * 写XML
     * @param writer 输出的流
     */
    public void writeXML(XMLPrintWriter writer) {

        // Only the attribute set and the blocks are written here, each block under a Block tag
        // that readXML reads back through BaseXMLUtils.
        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }

        int n = getBlockCount();
        for (int i = 0; i < n; i++) {
            BaseXMLUtils.writeXMLable(writer, getBlock(i), "Block");
        }
    }

    /**
     * 拷贝报表属性
     * @param fineReport 接收当前报表属性的报表
     */
    public void copyReportAttr(AbstractReport fineReport) {
        if(fineReport == null){
            return;
        }
        // The target gets this same ReportAttrSet object, not a copy, so a later change through
        // either report shows in both.
        fineReport.reportAttrSet = reportAttrSet;
    }

    /**
     * 复制
     * @return 克隆对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares blockList, so a new list is built from a clone of each block; the
        // book reference stays shared.
        AbstractReport abstractReport = (AbstractReport) super.clone();
        abstractReport.blockList = new ArrayList();
        int n = getBlockCount();
        for (int i = 0; i < n; i++) {
            abstractReport.addBlock((Block) this.getBlock(i).clone());
        }
        if (reportAttrSet != null) {
            // A null attribute set stays null in the copy.
            abstractReport.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        }
        return abstractReport;
    }
}
