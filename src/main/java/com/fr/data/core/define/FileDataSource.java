/*
 * Opens a file, given by a relative path, inside the directory of a DirectoryConnection, and reads
 * and writes these two settings as XML. getSourceStream joins the connection's location with
 * filePath. readXML fills the fields one child node at a time, and writeXML writes only the fields
 * that are set.
 */
package com.fr.data.core.define;

import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DirectoryConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 带Connection的文件数据源
 */
public class FileDataSource implements DataSource {
    // DirectoryConnection.
    private DirectoryConnection directoryConnection = null;
    private String filePath = null;

    public FileDataSource() {

    }

    public FileDataSource(DirectoryConnection directoryConnection, String filePath) {
        this.directoryConnection = directoryConnection;
        this.filePath = filePath;
    }

    /**
     * 获取Connection
     * @return Connection
     */
    public DirectoryConnection getDirectoryConnection() {
        return directoryConnection;
    }

    /**
     * 设置Connection
     *
     * @param directoryConnection 数据库连接
     */
    public void setDirectoryConnection(DirectoryConnection directoryConnection) {
        this.directoryConnection = directoryConnection;
    }

    /**
     * 获取数据源所在的文件相对路径
     * @return 文件路径
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 设置文件路径
     *
     * @param path 文件路径
     */
    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * 获取文件输入流
     *
     * @param paras 参数
     * @return 文件
     * @throws Exception, 文件未找到时抛出异常
     */
    public InputStream getSourceStream(Parameter[] paras) throws Exception {
        // A missing connection or a blank path gives null rather than an exception, so callers
        // must check for null.
        if(directoryConnection == null|| StringUtils.isBlank(filePath)){
            return null;
        }

        File file = new File(directoryConnection.getLocation());

        // The location must be an existing directory; otherwise null is returned.
        if(!file.isDirectory() || filePath == null) {
            return null;
        }

        // The caller owns the returned FileInputStream and must close it; a missing file raises
        // FileNotFoundException.
        return new FileInputStream(BaseCoreUtils.pathJoin(new String[]{file.getAbsolutePath(),filePath}));
    }

    /**
     * 读取XML标签
     * @param reader xml  file
     */
    public void readXML(XMLableReader reader) {
        String tag = null;
        // Each call handles one child element, so the reader calls this once per child node.
        if(reader.isChildNode()) {
            tag = reader.getTagName();
            if("FilePath".equals(tag)){
                String filePath = null;
                if((filePath = reader.getElementValue()) != null){
                    // Surrounding whitespace in the stored path is trimmed.
                    this.filePath = filePath.trim();
                }
            }else if("Connection".equals(tag)){
                Connection connection = DataXMLUtils.readXMLConnection(reader);
                // A connection of any other type is ignored, and the current directoryConnection
                // is kept.
                if(connection instanceof DirectoryConnection){
                    this.directoryConnection = (DirectoryConnection)connection;
                }
            }
        }
    }

    /**
     * 根据相关标签，写XML文件
     * @param writer xml file
     */
    public void writeXML(XMLPrintWriter writer) {
        if(this.filePath != null) {
            // Each field is written only when set, so a default instance writes nothing.
            writer.startTAG("FilePath").textNode(this.getFilePath()).end();
        }

        if(directoryConnection != null) {
            DataXMLUtils.writeXMLConnection(writer, directoryConnection);
        }
    }

    public boolean equals(Object o) {
        return o instanceof FileDataSource &&
                ComparatorUtils.equals(this.directoryConnection, ((FileDataSource) o).directoryConnection) &&
                ComparatorUtils.equals(this.filePath, ((FileDataSource) o).filePath);
    }

    public Object clone() throws CloneNotSupportedException {
        FileDataSource object = (FileDataSource)  super.clone();

        if(this.directoryConnection != null) {
            // The connection is cloned so that the copy can be changed on its own; filePath is an
            // immutable String and is shared.
            object.setDirectoryConnection((DirectoryConnection) this.directoryConnection.clone());
        }

        return object;
    }
}
