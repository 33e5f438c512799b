/*
 * Describes one target of a permission assignment: a path plus a flag telling whether it names a
 * folder or a single file. It reads and writes itself as a FileFrag XML element with path and
 * isDir attributes. It compares by its raw path and flag, and can be turned into a FileNode.
 */
package com.fr.privilege.allocation;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.dav.FileNode;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 权限分配的目标.该目标为文件或文件夹的路径片段.
 */
public class FileFrag implements XMLable{
	
	private static final long serialVersionUID = 5307405323031974800L;
	
	/**
	 * 文件路径片段
	 */
	private String path;
	private boolean isDir = false;
	
	
	public FileFrag() {
		
	}
	
	
	public FileFrag(String path) {
		this.path = path;
		// Only a path ending in .cpt counts as a file: "reports/sales.cpt" gives isDir false,
		// while "reports" gives true. A null path throws NullPointerException here.
		if(!path.endsWith(".cpt")) {
			this.isDir = true;
		} else {
			this.isDir = false;
		}
	}
	
	

	public FileFrag(String path, boolean isDir) {
		this.path = path;
		this.isDir = isDir;
	}



	public String getPath() {
		// equals, toString and toFileNode use the raw field, so only getPath and writeXML see the
		// adjusted form.
		if(StringUtils.isBlank(this.path)) {
			return null;
		}
		String result = StringUtils.perfectStart(this.path, "/");
		if(this.isDir) {
			result = StringUtils.perfectEnd(result, "/");
		}
		return result;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public boolean isDir() {
		return isDir;
	}


	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}
	
	
	
	
	/**
	 * 转换为对应的文件或文件夹节点.
	 * @return 由路径和是否文件夹构成的FileNode.
	 */
	public FileNode toFileNode() {
		return new FileNode(this.path, this.isDir);
	}


	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()) {
			String path = null;
			// A missing path attribute keeps the current path, while a missing isDir attribute
			// resets the flag to false. This matches writeXML, which writes isDir only when it is
			// true.
			if ((path = reader.getAttrAsString("path", null)) != null) {
                this.setPath(path);
            }

            this.setDir(reader.getAttrAsBoolean("isDir", false));
		}
	}


	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FileFrag").attr("path", this.getPath());
		if(this.isDir()) {
			writer.attr("isDir", "true");
		}
		writer.end();
	}
	
	
	/**
     * Clone.
     *
     * @return cloned object
     */
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because the fields are a String and a boolean.
        FileFrag result = (FileFrag) super.clone();
        
        return result;
    }
    
    
    
    /**
     * Compares the stored path rather than getPath, so "a" and "/a" count as different fragments.
     */
    public boolean equals(Object other) {
		return (other instanceof FileFrag)
					&& ((FileFrag)other).isDir == this.isDir
					&& ComparatorUtils.equals(((FileFrag)other).path, this.path);
	}
    
    
    /**
     * Print the path, marked with [Dir] for directories.
     *
     * @return printed string
     */
    public String toString() {
        return new StringBuffer().append(this.path).append(this.isDir ? "[Dir]" : "").toString();
    }
	

}
