/*
 * Takes one snapshot of the datasource manager's connections, at construction, keeping only JDBC
 * ones as rows whose cells follow the order of names. The object serves as its own data model, so
 * every calculator reads that one snapshot, and connections added later show only in a new
 * instance.
 */
package com.fr.web.console;

import com.fr.base.file.DatasourceManager;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 构建数据连接列表数据集: the env's JDBC connections, one row each, with the columns the console
 * changes a connection by.
 */
public class ConnectionTableData extends AbstractParameterTableData implements DataModel {
    private String[] names = {"Name", "Driver", "URL", "User", "Password", "newCharsetName", "originalCharsetName"};

    private List rows = new ArrayList();

    public ConnectionTableData() {
        DatasourceManager dm = DatasourceManager.getInstance();
        for (Iterator it = dm.getConnectionNameIterator(); it.hasNext();) {
            String name = (String) it.next();
            // Connections of other kinds are skipped, so the row count can be lower than the
            // number of names the iterator gives.
            if (dm.getConnection(name) instanceof JDBCDatabaseConnection) {
                JDBCDatabaseConnection c = (JDBCDatabaseConnection) dm.getConnection(name);
                rows.add(new Object[]{name, c.getDriver(), c.getURL(), c.getUser(), c.getPassword(),
                        c.getNewCharsetName(), c.getOriginalCharsetName()});
            }
        }
    }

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
        return rows.size();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        // Each row is an Object array of names.length cells, so a column index from 0 to 6 picks
        // its value; hasRow is the bounds check for the row.
        return ((Object[]) rows.get(row))[column];
    }

    public boolean hasRow(int row) throws TableDataException {
        return row >= 0 && row < rows.size();
    }

    public void release() throws Exception {
    }
}
