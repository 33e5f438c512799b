package com.fr.report.core.expand;

import com.fr.report.ResultReport;
import com.fr.report.WorkSheet;
import com.fr.report.core.A.ExecuteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context of one workbook run: it executes the sheets in order with the run's parameters and
 * keeps their executors, so that a formula of one sheet can refer to the cells of another
 * ('Sheet2'!A1). Each executor registers itself with the names of the sheets it refers to.
 */
public class CellFactory implements ExecuteInfo {

    private String[] sheetNames;
    private Map parameters;
    private List executors = new ArrayList();
    private Map references = new HashMap();

    /**
     * @param sheetNames the names of the sheets of the workbook, in order
     * @param parameters the parameters of the run
     */
    public CellFactory(String[] sheetNames, Map parameters) {
        // With null names the workbook has no sheets: indexOf gives -1 for every name and
        // getSheetCount gives 0.
        this.sheetNames = sheetNames == null ? new String[0] : sheetNames;
        // A null map becomes the immutable empty map.
        this.parameters = parameters == null ? Collections.EMPTY_MAP : parameters;
    }

    public Map getParameters() {
        return parameters;
    }

    /**
     * Executes the sheet in this run's context into its result of the given kind.
     */
    public ResultReport createResult(WorkSheet sheet, int type) {
        // Passing this as the context lets the sheet's executor register here and reach the
        // executors of other sheets.
        return new SheetExecutor(sheet, parameters, this, sheet.getTableDataSource()).execute(type);
    }

    /**
     * Registers an executor of the run, with the names of the sheets its formulas refer to. Sheets
     * register in the order they execute, which is the order of the workbook.
     */
    public void register(List sheetRefs, AbstractExpander executor) {
        if (executor == null) {
            return;
        }
        // The position in this list is used as the sheet index. That only holds because sheets
        // register once each and in workbook order. A repeat registration keeps the first
        // position.
        if (!executors.contains(executor)) {
            executors.add(executor);
        }
        references.put(executor, sheetRefs == null ? Collections.EMPTY_LIST : sheetRefs);
    }

    /**
     * The names of the sheets the executor's formulas refer to.
     */
    public List getReferences(AbstractExpander executor) {
        List refs = (List) references.get(executor);
        return refs == null ? Collections.EMPTY_LIST : refs;
    }

    /**
     * The index of the sheet with the name, -1 when there is none.
     */
    public int indexOf(String sheetName) {
        for (int i = 0; i < sheetNames.length; i++) {
            // Null names are skipped, and a null sheetName never matches.
            if (sheetNames[i] != null && sheetNames[i].equals(sheetName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of the sheet the executor runs, -1 when it is not registered.
     */
    public int indexOf(AbstractExpander executor) {
        return executors.indexOf(executor);
    }

    /**
     * The executor of the sheet at the index, null when that sheet has not been executed yet.
     */
    public AbstractExpander getExecutor(int index) {
        // An index past the registered executors means that sheet has not run yet, so this returns
        // null.
        return index >= 0 && index < executors.size() ? (AbstractExpander) executors.get(index) : null;
    }

    public int getSheetCount() {
        return sheetNames.length;
    }
}
