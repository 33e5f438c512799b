/*
 * Implements the Env contract against a local directory that must be a WEB-INF folder. Each file
 * operation joins a caller-supplied relative path onto the stored root, using either a fixed
 * subfolder (resources, reportlets) or one the caller gives. Database methods open a connection
 * from a DatabaseConnection, query schemas, tables, views or procedures through a dialect, and
 * close the connection in finally. Table-data preview evaluates a clone of the table data with a
 * calculator that carries the caller's parameters, and resolveEnvAction maps action interfaces to
 * inner local implementations. The root comes from the one-argument constructor or from readXML's
 * DIR element, and the path-based methods use it.
 */
package com.fr.web.dav;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Parameter;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.EnvAction;
import com.fr.base.dav.EnvException;
import com.fr.base.dav.FileNode;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.WebXmlConfigManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartEnvAction;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalEnv implements Env {
    /**
     * Root directory that every file method resolves its argument against; writeXML persists it as
     * DIR.
     */
    private String path;
    /**
     * Shared by all instances; each is loaded by name on the first resolveEnvAction call that
     * reaches it and reused afterwards.
     */
    private static Class reportEnvActionClass;
    private static Class chartEnvActionClass;

    /**
     * Leaves path null until readXML reads a DIR element.
     */
    public LocalEnv() {

    }

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Passes only for an existing directory whose last name component equals WEB-INF; e.g.
     * /app/WEB-INF passes, while /app/classes fails with the localized message.
     */
    public void checkValid() throws EnvException {
        File file = new File(this.path);
        if (!file.isDirectory()) {
            throw new EnvException(this.path + " is not a valid directory.");
        }
        if (!ComparatorUtils.equals(file.getName(), "WEB-INF")) {
            throw new EnvException(Inter.getLocText("Env-Des1"));
        }
    }

    /**
     * Opens root/resources/filePath, e.g. "config.xml" under root /app/WEB-INF opens
     * /app/WEB-INF/resources/config.xml; the caller must close the stream.
     */
    public InputStream readResource(String filePath) throws Exception {
        filePath = BaseCoreUtils.pathJoin(new String[] {this.path, "resources", filePath});
        return new FileInputStream(filePath);
    }

    public boolean writeResource(XMLFileManager config) throws Exception {
        File f = new File(BaseCoreUtils.pathJoin(new String[] {this.path, "resources", config.fileName()}));
        // Parent folders and the file are created first so the output stream can open.
        Utils.makesureFileExist(f);
        OutputStream outputstream = new FileOutputStream(f);
        XMLTools.writeOutputStreamXML(config, outputstream);
        outputstream.close();
        
        // A ConfigManager also updates the servlet mapping in root/web.xml, and only after its
        // resources file has been written.
        if(config instanceof ConfigManager){
        	File webXml = new File(BaseCoreUtils.pathJoin(new String[]{path, "web.xml"}));
            WebXmlConfigManager manager = new WebXmlConfigManager((ConfigManager)config, webXml);
            manager.saveServletMapping();
        }
        
        return true;
    }

    /**
     * Templates live under root/reportlets; a null path yields false instead of building a path.
     */
    public boolean isTemplateExist(String templatePath) throws Exception {
        if (templatePath == null) {
            return false;
        }
        File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, "reportlets", templatePath}));
        return file.exists();
    }

    /**
     * Does nothing in this environment.
     */
    public void closeTemplate(String pathName) throws Exception {

    }

    /**
     * Resolved against the root itself, not reportlets; exists() is also true for a plain file of
     * that name, which then counts as success.
     */
    public boolean createFolder(String path) {
        File theDir = new File(BaseCoreUtils.pathJoin(new String[]{this.path, path}));
        if (theDir.exists()) {
            return true;
        }
        return Utils.mkdirs(theDir);
    }

    /**
     * An existing file or directory at that path returns true without being touched.
     */
    public boolean createFile(String filePath) throws Exception {
        File theFile = new File(BaseCoreUtils.pathJoin(new String[]{this.path, filePath}));
        if (theFile.exists()) {
            return true;
        }
        return Utils.makesureFileExist(theFile);
    }

    public boolean fileExists(String path) {
        File theFile = new File(BaseCoreUtils.pathJoin(new String[]{this.path, path}));
        return theFile.exists();
    }

    public InputStream fileInputStream(String filePath) throws Exception {
        return new FileInputStream(BaseCoreUtils.pathJoin(new String[]{this.path, filePath}));
    }

    /**
     * A path naming a file yields a single node for it. Otherwise only direct children are listed,
     * not recursively; a missing or unreadable folder makes listFiles return null, which gives an
     * empty array. Node paths stay relative to the root: folder "reportlets" with child a.cpt
     * gives the join of "reportlets" and "a.cpt".
     */
    public FileNode[] listFile(String folder) {
        List fileNodes = new ArrayList();

        File folderFile = new File(BaseCoreUtils.pathJoin(new String[]{this.path, folder}));

        if (folderFile.isFile()) {
            fileNodes.add(new FileNode(folder, folderFile.isDirectory()));
        } else {
            File files[] = folderFile.listFiles();

            int length = files == null ? 0 : files.length;
            for (int i = 0; i < length; i++) {
                File file = files[i];
                fileNodes.add(new FileNode(BaseCoreUtils.pathJoin(new String[]{folder, file.getName()}), file.isDirectory()));
            }
        }

        return (FileNode[]) fileNodes.toArray(new FileNode[fileNodes.size()]);
    }

    /**
     * Never throws: a null connection or any failure returns false, and the failure is logged.
     */
    public boolean testConnection(DatabaseConnection dc) {
        if (dc == null) {
            return false;
        }

        try {
            dc.testConnection();

            return true;
        } catch (Exception e) {
        	FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        }

        return false;
    }

	/**
	 * A null connection returns null, not an empty array; the connection is closed even if
	 * getSchemas throws.
	 */
	public String[] getTableSchema(DatabaseConnection dc) throws Exception {
        if (dc == null) {
            return null;
        }

    	Connection con = dc.createConnection();
        
    	if(con == null) {
    		throw new Exception("Cannot connect to database!");
    	}
    	
    	Dialect dialect = DialectFactory.generateDialect(con);
    	try {
    		return dialect.getSchemas(con);
    	} finally {
	    	DBUtils.closeConnection(con);
    	}
	}

	/**
	 * The type selects the branch: TABLE and ALLTABLE delegate to the dialect with flag false or
	 * true, VIEW reads JDBC getTables, and PROCEDURE reads getProcedures. Any other type returns
	 * null, and dc and type must be non-null.
	 */
	public TableProcedure[] getTableProcedure(DatabaseConnection dc, String type, String schema) throws Exception {
		List rsList = null;
		TableProcedure[] rsArray = null;
		String catalog = null;

    	Connection con = dc.createConnection();
        
    	if(con == null) {
    		throw new Exception("Cannot connect to database!");
    	}

		try {
		// The catalog is read only when a schema is given; otherwise null is passed, which JDBC
		// treats as no catalog filter.
		if (schema != null) {
			catalog = con.getCatalog();
		}

		if (type.equals("TABLE")) {
			rsList = new ArrayList();

			rsList = DialectFactory.generateDialect(con).getTableProcedure(con, schema, false);

			rsArray = (TableProcedure[])rsList.toArray(new TableProcedure[rsList.size()]);
		} else if (type.equals("VIEW")) {
			rsList = new ArrayList();

			DatabaseMetaData databasemetadata = con.getMetaData();
			ResultSet resultset = null;
			try {
				resultset = databasemetadata.getTables(catalog, schema, "%", new String[]{"VIEW"});
			} catch (SQLException e) {
				// The retry repeats the identical call, so a second SQLException propagates out of
				// this method.
				resultset = databasemetadata.getTables(catalog, schema, "%", new String[]{"VIEW"});
			}

			// JDBC getTables columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE; a
			// dialect is generated for each row.
			while (resultset.next()) {
				rsList.add(
						new TableProcedure(
								resultset.getString(2),
								resultset.getString(3),
								resultset.getString(4),
								DialectFactory.generateDialect(con)));
			}
			resultset.close();

			rsArray = (TableProcedure[])rsList.toArray(new TableProcedure[rsList.size()]);
		} else if (type.equals("PROCEDURE")) {
			rsList = new ArrayList();

			// Here a SQLException is logged rather than thrown, and the rows read before it are
			// kept.
			try {
				ResultSet resultset = con.getMetaData().getProcedures(catalog, schema, "%");
				while (resultset.next()) {
					// drop anything after the last semicolon of the procedure name
					String tFilterString = resultset.getString(3);
					int semicolon = tFilterString.lastIndexOf(";");
					// The check is > 0, so a name starting with ';' is kept whole; e.g. "MYPROC;1"
					// becomes "MYPROC".
					if (semicolon > 0) {
						tFilterString = tFilterString.substring(0, semicolon);
					}

					String databaseName = resultset.getString(1);
					int slashIndex = 0;
					if (databaseName != null) {
						slashIndex = databaseName.indexOf("\\");
						if (slashIndex != -1) {
						}
					}

					// Column 2 of getProcedures is PROCEDURE_SCHEM, and the type is fixed to
					// "PROCEDURE".
					rsList.add(
							new TableProcedure(
									resultset.getString(2),
									tFilterString,
									"PROCEDURE",
									DialectFactory.generateDialect(con)));
				}
				resultset.close();
			} catch (SQLException sqle1) {
				FRContext.getLogger().errorWithServerLevel(sqle1.getMessage(), sqle1);
			}

			rsArray = (TableProcedure[])rsList.toArray(new TableProcedure[rsList.size()]);
		} else if (type.equals("ALLTABLE")) {
			rsList = new ArrayList();

			rsList = DialectFactory.generateDialect(con).getTableProcedure(con, schema, true);

			rsArray = (TableProcedure[])rsList.toArray(new TableProcedure[rsList.size()]);
		}

		return rsArray;
		} finally {
			// The connection is closed whether or not an exception was thrown above.
			DBUtils.closeConnection(con);
		}
	}

	/**
	 * Parameters are evaluated with a fresh calculator; a null td or a null result both give an
	 * empty array, so callers never get null.
	 */
	public Parameter[] getTableDataParameters(TableData td) {
		Parameter[] parameters = null; 

		if(td != null) {
			parameters = td.getParameters(Calculator.createCalculator());
		}

		if (parameters == null) {
			return new Parameter[0];
		} else {
			return parameters;
		}
	}

	public EmbeddedTableData previewTableData(
			TableData oldTd, Map parameterMap, int start, int rowCount) throws TableDataException {
		TableData td = null;

		// The clone is what gets evaluated; if cloning fails, the error is logged and td stays
		// null but is still passed to embedify.
		try {
			td = (TableData) oldTd.clone();
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}

		Calculator c = Calculator.createCalculator();
		Map nameSpaceParameterMap = parameterMap;
		ParameterMapNameSpace ns = ParameterMapNameSpace.create(nameSpaceParameterMap);
		// The caller's parameters are exposed to formulas as a namespace, and the finally block
		// removes it whether embedify succeeds or throws.
		c.pushNameSpace(ns);
		EmbeddedTableData etd = null;
		try {
			etd = EmbeddedTableData.embedify(td, c, start, rowCount);
		} catch (TableDataException tdex) {
			// Rewraps the failure with the same message and keeps the cause.
			throw new TableDataException(tdex.getMessage(), tdex);
		} finally {
			c.removeNameSpace(ns);
		}

		// A null result becomes an empty EmbeddedTableData.
		if(etd == null) {
			return new EmbeddedTableData();
		} else {
			return etd;
		}
	}

    public EmbeddedTableData previewTableData(
            TableData oldTd, Map parameterMap, int start) throws TableDataException {
    	// Delegates with rowCount 0.
    	return previewTableData(oldTd, parameterMap, start, 0);
    }
    public void openContainerFolder(FileNode path) {
    	// A null node is ignored; otherwise the root joined with the node's env path is opened.
    	if(path == null){
    		return;
    	}
        Utils.openWindowsFolder(BaseCoreUtils.pathJoin(new String[]{this.path, path.getEnvPath()}));
    }

	/**
	 * Only a DIR child element sets the root; other tags are ignored.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagname = reader.getTagName();
			if ("DIR".equals(tagname)) {
				this.path = reader.getElementValue();
			}
		}
	}


	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("DIR").textNode(path).end();
	}


    /**
     * Reads root/path/name and returns null rather than throwing when the file is missing.
     */
    public InputStream readBean(String name, String path) throws Exception{
        File theFile = new File(BaseCoreUtils.pathJoin(new String[]{this.path,path ,  name}));
        return theFile.exists() ? new FileInputStream(theFile):null;
    }


    public OutputStream writeBean(String name, String path) throws Exception{
        File theFile = new File(BaseCoreUtils.pathJoin(new String[]{this.path,path , name}));
        // Creates the file if needed; FileOutputStream without append truncates existing content,
        // and the caller must close it.
        Utils.makesureFileExist(theFile);
        return new FileOutputStream(theFile);
    }

    

	/**
	 * Uses equals, so only the exact ReportEnvAction or ChartEnvAction class matches; any other
	 * class returns null, and each match returns a new inner instance.
	 */
	public EnvAction resolveEnvAction(Class clazz) {
        // the action classes are looked up lazily and cached
        if ((reportEnvActionClass == null ? (reportEnvActionClass = loadClass("com.fr.web.dav.ReportEnvAction")) : reportEnvActionClass).equals(clazz)) {
			return new LocalReportEnvAction();
        } else if((LocalEnv.chartEnvActionClass == null ? (LocalEnv.chartEnvActionClass = loadClass("com.fr.chart.ChartEnvAction")) : LocalEnv.chartEnvActionClass).equals(clazz)) {
            return new LocalChartEnvAction();
        }
        return null;
    }

    
    /**
     * Returns the given stream unwrapped.
     */
    public OutputStream createOutputStreamIn(OutputStream out) {
        return out;
    }

	public String[] getColumns(
			String connection, String tableName, String schema, String filterString) throws Exception {
		DatabaseConnection dc = new NameDatabaseConnection(connection);
		return DBUtils.checkInColumnNames(dc.createConnection(), DataUtils.createSelectSQL(tableName, filterString, DialectFactory.generateDialect(schema)));
	}


	/**
	 * A missing class becomes NoClassDefFoundError, an Error, so callers of resolveEnvAction that
	 * catch Exception will not catch it.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    private class LocalReportEnvAction implements ReportEnvAction {

	    /**
	     * A null workbook or null parameters both give an empty array.
	     */
	    public Parameter[] getTemplateParameters(TemplateWorkBook wb) throws Exception {
            if (wb == null) {
                return new Parameter[0];
            }
	        Parameter[] parameters = wb.getParameters();
	        if (parameters == null) {
	            return new Parameter[0];
	        } else {
	            return parameters;
	        }
	    }

	    /**
	     * wb must be non-null; the map goes straight to execute.
	     */
	    public ResultWorkBook executeTemplate(TemplateWorkBook wb, Map parameterMap) {
	        return wb.execute(parameterMap);
	    }
    }
    private class LocalChartEnvAction implements ChartEnvAction {

		/**
		 * Always true for this environment.
		 */
		public boolean isLocalEnv() {
			return true;
		}
    }
}
