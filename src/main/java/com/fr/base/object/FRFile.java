/*
 * Holds a file cell value: its type, its name and its bytes. writeXML stores the bytes as a Base64
 * text node of an FRFile tag, and readXML decodes that text back, so a file written and then read
 * compares equal. After construction or readXML, bytes is never null; missing bytes become an
 * empty array. equals compares the type, the name and the content.
 */
package com.fr.base.object;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Base64;

/**
 * A file held as a cell value: what an uploaded attachment becomes once it is put in a cell.
 * It is stored with the report, its bytes in Base64.
 */
public class FRFile implements XMLable, Serializable {
    private static final long serialVersionUID = 5271693052831744018L;

    private String type;
    private String fileName;
    private byte[] bytes;

    public FRFile() {
        this(null, null, new byte[0]);
    }

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        // Null becomes an empty array, so equals, hashCode and writeXML need no null check.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        // Returns the array itself, not a copy, so changing it changes this file.
        return bytes;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FRFile".equals(reader.getTagName())) {
            this.type = reader.getAttrAsString("type", null);
            this.fileName = reader.getAttrAsString("name", null);
            String text = reader.getElementValue();
            // The MIME decoder accepts line breaks inside the text, and trim drops whitespace
            // around the element's text.
            this.bytes = text == null ? new byte[0] : Base64.getMimeDecoder().decode(text.trim());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FRFile").attr("type", type).attr("name", fileName)
                .textNode(Base64.getEncoder().encodeToString(bytes)).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FRFile)) {
            return false;
        }
        FRFile other = (FRFile) obj;
        return ComparatorUtils.equals(type, other.type) && ComparatorUtils.equals(fileName, other.fileName)
                && Arrays.equals(bytes, other.bytes);
    }

    public int hashCode() {
        // Only the bytes feed the hash; equal files have equal bytes, so they get equal hashes, as
        // equals needs.
        return Arrays.hashCode(bytes);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the clone shares the byte array.
        return super.clone();
    }

    public String toString() {
        return fileName;
    }
}
