/*
 * Keeps one shared instance of the cache settings. getInstance makes it on the first call and
 * fills it from cache.xml through the inherited readXMLFile; writeXML writes the same tags that
 * readXML reads. A listener added when the class loads drops the instance whenever the env
 * changes, so the next getInstance reads the new env's file. readInputStream puts in settings read
 * from a stream and saves them to the current env. The static methods are synchronized on the
 * class, so only one thread at a time builds or replaces the instance.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.dav.Env;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;

/**
 * The cache settings of the server, kept in cache.xml: the folder for temporary files, the
 * settings of the data cache, and whether templates are read again on every use.
 */
public class CacheManager extends XMLFileManager {
    static {
        // Added once, when the class is first loaded; from then on each change of env clears the
        // cached instance.
        FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
            public void envChanged() {
                CacheManager.envChanged();
            }
        });
    }

    /**
     * Null until first use, and null again after each change of env.
     */
    private static CacheManager cacheManager = null;

    /**
     * The path as read from the CacheDirectory tag; null or blank makes getCacheDirectory choose a
     * default folder.
     */
    private String cacheDirectory = null;
    private CacheConfiguration dbConfig = new CacheConfiguration();
    private boolean alwaysReloadTpl = false;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
            cacheManager.readXMLFile();
        }
        return cacheManager;
    }

    /**
     * Only clears the field; the settings are read again on the next getInstance, not here.
     */
    private static synchronized void envChanged() {
        cacheManager = null;
    }

    /**
     * Reads new settings from the stream, makes them current and writes them to the env.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        // The settings are read into a new object, so a stream that fails part way throws before
        // the current settings are replaced.
        CacheManager c = new CacheManager();
        XMLTools.readInputStreamXML(c, in);
        cacheManager = c;
        // This runs after the swap, so the new settings are current even when this write throws.
        FRContext.getCurrentEnv().writeResource(cacheManager);
    }

    public String fileName() {
        return "cache.xml";
    }

    /**
     * The folder for temporary files, made when missing: the one set, else "cache" in the env's
     * folder, else "fr-cache" in the system's temporary folder.
     */
    public File getCacheDirectory() {
        File dir;
        Env env = FRContext.getCurrentEnv();
        // A path of only spaces counts as unset, and a set path is trimmed; " /tmp/c " becomes
        // "/tmp/c".
        if (cacheDirectory != null && cacheDirectory.trim().length() > 0) {
            dir = new File(cacheDirectory.trim());
        } else if (env != null && env.getPath() != null) {
            dir = new File(env.getPath(), "cache");
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "fr-cache");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("CacheDirectory".equals(tagName)) {
                // A missing attribute gives null, which makes getCacheDirectory fall back to a
                // default folder.
                cacheDirectory = reader.getAttrAsString("path", null);
            } else if ("DBCache".equals(tagName)) {
                // A new object is read, so values from an earlier DBCache tag are not mixed in.
                CacheConfiguration config = new CacheConfiguration();
                reader.readXMLObject(config);
                dbConfig = config;
            } else if ("Template".equals(tagName)) {
                alwaysReloadTpl = reader.getAttrAsBoolean("alwaysReload", false);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheManager");
        // A null folder is left out, so reading the file back gives null again.
        if (cacheDirectory != null) {
            writer.startTAG("CacheDirectory").attr("path", cacheDirectory).end();
        }
        writer.startTAG("DBCache");
        dbConfig.writeXML(writer);
        writer.end();
        writer.startTAG("Template").attr("alwaysReload", alwaysReloadTpl).end();
        writer.end();
    }
}
