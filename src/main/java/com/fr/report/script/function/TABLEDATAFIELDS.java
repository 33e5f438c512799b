/*
 * Implements TABLEDATAFIELDS: run resolves a table data name to a DataModel and returns its column
 * names, in column order, as an FArray.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.util.SynchronizedLiveDataModelUtils;

public class TABLEDATAFIELDS extends AbstractFunction {

	public Object run(Object[] args) {
		if (args.length != 1)
			return Primitive.ERROR_NAME;
		FArray result = new FArray();
		String name = args[0].toString();
		Calculator c = getCalculator();
		
		// A shared live data model for the name is tried first. Only if none exists is the
		// TableData looked up through DataUtils and a fresh model created with the calculator.
		DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(c, name);
		if(dm == null) {
			TableData td = DataUtils.getTableData(c, name);
			dm = (td == null ? null : td.createDataModel(c));
		}
		
		if (dm == null) {
			return Primitive.NULL;
		}
		try {
			for(int i = 0; i < dm.getColumnCount(); i++) {
				result.add(dm.getColumnName(i));
			}
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return result;
	}

	public Function.Type getType() {
		return Function.REPORT;
	}

	public String getCN() {
		return "TABLEDATAFIELDS(tableData):返回tableData中所有的字段名。\n备注:\n    先从报表数据集中查找，然后再从服务器数据集中查找，返回的是tableData的列名组成的数组。\n示例:TABLEDATAFIELDS(\"国家\")等于[名字,首都,大陆,面积,人口]";
	}

	public String getEN() {
		return "";
	}
}
