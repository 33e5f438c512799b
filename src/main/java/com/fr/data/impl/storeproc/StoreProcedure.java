/*
 * Defines table data backed by a stored procedure: a database connection, the procedure name held
 * in query, and an array of StoreProcedureParameter. call builds a JDBC call string with one
 * placeholder per parameter, binds inputs, registers outputs and executes. It then collects every
 * returned result set and output value into outParameterList as StoreProcedureParameter entries
 * carrying rows. Connection and statement stay open in fields until release is called;
 * StoreProcedureDataModel runs call, reads outParameterList and then releases. readXML and
 * writeXML persist the connection, the query and a bracketed text form of the parameter list.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.ParameterHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @usage: 定义存储过程
 */
public class StoreProcedure extends AbstractParameterTableData    implements TableData, XMLReadable
{
    public static final String XML_TAG = "StoreProcedure";
    /**
     * Filled by each call: result sets come first, named Table1, Table2 and so on, then output
     * parameters in declaration order.
     */
    private List outParameterList;
    /**
     * Connection and statement are opened by storeProcedureCall and held until release closes
     * them.
     */
    private Connection connection;
    private CallableStatement statement;
    private DatabaseConnection database;
    private String query;
    private String name;
    //给设计器提供的视图。
    private StoreProcedureDataModel storeProcedureDataModel;
    private static final long serialVersionUID = 1L;

    public StoreProcedure(String name)
    {
        this(null, null, null, name);
    }

    public StoreProcedure()
    {
        this(null);
    }

    public String getName()
    {
        return name;
    }

    public StoreProcedure(DatabaseConnection database, String query, StoreProcedureParameter parameters[], String name)
    {
        outParameterList = new ArrayList();
        this.database = database;
        this.query = query;
        // A null array becomes empty, so the call string gets no placeholders.
        this.parameters = parameters != null? parameters : new StoreProcedureParameter[0];
        this.name = name;
    }

    public void call(Calculator calculator) throws SQLException, TableDataException
    {
        storeProcedureCall(calculator);
    }

    /**
     * @usage 释放连接资源
     */
    public void release()
    {
        // The statement is closed before its connection.
        DBUtils.closeStatement(statement);
        DBUtils.closeConnection(connection);
    }

    private String getNewQuery(Dialect dialect, Parameter parameters[])
    {
        // The placeholder count comes from the processed parameter count, and the text then passes
        // through ParameterHelper with those parameters.
        String query = getCallQuery(dialect, parameters.length);
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(query, parameters);
    }

    /**
     * Synchronized because connection and statement are instance fields also used by release and
     * readList.
     */
    private synchronized void storeProcedureCall(Calculator calculator) throws SQLException, TableDataException
    {
        try
        {
            connection = database.createConnection();
        }
        catch(Exception e)
        {
            FRContext.getLogger().error(e.getMessage(), e);
            // A connection failure is only logged, and returning here leaves outParameterList as
            // it was before the call.
            return;
        }
        Dialect dialect = DialectFactory.generateDialect(connection);
        // Values are taken from this processed array at the same position as the matching entry of
        // this.parameters in the loop below.
        Parameter parameters[] = processParameters(calculator);
        statement = connection.prepareCall(getNewQuery(dialect, parameters));
        for(int i = 0; i < this.parameters.length; i++)
        {
            StoreProcedureParameter parameter = (StoreProcedureParameter)this.parameters[i];
            SQLTypeHandlerAdpter4StoreProcedure adpter = new SQLTypeHandlerAdpter4StoreProcedure(dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(parameter.getType())));
            // Schema 0x7ffffffd skips input binding and schema 0x7ffffffe skips output
            // registration below, so any other schema is bound both ways.
            if(parameter.getSchema() != 0x7ffffffd)
                try
                {
                    // Formula values are evaluated with the calculator, and Date values are sent
                    // as text in yyyy-MM-dd HH:mm:ss form; JDBC positions are 1-based, hence i +
                    // 1.
                    adpter.setValue(statement, i + 1, parameters[i].getValue() instanceof Formula ? calculator.eval((Formula) parameters[i].getValue()) : parameters[i].getValue() instanceof Date ? ((Object) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format((Date)parameters[i].getValue()))) : ((Object) (parameters[i].getValue())), parameter.getType());
                }
                catch(UtilEvalError e)
                {
                    // The evaluation error is logged and this position stays unbound, but output
                    // registration below still runs.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            if(parameter.getSchema() != 0x7ffffffe)
                adpter.registerOutParameter(statement, i + 1, null, parameter.getType());
        }

        statement.execute();
        // The SQL text is rebuilt for the log after execution.
        FRContext.getLogger().info((new StringBuffer()).append("SQL:\n").append(getNewQuery(dialect, parameters)).toString());
        // Cleared only after execute succeeds, because a failing execute throws before reaching
        // this line.
        outParameterList.clear();
        ResultSet rs = statement.getResultSet();
        if(rs != null)
        {
            // The first result set becomes Table1; its ResultSetMetaDataEx value is what readList
            // uses to size each row.
            StoreProcedureParameter para = new StoreProcedureParameter("Table1", new ResultSetMetaDataEx(rs.getMetaData()), 0x7ffffffd, -10);
            para.setRow_list(readList(para, rs));
            outParameterList.add(para);
            int j = 1;
            // getMoreResults is true only when the next result is a result set, so an update count
            // or the end stops the loop; names continue Table2, Table3 and so on.
            while(statement.getMoreResults()) 
            {
                j++;
                rs = statement.getResultSet();
                StoreProcedureParameter para2 = new StoreProcedureParameter((new StringBuffer()).append("Table").append(j).toString(), new ResultSetMetaDataEx(rs.getMetaData()), 0x7ffffffd, -10);
                para2.setRow_list(readList(para2, rs));
                outParameterList.add(para2);
            }
        }
        for(int i = 0; i < this.parameters.length; i++)
        {
            StoreProcedureParameter parameter = (StoreProcedureParameter)this.parameters[i];
            // Output values are read after all result sets, using the same schema test as the
            // registration above.
            if(parameter.getSchema() != 0x7ffffffe)
            {
                Object record = new Object();
                record = statement.getObject(i + 1);
                StoreProcedureParameter para2 = new StoreProcedureParameter(parameter.getName(), null, parameter.getSchema(), parameter.getType());
                // A cursor output arrives as a ResultSet and is read into rows; setValue must come
                // before readList, which takes the column count from it.
                if(record instanceof ResultSet)
                {
                    rs = (ResultSet)record;

                    para2.setValue(new ResultSetMetaDataEx(rs.getMetaData()));
                    para2.setRow_list(readList(para2, rs));
                } else
                {
                    // A String record is converted by the parameter type in setValue, e.g. type 4
                    // with "42" becomes Integer 42.
                    para2.setValue(record);
                }
                outParameterList.add(para2);
            }
        }

        DBUtils.closeResultSet(rs);
    }

    public DatabaseConnection getDatabaseConnection()
    {
        return database;
    }

    public void setDatabaseConnection(DatabaseConnection conn)
    {
        database = conn;
    }

    /**
     * Builds "{call NAME(?,...)}": for query "s.p" and column 3 this is "{call " plus table2SQL of
     * Table("s","p") plus "(?,?,?)}". Only the last two dot-separated parts are used, and column 0
     * gives "()".
     */
    public String getCallQuery(Dialect dialect, int column)
    {
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append("{call ");
        String temp[] = query.split("\\.");
        Table table;
        if(temp.length > 1)
            table = new Table(temp[temp.length - 2], temp[temp.length - 1]);
        else
            table = new Table(temp[0]);
        tempBuffer.append((new StringBuffer()).append(dialect.table2SQL(table)).append("(").toString());
        for(int i = 0; i < column; i++)
        {
            tempBuffer.append('?');
            if(i != column - 1)
                tempBuffer.append(',');
        }

        tempBuffer.append(')');
        tempBuffer.append("}");
        return tempBuffer.toString();
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String sql)
    {
        query = sql;
    }

    public StoreProcedureParameter[] getParameters()
    {
        return (StoreProcedureParameter[])parameters;
    }

    private String getParameterListString()
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < parameters.length; i++)
            sb.append(((StoreProcedureParameter)parameters[i]).toString());

        return sb.toString();
    }

    /**
     * Parses the text from getParameterListString: splitting "[name:a][type:4][schema:1][value:7]"
     * on "]" gives four pieces, each cut after its first ':' into name a, type 4, schema 1 and
     * value 7, an Integer. Type is set before value because setValue converts strings by type.
     */
    private void setParameterList(String query)
    {
        String temp[] = query.split("]");
        StoreProcedureParameter para[] = new StoreProcedureParameter[temp.length / 4];
        for(int i = 0; i < temp.length; i += 4)
        {
            StoreProcedureParameter parameter = new StoreProcedureParameter();
            String name = temp[i];
            String type = temp[i + 1];
            String schema = temp[i + 2];
            String value = temp[i + 3];
            parameter.setName(name.substring(name.indexOf(':') + 1));
            parameter.setSchema(Integer.parseInt(schema.substring(schema.indexOf(':') + 1)));
            parameter.setType(Integer.parseInt(type.substring(type.indexOf(':') + 1)));
            parameter.setValue(value.substring(value.indexOf(':') + 1));
            para[i / 4] = parameter;
        }

        setParameters(para);
    }

    public void setParameters(Parameter parameters[])
    {
        // The cast requires a StoreProcedureParameter array; any other Parameter array throws
        // ClassCastException.
        this.parameters = (StoreProcedureParameter[])parameters;
    }

    public List getOutParameterList()
    {
        return outParameterList;
    }

    public List getNameObjectList()
    {
        // The data model runs the procedure once with a fresh calculator and is cached for later
        // calls.
        if(storeProcedureDataModel == null)
            storeProcedureDataModel = (StoreProcedureDataModel)createDataModel(Calculator.createCalculator());
        return storeProcedureDataModel.getTableDataNameObjectList();
    }

    public void readXML(XMLableReader reader)
    {
        if(reader.isChildNode())
        {
            String tag_name = reader.getTagName();
            
            // A connection element is read only when it has a class attribute, and kept only if it
            // is a DatabaseConnection.
            if ("Connection".equals(tag_name) || "Database".equals(tag_name)) {
    			String classString = reader.getAttrAsString("class", null);
    			if (classString != null) {// 说明是DatabaseConnection
    				com.fr.data.impl.Connection conn = DataXMLUtils.readXMLConnection(reader);
    				if (conn instanceof DatabaseConnection)
    					setDatabaseConnection((DatabaseConnection)conn);
    			}
    			return;
    		}
            
            if("Query".equals(tag_name))
            {
                String query = reader.getElementValue();
                if(query != null)
                    setQuery(query);
            } else
            if("ParamterList".equals(tag_name))
            {
                // The tag spelling ParamterList must match the one writeXML writes.
                String paramlist = reader.getElementValue();
                if(paramlist != null)
                    setParameterList(paramlist);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer)
    {
    	DatabaseConnection connection = getDatabaseConnection();
    	if (connection != null) {
    		DataXMLUtils.writeXMLConnection(writer, connection);
    	}
        // Query and ParamterList are written in the form readXML parses back.
        writer.startTAG("Query").textNode(getQuery()).end();
        writer.startTAG("ParamterList").textNode(getParameterListString()).end();
    }

    public String toString()
    {
        return "StoreProcedure";
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The clone gets the same connection and parameter array references but a new empty
        // outParameterList, so output results are not shared.
        StoreProcedure stored = (StoreProcedure)super.clone();
        stored.setDatabaseConnection(getDatabaseConnection());
        stored.setParameters(getParameters());
        stored.setQuery(getQuery());
        stored.outParameterList = new ArrayList();
        return stored;
    }
	public int getMaxMemRowCount() {
		return 0;
	}

	public boolean isShare() {
		return false;
	}

	public DataModel createDataModel(Calculator calculator) {
		return new StoreProcedureDataModel(this, calculator);
	}

	/**
	 * Needs parameter.getValue() to be a ResultSetMetaDataEx; each row is an Object[] sized by its
	 * column count.
	 */
	public synchronized List readList(StoreProcedureParameter parameter, ResultSet rs) throws TableDataException, SQLException {
		List row_list = new ArrayList();
		int columnCount = ((ResultSetMetaDataEx)parameter.getValue()).getColumnCount();
		try {
			while (rs.next()) {
				Object row[] = new Object[columnCount];
				for (int j = 0; j < columnCount; j++) {
					try {
						row[j] = rs.getObject(j + 1);
					} catch (SQLException e) {
						// One unreadable cell becomes null instead of failing the row.
						row[j] = null;
					}
				}
				row_list.add(row);
			}
			return row_list;
		} catch (Exception e) {
			try {
				// Any other failure closes statement and connection, then is rethrown as
				// TableDataException.
				release();
			} catch (Exception e1) {
				FRContext.getLogger().error("Error happens while releaseConnection");
			}
			if (e.getCause() != null) {
				FRContext.getLogger().error("Caused By:" + e.getCause().getMessage(), e.getCause());
			}
			throw new TableDataException(e.getMessage(), e);
		}
	}
}
