package com.fr.web.platform.module;

import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manager module xml and db of a Sever.
 * To load module, use getInstance to get modulemanager first, next
 * get the module count of server, last get modules xml, and add it to
 * modulemanager instance.
 */
public class ModuleManager extends XMLFileManager implements Serializable, FCloneable {

    private static final String XML_TAG = "ModuleManager";

    static {
        // Registered in the static initializer so any environment switch discards the cached
        // instance; the next getInstance rereads the file from the new environment.
        FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
            public void envChanged() {
                ModuleManager.envChanged();
            }
        });
    }

    private static ModuleManager moduleManager = null;
    private List moduleList = new ArrayList();

    /**
     * get a instance of ModuleManager
     * @return module manger
     */
    public static synchronized ModuleManager getInstance() {
        if(moduleManager == null) {
            moduleManager = new ModuleManager();
            moduleManager.readXMLFile();
        }
        return moduleManager;
    }

    /**
     * Only clears the reference; callers still holding the old instance keep its stale module
     * list.
     */
    private static synchronized void envChanged() {
        moduleManager = null;
    }

    private ModuleManager() {
        // nothing to do.
    }

    /**
     * Return the name of the module xml without path.
     * @return String file name
     */
    public String fileName() {
        return "platform.xml";
    }


    /**
     * Get module by index
     * @param i index
     * @return module module
     */
    public Module getModule(int i) {
        // Out-of-range indexes, including negatives, return null instead of throwing.
        if(i >= 0 && i < moduleList.size()) {
            return (Module)moduleList.get(i);
        }
        return null;
    }


    /**
     * Add module to the manager
     * @param m module module
     */
    public void addModule(Module m) {
        moduleList.add(m);
    }

    /**
     * get the count of the module
     * @return count
     */
    public int getModuleCount() {
        return moduleList.size();
    }

    /**
     * Clears the modulelist.
     */
    public void clearModules() {
        moduleList.clear();
    }


    /**
     * 读取XML
     * @param reader 读
     */
    public void readXML(XMLableReader reader) {
        // The attribute callback of the root element marks the start of a read, so the list is
        // emptied first and a reload does not append duplicates.
        if(reader.isAttr()) {
            // 每次从xml读的时候先把模块信息清空.
            this.clearModules();
        }

        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Child elements other than Module are ignored.
            if(tagName.equals(Module.XML_TAG)) {
                Module m = new Module();
                reader.readXMLObject(m);
                addModule(m);
            }
        }
    }


    /**
     * 输出XML
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The root element is always written, even when there are no modules.
        writer.startTAG(XML_TAG);
        if(moduleList.size() > 0) {
            for(int i = 0; i < moduleList.size(); i++) {
                ((Module)moduleList.get(i)).writeXML(writer);
            }
        }
        writer.end();
    }


    /**
     * Clone
     * @return Clone
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Shallow clone: the copy shares the same moduleList with the original.
        ModuleManager mm = (ModuleManager)super.clone();
        return mm;
    }

    /**
     * 从数据库读数据
     */
    public void readFromDB() {
    }

    /**
     * 将数据写到数据库
     */
    public void writeToDB() {
    }
}
