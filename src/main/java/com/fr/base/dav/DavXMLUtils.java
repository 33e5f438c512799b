package com.fr.base.dav;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLFileReader;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * class that reads objects from XML streams and writes them back, vice versa.
 * 
 */
public class DavXMLUtils {
    /**
     * Static utility class; it is never instantiated.
     */
    private DavXMLUtils() {
    }

    /**
     * write the file nodes to the OutputStream
     * 
     * @param fileNodes
     *            the file nodes to be written away
     * @param os
     *            the OutputStream connected to a resource
     */
    public static void writeXMLFileNodes(FileNode[] fileNodes, OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new FileNodeArrayWriter(fileNodes));
    }

    /**
     * read the file nodes from the InputStream.
     * 
     * @param is
     *            the InputStream that contains the file nodes
     * @return the file node object
     * @throws java.lang.Exception
     *             if the InputStream can not be read
     */
    public static FileNode[] readXMLFileNodes(InputStream is) throws Exception {
        Object obj = BaseXMLUtils.readXMLFile(is, new FileNodeArrayReader());
        // Anything other than a node array, including null from the error handler, becomes an
        // empty array, so callers never get null.
        return obj instanceof FileNode[] ? (FileNode[]) obj : new FileNode[0];
    }

    /**
     * write the DatabaseConnection to the OutputStream.
     * 
     * @param connection
     *            the DatabaseConnection to be written away
     * @param os
     *            the OutputStream connected to a resource
     */
    public static void writeXMLFileDatabaseConnection(
            DatabaseConnection connection, OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new DatabaseConnectionWriter(connection));
    }

    /**
     * read the DatabaseConnection object from the InputStream.
     * 
     * @param is
     *            the InputStream that contains the DatabaseConnection
     * @return the DatabaseConnection object generated, or null
     * @throws java.lang.Exception
     *             if the InputStream can not be read
     */
    public static DatabaseConnection readXMLDatabaseConnection(InputStream is)
            throws Exception {
        Object obj = BaseXMLUtils.readXMLFile(is, new DatabaseConnectionReader());
        // Returns null when the XML has no Connection root, or when that connection is not a
        // DatabaseConnection.
        return obj instanceof DatabaseConnection ? (DatabaseConnection) obj
                : null;
    }

    /**
     * read the DatabaseConnection from the InputStream.
     * 
     * @param is
     *            the InputStream that contains the DatabaseConnection
     * @return the DatabaseConnection object generated, or null
     * @throws java.lang.Exception
     *             if the InputStream can not be read
     */
    public static DatabaseConnection readXMLDatabaseMapConnection(InputStream is)
            throws Exception {
        // Expects a ConnectionMap root rather than Connection; the result is filtered to
        // DatabaseConnection in the same way.
        Object obj = BaseXMLUtils.readXMLFile(is,
                new DatabaseMapConnectionReader());
        return obj instanceof DatabaseConnection ? (DatabaseConnection) obj
                : null;
    }

    /**
     * write the table data to the OutputStream
     * 
     * @param td
     *            the table data to be written away
     * @param os
     *            the OutputStream connected to a resource
     */
    public static void writeXMLFileTableData(TableData td, OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new TableDataWriter(td));
    }
    
    /**
     * Unlike writeXMLFileTableData, this one asks DataXMLUtils to write the source of the table
     * data as well.
     */
    public static void writeXMLFileTableDataAndSource(TableData td, OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new TableDataAndSourceWriter(td));
    }

    /**
     * read the table data from the InputStream
     * 
     * @param is
     *            the InputStream that contains the table data
     * @return the table data to be read out, or null
     * @throws java.lang.Exception
     *             if the InputStream can not be read
     */
    public static TableData readXMLTableData(InputStream is) throws Exception {
        Object obj = BaseXMLUtils.readXMLFile(is, new TableDataReader());
        return obj instanceof TableData ? (TableData) obj : null;
    }

    /**
     * write the paramters to the OutputStream.
     * 
     * @param params
     *            the paramters to be written away
     * @param os
     *            the OutputStream connected to a resource
     */
    public static void writeXMLFileParameters(Parameter[] params,
            OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new ParameterArrayWriter(params));
    }

    /**
     * read the paramters from the InputStream.
     * 
     * @param is
     *            the InputStream that contains the parameters.
     * @return the parameters to be read out
     * @throws java.lang.Exception
     *             if the InputStream can not be read
     */
    public static Parameter[] readXMLParameters(InputStream is)
            throws Exception {
        Object obj = BaseXMLUtils.readXMLFile(is, new ParameterArrayReader());
        // A failed or empty read gives an empty array, never null.
        return obj instanceof Parameter[] ? (Parameter[]) obj : new Parameter[0];
    }

    /**
     * write the DataBase schema name to the OutputStream.
     * 
     * @param schema
     *            the schema names to be written away
     * @param os
     *            the OutputStream connected to a resource
     */
    public static void writeXMLFileSchema(String[] schema, OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new SchemaWriter(schema));
    }

    /**
     * read the schema names from the InputStream.
     * 
     * @param is
     *            the InputStream that contains the schema names
     * @return a String array containing the schema names generated
     */
    public static String[] readXMLFileSchema(InputStream is) {
        // Read errors are logged and swallowed here, so this method, unlike the other readers,
        // declares no checked exception.
        Object obj = null;
        try {
            obj = BaseXMLUtils.readXMLFile(is, new SchemaReader());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // On failure this returns a one-element array holding null, not an empty array; callers
        // can see a length of 1.
        return obj instanceof String[] ? (String[]) obj : new String[1];
    }

    /**
     * write the TableProcedures to the OutputStream.
     * 
     * @param tables
     *            The TableProcedure array to be written away
     * @param os
     *            the OutputStream connected to a resource
     */
    public static void writeXMLFileSQLTable(TableProcedure[] tables,
            OutputStream os) {
        BaseXMLUtils.writeXMLFile(os, new SQLTableArrayWriter(tables));
    }

    /**
     * read the TableProcedures from the InputStream.
     * 
     * @param is
     *            the InputStream that contains the TableProcedures
     * @return the TableProcedure array generated
     * @throws java.lang.Exception
     *             if the InputStream can not be read
     */
    public static TableProcedure[] readXMLSQLTables(InputStream is)
            throws Exception {
        Object obj = BaseXMLUtils.readXMLFile(is, new SQLTableArrayReader());
        return obj instanceof TableProcedure[] ? (TableProcedure[]) obj
                : new TableProcedure[0];
    }

    /**
     * Only a TableData root tag yields a value; any other root gives null.
     */
    private static class TableDataReader implements XMLFileReader {

        public TableDataReader() {
            // do nothing.
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();

            if ("TableData".equals(tagName)) {
                return DataXMLUtils.readXMLTableData(reader);
            }

            return null;
        }

        public Object errorHandler() {
            return null;
        }
    }

    private static class TableDataWriter implements XMLWriter {
        private TableData td;

        TableDataWriter(TableData td) {
            this.td = td;
        }

        public void writeXML(XMLPrintWriter writer) {
            DataXMLUtils.writeXMLTableData(writer, td);
        }
    }

    /**
     * write the TableData together with its source.
     */
    private static class TableDataAndSourceWriter implements XMLWriter {
        private TableData td;

        TableDataAndSourceWriter(TableData td) {
            this.td = td;
        }

        public void writeXML(XMLPrintWriter writer) {
            DataXMLUtils.writeXMLTableData(writer, td, true);
        }
    }

    private static class ParameterArrayReader implements XMLFileReader {

        public ParameterArrayReader() {
            // do nothing.
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();

            if ("Parameters".equals(tagName)) {
                return BaseXMLUtils.readParameters(reader);
            }

            return null;
        }

        /**
         * Used when parsing fails, so a broken parameter file reads as no parameters.
         */
        public Object errorHandler() {
            return new Parameter[0];
        }
    }

    private static class ParameterArrayWriter implements XMLWriter {
        private Parameter[] parameters;

        ParameterArrayWriter(Parameter[] params) {
            this.parameters = params;
        }

        public void writeXML(XMLPrintWriter writer) {
            BaseXMLUtils.writeParameters(writer, parameters);
        }
    }

    private static class SchemaReader implements XMLFileReader {
        public SchemaReader() {
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();
            final List schemaList = new ArrayList();
            // Only Schema children of a SchemaName root are collected; any other root gives an
            // empty array.
            if (tagName.equals("SchemaName")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()
                                && reader.getTagName().equals("Schema")) {
                            String schemaName = reader.getElementValue();
                            schemaList.add(schemaName);
                        }
                    }
                });
            }
            // The list is copied into a typed array because readXMLObject fills the raw list
            // through the callback.
            String[] schemas = new String[schemaList.size()];
            for (int i = 0; i < schemaList.size(); i++) {
                schemas[i] = (String) schemaList.get(i);
            }
            return schemas;
        }

        public Object errorHandler() {
            return new String[0];
        }
    }

    private static class SchemaWriter implements XMLWriter {
        private String[] schema;

        public SchemaWriter(String[] schema) {
            this.schema = schema;
        }

        // Write XML snippet, like
        /*
         * < SchemaName>
         * 
         * <Schema></Schema>
         * 
         * < /SchemaName>
         */
        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("SchemaName");
            // A null schema array writes an empty SchemaName element, which reads back as an empty
            // array.
            for (int i = 0, len = (schema == null ? 0 : schema.length); i < len; i++) {
                writer.startTAG("Schema").textNode(schema[i]).end();
            }
            writer.end();
        }
    }

    private static class DatabaseConnectionWriter implements XMLWriter {
        private DatabaseConnection database;

        DatabaseConnectionWriter(DatabaseConnection database) {
            this.database = database;
        }

        public void writeXML(XMLPrintWriter writer) {
            DataXMLUtils.writeXMLConnection(writer, database);
        }
    }

    private static class DatabaseConnectionReader implements XMLFileReader {
        public DatabaseConnectionReader() {
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();

            if ("Connection".equals(tagName)) {
                Connection con = DataXMLUtils.readXMLConnection(reader);
                // Other Connection kinds are dropped, so callers only ever see a
                // DatabaseConnection or null.
                return con instanceof DatabaseConnection ? con : null;
            }

            return null;
        }

        public Object errorHandler() {
            return null;
        }
    }

    private static class DatabaseMapConnectionReader implements XMLFileReader {
        public DatabaseMapConnectionReader() {
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();

            if ("ConnectionMap".equals(tagName)) {
                Connection con = DataXMLUtils.readXMLConnectionMap(reader);
                return con instanceof DatabaseConnection ? con : null;
            }

            return null;
        }

        public Object errorHandler() {
            return null;
        }
    }

    private static class FileNodeArrayWriter implements XMLWriter {

        private FileNode[] fileNodes;

        FileNodeArrayWriter(FileNode[] fileNodes) {
            this.fileNodes = fileNodes;
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("NODES");
            // A null array writes an empty NODES element. Null entries inside the array are not
            // allowed.
            for (int i = 0, len = fileNodes == null ? 0 : fileNodes.length; i < len; i++) {
                fileNodes[i].writeXML(writer);
            }
            writer.end();
        }
    }

    private static class FileNodeArrayReader implements XMLFileReader {
        public FileNodeArrayReader() {
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();
            final List nodeList = new ArrayList();
            // Each Node child is read into a new FileNode; other child tags are skipped.
            if ("NODES".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()
                                && "Node".equals(reader.getTagName())) {
                            FileNode node = new FileNode();
                            reader.readXMLObject(node);
                            nodeList.add(node);
                        }
                    }
                });
            }
            return (FileNode[]) nodeList.toArray(new FileNode[nodeList.size()]);
        }

        public Object errorHandler() {
            return new FileNode[0];
        }
    }

    private static class SQLTableArrayReader implements XMLFileReader {
        public SQLTableArrayReader() {
        }

        public Object readFileContent(XMLableReader reader) {
            String tagName = reader.getTagName();
            final List sqlTableList = new ArrayList();
            if ("SQLTables".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only TableProcedure children are kept; the nesting matches what
                        // SQLTableArrayWriter writes.
                        if (reader.isChildNode()) {
                            if ("TableProcedure".equals(reader.getTagName())) {
                                TableProcedure table = new TableProcedure();
                                reader.readXMLObject(table);
                                sqlTableList.add(table);
                            }
                        }
                    }
                });
            }
            return (TableProcedure[]) sqlTableList
                    .toArray(new TableProcedure[sqlTableList.size()]);
        }

        public Object errorHandler() {
            return new TableProcedure[0];
        }
    }

    private static class SQLTableArrayWriter implements XMLWriter {

        private TableProcedure[] sqlTables;

        SQLTableArrayWriter(TableProcedure[] sqlTables) {
            this.sqlTables = sqlTables;
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("SQLTables");

            for (int i = 0, len = sqlTables == null ? 0 : sqlTables.length; i < len; i++) {
                sqlTables[i].writeXML(writer);
            }

            writer.end();
        }
    }
}
