package com.fr.base;

import com.fr.base.dav.Env;

import java.io.InputStream;

/**
 * A settings file under the env's resources folder, named by fileName().
 */
public abstract class XMLFileManager implements XMLable {

    public abstract String fileName();

    /**
     * Reads the file from the current env. Returns false, leaving the defaults, when there is no
     * env, no file, or the file can't be read.
     */
    public boolean readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        InputStream in;
        try {
            in = env.readResource(fileName());
        } catch (Exception e) {
            return false;
        }
        if (in == null) {
            return false;
        }
        try {
            XMLTools.readInputStreamXML(this, in);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
