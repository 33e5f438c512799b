package com.fr.util;

import com.fr.data.DataModel;
import com.fr.data.impl.DBTableData;
import com.fr.report.script.Calculator;

import java.util.Map;

/**
 * The data models of the report being executed on this thread, so that its cells share one model
 * of each table data.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * The calculator attribute under which the executing report keeps its live data models, a Map
     * from table data name to DataModel.
     */
    public static final String LIVE_DATA_MODELS = "CUR_LIVE_RS";

    /**
     * Makes the data models of database table data for the report being executed.
     */
    public interface DataModelCreator {

        DataModel createDBDataModel(DBTableData tableData, String query);
    }

    /**
     * Holds one creator per thread. A pooled thread keeps the last creator set until put is called
     * again.
     */
    private static final ThreadLocal SHEET_EXECUTER = new ThreadLocal();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Sets the creator of the report that starts executing on this thread.
     */
    public static void put(DataModelCreator creator) {
        // Replaces any creator an earlier report left on this thread. After put(null),
        // getSheetExecuter gives null.
        SHEET_EXECUTER.set(creator);
    }

    public static DataModelCreator getSheetExecuter() {
        // Null when nothing was put on this thread.
        return (DataModelCreator) SHEET_EXECUTER.get();
    }

    /**
     * A data model of the query with no report executing: kept in memory, or on disk past the
     * table data's row limit.
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String query) {
        // The table data must not be null. Its max memory row count is the limit past which rows
        // go to disk.
        return DBTableData.createCacheableDBResultSet(tableData.getDatabase(), query, tableData.getMaxMemRowCount());
    }

    /**
     * The live data model the executing report already holds for the table data, or null.
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        Object models = calculator.getAttribute(LIVE_DATA_MODELS);
        // A missing attribute, or one that isn't a Map, gives null rather than a cast error. A map
        // value that isn't a DataModel still fails the cast.
        if (models instanceof Map) {
            return (DataModel) ((Map) models).get(name);
        }
        return null;
    }
}
