/*
 * Supplies do-nothing defaults for the Condition contract, so a subclass overrides only what it
 * uses. With these defaults, eval rejects every value, evalTableData matches no rows and the
 * dependency list is empty. The XML hooks and parseJSON do nothing, and createJSON returns an
 * empty object that subclasses add keys to.
 */
package com.fr.data.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.report.script.Calculator;

public abstract class AbstractCondition implements Condition {

    public boolean eval(Object o, Calculator calculator){
        return false;
    }

    public int[] evalTableData(DataModel model, int[] rowIndexArray, int columnIndex, Calculator calculator) {
        return new int[0];
    }

    public String[] getDependence() {
        return new String[0];
    }

    public void modColumnRow(MOD_COLUMN_ROW mod4CR) {
    }

    public void fm2Value(Calculator calculator) {
    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Plain field-by-field copy; subclasses that hold mutable members replace those on the
        // returned copy.
        return super.clone();
    }

    public JSONObject  createJSON() throws Exception {
        return new JSONObject();
    }

    public void parseJSON(JSONObject jo) throws Exception {

    }

}
