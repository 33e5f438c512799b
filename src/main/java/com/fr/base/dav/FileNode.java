package com.fr.base.dav;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * file contains a file name and a flag that specifies whether the node is a
 * file or a directory.
 * 
 */
public class FileNode implements XMLReadable, Serializable, Cloneable {
    /**
     * envPath uses "/" as its separator. lock holds the name of whoever has locked the file, or
     * null when it is not locked.
     */
    protected boolean isDirectory;
    protected String envPath;
    protected String lock;

    public FileNode() {
    }

    public FileNode(String envPath, boolean isDirectory) {
        this.envPath = envPath;
        this.isDirectory = isDirectory;
    }

    /**
     * Return the name of the fileNode.
     * 
     * @return the name
     */
    public String getName() {
        if (envPath == null) {
            return null;
        }
        // For example "reports/a/b.cpt" gives "b.cpt", and "b.cpt" with no slash gives itself.
        int index = envPath.lastIndexOf("/");
        if (index < 0) // 不存在该元素，则整个字符串都是name.
            return envPath;
        return envPath.substring(index + 1);
    }

    // 按文件名后缀判断文件类型.
    public boolean isFileType(String str) {
        // The suffix is compared against a lowercased name, so str must be given in lowercase.
        // Throws when envPath is null.
        return getName().toLowerCase().endsWith(str);
    }

    /**
     * Return if the node is a directory.
     * 
     * @return true if the node is a directory.
     */
    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    /**
     * Return the Env path of the file.
     * 
     * @return the Env path
     */
    public String getEnvPath() {
        return envPath;
    }

    public void setEnvPath(String path) {
        this.envPath = path;
    }

    /**
     * @return the lock
     */
    public String getLock() {
        return lock;
    }

    /**
     * @param lock
     *            the lock to set
     */
    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getParent() {
        // 父路径为响应文件夹的Path;
        int index = envPath.lastIndexOf("/");
        // For example "reports/a/b.cpt" gives "reports/a". A path without "/" gives an empty
        // parent path.
        if (index < 0) {
            return "";
        }
        return envPath.substring(0, index);
    }

    /**
     * Two nodes are equal only when the directory flag, the path and the lock all match. hashCode
     * is not overridden, so equal nodes can hash apart.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof FileNode)) {
            return false;
        }
        return ((FileNode) obj).isDirectory == isDirectory
                && ComparatorUtils.equals(((FileNode) obj).envPath, this.envPath)
                && ComparatorUtils.equals(((FileNode) obj).lock, this.lock);
    }

    // 读取XML, 这里读取文件结点.
    public void readXML(XMLableReader reader) {
        // Attributes that are missing leave the current path and lock as they are; isDir defaults
        // to false.
        if (reader.isAttr()) {
            setDirectory(reader.getAttrAsBoolean("isDir", false));
            String envPath;
            if ((envPath = reader.getAttrAsString("envPath", null)) != null) {
                this.setEnvPath(envPath);
            }
            String lock;
            if ((lock = reader.getAttrAsString("lock", null)) != null) {
                this.setLock(lock);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the same attributes that readXML expects. lock is written only when it is set, so
        // a null lock reads back as null.
        writer.startTAG("Node").attr("isDir", isDirectory()).attr("envPath",
                getEnvPath());
        if (this.getLock() != null) {
            writer.attr("lock", this.getLock());
        }
        writer.end();
    }

    public String toString() {
        String name = this.getName();
        // 如果处于被Lock状态.
        if (lock != null) {
            // With a null envPath the name is null, and the result starts with "null".
            name = name + "(locked by " + lock + ")";
        }
        return name;
    }
}
