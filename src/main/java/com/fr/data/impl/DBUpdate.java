/*
 * Builds an UPDATE that sets one column on the rows matched by an ordered list of
 * Condition4DBUpdate entries. The new value is added as the first parameter, then appendCondition
 * adds each condition value in list order. That way, bound parameters line up left to right with
 * the SET clause and then the WHERE clause. The conditions are read and written as XML under
 * UpdateConditions, after the data handled by the inherited readXML and writeXML.
 */
package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单数据源的更新操作: 按条件找到的行, 更新所绑定的列. 值与条件的值都以参数绑定.
 */
public class DBUpdate extends AbstractDBOperation {
    /**
     * Indexed by the compare operator; an operator outside 0 to 5 cannot be written, so its
     * condition is skipped.
     */
    private static final String[] OPERATORS = {" = ", " <> ", " > ", " >= ", " < ", " <= "};

    /**
     * Order matters, because each entry's join links it to the written condition before it;
     * getConditionList returns this live list.
     */
    private List conditionList = new ArrayList();

    public List getConditionList() {
        return conditionList;
    }

    public void addCondition(Condition4DBUpdate condition) {
        if (condition != null) {
            conditionList.add(condition);
        }
    }

    /**
     * where后面的条件, 值写成参数; 只有按列比较的条件才能写成SQL, 没有条件时为 1=1.
     */
    public String createCondition(Calculator calculator) {
        // Clears first, so the parameters hold only the condition values.
        clearParameters();
        return appendCondition(calculator);
    }

    /**
     * 写出条件, 条件的值接在已记下的参数后面.
     */
    private String appendCondition(Calculator calculator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < conditionList.size(); i++) {
            Condition4DBUpdate c4u = (Condition4DBUpdate) conditionList.get(i);
            // Skipped conditions write nothing, and the first condition written drops its own
            // join.
            if (!(c4u.getCondition() instanceof CommonCondition)) {
                continue;
            }
            CommonCondition cc = (CommonCondition) c4u.getCondition();
            Compare compare = cc.getCompare();
            if (compare == null || compare.getOp() < 0 || compare.getOp() >= OPERATORS.length) {
                continue;
            }
            if (sb.length() > 0) {
                // Example: conditions a (join 0), b (join 1) and c (join 0) become "a = ? OR b = ?
                // AND c = ?", with each right side as addParameter returns it.
                sb.append(c4u.getJoin() == 1 ? " OR " : " AND ");
            }
            sb.append(cc.getColumnName()).append(OPERATORS[compare.getOp()]).append(addParameter(compare.getValue(), calculator));
        }
        // With nothing writable, the clause is 1=1, which matches every row of the table.
        return sb.length() == 0 ? "1=1" : sb.toString();
    }

    public String createSql(Object value, String columnName, Calculator calculator) {
        clearParameters();
        // The value parameter must be added before appendCondition runs, matching SET coming
        // before WHERE in the text.
        return new StringBuffer("UPDATE ").append(tableSQL()).append(" SET ").append(columnName).append(" = ")
                .append(addParameter(value, calculator)).append(" WHERE ").append(appendCondition(calculator)).toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "UpdateConditions".equals(reader.getTagName())) {
            // Reading replaces the existing conditions, and null conditions are dropped by
            // addCondition.
            conditionList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Condition4DBUpdate".equals(reader.getTagName())) {
                        Condition4DBUpdate c = new Condition4DBUpdate();
                        reader.readXMLObject(c);
                        addCondition(c);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("UpdateConditions");
        for (int i = 0; i < conditionList.size(); i++) {
            ((Condition4DBUpdate) conditionList.get(i)).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        DBUpdate cloned = (DBUpdate) super.clone();
        // Each condition is cloned, so changing the copy's conditions leaves the original
        // untouched.
        cloned.conditionList = new ArrayList();
        for (int i = 0; i < conditionList.size(); i++) {
            cloned.conditionList.add(((Condition4DBUpdate) conditionList.get(i)).clone());
        }
        return cloned;
    }
}
