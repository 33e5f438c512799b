package com.fr.report.io.core;

import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ReportParameterHelper;
import com.fr.report.io.EmbExporter;
import com.fr.report.io.TemplateExporter;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A WorkBook is converted so that all table datas are embedded.
 */
public class EmbeddedTableDataExporter implements EmbExporter {

    /**
     * Export an embedded book. All the table datas is embedded in template or
     * workbook bean.
     * 
     * @param out Output Stream where results export to.
     * @param book The WorkBook to export.
     * @throws Exception if the export fails.
     */
    public void export(OutputStream out, TemplateWorkBook book) throws Exception {
        // The export works on a clone, so converting table data and dictionaries never changes the
        // caller's book.
        WorkBook eb = (WorkBook) book.clone();
        convertWorkBook(eb);
        // Use an TemplateExporter to save embedded WorkBook.
        TemplateExporter exporter = new TemplateExporter();
        exporter.export(out, eb);
    }

    /*
     * Convert the template to value+table data structure.
     */
    private void convertWorkBook(TemplateWorkBook book) throws Exception {
        // Collect all the table datas and convert them to be embedded
        // value+table data datas.
        Map map = new HashMap();
        for (Iterator it = book.getTableDataNameIterator(); it.hasNext();) {
            String tableDataName = (String) it.next();
            map.put(tableDataName, book.getTableData(tableDataName));
        }
        // Cells are scanned after the book-level table data is collected, so table data found in
        // cell values is added to the same map and embedded as well.
        int count = book.getReportCount();
        for (int i = 0; i < count; i++) {
            convertCellElement(book.getTemplateReport(i), map);
        }

        // Now all the table datas are converted, embed these table datas.
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            book.putTableData(entry.getKey().toString(), EmbeddedTableData.embedify((TableData) entry.getValue(), null));
        }
    }

    /*
     * Convert all the cell elements of the report.
     * 
     * @param report The Report containing the cell elements.
     * 
     * @param map A map contains all the table datas to be embedded.
     */
    private void convertCellElement(TemplateReport report, Map map) {
        for (Iterator it = report.iterator(); it.hasNext();) {
            TemplateElementCase ec = (TemplateElementCase) it.next();
            for (Iterator eit = ec.cellIterator(); eit.hasNext();) {
                TemplateCellElement ce = (TemplateCellElement) eit.next();
                // Collect all the table datas of cell value.
                ReportParameterHelper.collectValueTableData(ce.getValue(), map);
                // convert the table data of dictionary.
                Dictionary dic = CellUtils.getDictionary(ce);
                if (dic == null)
                    continue;
                // Dictionaries that are already custom are left as they are; any other kind is
                // converted and written back to the cell.
                if (!(dic instanceof CustomDictionary)) {
                    dic = CustomDictionary.customify(dic);
                    CellUtils.setDictionary(ce, dic);
                }
            }
        }
    }
}
