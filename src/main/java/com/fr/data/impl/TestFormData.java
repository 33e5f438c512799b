/*
 * Fixed form data: the structure is a constant three-level tree decoded from a JSON-like string,
 * with one root, two children and three grandchildren. It declares no parameters, returns null for
 * every leaf value, refuses every write, and reads and writes no XML.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.core.json.JSONException;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractFormData;
import com.fr.data.DataBinding;
import com.fr.data.StructureNode;
import com.fr.report.script.Calculator;

public class TestFormData extends AbstractFormData {

	public StructureNode[] getStructure() {
		try {
			return StructureNode.decode("[" +
					"{name:\"L1\", children:[" +
						"{name:\"L2-1\", children:[" +
							"{name:\"L3-1-1\"}" +
						"]}," +
						"{name:\"L2-2\", children:[" +
							"{name:\"L3-2-1\"}, {name:\"L3-2-2\"}" +
						"]}" +
					"]}" +
				"]");
		} catch (JSONException e) {
			// A decoding error yields an empty structure instead of propagating.
			return StructureNode.EMPTY_ARRAY;
		}
	}

	public Parameter[] getParameters(Calculator calculator) {
		return new Parameter[0];
	}

	public Object getLeafValue(DataBinding dataBinding, Calculator calculator) {
		return null;
	}

	public boolean setValue(Object value, DataBinding dataBinding, Calculator calculator) {
		return false;
	}

	public void readXML(XMLableReader reader) {
		
	}

	public void writeXML(XMLPrintWriter writer) {
		
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
