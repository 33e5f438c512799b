/*
 * Holds an optional Parameter array for a table dataset. It reads the array from a Parameters XML
 * element, writes it back, compares it and deep-clones it.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个带参数的数据集;
 */
public abstract class AbstractParameterTableData implements TableData {
	protected Parameter[] parameters;

	/**
	 * Never returns null: an unset array is returned as an empty one.
	 */
	public Parameter[] getParameters(Calculator calculator) {
		return (parameters == null ? new Parameter[0] : parameters);
	}
	
	protected Parameter[] processParameters(Calculator calculator) {
		return Calculator.processParameters(calculator, parameters);
	}

	public void readXML(XMLableReader reader) {
		// Each Parameter child is collected into a list and copied into the array only when at
		// least one was read, so an empty Parameters element leaves the current array unchanged.
		if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
			final List tmpParameterList = new ArrayList();

			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader child) {
					if ("Parameter".equals(child.getTagName())) {
						tmpParameterList.add(BaseXMLUtils.readParameter(child));
					}
				}
			});

			// 将参数列表转为数组
			if (tmpParameterList.size() > 0) {
				parameters = new Parameter[tmpParameterList.size()];
				tmpParameterList.toArray(parameters);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		BaseXMLUtils.writeParameters(writer, this.parameters);
	}
	
	public boolean equals(Object obj) {
		return obj instanceof AbstractParameterTableData
				&& ComparatorUtils.equals(this.parameters, ((AbstractParameterTableData)obj).parameters);
	}
	
	public Object clone() throws CloneNotSupportedException {
		AbstractParameterTableData cloned = (AbstractParameterTableData)super.clone();

		// Each parameter is cloned, so editing the copy's parameters leaves this instance's
		// parameters untouched.
		if (this.parameters != null) {
    		cloned.parameters = new Parameter[this.parameters.length];
    		for(int i = 0; i < this.parameters.length; i++) {
    			cloned.parameters[i] = (Parameter)this.parameters[i].clone();
    		}
		}

		return cloned;
	}
}
