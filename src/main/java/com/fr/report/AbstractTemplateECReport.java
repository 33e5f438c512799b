/*
 * Template element-case report that holds a ReportWriteAttr, can clear its content, widens columns
 * and heightens rows to fit cell contents, and reads older XML layouts. readXML lets the
 * superclass consume each node first, then moves workbook-level legacy tags (TableDataMap,
 * ReportWebAttr, ReportParameterAttr, ReportExportAttr) into the owning TemplateWorkBook; those
 * branches run only when a workbook is already set. writeXML adds only the ReportWriteAttr after
 * the superclass output, so the legacy tags are read but never written here. clone and both
 * cloneWithoutCellCase variants end in cloneBasicAttr, so each copy gets its own ReportWriteAttr
 * clone.
 */
package com.fr.report;

import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.unit.PT;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.ReportParameterAttr;

import java.awt.FontMetrics;
import java.util.Iterator;

/**
 * 支持减少复用模板的的抽象ECReport，所有模板都基于<code>AbstractTemplateECReport</code>.
 */
public abstract class AbstractTemplateECReport extends AbstractECReport implements TemplateECReport {

	/**
	 * Cast of the generic book slot; throws ClassCastException if the book is not a
	 * TemplateWorkBook.
	 */
	public TemplateWorkBook getTemplateWorkBook(){
		return (TemplateWorkBook)super.getBook();
	}

	public void setTemplateWorkBook(TemplateWorkBook templateWorkBook){
		super.setBook(templateWorkBook);
	}

    public TemplateReport getTemplateReport(){
        return (TemplateReport)this;
    }

    //填报属性
    protected ReportWriteAttr reportWriteAttr;

	public ReportWriteAttr getReportWriteAttr(){
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttr reportWriteAttr){
        this.reportWriteAttr = reportWriteAttr;
    }

    /**
     * Removes cells and float elements and resets the column width and row height lists;
     * reportWriteAttr is kept.
     */
    @Override
    public void reset() {

        removeAllCellElements();
        removeAllFloatElements();

        this.columnWidthList_DEC.reset();
        this.rowHeightList_DEC.reset();
    }

    /**
     * Visits every cell but uses only those in the given column whose value is a String, and
     * leaves all other values out of the measure. The width only grows: it ends as the larger of
     * the current width and the widest string, measured in each cell's own font.
     */
    public void adjustColumnPreferredWidth(int column) {
         //圈出该列所有单元格找到所有字符串格子，分别按格子计算字体所需要的长度取出最大值
        Iterator<CellElement> cellElementIterator = cellIterator();
        while(cellElementIterator.hasNext()){
            CellElement cellElement = cellElementIterator.next();
            if(cellElement.getColumn() != column){
                continue;
            }

            Style stl = cellElement.getStyle();
            Object obj = cellElement.getValue();

            if (obj instanceof String) {
                // Font metrics come from the cell's style font, so the same text can give
                // different widths in differently styled cells.
                FontMetrics metrics = GraphHelper.getFontMetrics(stl.getFRFont());
                // Both sides are compared in FU, so the current width and the measured string
                // width are on the same scale.
                if(columnWidthList_DEC.get(column).toFU() > new PT(metrics
                                                        .stringWidth((String) obj)).toFU()){
                    columnWidthList_DEC.set(column, columnWidthList_DEC.get(column));
                }else {
                    columnWidthList_DEC.set(column, new PT(metrics
                            .stringWidth((String) obj)));
                }
            }

        }

    }

    /**
     * Row height only grows: it is raised when a cell in the row needs more than the current
     * height and is never lowered.
     */
    public void adjustRowPreferredHeight(int row) {
        Iterator<CellElement> cellElementIterator = cellIterator();
        while(cellElementIterator.hasNext()){
            CellElement cellElement = cellElementIterator.next();
            if(cellElement.getRow() != row){
                continue;
            }
            int col =  cellElement.getColumn();
            int rows = cellElement.getRow();
            // The preferred height is computed for the width of the cell's whole column span, the
            // range col to col + columnSpan; for a cell at column 2 spanning 3 columns that range
            // is 2 to 5.
            UNIT height = PaintUtils.analyzeCellElementPreferredHeight(cellElement,
            		columnWidthList_DEC.getRangeValue(col, col + cellElement.getColumnSpan()));
            if(height.toFU() > getRowHeight(rows).toFU()){
                setRowHeight(row, height);
            }

        }
    }

    @Override
    public void addCellElement(TemplateCellElement cellElement) {
        super.addCellElement(cellElement);
    }

    @Override
    public void addCellElement(TemplateCellElement cellElement, boolean adjustSize) {
        super.addCellElement(cellElement, adjustSize);
    }

    @Override
    public boolean removeCellElement(TemplateCellElement cellElement) {
        return super.removeCellElement(cellElement);
    }

    /**
     * Cast of the stored cell; throws ClassCastException if the cell at that position is not a
     * TemplateCellElement.
     */
    @Override
    public TemplateCellElement getTemplateCellElement(int col, int row) {
        return (TemplateCellElement) super.getCellElement(col, row);
    }

    @Override
    public TemplateCellElement removeTemplateCellElement(int col, int row) {
        return (TemplateCellElement) super.removeCellElement(col, row);
    }

    /*
     * 读取旧版本模板中的TableData
     */
	private void compatibleTableDataRead(XMLableReader reader) {
        if (reader.isChildNode()) {
            final String name = reader.getAttrAsString("name", null);

            if ("NameTableData".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("TableData") ) {
                            TableData tableData = DataXMLUtils.readXMLTableData(reader);
                            getTemplateWorkBook().putTableData(name, tableData);
                        }
                    }
                });
            } else {
                TableData tableData = DataXMLUtils.readXMLTableData(reader);
                getTemplateWorkBook().putTableData(name, tableData);
            }

        }
    }

    /**
     * Handles one node at a time: legacy workbook-level tags are merged into the owning workbook,
     * and ReportWriteAttr is read into this report.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Every workbook-level branch needs an owning workbook; the ReportWriteAttr tag
            // further down is read even when there is none.
            if(getTemplateWorkBook() != null ){
				// When the workbook's first report has the compatibility name, workbook-level tags
				// are read whatever the XML version, mostly into the workbook's existing objects.
				if (REPORT_NAME_COMPATIBLE0651WORKSHEET.equals(getTemplateWorkBook().getReportName(0))) {
					if ("TableDataMap".equals(tagName)) {
						reader.readXMLObject(new XMLReadable() {
							public void readXML(XMLableReader reader) {
								// An attribute event on TableDataMap clears all of the workbook's
								// table data before the entries are read, so this map replaces the
								// table data rather than merging with it.
								if (reader.isAttr()) {
									getTemplateWorkBook().clearAllTableData();
								}
								compatibleTableDataRead(reader);
							}
						});
					} else if ("ReportWebAttr".equals(tagName)) {
						// The holder is created only if it is missing; the XML is then read into
						// it, over any values it already holds.
						ReportWebAttr reportWebAttr = getTemplateWorkBook().getReportWebAttr();
						if (reportWebAttr == null) {
							reportWebAttr = new ReportWebAttr();
							getTemplateWorkBook().setReportWebAttr(reportWebAttr);
						}
						reader.readXMLObject(reportWebAttr);
					} else if ("ReportParameterAttr".equals(tagName)) {
						ReportParameterAttr ReportParameterAttr = getTemplateWorkBook().getReportParameterAttr();
						if (ReportParameterAttr == null) {
							ReportParameterAttr = new ReportParameterAttr();
							getTemplateWorkBook().setReportParameterAttr(ReportParameterAttr);
						}
						reader.readXMLObject(ReportParameterAttr);
					} else if ("ReportExportAttr".equals(tagName)) {
						ReportExportAttr reportExportAttr = getTemplateWorkBook().getReportExportAttr();
						if (reportExportAttr == null) {
							reportExportAttr = new ReportExportAttr();
							getTemplateWorkBook().setReportExportAttr(reportExportAttr);
						}
						reader.readXMLObject(reportExportAttr);
					}
				} else {
					// For other workbooks, TableDataMap and ReportParameterAttr are read only from
					// XML versions below 6.5; newer files skip these tags here.
					if (reader.getXMLVersion().getVersion() < 6.5) {
						if ("TableDataMap".equals(tagName)) {
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									compatibleTableDataRead(reader);
								}
							});
						} else if ("ReportParameterAttr".equals(tagName)) {
							ReportParameterAttr reportParameterAttr = new ReportParameterAttr();
							reader.readXMLObject(reportParameterAttr);
							if (getTemplateWorkBook().getReportParameterAttr() == null) {
								getTemplateWorkBook().setReportParameterAttr(reportParameterAttr);
							} else {
								// When the workbook already has parameters, the ones read here are
								// appended one by one instead of replacing the set.
								Parameter[] ps = reportParameterAttr.getParameters();
								for (int i = 0; i < ps.length; i++) {
									getTemplateWorkBook().getReportParameterAttr().addParameter(ps[i]);
								}
							}
						}
					}

					if (getTemplateWorkBook() != null && "ReportWebAttr".equals(tagName)) {
						// ReportWebAttr is merged only for XML older than the version tested here.
						// Values already on the workbook win; the report's values fill only the
						// parts the workbook lacks.
						if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_XML_VERSION() == false) {
							ReportWebAttr fwa = new ReportWebAttr();
							reader.readXMLObject(fwa);

							ReportWebAttr rwra = getTemplateWorkBook().getReportWebAttr();
							if (rwra == null) {
								getTemplateWorkBook().setReportWebAttr(fwa);
							} else {
								// Toolbar managers are copied only when the workbook already has a
								// web page but no toolbars; a missing web page is taken over
								// whole.
								if (fwa.getWebPage() != null) {
									if (rwra.getWebPage() == null) {
										rwra.setWebPage(fwa.getWebPage());
									} else if (rwra.getWebPage().getToolBarManagers() == null) {
										rwra.getWebPage().setToolBarManagers(fwa.getWebPage().getToolBarManagers());
									}
								}

								if (fwa.getWebWrite() != null) {
									if (rwra.getWebWrite() == null) {
										rwra.setWebWrite(fwa.getWebWrite());
									} else if (rwra.getWebWrite().getToolBarManagers() == null) {
										rwra.getWebWrite().setToolBarManagers(fwa.getWebWrite().getToolBarManagers());
									}
								}

								if (fwa.getBackground() != null) {
									if (rwra.getBackground() == null) {
										rwra.setBackground(fwa.getBackground());
									}
								}

								if (fwa.getPrinter() != null) {
									if (rwra.getPrinter() == null) {
										rwra.setPrinter(fwa.getPrinter());
									}
								}

								// CSS and JS imports are always appended one by one; these loops
								// do no duplicate check of their own.
								int cc = fwa.getCSSImportCount();
								for (int i = 0; i < cc; i++) {
									rwra.addCSSImport(fwa.getCSSImport(i));
								}

								int jc = fwa.getJSImportCount();
								for (int i = 0; i < jc; i++) {
									rwra.addJSImport(fwa.getJSImport(i));
								}
								// The title is taken only when the report's title is not blank and
								// the workbook's title is blank.
								if (StringUtils.isNotBlank(fwa.getTitle())
										&& StringUtils.isBlank(rwra.getTitle())) {
									rwra.setTitle(fwa.getTitle());
								}
							}
						}
					} else if (getTemplateWorkBook() != null && "ReportExportAttr".equals(tagName)) {
						// Read only when the workbook has no export attribute yet; otherwise this
						// code leaves the node unread and the existing one stays.
						if (getTemplateWorkBook().getReportExportAttr() == null) {
							ReportExportAttr rea = new ReportExportAttr();

							getTemplateWorkBook().setReportExportAttr(rea);
							reader.readXMLObject(rea);
						}
					}
				}
			}

			// Each ReportWriteAttr node is read into a new object that replaces this report's
			// current one.
			if ("ReportWriteAttr".equals(tagName)) {
                ReportWriteAttr rwa = new ReportWriteAttr();
                reader.readXMLObject(rwa);
                this.setReportWriteAttr(rwa);
            }

        }
    }

    /**
     * Only ReportWriteAttr is written after the superclass content; the workbook-level legacy tags
     * read above are not written back from here.
     */
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);

        ReportWriteAttr rwa = this.getReportWriteAttr();
        if(rwa != null){
        	rwa.writeXML(writer);
        }

	}

    /**
     * Gives the copy its own clone of reportWriteAttr; when that attribute is null here, the
     * copy's field is left as the superclass clone set it. A null target is a no-op.
     */
    private void cloneBasicAttr(AbstractTemplateECReport wbtr) throws CloneNotSupportedException {
        if (wbtr == null) {
            return;
        }

        if (this.reportWriteAttr != null) {
        	wbtr.reportWriteAttr = (ReportWriteAttr) this.reportWriteAttr.clone();
        }
    }

    /**
     * The superclass copy is made first, then the write attribute is cloned onto it.
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        AbstractTemplateECReport wbtr = (AbstractTemplateECReport) super.cloneWithoutCellCase();
        this.cloneBasicAttr(wbtr);
        return wbtr;
    }

    /**
     * A null target is a no-op; otherwise it fills the given object the same way as the
     * no-argument variant.
     */
    protected void cloneWithoutCellCase(AbstractTemplateECReport wbtr) throws CloneNotSupportedException {
        if (wbtr == null) {
            return;
        }

        super.cloneWithoutCellCase(wbtr);
        this.cloneBasicAttr(wbtr);
    }

    /**
	 * 克隆
	 *
	 * @return 克隆后的对象
	 */
	public Object clone() throws CloneNotSupportedException{
		// Like the other clone paths, this one ends with cloneBasicAttr.
		AbstractTemplateECReport wbtr = (AbstractTemplateECReport) super.clone();
		this.cloneBasicAttr(wbtr);
		return wbtr;
	}

    /**
	 * 兼容旧版本的 reportname
	 */
	public static final String REPORT_NAME_COMPATIBLE0651WORKSHEET = "Compatible0651WorkSheet";

}
