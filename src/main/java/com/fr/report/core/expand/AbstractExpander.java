package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.data.AbstractDataModel;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerPageQueryDBDataModel;
import com.fr.report.core.A.BlockExecuter;
import com.fr.report.script.Calculator;
import com.fr.util.SynchronizedLiveDataModelUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the expanders, which execute a template (a sheet, a block, a chart) with parameters.
 * It holds the calculator formulas are evaluated with, and the data models of the table data it
 * reads: a table data is read once per run, and the models are kept by table data name in the
 * calculator attribute CUR_LIVE_RS, where functions of the run find them.
 * <p>
 * While it runs it is the data model creator of its thread, so a database table data read during
 * the run gives its model to this expander: two table data with the same query share one model.
 */
public abstract class AbstractExpander extends BlockExecuter implements SynchronizedLiveDataModelUtils.DataModelCreator {

    /**
     * The calculator attribute holding the live data models of the run.
     */
    public static final String CUR_LIVE_RS = SynchronizedLiveDataModelUtils.LIVE_DATA_MODELS;

    protected Calculator calculator;

    /**
     * The parameters of the run, never null.
     */
    protected Map parameters;

    /**
     * The live data models of the run, by table data name.
     */
    protected Map liveResultSets = new HashMap();

    /**
     * The same map as liveResultSets.
     */
    protected Map liveResultSet = liveResultSets;

    /**
     * The database data models created during the run, by query.
     */
    protected Map dataContext = new HashMap();

    /**
     * The rows of a page query (see setPageQuery); no page query while pageSize is 0.
     */
    private int pageStart;
    /**
     * A pageSize of 0 or less means no page query; createDBDataModel tests pageSize > 0.
     */
    private int pageSize;
    /**
     * Only ever grows during the run; afterExecute does not reset it.
     */
    private int pageQueryRowCount;

    protected AbstractExpander(Map parameters) {
        // A null map becomes the shared immutable empty map, so writing to parameters then throws
        // UnsupportedOperationException.
        this.parameters = parameters == null ? Collections.EMPTY_MAP : parameters;
    }

    protected Calculator getEngineCalculator() {
        return calculator;
    }

    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * The data model of the named table data, read once per run.
     */
    public DataModel getDataModel(String dsName) {
        return loadDataModel(dsName);
    }

    /**
     * The data model of the named table data: the live model of this run when it was read
     * already, otherwise the table data of the template (or the server) read now. Null when no
     * table data has the name or it cannot be read.
     */
    protected DataModel loadDataModel(String dsName) {
        if (dsName == null) {
            return null;
        }
        // A model read earlier in the run is reused, so each table data is read once until
        // afterExecute.
        DataModel dm = (DataModel) liveResultSets.get(dsName);
        if (dm != null) {
            return dm;
        }
        TableData td = DataUtils.getTableData(calculator, dsName);
        if (td == null) {
            FRContext.getLogger().error("TableData \"" + dsName + "\" not found.");
            return null;
        }
        // This expander is the thread's creator only while the table data is read; finally
        // restores the previous one even when reading fails.
        SynchronizedLiveDataModelUtils.DataModelCreator old = SynchronizedLiveDataModelUtils.getSheetExecuter();
        SynchronizedLiveDataModelUtils.put(this);
        try {
            dm = td.createDataModel(calculator);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            dm = null;
        } finally {
            SynchronizedLiveDataModelUtils.put(old);
        }
        if (dm != null) {
            liveResultSets.put(dsName, dm);
        }
        return dm;
    }

    /**
     * The model of a database query read during this run: one model per query.
     */
    public DataModel createDBDataModel(DBTableData tableData, String query) {
        DataModel dm = (DataModel) dataContext.get(query);
        if (dm == null) {
            // With a page query each query gets a page-limited model; otherwise it gets the
            // default database model.
            dm = pageSize > 0 ? createPageQueryDataModel(tableData, query)
                : SynchronizedLiveDataModelUtils.createDefaultDBDataModel(tableData, query);
            // A null query is not cached, so every call with it makes a new model.
            if (query != null) {
                dataContext.put(query, dm);
            }
        }
        return dm;
    }

    /**
     * Makes the run a page query: each database model gives the pageSize rows from pageStart,
     * read a page at a time through a LayerPageQueryDBDataModel.
     */
    public void setPageQuery(int pageStart, int pageSize) {
        this.pageStart = pageStart;
        this.pageSize = pageSize;
    }

    /**
     * The most rows of a query of the page query, all pages together.
     */
    public int getPageQueryRowCount() {
        return pageQueryRowCount;
    }

    private DataModel createPageQueryDataModel(DBTableData tableData, String query) {
        final LayerPageQueryDBDataModel model = new LayerPageQueryDBDataModel(tableData.getDatabase(), query,
            tableData.getPageQuerySql(), tableData.getParameters(calculator), pageSize);
        // Copies taken now, so a later setPageQuery does not move the page of a model already
        // made.
        final int start = pageStart;
        final int size = pageSize;
        try {
            // The full row count of the query, read before paging; the largest across the run's
            // queries is kept.
            pageQueryRowCount = Math.max(pageQueryRowCount, model.getRowCount());
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return new AbstractDataModel() {
            public int getColumnCount() throws TableDataException {
                return model.getColumnCount();
            }

            public String getColumnName(int columnIndex) throws TableDataException {
                return model.getColumnName(columnIndex);
            }

            public int getRowCount() throws TableDataException {
                // Rows left after start, capped at size: 95 rows with start 90 and size 20 give 5,
                // and a start past the end gives 0.
                return Math.max(0, Math.min(size, model.getRowCount() - start));
            }

            public boolean hasRow(int rowIndex) throws TableDataException {
                // Row indexes are relative to the page, so row 0 is row start of the query.
                return rowIndex >= 0 && rowIndex < size && model.hasRow(start + rowIndex);
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                return hasRow(rowIndex) ? model.getValueAt(start + rowIndex, columnIndex) : null;
            }

            public void release() throws Exception {
                model.release();
            }
        };
    }

    /**
     * Called when the run is over: the data models read are released and forgotten. A formula
     * evaluated later reads its table data again.
     */
    protected void afterExecute() {
        Iterator it = liveResultSets.values().iterator();
        while (it.hasNext()) {
            releaseQuietly((DataModel) it.next());
        }
        it = dataContext.values().iterator();
        while (it.hasNext()) {
            DataModel dm = (DataModel) it.next();
            // A model held in both maps was released in the first loop and is not released twice.
            if (!liveResultSets.containsValue(dm)) {
                releaseQuietly(dm);
            }
        }
        liveResultSets.clear();
        if (dataContext != null) {
            dataContext.clear();
        }
        // Cleared only if the creator is still this expander, so another creator set on the thread
        // stays.
        if (SynchronizedLiveDataModelUtils.getSheetExecuter() == this) {
            SynchronizedLiveDataModelUtils.put(null);
        }
    }

    private static void releaseQuietly(DataModel dm) {
        if (dm == null) {
            return;
        }
        try {
            dm.release();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The row count of a model, 0 when it cannot be read.
     */
    protected static int rowCountOf(DataModel dm) {
        // A null or unreadable model counts as 0 rows; the error is logged, not thrown.
        if (dm == null) {
            return 0;
        }
        try {
            return dm.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return 0;
        }
    }
}
