/*
 * Describes one condition after a SQL join keyword in one of two modes. In Default mode it holds a
 * selection column and a Compare built from an operator and a value. In Formula mode it holds a
 * formula. The type field records the mode, and both modes carry a join connector code. readXML
 * and writeXML round-trip the object as a LineJoinCondition element with join and type attributes
 * and optional SelectionColumn, Compare and Formula children. clone copies deeply and equals
 * compares field by field.
 */
package com.fr.data.core.define;

import com.fr.base.Formula;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.Compare;

import java.io.Serializable;

/**
 * sql语句的join后面跟的限制条件，主要是指相邻表对应的字段在相等条件下的连接
 */
public class LineJoinCondition implements Cloneable, Serializable, XMLable {
    /**
     * 使用默认的join方式，join a.id = b.id
     */
	public static int Default = 0;
    /**
     * 使用join formula方式
     */    
	public static int Formula = 1;
    /**
     * 连接类型
     */
	private int type = Default;
    /**
     * 使用formula去写join的字段
     */
	private Formula formula;
    /**
     * 连接关键字
     */
    private int join;
    /**
     * 连接作用的字段
     */
    private SelectionColumn selectionColumn;
    /**
     * 限制条件
     */
	private Compare condition;
    /**
     * 构造函数
     */
    public LineJoinCondition() {

    }
    /**
     * 构造函数
     */
    public LineJoinCondition(int join, SelectionColumn column, int oper, Object value) {
        this.join = join;
        selectionColumn = column;
        condition = new Compare(oper, value);
        // Only the column constructor creates a Compare, so Formula-mode objects built in code
        // have no condition.
        type = Default;
    }
    /**
     * 构造函数
     */
    public LineJoinCondition(int join, Formula formula) {
        this.join = join;
        this.formula = formula;
        // This sets type to Formula, and selectionColumn and condition stay null.
        type = Formula;
    }
    /**
     * 获得连接关键字
     * @return 连接关键字，如and, or等
     */
    public int getJoin() {
        return join;
    }
    /**
     * 获得所连接作用的字段
     * @return 作用字段
     */
    public SelectionColumn getSelectionColumn() {
        return selectionColumn;
    }
    /**
     * 设置所连接作用的字段
     */
    public void setSelectionColumn(SelectionColumn selectionColumn) {
        this.selectionColumn = selectionColumn;
    }
    /**
     * 获得限制条件
     *  @return 限制条件
     */
    public Compare getCondition() {
        return condition;
    }
    /**
     * 当用公式去写时获得的公式
     */
    public Formula getFormula() {
        return formula;
    }
    /**
     * 获得连接类型，Default或Formula
     */
    public int getType() {
        return type;
    }
    /**
     * 结合Condition进行设值
     * @param value 传递的参数
     */
    public void setValue(Object value) {
        // A condition must already exist, from the column constructor or from readXML.
        condition.setValue(value);
    }
    /**
     * 字符串化
     */
    public String toString() {
        // Builds text like "name <compare text>" from the column and the condition, so both must
        // be set.
        return selectionColumn.getName() +
                (" " + getCondition());
    }
    /**
     * 根据计算包来读xml
     * @param reader xml
     */    
    public void readXML(XMLableReader reader) {
    	// Attributes are read on the element's own call: join defaults to 0 and type to Default
    	// when absent.
    	if(reader.isAttr()) {
            join = reader.getAttrAsInt("join", 0);
            type = reader.getAttrAsInt("type", Default);
    	}

        if(reader.isChildNode()) {
            String tagName = reader.getTagName();

            if(tagName.equals("SelectionColumn")) {            //添加列
                selectionColumn = new SelectionColumn();
                reader.readXMLObject(selectionColumn);
            } else if("Compare".equals(tagName) ||                 //添加比较条件
                tagName.equals("Condition")) {
                // A placeholder Compare (operator 0, empty value) is created only for
                // readXMLObject to overwrite from the child element.
                condition = new Compare(0, ""); //新建一个条件
                reader.readXMLObject(condition);
            } else if(tagName.equals("Formula")) {             //读取公式
                formula = new Formula(reader.getElementValue());
            }
        }
    }
     /**
     * 计算包转换为xml，写xml
     * @param writer xml
     */
    public void writeXML(XMLPrintWriter writer) {

        // Every non-null child is written whatever the mode, so readXML can restore each field.
        writer.startTAG("LineJoinCondition").
            attr("join", getJoin()).
            attr("type", getType());

    	if(getSelectionColumn() != null) {    //写添加的列
    		getSelectionColumn().writeXML(writer);
    	}

    	if(getCondition() != null) {
    		getCondition().writeXML(writer);
    	}

        if(getFormula() != null) {
    		writer.startTAG("Formula").
    			textNode(getFormula().getContent()).
    			end();
    	}

        writer.end();
    }
    /**
     * 拷贝
     */
	public Object clone()throws CloneNotSupportedException  {
		LineJoinCondition jc = (LineJoinCondition)super.clone();

        // super.clone already copied type; the mutable column, condition and formula are then
        // cloned so the copy is independent.
        jc.type = this.type;

        if(this.selectionColumn != null){
        	jc.selectionColumn = (SelectionColumn)(this.selectionColumn.clone());
        }

        if(this.condition != null){
        	jc.condition = (Compare)(this.condition.clone());
        }

        if(this.formula != null){
        	jc.formula = (Formula)(this.formula.clone());
        }

        return jc;
    }
    /**
     * 判断是否等于
     * @param o 对象
     */
	public boolean equals(Object o){
    	if(this == o){
    		return true;
    	}

        if(o == null){
            return false;
        }

        // An exact class match is required, so a subclass instance never equals a base instance.
        if(getClass() != o.getClass()){
        	return false;
        }

        LineJoinCondition jc = (LineJoinCondition)o;

        if(this.join != jc.getJoin()){
            return false;
        }

        if(this.getType() != jc.getType()){
        	return false;
        }

        if (!equalsNullable(this.getSelectionColumn(), jc.getSelectionColumn())) {
        	return false;
        }

        if (!equalsNullable(this.getFormula(), jc.getFormula())) {
        	return false;
        }

        // All fields match only when the conditions are also equal, with two nulls counting as
        // equal.
        if (equalsNullable(this.getCondition(), jc.getCondition())) {
        	return true;
        }

        return false;
    }

    /**
     * Counts two nulls as equal and compares with equals otherwise.
     */
    private static boolean equalsNullable(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
