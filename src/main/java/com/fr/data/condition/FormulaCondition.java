/*
 * Filters with a boolean formula: a value or row passes only when the formula evaluates to
 * Boolean.TRUE. For a single value, the value is exposed through a CurrentValueNameSpace pushed
 * onto the Calculator. For table data, one SingleRowNameSpace is pushed and moved from row to row,
 * so the formula sees the current row and its cell in columnIndex. Each namespace is removed once
 * evaluation ends, and modColumnRow rewrites the stored formula text when cells shift.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.util.BaseScriptUtils;

public class FormulaCondition extends AbstractCondition {
    private String formulaContent;

    public FormulaCondition() {

    }

    public FormulaCondition(String formula) {
        this.formulaContent = formula;
    }

    public String getFormula() {
        return formulaContent;
    }

    public void setFormula(String formula) {
        this.formulaContent = formula;
    }

    /**
     * Dependencies are derived from the formula text itself.
     */
    public String[] getDependence() {
        return BaseScriptUtils.getDependenceByFormula(formulaContent);
    }

    public void modColumnRow(MOD_COLUMN_ROW mod4CR) {
        formulaContent = mod4CR.mod_fm_statement(formulaContent);
    }

    public boolean eval(Object obj, Calculator calculator) {
        // A Formula value is tested through its computed result rather than the formula object.
        if(obj instanceof Formula){
            obj = ((Formula)obj).getResult();
        }
        CurrentValueNameSpace tns = new CurrentValueNameSpace(obj);

        calculator.pushNameSpace(tns);

        boolean exceptionFlag = false;
        try{
            // Any result other than Boolean.TRUE, including null or the string "true", counts as
            // false; an evaluation error is logged and also yields false.
            exceptionFlag = Boolean.TRUE.equals(calculator.evalValue(getFormula()));
        }catch(Exception e){
        	FRContext.getLogger().error(e.getMessage(), e);
        }

        calculator.removeNameSpace(tns); //调用完eval 就移除掉nameSpace
        
        return exceptionFlag;
     }

    public int[] evalTableData(DataModel dm, int[] rows, int columnIndex, Calculator calculator) {
        // Without a calculator no formula can run, so nothing matches.
        if (dm == null || calculator == null) {
            return new int[0];
        }

        int rowCount = 0;

        try {
            rowCount = dm.getRowCount();
        } catch (TableDataException te) {
            FRContext.getLogger().error(te.getMessage(), te);
        }

        if (rows == null) {
            rows = IntList.range(rowCount);
        }

        IntList indexList = new IntList();

        // The row index given here is replaced by setRowIndex before any evaluation below.
        SingleRowNameSpace tns = new SingleRowNameSpace(dm, Integer.MIN_VALUE, null);
        calculator.pushNameSpace(tns);

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Out-of-range indices are skipped; if getRowCount failed, rowCount is 0 and every row
            // is skipped.
            if (row < 0 || row >= rowCount) {
                continue;
            }

            try {
                tns.setRowIndex(row);
                // columnIndex is used directly as a 0-based index, with no lookup by name or
                // number as in CommonCondition.
                tns.setCurrentValue(dm.getValueAt(row, columnIndex));
                if (Boolean.TRUE.equals(calculator.evalValue(getFormula()))) {
                    indexList.add(row);
                }
            } catch (Exception e) {
	        	FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        calculator.removeNameSpace(tns); //调用完eval 就移除掉nameSpace

        return indexList.toArray();
    }

    public String toString() {
        return formulaContent;
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FormulaCondition)) {
            return false;
        }

        // Equality is by formula text alone.
        return ComparatorUtils.equals( ( (FormulaCondition)obj).getFormula(), getFormula());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Formula".equals(tagName)) {
                String s = reader.getElementValue();
                if(StringUtils.isNotBlank(s)) {
                    // Blank text leaves the formula unchanged; a leading "=" is stripped, so
                    // "=A1>0" is stored as "A1>0".
                    formulaContent = s.startsWith("=") ? s.substring(1) : s;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written for a blank formula.
        if (StringUtils.isNotBlank(formulaContent)) {
            writer.startTAG("Formula").textNode(getFormula()).end();
        }
    }

    public JSONObject  createJSON() throws Exception {
        return null;
    }

    public void parseJSON(JSONObject jo) throws Exception {

    }
}
