/*
 * Implements TABLES: run looks up a named connection in DatasourceManager and, if it is a database
 * connection, asks the current environment for its procedures of kind "TABLE". It returns them in
 * an FArray.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

public class TABLES extends AbstractFunction {

	public Object run(Object[] args) {
		// One or two arguments are accepted: the connection name and an optional filter string
		// passed on to getTableProcedure.
		if (args.length > 2 || args.length == 0)
			return Primitive.ERROR_NAME;

		String dsName = args[0].toString();
		String filterTables = null;
		if (args.length == 2) {
			filterTables = args[1].toString();
		}
		FArray result = new FArray();
		if (dsName == null) {
			return Primitive.NULL;
		}
		Connection connection = DatasourceManager.getInstance().getConnection(
				dsName);
		// An unknown name, or a connection that is not a DatabaseConnection, gives Primitive.NULL
		// rather than an empty array.
		if (connection == null || !(connection instanceof DatabaseConnection)) {
			return Primitive.NULL;
		}
		DatabaseConnection database = (DatabaseConnection) connection;
		try {
			TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(database,
					"TABLE", filterTables);
			for (TableProcedure table : tables) {
				// The TableProcedure objects themselves are stored, not name strings.
				result.add(table);
			}
		} catch (Exception e) {
			// Any failure is logged and the array built so far is returned.
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return result;
	}

	public Function.Type getType() {
		return Function.REPORT;
	}

	public String getCN() {
		return "TABLEAS(connectionName):返回名为connectionName的数据库中的所有表名。\n示例：\n假设在FRDemo这个数据库中，有3个表：a,b,c;\n那么TABLES(\"FRDemo\")等于[a,b,c].";
	}

	public String getEN() {
		return "TABLES(connectionName):returns tables which contain in the database named connectionName.\nExample：\nif one database named FRDemo has three tables:a,b,c.\nthen TABLES(\"FRDemo\") returns [a,b,c].";
	}
}
