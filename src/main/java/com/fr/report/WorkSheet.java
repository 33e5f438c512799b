/*
 * Holds one template worksheet and turns it into a result report for one of several run modes,
 * reading and writing its settings as XML. Each run in _execute first clones the whole sheet. It
 * then picks a layer executor, a caller-supplied ExecuteInfo factory, or SheetExecutor, depending
 * on the mode code and on layerReportAttr. readXML defers to the superclass first and then fills
 * the two attribute objects, the page attributes, cells and float elements from child tags.
 * writeXML and both clone paths carry workSheetAttr and layerReportAttr along with the superclass
 * state.
 */
package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.A.ExecuteInfo;
import com.fr.report.core.expand.CellInfoHolder;
import com.fr.report.core.expand.LayerReportExecutor;
import com.fr.report.core.expand.SheetExecutor;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WorkSheet extends AbstractTemplateECReport {

    /**
     * Fixed so serialized sheets stay readable while the class shape is compatible.
     */
    private static final long serialVersionUID = -8922304295595224713L;

    /**
     * Stays null until set or read from a WorkSheetAttr, LinearReportAttr or ComplexSheetAttr
     * element; writeXML skips it while null.
     */
    private WorkSheetAttr workSheetAttr = null;
    /**
     * When non-null, mode 0 runs go through CellInfoHolder or LayerReportExecutor instead of the
     * factory or SheetExecutor; a true LayerAttr value or a LayerReportAttr element creates it.
     */
    private LayerReportAttr layerReportAttr = null;

    /**
     * 获取sheet属性
     * 
     * @return sheet属性
     */
    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    /**
     * 设置sheet属性
     * 
     * @param workSheetAttr
     *            sheet属性
     */
    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * 获取展开的参数
     * 
     * @return 展开的参数
     */
    public LayerReportAttr getLayerReportAttr() {
        return layerReportAttr;
    }

    /**
     * 设置展开的参数
     * 
     * @param layerReportAttr
     *            展开参数
     */
    public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }

    /**
     * 执行报表，生成PageResult
     * 
     * @param parameterMap
     *            参数Map
     * @param cellFactory
     *            结果工厂，可为<code>null</code>
     * @return 报表结果
     */
    public PageReport execute(Map parameterMap, ExecuteInfo cellFactory) {
        // Mode 0 is the only mode for which _execute checks layerReportAttr.
        return (PageReport) _execute(parameterMap, 0, cellFactory);
    }

    /**
     * 执行报表，生成WriteResult
     * 
     * @param parameterMap
     *            参数Map
     * @param cellFactory
     *            结果工厂，可为<code>null</code>
     * @return 报表结果
     */
    public WriteReport execute4Write(Map parameterMap, ExecuteInfo cellFactory) {
        return (WriteReport) _execute(parameterMap, 1, cellFactory);
    }

    /**
     * 执行报表，生成FormResult
     * 
     * @param parameterMap
     *            参数Map
     * @param cellFactory
     *            结果工厂，可为<code>null</code>
     * @return 报表结果
     */
    public FormReport execute4Form(Map parameterMap, ExecuteInfo cellFactory) {
        return (FormReport) _execute(parameterMap, 2, cellFactory);
    }

    /**
     * 执行报表，生成API调用分析结果AnalyECReport
     * 
     * @param parameterMap
     *            参数Map
     * @param cellFactory
     *            结果工厂，可为<code>null</code>
     * @return 报表结果
     */
    public AnalyReport execute4Analysis(Map parameterMap, ExecuteInfo cellFactory) {
        // Both this method and execute4Edit pass mode 3, so they take the same path and differ
        // only in their declared return type.
        return (AnalyECReport) _execute(parameterMap, 3, cellFactory);
    }

    /**
     * 执行报表，生成编辑器调用分析结果AnalyECReport，方便报表执行
     * 
     * @param parameterMap
     *            参数Map
     * @param cellFactory
     *            结果工厂，可为<code>null</code>
     * @return 报表结果
     */
    public AnalyECReport execute4Edit(Map parameterMap, ExecuteInfo cellFactory) {
        return (AnalyECReport) _execute(parameterMap, 3, cellFactory);
    }

    /**
     * 复制自己并执行副本.
     * 
     * @param dsMap
     *            参数集合
     * @param analyze
     *            执行方式
     * @param cellFactory
     *            结果工厂，可为<code>null</code>
     * @return 执行结果
     */
    private ResultReport _execute(Map dsMap, int analyze, ExecuteInfo cellFactory) {
        // Every mode runs on a full clone, so executors never alter this template; a clone failure
        // is rethrown as an unchecked RuntimeException.
        WorkSheet copy = null;
        try{
            copy = (WorkSheet)clone();
        }catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null map becomes the immutable empty map, so executors always get a non-null map but
        // cannot put into it.
        if (dsMap == null) {
            // 换成空的Map
            dsMap = Collections.EMPTY_MAP;
        }
        ResultReport result = null;

        // 这里要根据用户的属性进行发散
        if (analyze == 0 && layerReportAttr != null) {
            // 分页查询
            if (layerReportAttr.isPageQuery()) {
                // Page-query mode sizes each page by getCountPerPage; otherwise
                // LayerReportExecutor takes the copy and the parameters.
                result = new CellInfoHolder(copy, dsMap, layerReportAttr.getCountPerPage());
            } else {
                result = new LayerReportExecutor(copy, dsMap);
            }
        } else if (cellFactory != null) {
            // A supplied factory builds the result from the copy and the mode code alone; dsMap is
            // not passed to it.
            result = cellFactory.createResult(copy, analyze);
        } else {
            // Fallback: SheetExecutor runs the mode on the copy with the copy's own table data
            // source and null as its third argument.
            result = new SheetExecutor(copy, dsMap, null, copy.getTableDataSource()).execute(analyze);
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads first; the branches below handle only the child tags they name and
        // leave any other tag to it.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            boolean containDir = !reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();

            // Three tag names are read into one WorkSheetAttr, created on first use; a later match
            // reads into the same object, so attributes absent from it keep their earlier values.
            if ("WorkSheetAttr".equals(tagName) || "LinearReportAttr".equals(tagName)
                    || "ComplexSheetAttr".equals(tagName)) {

                if (workSheetAttr == null) {
                    workSheetAttr = new WorkSheetAttr();
                }
                reader.readXMLObject(workSheetAttr);

            } else if ("LayerAttr".equals(tagName)) {
                // Boolean.valueOf is true only for "true", ignoring case; any other text leaves
                // layerReportAttr as it was.
                Boolean isNotLayerReport = Boolean.valueOf(reader.getElementValue());

                if (isNotLayerReport.booleanValue() == true) {
                    setLayerReportAttr(new LayerReportAttr());
                }

            } else if ("ElementCase".equals(tagName)) {
                // Each child of ElementCase goes to readECXML, so element-case content is parsed
                // one nesting level down.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            WorkSheet.this.readECXML(reader);
                        }
                    }
                });
            } else if ("LayerReportAttr".equals(tagName)) {
                // Reuses an attr already created by a true LayerAttr, so both tags fill one
                // object.
                if (getLayerReportAttr() == null) {
                    setLayerReportAttr(new LayerReportAttr());
                }
                reader.readXMLObject(getLayerReportAttr());
            } else if (tagName.equals("SheetRegion")) {

                    // SheetRegion attributes merge into the existing ReportPageAttr, which is
                    // created only if absent, and each setter runs only when its attribute is
                    // present.
                    ReportPageAttr reportPageAttr = getReportPageAttr();
                    if (reportPageAttr == null) {
                        reportPageAttr = new ReportPageAttr();
                        setReportPageAttr(reportPageAttr);
                    }

                    // 无法解析的值记为-1
                    String prhf = reader.getAttrAsString("prhf", null);
                    if (prhf != null) {
                        reportPageAttr.setRepeatHeaderRowFrom(this.parseIntWithoutException(prhf));
                    }

                    String drf = reader.getAttrAsString("drf", null);
                    if (drf != null) {
                        reportPageAttr.setRepeatHeaderRowTo(this.parseIntWithoutException(drf));
                    }

                    String prff = reader.getAttrAsString("prff", null);
                    if (prff != null) {
                        reportPageAttr.setRepeatFooterRowFrom(this.parseIntWithoutException(prff));
                    }

                    String frff = reader.getAttrAsString("frff", null);
                    if (frff != null) {
                        reportPageAttr.setRepeatFooterRowTo(this.parseIntWithoutException(frff));
                    }

                    String pcht = reader.getAttrAsString("pcht", null);
                    if (pcht != null) {
                        // pcht fixes the header column range to start at 0; e.g. pcht="3" gives 0
                        // to 3, and pcht="x" gives 0 to -1.
                        reportPageAttr.setRepeatHeaderColumnFrom(0);
                        reportPageAttr.setRepeatHeaderColumnTo(this.parseIntWithoutException(pcht));
                    }

                    String pcff = reader.getAttrAsString("pcff", null);
                    if (pcff != null) {
                        // pcff sets only the footer column start; the footer column end keeps its
                        // prior value.
                        reportPageAttr.setRepeatFooterColumnFrom(this.parseIntWithoutException(pcff));
                    }
                } else if ("ReportPageAttr".equals(tagName)) {
                    // Unlike SheetRegion, this replaces the page attr with a freshly read one and
                    // drops values an earlier SheetRegion set.
                    ReportPageAttr reportPageAttr = new ReportPageAttr();
                    reader.readXMLObject(reportPageAttr);
                    setReportPageAttr(reportPageAttr);
                } else if ("CellElementList".equals(tagName)) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode()) {
                                // Each child cell is read into a new element from
                                // createDefaultCellElementCase and added with false as the second
                                // argument.
                                CellElement ce = createDefaultCellElementCase();
                                reader.readXMLObject(ce);

                                WorkSheet.this.addCellElement(ce, false);
                            }
                        }
                    });
                } else if ("FloatElementList".equals(tagName)) {
                        // The list is replaced, not appended to, so a second FloatElementList
                        // discards the elements read before it.
                        floatElementList = new ArrayList<>();
                        ReportXMLUtils.readReportFloatElementList(reader, floatElementList);
                    }
        }
    }

    /**
     * 
     * Convert a string to integer with no exception throwed.
     *
     */
    private int parseIntWithoutException(String value) {
        try {
            // Turns "12" into 12, and "abc", "" or a number outside int range into -1, so a bad
            // SheetRegion value never aborts reading.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    public void writeXML(XMLPrintWriter writer) {

        // Superclass content is written first, then each non-null attr as its own element;
        // WorkSheetAttr writes its XML_TAG, which readXML accepts.
        super.writeXML(writer);

        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
        if (layerReportAttr != null) {
            layerReportAttr.writeXML(writer);
        }
    }

    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        WorkSheet newWorkSheet = (WorkSheet) super.cloneWithoutCellCase();
        // A WorkSheetAttr whose direction is 2 gets no deep copy here; for any other direction the
        // copy gets its own attr and its reportPageAttr is cleared.
        if (workSheetAttr != null && workSheetAttr.getDirection() != 2) {
            newWorkSheet.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
            newWorkSheet.reportPageAttr = null;
        }

        if (layerReportAttr != null) {
            newWorkSheet.layerReportAttr = (LayerReportAttr) layerReportAttr.clone();
        }

        return newWorkSheet;
    }

    public void convertWithoutCellCaseToResultReport(AbstractResECWorkSheet toSheet) throws CloneNotSupportedException {
    }

    public void cloneWithoutCellCase(AbstractECReport newReport) throws CloneNotSupportedException {

        super.cloneWithoutCellCase(newReport);
    }

    public Object clone() throws CloneNotSupportedException {

        // Deep-copies both attrs when present, unlike cloneWithoutCellCase, which skips
        // WorkSheetAttr at direction 2; _execute calls this for every run.
        WorkSheet newWorkSheet = (WorkSheet) super.clone();

        if (workSheetAttr != null) {
            newWorkSheet.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
        }
        if (layerReportAttr != null) {
            newWorkSheet.layerReportAttr = (LayerReportAttr) layerReportAttr.clone();
        }
        return newWorkSheet;
    }

    protected CellElement createDefaultCellElementCase() {
        // Called for each CellElementList child in readXML; a subclass can override it to read
        // cells into another type.
        return new DefaultTemplateCellElement();
    }
}
