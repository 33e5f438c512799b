package com.fr.web.core.upload;

/**
 * One file of a multipart form upload: the field it was sent in, its name and content type as
 * the browser gave them, and its bytes.
 */
public class SmartFile {

    private final String fieldName;
    private final String fileName;
    private final String contentType;
    private final byte[] bytes;

    /**
     * Package-private, so files are made inside this package by SmartUpload's parsing.
     */
    SmartFile(String fieldName, String fileName, String contentType, byte[] bytes) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        // The array is kept as given, not copied, and getBytes returns that same array.
        this.bytes = bytes;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The file's name without the folders some browsers send with it.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The content type of the part, or "" when the browser gave none.
     */
    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getSize() {
        // Throws NullPointerException for a file made with null bytes.
        return bytes.length;
    }
}
