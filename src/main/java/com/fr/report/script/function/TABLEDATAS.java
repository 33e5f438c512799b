/*
 * Implements TABLEDATAS, returning dataset names as an FArray. getTableData(0) lists the names
 * held by DatasourceManager, and any other type lists those of the TableDataSource stored as an
 * attribute of the current calculator. With no argument, run joins both lists, type 0 first.
 */
package com.fr.report.script.function;

import com.fr.base.file.DatasourceManager;
import com.fr.data.TableDataSource;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.util.Iterator;

public class TABLEDATAS extends AbstractFunction {

	/**
	 * Lazily filled on first use, this holds the TableDataSource class that serves as the
	 * attribute key in getTableData.
	 */
	static Class<?> tableDataSourceClass;

	public Object run(Object[] args) {
		if (args.length > 1)
			return Primitive.ERROR_NAME;
		FArray result = new FArray();
		if (args.length == 0) {
			result = getTableData(0);
			for (int i = 0; i < getTableData(1).length(); i++)
				result.add(getTableData(1).elementAt(i));
		} else
			result = getTableData(Integer.parseInt(args[0].toString()));
		return result;
	}

	private FArray getTableData(int type) {
		FArray result = new FArray();
		if (type == 0) {
			Iterator<?> iter = DatasourceManager.getInstance()
					.getTableDataNameIterator();
			while (iter.hasNext())
				result.add((String) iter.next());
		} else {
			Calculator c = getCalculator();
			// Without a calculator, or with no TableDataSource attribute on it, this branch yields
			// an empty array.
			if (c != null) {
				Class<?> cls = tableDataSourceClass;
				if (tableDataSourceClass == null) {
					cls = tableDataSourceClass = classForName(
							"com.fr.data.TableDataSource");
				}
				TableDataSource tableDataSource = (TableDataSource) c
						.getAttribute(cls);
				if (tableDataSource != null) {
					Iterator<?> iter = tableDataSource.getTableDataNameIterator();
					while (iter.hasNext())
						result.add((String) iter.next());
				}
			}
		}
		return result;
	}

	public Function.Type getType() {
		return Function.REPORT;
	}

	public String getCN() {
		return "TABLEDATAS():返回报表数据集和服务器数据集名字。\n示例：\n服务器数据集有：ds1,ds2,ds3;报表数据集有dsr1,dsr2.\nTABLEDATAS()等于[dsr1,dsr2,ds1,ds2,ds3].\n而TABLEDATAS(0)返回服务器数据集名字；TABLEDATAS(1)返回报表数据集名字；\nTABLEDATAS(0)等于[ds1,ds2,ds3];TABLEDATAS(1)等于[dsr1,dsr2].";
	}

	public String getEN() {
		return "";
	}

	static Class<?> classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as NoClassDefFoundError, so callers need not handle a
			// checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
