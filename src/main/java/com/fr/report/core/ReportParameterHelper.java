package com.fr.report.core;

import com.fr.chart.ChartCollection;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.data.TableData;
import com.fr.data.impl.NameTableData;

import java.util.Map;

/**
 * Helpers for the table data that a template's cell values hold themselves, beside the named
 * table data of the book.
 */
public class ReportParameterHelper {

    private static final String VALUE_TABLE_DATA_PREFIX = "ValueTableData";

    private ReportParameterHelper() {
    }

    /**
     * Collects the table data that the value holds itself into the map of table data names, so
     * it can be kept with the book's own: a chart whose data comes from a table data of its own
     * gets that table data put in the map under a new name, and reads it by that name from then
     * on. A value naming a table data of the book adds nothing, nor does any other value.
     */
    public static void collectValueTableData(Object value, Map tableDataMap) {
        // A null map, or a value that is not a chart, adds nothing.
        if (!(value instanceof ChartCollection) || tableDataMap == null) {
            return;
        }
        TopDefinition definition = ((ChartCollection) value).getFilterDefinition();
        if (!(definition instanceof TableDataDefinition)) {
            return;
        }
        TableDataDefinition tableDataDefinition = (TableDataDefinition) definition;
        TableData tableData = tableDataDefinition.getTableData();
        // A NameTableData already names a table data of the book, so it is left as it is.
        if (tableData == null || tableData instanceof NameTableData) {
            return;
        }
        String name = createTableDataName(tableDataMap);
        tableDataMap.put(name, tableData);
        // The chart is changed in place to read the new name. A second call on the same value
        // therefore adds nothing, since it now holds a NameTableData.
        tableDataDefinition.setTableData(new NameTableData(name));
    }

    // a table data name the map doesn't hold yet
    private static String createTableDataName(Map tableDataMap) {
        // Numbering starts at 1 and takes the first free number: with ValueTableData1 and
        // ValueTableData3 taken, the new name is ValueTableData2.
        int i = 1;
        while (tableDataMap.containsKey(VALUE_TABLE_DATA_PREFIX + i)) {
            i++;
        }
        return VALUE_TABLE_DATA_PREFIX + i;
    }
}
