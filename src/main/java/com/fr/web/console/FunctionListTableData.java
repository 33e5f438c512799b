/*
 * Exposes a fixed list of licensed features as a three-column table data set, one row per feature
 * with its name, whether it is enabled and its mask. The constructor reads every feature once, so
 * the rows are a snapshot taken when the instance is built. The class serves as its own data
 * model, and the column and row accessors index straight into the two arrays it holds.
 */
package com.fr.web.console;

import com.fr.base.core.util.license.LicenseManager;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

/**
 * 构建功能列表数据集
 *
 */
public class FunctionListTableData extends AbstractParameterTableData implements DataModel{
    /**
     * One row of the table; the fields are filled once by toFunctionAndSupport and never changed
     * afterwards.
     */
    private static final class FunctionAndSupport {
        String name;
        boolean support;
        int value;
    }
    
    /**
     * Copies the feature's string form, enabled flag and mask into a new row, so later license
     * changes do not reach rows already built.
     */
    private static FunctionAndSupport toFunctionAndSupport(LicenseManager.LicenseFeature feature){
        FunctionAndSupport fs = new FunctionAndSupport();
        fs.name = feature.toString();
        fs.support = feature.isEnabled();
        fs.value = feature.getMask();
        return fs;
    }

    /**
     * Rows in the order listed in the constructor; row index i of getValueAt is position i here.
     */
    private FunctionAndSupport[] datas;

    /**
     * Column headers; getValueAt relies on this order, so column 0 is name, 1 is support and 2 is
     * value.
     */
    private String[] names = {"name", "support", "value"};

    /**
     * Builds the 24 rows, calling isEnabled on each feature now rather than when a row is read.
     */
    public FunctionListTableData(){
        this.datas = new FunctionAndSupport[]{
                toFunctionAndSupport(LicenseManager.SOURCE_RELATION),
                toFunctionAndSupport(LicenseManager.WORKBOOK),
                toFunctionAndSupport(LicenseManager.FROZEN_VIEW),
                toFunctionAndSupport(LicenseManager.PARAMETER_INTERFACE),
                toFunctionAndSupport(LicenseManager.PRIVILEGE),
                toFunctionAndSupport(LicenseManager.ONLINE_WRITE),
                
                toFunctionAndSupport(LicenseManager.PREDEFINED_WIDGET),
                toFunctionAndSupport(LicenseManager.ADVANCED_CHART),
                toFunctionAndSupport(LicenseManager.ADVANCED_FORMULA),
                toFunctionAndSupport(LicenseManager.FLASH_PRINT),
                toFunctionAndSupport(LicenseManager.COLLAPSABLE_TREE_VIEW),
                toFunctionAndSupport(LicenseManager.SERVER_CLUSTER),
                
                toFunctionAndSupport(LicenseManager.DYNAMIC_CHART),
                toFunctionAndSupport(LicenseManager.SCHEDULE),
                toFunctionAndSupport(LicenseManager.ADHOC),
                toFunctionAndSupport(LicenseManager.ONLINE_EDIT),
                
                toFunctionAndSupport(LicenseManager.REMOTE_DESIGN),
                toFunctionAndSupport(LicenseManager.PERFORMANCE_OPTIMISE),
                toFunctionAndSupport(LicenseManager.ADVANCED_ONLINE_WRITER),
                toFunctionAndSupport(LicenseManager.MULTI_ENV),

                toFunctionAndSupport(LicenseManager.ADVANCED_DATASOURCE),
                toFunctionAndSupport(LicenseManager.GLOBAL_STYLE),
                toFunctionAndSupport(LicenseManager.METER_CHART),
                toFunctionAndSupport(LicenseManager.MULTI_WEB_APP)
        }; 
    }

    /**
     * Returns this instance whatever the calculator, so parameters have no effect and every caller
     * shares the same rows.
     */
    @Override
    public DataModel createDataModel(Calculator calculator) {
        return this;
    }

    public int getColumnCount() throws TableDataException {
        return names.length;  
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return names[columnIndex];
    }

    public int getRowCount() throws TableDataException {
        return datas.length;
    }

    /**
     * Any column index other than 0 or 1 falls through to the mask, so column 5 also returns the
     * value. A row outside 0..23 is not checked here and fails with an array index error.
     */
    public Object getValueAt(int row, int column) throws TableDataException {
        FunctionAndSupport fs = datas[row];
        return column==0 ? (Object)fs.name : column==1 ? (Object)fs.support : new Integer(fs.value);
    }

    /**
     * For example, with 24 rows, hasRow(23) is true and hasRow(24) and hasRow(-1) are false.
     */
    public boolean hasRow(int row) throws TableDataException {
        return datas.length > row && row >= 0;
    }

    /**
     * Nothing to free, because the rows live only in memory.
     */
    public void release() throws Exception {
    }
}
