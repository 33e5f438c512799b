/*
 * Combines child conditions, each wrapped in a JoinCondition with a join code, into one condition
 * evaluated left to right. Join 0 narrows the running result as an AND or intersection, and join 1
 * widens it as an OR or union; the first entry's code is ignored. Evaluation, dependencies,
 * column/row shifts, formula conversion, XML, cloning and JSON all walk joinConditionList in
 * order. There is no precedence: a, "or b", "and c" evaluates as (a or b) and c.
 */
package com.fr.data.condition;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class ListCondition extends AbstractCondition {
    /**
     * Holds JoinCondition entries; a list given to the constructor is used directly, not copied.
     */
    protected List joinConditionList = null;

    public ListCondition() {
        joinConditionList = new ArrayList();
    }

    public ListCondition(List v) {
        this.joinConditionList = v;
    }

    public int getJoinConditionCount() {
        return joinConditionList.size();
    }

    public void addCondition(Condition condition) {
        //默认为intersection
        addJoinCondition(new JoinCondition(0, condition));
    }

    public void addJoinCondition(int join, Condition condition) {
        addJoinCondition(new JoinCondition(join, condition));
    }

    /**
     * Null conditions and nested ListConditions with no entries are dropped here without notice.
     */
    public void addJoinCondition(JoinCondition jc) {
        Condition condition = jc.getCondition();
        
        if(condition == null){
        	return;
        }
        
        if(condition instanceof ListCondition && ((ListCondition)condition).getJoinConditionCount() == 0){
        	return;
        }
        
        joinConditionList.add(jc);
    }

    public List getJoinConditionList() {
        return joinConditionList;
    }

    public JoinCondition getJoinCondition(int index) {
        if (index < 0 || index >= joinConditionList.size()) {
            return null;
        }
        return (JoinCondition)joinConditionList.get(index);
    }

    /**
     * Unlike the getter and remover, the index is not range-checked, so List.set throws for a bad
     * index.
     */
    public void setJoinCondition(int index, JoinCondition jc) {
        joinConditionList.set(index, jc);
    }

    public void removeJoinCondition(int index) {
        if (index < 0 || index >= joinConditionList.size()) {
            return;
        }
        joinConditionList.remove(index);
    }

    public void clearJoinConditions() {
        joinConditionList.clear();
    }

    /**
     * Concatenates each child's dependency names in list order.
     */
    public String[] getDependence() {
        String[] names = new String[0];
        int count = joinConditionList.size();
        for (int i = 0; i < count; i++) {
            JoinCondition jc = (JoinCondition)joinConditionList.get(i);
            Condition cd = jc.getCondition();
            String[] vars = cd.getDependence();
            names = (String[])ArrayUtils.addAll(names, vars);
        }
        return names;
    }

    /**
     * Each child is cast to AbstractCondition, so every child must extend it or a
     * ClassCastException follows.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod4CR) {
        int count = joinConditionList.size();
        for (int i = 0; i < count; i++) {
            JoinCondition jc = (JoinCondition)joinConditionList.get(i);
            Condition cd = jc.getCondition();
            ( (AbstractCondition)cd).modColumnRow(mod4CR);
        }
    }

    public void fm2Value(Calculator calculator) {
        int count = joinConditionList.size();
        for (int i = 0; i < count; i++) {
            JoinCondition jc = (JoinCondition)joinConditionList.get(i);
            Condition cd = jc.getCondition();
            ( (AbstractCondition)cd).fm2Value(calculator);
        }
    }

    public boolean eval(Object obj, Calculator calculator) {
        return inner_eval(obj, calculator);
    }

    /**
     * Mirrors inner_eval on rows. Example: with a matching rows 1 and 3, then "or b" with b
     * matching row 4, then "and c", the result is c applied to the union of 1, 3 and 4.
     */
    public int[] evalTableData(DataModel dm, int[] rows, int columnIndex, Calculator calculator) {
        int[] indexArray = new int[0];

        if (dm == null) {
            return indexArray;
        }

        int rowCount = 0;

        try {
            rowCount = dm.getRowCount();
        } catch (TableDataException te) {
            FRContext.getLogger().error(te.getMessage(), te);
        }

        if (rows == null) {
            indexArray = IntList.range(rowCount);
        } else {
            indexArray = rows;
        }

        int jcc = getJoinConditionCount();

        for (int i = 0; i < jcc; i++) {
            JoinCondition jc = this.getJoinCondition(i);
            Condition condition = jc.getCondition();

            if (i == 0 || jc.getJoin() == 0) { //第一个条件或intersection, 在当前结果上继续筛选
                indexArray = condition.evalTableData(dm, indexArray, columnIndex, calculator);
            } else if (jc.getJoin() == 1) {
                // The original rows argument, possibly null, is passed so the child can itself
                // default to every row; join codes other than 0 and 1 leave indexArray unchanged.
                indexArray = IntList.unionArray(indexArray, condition.evalTableData(dm, rows, columnIndex, calculator));
            }
        }
        return indexArray;
    }

    protected boolean inner_eval(Object obj, Calculator calculator) {
        int jcc = getJoinConditionCount();
        // An empty list accepts every value, whereas evalTableData with no children returns the
        // starting rows.
        if (jcc <= 0) {
            return true;
        }

        boolean booleanObj = false; //之前结果

        for (int i = 0; i < jcc; i++) {
            JoinCondition jc = this.getJoinCondition(i);
            int join = jc.getJoin();
            Condition condition = jc.getCondition();

            if (i == 0) {
                booleanObj = condition.eval(obj, calculator);
            } else if (join == 0) {
                // Java short-circuits: once the result is false, an AND child is not evaluated at
                // all, and once it is true, an OR child is skipped.
                booleanObj = booleanObj && condition.eval(obj, calculator);
            } else {
                // Every join code other than 0 is treated as OR here.
                booleanObj = booleanObj || condition.eval(obj, calculator);
            }
        }

        return booleanObj;
    }

    /**
     * Example: entries a, b with join 1 and c with join 0 render as "(a or b and c)".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('(');
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition jc = (JoinCondition)joinConditionList.get(i);
            if (i != 0) {
                if (jc.getJoin() == 0) {
                    sb.append(" and ");
                } else {
                    sb.append(" or ");
                }
            }
            if (jc.getCondition() != null) {
                sb.append(jc.getCondition().toString());
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ListCondition)) {
            return false;
        }

        ListCondition lc = (ListCondition)obj;
        // Equal only when both lists match entry by entry in the same order.
        if (lc.getJoinConditionCount() != this.getJoinConditionCount()) {
            return false;
        }
        for (int i = 0; i < this.getJoinConditionCount(); i++) {
            if (!ComparatorUtils.equals(lc.getJoinCondition(i), this.getJoinCondition(i))) {
                return false;
            }
        }

        return true;
    }

    //~Start XML Writer
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An attribute event marks the start of the element, so existing entries are cleared
            // before JoinCondition children are appended.
            clearJoinConditions();
        }
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("JoinCondition")) {
                JoinCondition jc = new JoinCondition();
                // Added straight to the list before its content is read, which keeps document
                // order and skips the null and empty checks of addJoinCondition.
                joinConditionList.add(jc);
                reader.readXMLObject(jc);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        int jcc = getJoinConditionCount();
        for (int i = 0; i < jcc; i++) {
            getJoinCondition(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition lc = (ListCondition)super.clone();
        List cloneList = new ArrayList();
        for (int i = 0; i < this.getJoinConditionCount(); i++) {
            // Each JoinCondition is cloned into a new list, so the copy shares no entries with
            // this instance.
            cloneList.add(this.getJoinCondition(i).clone());
        }
        lc.joinConditionList = cloneList;
        return lc;
    }

    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        if(this.getJoinConditionCount() > 0){
            JSONArray ja = new JSONArray();
            for(int i = 0; i < this.getJoinConditionCount(); i++){
                Condition c = this.getJoinCondition(i).getCondition();
                // Only the child conditions are written and join codes are left out; parseJSON
                // rebuilds each entry as a CommonCondition joined by intersection.
                ja.put(c.createJSON());
            }
            jo.put("commonconditions", ja);
        }
        return jo;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Reads the "commonconditions" array and appends its entries after any already present.
        JSONArray ja = jo.getJSONArray("commonconditions");
        int length = ja.length();
        for(int i = 0; i < length; i++){
            CommonCondition cc = new CommonCondition();
            cc.parseJSON(ja.getJSONObject(i));
            this.addCondition(cc);
        }
    }
}
