/*
 * Serves a file named by the "resource" request parameter. process sets browser-cache headers and
 * a content type chosen from the file extension, and refuses names containing a ".." segment. Text
 * types are rendered through the template handler, and other types are streamed as raw bytes from
 * readResource. The single instance is created on the first getInstance call.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceService extends NoSessionIDOPService {

    private static ResourceService resourceService = null;

    private ResourceService() {

    }

    public static ResourceService getInstance() {
        if (resourceService == null) {
            resourceService = new ResourceService();
        }
        return resourceService;
    }


    public boolean accept(String op) {
        // Only the exact op "resource" is accepted.
        return op.equals("resource");
    }

    public void process(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "resource");
        WebUtils.browserCache(res);
        // The content type is set before the ".." check, so a refused request still gets its
        // headers, just with an empty body.
        String contentType = setResourceContentType(fileName, res);
        try {
            // "a/../b.png" and "..\\x.js" are refused, but "a..b.png" passes because only a whole
            // segment counts.
            if (hasParentSegment(fileName)) {
                return;
            }
            if ("text".equals(contentType)) {
                WebUtils.dealWithTemplate(fileName, res);
            } else {
                // Names not starting with a slash get the platform separator prepended. An empty
                // name becomes the separator alone.
                if (fileName.length() == 0 || (fileName.charAt(0) != '/' && fileName.charAt(0) != '\\')) { //NOPMD
                    fileName = new StringBuffer().append(File.separator).append(fileName).toString();
                }
                InputStream inputStream = null;
                if (inputStream == null) {
                    inputStream = BaseUtils.readResource(fileName);
                }
                // A null stream (resource not found) leaves the response body empty.
                if (inputStream != null) {
                    OutputStream out = res.getOutputStream();
                    try {
                        // Copy errors are ignored. The input stream is still closed afterwards.
                        Utils.copyBinaryTo(inputStream, out);
                        out.flush();
                        out.close();
                    } catch (Exception ex) { //NOPMD
                    }
                    inputStream.close();
                }
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(fileName, ex);
        }
    }

    private static boolean hasParentSegment(String name) {
        // Backslashes are turned into slashes and segments are trimmed, so " .. " also counts as a
        // parent segment.
        String[] parts = name.replace('\\', '/').split("/");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Matching is case-insensitive and the first rule wins, e.g. "LOGO.PNG" gives image/png and
	 * the category "image". The returned category tells process how to serve the file. Unknown
	 * extensions default to text/html with the server charset, and are treated as "text".
	 */
	public static String setResourceContentType(String fileName, HttpServletResponse res) {
		String lowlerName = fileName.toLowerCase();
		// Text types append this charset, e.g. "text/css;charset=UTF-8" when the server charset is
		// UTF-8.
		String encode = ConfigManager.getInstance().getServerCharset();
		if (lowlerName.endsWith(".png")) {
			res.setContentType("image/png");
			return "image";
		}
		if (lowlerName.endsWith(".gif")) {
			res.setContentType("image/gif");
			return "image";
		}
		if (lowlerName.endsWith(".jpg")) {
			res.setContentType("image/jpeg");
			return "image";
		}
		if (lowlerName.endsWith(".js")) {
			res.setContentType(new StringBuffer().append("text/javascript;charset=").append(encode).toString());
			return "text";
		}
		if (lowlerName.endsWith(".css")) {
			res.setContentType(new StringBuffer().append("text/css;charset=").append(encode).toString());
			return "text";
		}
		if (lowlerName.endsWith(".xml")) {
			res.setContentType( new StringBuffer().append("text/xml;charset=").append(encode).toString());
			return "text";
		}
		if (lowlerName.endsWith(".swf")) {
			res.setContentType("application/x-shockwave-flash");
			return "other";
		}
		if (lowlerName.endsWith(".jnlp")) {
			res.setContentType("application/x-java-jnlp-file");
			return "other";
		}
		if (lowlerName.endsWith(".xls")) {
			res.setContentType("application/vnd.ms-excel");
			return "other";
		}
		// Any .exe is sent as an attachment under one fixed file name.
		if (lowlerName.endsWith(".exe")) {
			res.setContentType("application/x-msdownload");
			res.setHeader("extension", "exe");
			res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
			return "other";
		}
		// This test has no dot, so any name ending in "ttf", such as "xttf", matches.
		if (lowlerName.endsWith("ttf")) {
			res.setContentType(".ttf");
			return "other";
		}
		res.setContentType(new StringBuffer().append("text/html;charset=").append(encode).toString());
		return "text";
	}
}
