/*
 * Hands the password check to a web service at the configured URL. The name and password are
 * form-encoded in UTF-8 and posted, and the user passes only on HTTP 200 with a body of "true",
 * ignoring case and surrounding whitespace. The root manager and users already marked
 * authenticated pass without a request. No authorities are set for users passed by the service.
 * The URL is kept as the url attribute of an HttpAttr element.
 */
package com.fr.privilege.providers;

import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Authenticates by posting fr_username and fr_password to a URL; the answer "true" passes the
 * user.
 */
public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = -4462705237790818305L;

    private String url;

    public int uType() {
        return 2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean authenticate(Authentication authentication) throws Exception {
        if (authentication == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        // On a match isRootManager marks the authentication itself, and the short-circuit keeps
        // the root manager off the remote service.
        if (isRootManager(authentication) || authentication.isAuthenticated()) {
            return true;
        }
        if (StringUtils.isBlank(url)) {
            throw new Exception(Inter.getLocText("Privilege-The_Url_Must_Be_Specified") + ".");
        }
        // A null name or password is sent as an empty value. For example, user "a b" with password
        // "x&y" gives fr_username=a+b&fr_password=x%26y.
        String body = "fr_username=" + encode(authentication.getPrincipal())
                + "&fr_password=" + encode(authentication.getCredentials());
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any other status answers false without reading the body, a failed sign-in rather
            // than an error.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads the whole body in 1024-byte chunks until read reports the end.
            while ((len = in.read(buf)) > 0) {
                bytes.write(buf, 0, len);
            }
            in.close();
            if ("true".equalsIgnoreCase(new String(bytes.toByteArray(), "UTF-8").trim())) {
                authentication.setAuthenticated(true);
                return true;
            }
            return false;
        } finally {
            // Runs on every way out, including the early false and any exception.
            con.disconnect();
        }
    }

    private static String encode(Object value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "HttpAttr".equals(reader.getTagName())) {
            url = reader.getAttrAsString("url", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("HttpAttr");
        if (StringUtils.isNotBlank(url)) {
            writer.attr("url", url);
        }
        writer.end();
    }
}
