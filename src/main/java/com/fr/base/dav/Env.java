package com.fr.base.dav;

import com.fr.base.Parameter;
import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.data.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The Env specifies the resource available to perform file operations and
 * database operations.
 */
public interface Env extends XMLReadable, XMLWriter, Cloneable {

    /**
     * Return the ENV's path.
     * 
     * @return ENV's path.
     */
    String getPath();

    /**
     * Check if the template is exist.
     * 
     * @param template
     *            the path of the template
     * @return true if the template exist
     * @throws Exception
     *             necessary exception
     */
    boolean isTemplateExist(String template) throws Exception;

    /**
     * Open a InputStream, from which can direct read the data
     * 
     * @param xmlBean
     *            The xml bean that this template should read.
     * @param clsName
     *            specify what it should be read as.
     * @return the InputStream
     * @throws java.lang.Exception
     *             if the template can not read a InputStream
     */
    InputStream readBean(String xmlBean, String clsName) throws Exception;

    /**
     * Open a OutputStream, from which can direct write the data
     * 
     * @param xmlBean
     *            The xml Bean that this OutputStream write out
     * @param clsName
     *            specify what it is written as.
     * @return the OutputStream
     * @throws java.lang.Exception
     *             if the template can not write a OutputStream
     */
    OutputStream writeBean(String xmlBean, String clsName) throws Exception;

    /**
     * Close the template if the template has been changed.
     * 
     * @param op
     *            template name
     * @throws Exception
     *             necessary exception
     */
    void closeTemplate(String op) throws Exception;

    /**
     * Open a InputStream, from which can direct read the data.
     * 
     * @param clsName
     *            specify what it should be read as.
     * @return the InputStream
     * @throws java.lang.Exception
     *             if the template can not read a InputStream
     */
    InputStream readResource(String clsName) throws Exception;

    /**
     * Write a resource.
     * 
     * @param resource
     *            the resource to be written
     * @return true if writing successfully
     * @throws Exception
     *             necessary exception
     */
    boolean writeResource(XMLFileManager resource) throws Exception;

    /**
     * Create a folder with given path.
     * 
     * @param folder
     *            the folder path
     * @return true if the folder has been created
     * @throws Exception
     *             necessary exception
     */
    boolean createFolder(String folder) throws Exception;

    /**
     * Create a file with the givne path.
     * 
     * @param filePath
     *            the file path
     * @return true if the file has been created
     * @throws Exception
     *             necessary exception
     */
    boolean createFile(String filePath) throws Exception;

    /**
     * Check if the file is exist.
     * 
     * @param oldName
     *            the checked file path
     * @return true if it is exist
     * @throws Exception
     *             necessary exception
     */
    boolean fileExists(String oldName) throws Exception;

    /**
     * Get the input stream with the given file path .
     * 
     * @param fileName
     *            the file path
     * @return the input stream to read the specified file
     * @throws Exception
     *             necessary exception
     */
    InputStream fileInputStream(String fileName) throws Exception;

    /**
     * List the files in the specified folder.
     * 
     * @param chooseFolder
     *            the file path
     * @return the files in the given folder
     * @throws Exception
     *             necessary exception
     */
    FileNode[] listFile(String chooseFolder) throws Exception;

    /**
     * Test if it can connetc to the specified database.
     * 
     * @param conn
     *            database connection
     * @return true if the connection is validate.
     * @throws Exception
     *             necessary exception
     */
    boolean testConnection(DatabaseConnection conn) throws Exception;

    /**
     * Get the table schema from the specified database.
     * 
     * @param databaseConnection
     *            database connection
     * @return the table schema
     * @throws Exception
     *             necessary exception
     */
    String[] getTableSchema(DatabaseConnection databaseConnection)
            throws Exception;

    /**
     * Get the table procedure from databaseConnection.
     * 
     * @param databaseConnection
     *            database connection
     * @param schemaName
     *            the parent schema in the database
     * @param like
     *            the like condition
     * @return the table procedures
     * @throws Exception
     *             necessary exception
     */
    TableProcedure[] getTableProcedure(DatabaseConnection databaseConnection,
            String schemaName, String like) throws Exception;

    /**
     * Get the TableData's parameter tag.
     * 
     * @param td
     *            table data
     * @return the parameters of the specified table data
     * @throws Exception
     *             necessary exception
     */
    Parameter[] getTableDataParameters(TableData td) throws Exception;

    /**
     * Get the rows and columns of the TableData by giving which page.
     * 
     * @param td
     *            TableData to be queried
     * @param paras
     *            parameters of the TableData
     * @param pageNumber
     *            the page number to start from
     * @param pageRow
     *            the returned rows count in a page
     * @return rows and columns of the TableData in a page
     * @throws Exception
     *             necessary exception
     */
    EmbeddedTableData previewTableData(TableData td, Map paras,
            int pageNumber, int pageRow) throws Exception;

    /**
     * Get the rows and columns of the TableData by giving which page.
     * 
     * @param td
     *            TableData to be queried
     * @param paras
     *            parameters of the TableData
     * @param pageRow
     *            the returned rows count in a page
     * @return rows and columns of the TableData in a page
     * @throws Exception
     *             necessary exception
     */
    EmbeddedTableData previewTableData(TableData td, Map paras, int pageRow)
            throws Exception;

    /**
     * Return the EnvAction that can correspond to the given class.
     * 
     * @param oc
     *            the class corresponded to
     * @return the EnvAction
     */
    EnvAction resolveEnvAction(Class oc);

    /**
     * create the OutputStream in the specified OutputStream.
     * 
     * @param out
     *            The specified OutputStream
     * @return the obtained OutputStream
     */
    OutputStream createOutputStreamIn(OutputStream out);

    /**
     * Get column list.
     * 
     * @param catalog
     *            the database name
     * @param schemaPattern
     *            the schema pattern in the database
     * @param tableNamePattern
     *            the table pattern in the schema
     * @param columnNamePattern
     *            the column pattern in the table
     * @return the columns
     * @throws Exception
     *             necessary exception
     */
    String[] getColumns(String catalog, String schemaPattern,
            String tableNamePattern, String columnNamePattern) throws Exception;
}
