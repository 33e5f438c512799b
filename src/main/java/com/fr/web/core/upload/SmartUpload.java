/*
 * Parses a multipart/form-data request body in memory. upload takes the boundary from the
 * Content-Type header, and readBody copies the whole body into a byte array while it publishes
 * progress to the session. parse then walks the delimiters and hands the byte range of each part
 * to readPart. readPart splits a part's headers from its data, stores plain fields in a name map
 * and adds files, in body order, to a SmartFiles. initialize has to be called before upload
 * because every step reads the request it stores; the results are read afterwards through getFiles
 * and getFieldValue.
 */
package com.fr.web.core.upload;

import com.fr.base.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Reads a multipart/form-data request (RFC 2388): the files go to getFiles, the other fields are
 * kept by name. While the body is read, the share read so far (0 to 100) is kept in the http
 * session as "uploadPercentage", for the page that shows the progress.
 */
public class SmartUpload {

    /**
     * The value stored under this key is a Double between 0 and 100.
     */
    public static final String UPLOAD_PERCENTAGE = "uploadPercentage";

    private static final int BUFFER_SIZE = 8192;

    private ServletContext servletContext;
    private HttpServletRequest request;
    private HttpServletResponse response;

    /**
     * Filled by readPart in the order the parts appear in the body, and empty until upload has
     * run.
     */
    private SmartFiles files = new SmartFiles();
    /**
     * Maps a field name to its decoded text; a later part with the same name replaces the earlier
     * value.
     */
    private Map fields = new HashMap();

    public SmartUpload() {
    }

    public void initialize(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
        this.servletContext = servletContext;
        this.request = request;
        this.response = response;
    }

    /**
     * Reads and parses the request's body. A request that isn't multipart throws.
     */
    public void upload() throws IOException {
        String contentType = request.getContentType();
        // This is null both for types that are not multipart and for multipart types without a
        // boundary parameter, so both cases throw below.
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            throw new IOException("Not a multipart/form-data request: " + contentType);
        }
        byte[] body = readBody();
        // On the wire the delimiter is the boundary with two dashes in front; ISO-8859-1 turns
        // each char into exactly one byte, so it can be matched byte for byte against the body.
        parse(body, ("--" + boundary).getBytes("ISO-8859-1"));
    }

    public SmartFiles getFiles() {
        return files;
    }

    /**
     * The value of a form field that is not a file, or null.
     */
    public String getFieldValue(String name) {
        return (String) fields.get(name);
    }

    /**
     * For "multipart/form-data; boundary=\"xyz\"" the split yields the parameter boundary="xyz",
     * and unquote turns its value into xyz. Index 0 is the media type and is skipped, and the
     * parameter name is matched case-insensitively.
     */
    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        String[] params = contentType.split(";");
        for (int i = 1; i < params.length; i++) {
            String p = params[i].trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                return unquote(p.substring("boundary=".length()).trim());
            }
        }
        return null;
    }

    private byte[] readBody() throws IOException {
        // This is -1 when the length is unknown; then only the values 0 and 100 are published,
        // with nothing in between.
        int total = request.getContentLength();
        // true creates a session when the request has none, so there is always somewhere to store
        // the progress.
        HttpSession session = request.getSession(true);
        InputStream in = request.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : BUFFER_SIZE);
        byte[] buf = new byte[BUFFER_SIZE];
        long read = 0;
        int n;
        session.setAttribute(UPLOAD_PERCENTAGE, new Double(0));
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            read += n;
            if (total > 0) {
                // For a declared 200000-byte body, the value after the first 8192 bytes is 8192 *
                // 100.0 / 200000 = 4.096; min caps it at 100 when more bytes arrive than were
                // declared.
                session.setAttribute(UPLOAD_PERCENTAGE, new Double(Math.min(100.0, read * 100.0 / total)));
            }
        }
        // Set after the loop even when the length was unknown, so the progress page always sees
        // the end.
        session.setAttribute(UPLOAD_PERCENTAGE, new Double(100));
        return out.toByteArray();
    }

    private void parse(byte[] body, byte[] delimiter) throws UnsupportedEncodingException {
        // The search starts at 0, so any preamble before the first delimiter is skipped.
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            // Steps over CRLF, a bare LF or a bare CR after the delimiter, so the part starts at
            // its first header line.
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            // A part with no delimiter after it is dropped, so a truncated body yields only the
            // parts it completes.
            if (next < 0) {
                return;
            }
            // the CRLF before the delimiter belongs to it
            int partEnd = next;
            // Example: if the next delimiter starts at 120 and bytes 118 and 119 are CR and LF,
            // the part ends at 118 (exclusive), so file data doesn't carry that line break.
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            readPart(body, partStart, partEnd);
            // The search resumes at the delimiter just found, which the next pass checks for the
            // closing dashes.
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) throws UnsupportedEncodingException {
        // The search starts at the part but can run on into later parts, so a match at or past end
        // counts as not found.
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
        int dataStart;
        if (headerEnd >= 0 && headerEnd < end) {
            dataStart = headerEnd + 4;
        } else {
            // Fallback for parts whose header lines end with bare LF.
            headerEnd = indexOf(body, "\n\n".getBytes("ISO-8859-1"), start);
            if (headerEnd < 0 || headerEnd >= end) {
                return;
            }
            dataStart = headerEnd + 2;
        }
        // Header and field text are decoded with the request's encoding, or with UTF-8 when none
        // is set; file bytes stay undecoded.
        String charset = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        String headers = new String(body, start, headerEnd - start, charset);
        String disposition = null;
        String partType = "";
        // Lines without a colon are ignored; when a header repeats, its last line wins.
        String[] lines = headers.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = lines[i].substring(0, colon).trim().toLowerCase();
            String value = lines[i].substring(colon + 1).trim();
            if ("content-disposition".equals(name)) {
                disposition = value;
            } else if ("content-type".equals(name)) {
                partType = value;
            }
        }
        // A part without Content-Disposition is dropped completely.
        if (disposition == null) {
            return;
        }
        String fieldName = dispositionParameter(disposition, "name");
        // dispositionParameter compares whole keys, so asking for "name" never picks up the
        // filename parameter.
        String fileName = dispositionParameter(disposition, "filename");
        // Once the line break before the next delimiter is cut off, a part with no data can end
        // before dataStart; max(0, ...) gives empty data instead of a negative array size.
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        // With no filename parameter the part is a plain field; a part that has neither name nor
        // filename is discarded.
        if (fileName == null) {
            if (fieldName != null) {
                fields.put(fieldName, new String(data, charset));
            }
            return;
        }
        // the folders of the browser's machine are left out of the name
        fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        // Example: for C:\docs\a.txt the last backslash is at 7 and there is no slash (-1), so the
        // name becomes a.txt; a name that ends in a separator becomes empty and is skipped.
        if (StringUtils.isEmpty(fileName)) {
            // a file field the user chose nothing for
            return;
        }
        // partType is "" when the part had no Content-Type header.
        files.addFile(new SmartFile(fieldName, fileName, partType, data));
    }

    /**
     * Index 0 holds the disposition type, such as form-data, and is skipped; eq > 0 ignores pieces
     * that have nothing before the '='.
     */
    private static String dispositionParameter(String disposition, String name) {
        String[] params = disposition.split(";");
        for (int i = 1; i < params.length; i++) {
            String p = params[i].trim();
            int eq = p.indexOf('=');
            if (eq > 0 && name.equalsIgnoreCase(p.substring(0, eq).trim())) {
                return unquote(p.substring(eq + 1).trim());
            }
        }
        return null;
    }

    private static String unquote(String s) {
        // Quotes are removed only when they wrap the whole value, so a lone '"' comes back
        // unchanged.
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Returns pos unchanged when no line end is there.
     */
    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    /**
     * A plain left-to-right search; a negative from is treated as 0, and when fewer than
     * pattern.length bytes remain the loop never runs and -1 comes back.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from), last = data.length - pattern.length; i <= last; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
