/*
 * Tests values against one column comparison held in a Compare, either one value at a time through
 * eval or across the rows of a DataModel through evalTableData. The target column is chosen by a
 * 1-based columnNumber when it is in range, and otherwise by matching columnName against the
 * model's column names. Before comparing, a compared value that is not a String or Primitive is
 * resolved through the Calculator. The resolved value goes into a cloned Compare, so the stored
 * Compare keeps its original value. The column name also tells ConditionResult which chart
 * attribute to hand to the comparison.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.core.Compare;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;

public class CommonCondition extends AbstractCondition {
    /**
     * Matched against the model's column names when columnNumber selects no column;
     * ConditionResult also checks it against chart attribute labels.
     */
    protected String columnName;
    /**
     * 1-based column position; 0, negatives and values past the column count fall back to the name
     * lookup.
     */
    protected int columnNumber = 0;
    /**
     * Relation plus compared value; the value may be a Formula, Parameter or variable that is only
     * resolved at evaluation time.
     */
    protected Compare compare;

    public CommonCondition() {

    }

    public CommonCondition(String _columnName, int relation, Object comparedObj) {
        this(_columnName, new Compare(relation, comparedObj));
    }

    public CommonCondition(String _columnName, Compare _compare) {
        columnName = _columnName;
        compare = _compare;
    }

    public CommonCondition(String _columnName, int _columnNumber, Compare _compare) {
        this(_columnName, _compare);
        columnNumber = _columnNumber;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String name) {
        columnName = name;
    }

    public void setColumnNumber(int number) {
        this.columnNumber = number;
    }

    /**
     * Forwards the shift to the Compare; nothing happens when no Compare is set.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod4CR) {
        Compare _compare = getCompare();
        if (_compare != null) {
            _compare.modColumnRow(mod4CR);
        }
    }

    public void fm2Value(Calculator calculator) {
        if (compare != null) {
            compare.fm2Value(calculator);
        }
    }

    public String[] getDependence() {
        return new String[0];
    }

    /**
     * The value actually compared comes from ConditionResult.getObject: a ConditionResult yields
     * the chart attribute named by columnName, and any other object is compared as given.
     */
    public boolean eval(Object obj, Calculator calculator) {
        Compare _compare = getCompare();

        Object valueCompared = _compare.getValue();

        // Strings and Primitives are literals; anything else goes through the calculator's
        // variable lookup, and a non-null result is applied to a clone so one evaluation never
        // changes the shared Compare.
        if ( (valueCompared instanceof String) || (valueCompared instanceof Primitive) ) { //如果valueCompared是String或者Primitive 则不进行变量解析
        } else { //尝试进行变量换值
            Object tmpValue = calculator.resolveVariable(valueCompared);
            if(tmpValue != null) {
                try {
                    _compare = (Compare)_compare.clone();
                    _compare.setValue(tmpValue);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        return _compare.eval(ConditionResult.getObject(obj, this));
    }

    /**
     * Returns the matching rows in the order they appear in rows, with null rows meaning every row
     * of dm; the columnIndex argument is ignored in favour of columnNumber or columnName.
     */
    public int[] evalTableData(DataModel dm, int[] rows, int columnIndex, Calculator calculator) {
        if (dm == null) {
            return new int[0];
        }
        // Written back to the field, so a null name becomes empty on this instance for good.
        if (columnName == null) {
            columnName = "";
        }

        IntList indexList = new IntList();

        int columnCount = 0;
        int index = -1;

        try {
            columnCount = dm.getColumnCount();
            // Example: with 5 columns, columnNumber 3 selects index 2, while 0 or 6 falls through
            // to the name search.
            if (columnNumber > 0 && columnNumber < columnCount + 1) {
                index = columnNumber - 1;
            } else {
                for (int i = 0; i < columnCount; i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(columnName, dm.getColumnName(i))) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (TableDataException te) {
            // A failure before a match leaves index at -1, so the method returns no rows.
            FRContext.getLogger().error(te.getMessage(), te);
        }

        if (index == -1) {
            return indexList.toArray();
        }

        int rowCount = 0;

        try {
            // If the count cannot be read it stays 0, and every row below is then skipped as out
            // of range.
            rowCount = dm.getRowCount();
        } catch (TableDataException te) {
            FRContext.getLogger().error(te.getMessage(), te);
        }

        if (rows == null) {
            rows = IntList.range(rowCount);
        }

        Compare compare = getCompare();

        // Without a Compare nothing can match, so the result is empty.
        if (compare == null) {
            return indexList.toArray();
        }

        Object valueCompared = compare.getValue();

        if ( (valueCompared instanceof String) || (valueCompared instanceof Primitive) ) { //如果valueCompared是String或者Primitive 则不进行变量解析
        } else { //尝试进行变量换值
        	Object tmpValueCompared = null;
        	// A Formula is evaluated from its content; an evaluation error leaves the value
        	// unresolved and the stored Compare is used as is.
        	if(valueCompared instanceof Formula){
        		//COMPARE中变量可能是公式
				try {
					tmpValueCompared = calculator.evalValue(((Formula)valueCompared).getContent());
				} catch (UtilEvalError e) {
				}
        	} else if (valueCompared instanceof Parameter) {
                tmpValueCompared = ((Parameter)valueCompared).getValue();
                //参数值可能是JSONArray, 需先转化为FArray, 后面分析公式才方便
                if(tmpValueCompared instanceof JSONArray){
                    JSONArray jsonArray = (JSONArray)tmpValueCompared;
                    tmpValueCompared = new FArray();
                    for(int i = 0, len = jsonArray.length(); i < len; i++){
                        try {
                            ((FArray)tmpValueCompared).add(jsonArray.get(i));
                        } catch (JSONException e) {
                        }
                    }
                }
        	} else {
        		tmpValueCompared = calculator.resolveVariable(valueCompared);
        	}
            // A null result keeps the original Compare; otherwise the clone carries the resolved
            // value for this call only.
            if(tmpValueCompared != null) {
                try {
                    compare = (Compare) compare.clone();
                    compare.setValue(tmpValueCompared);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Indices outside the model are skipped rather than failing; a row whose cell cannot
            // be read is logged and left out.
            if (row < 0 || row >= rowCount) {
                continue;
            }
            try {
                if (compare.eval(dm.getValueAt(row, index))) {
                    indexList.add(row);
                }
            } catch (TableDataException te) {
                    FRContext.getLogger().error(te.getMessage(), te);
            }
        }

        return indexList.toArray();
    }

    /**
     * Equal when column number, column name and Compare all match; the instanceof check also
     * accepts subclasses.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CommonCondition)) {
            return false;
        }

        CommonCondition cc = (CommonCondition)obj;

        return (cc.getColumnNumber() == getColumnNumber()) &&
               ComparatorUtils.equals(cc.getColumnName(), getColumnName()) &&
               ComparatorUtils.equals(cc.getCompare(), getCompare());
    }

    public String toString() {
        // Produces text such as "name(<localized column index label>:3) " followed by the
        // Compare's own text.
        return new StringBuffer().append(columnName)
            .append("(")
            .append(Inter.getLocText("Datasource-Column_Index"))
            .append(":")
            .append(getColumnNumber())
            .append(") ")
            .append(getCompare())
            .toString();
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    //~Start XML Writer
    public void readXML(XMLableReader reader) {
        // Called once per child element: both "Compare" and "Condition" tags load the Compare,
        // starting from relation 0 with an empty value, and "SelectionColumn" supplies the name
        // through its name attribute.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Compare".equals(tagName) || "Condition".equals(tagName)) {
                compare = new Compare(0, "");
                reader.readXMLObject(compare);
            } else if ("CNAME".equals(tagName)) {
                String s = reader.getElementValue();
                columnName = (s == null) ? "" : s;
            } else if ("CNUMBER".equals(tagName)) {
                // Non-numeric text makes Integer.parseInt throw NumberFormatException.
                columnNumber = Integer.parseInt(reader.getElementValue());
            } else if ("SelectionColumn".equals(tagName)) {
                columnName = reader.getAttrAsString("name", "");
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name is written as empty text, which readXML reads back as "".
        writer.startTAG("CNUMBER").textNode(String.valueOf(columnNumber)).end();
        writer.startTAG("CNAME").textNode((columnName == null) ? "" : columnName).end();

        if (getCompare() != null) {
            getCompare().writeXML(writer);
        }
    }

    /**
     * Deep-copies the Compare so that later setValue calls on either copy stay separate.
     */
    public Object clone() throws CloneNotSupportedException {
        CommonCondition cc = (CommonCondition)super.clone();
        if (compare != null) {
            cc.compare = (Compare)compare.clone();
        }
        return cc;
    }

    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        // Uses the keys "columnname", "columnNumber" and "compare"; a column number of 0 is left
        // out and reads back as the default 0.
        if (columnName != null) {
            jo.put("columnname", columnName);
        }
        if(columnNumber != 0){
             jo.put("columnNumber", columnNumber);
         }
        if (compare != null) {
            jo.put("compare", compare.createJSON());
        }
        return jo;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Absent keys leave the current values untouched, so parsing into a populated instance
        // overwrites only what the JSON holds.
        if (jo.has("columnname")) {
            setColumnName(jo.getString("columnname"));
        }
        if(jo.has("columnNumber")){
            setColumnNumber(jo.getInt("columnNumber"));
        }
        if (jo.has("compare")) {
            Compare compare = new Compare();
            compare.parseJSON(jo.getJSONObject("compare"));
            setCompare(compare);
        }
    }
}
