/*
 * Holds the named widget configurations of the current environment as a process-wide, lazily
 * loaded instance backed by widgets.xml. getInstance reads the file on first use, readInputStream
 * replaces the instance from a stream and writes it back through the current environment, and an
 * environment-change listener sets the instance to null so the next getInstance reloads it.
 * Configs are kept in insertion order in a ListMap, readers get clones, and the static
 * widget2NameWidget and widgetConfig2NameWidget methods search that map to swap a widget for a
 * NameWidget that refers to it by name.
 */
package com.fr.report.web.ui;

import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * 容纳各种widget配置的管理器
 */
public class WidgetManager extends XMLFileManager implements XMLable {
    
    private static WidgetManager widgetManager = null;
    public static final String XML_TAG = "WidgetManager";
    
    static {

		// Registered once, when the class loads, so every environment switch drops the cached
		// instance.
		FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
			public void envChanged() {
				WidgetManager.envChanged();
			}
		});
    }

    /**
     * Returns the single instance of the class
     * @return single instance
     */
    public static synchronized WidgetManager getInstance() {
        if (widgetManager == null) {
            WidgetManager wm = new WidgetManager();
            // The file is read before the instance is published, so other callers of this
            // synchronized method never see a half-loaded manager.
            wm.readXMLFile();
            widgetManager = wm;
        }
        return widgetManager;
    }
    
    /**
     * 读取配置文件, 并赋值
     * @param in
     * @throws Exception
     */
    public static synchronized void readInputStream(InputStream in) throws Exception{
        WidgetManager wm = new WidgetManager();
        XMLTools.readInputStreamXML(wm, in);
        widgetManager = wm;
        // The new instance is made current before it is written, so it stays in use even if the
        // write throws.
        FRContext.getCurrentEnv().writeResource(widgetManager);
    }
    
    /**
     * 环境改变的时候, 这里把对象置成null
     */
    private static synchronized void envChanged() {
        widgetManager = null;
    }
    
    /**
     * Keys are config names; the order of insertion is kept and decides which name matches first
     * in the lookups below.
     */
    private ListMap nameWidgetConfigMap  = new ListMap();//保持顺序
    private IconManager iconManager = null;
    
    private WidgetManager() { // singleton
    }

    /**
     * Returns file's name
     * @return name
     */
    public String fileName(){
        return "widgets.xml";
    }
    

    /**
     * Returns the iterator of name that WidgetConfig map contains
     * @return 名字迭代器
     */
    public Iterator getWidgetConfigNameIterator() {
        return nameWidgetConfigMap.keySet().iterator();
    }
    
    /**
     * Returns stored widget config, not cloned
     * @param name
     * @return Stored Widget Config
     */
    private WidgetConfig getStoredWidgetConfig(String name)
    {
        return (WidgetConfig)nameWidgetConfigMap.get(name);
    }

    /**
     * Sets IconManager
     * @param im
     */
    private void setIconManager(IconManager im)
    {
        iconManager = im;
    }
    
    /**
     * Returns IconManager
     * @return IconManager
     */
    public IconManager getIconManager()
    {
        // Created on first request; writeXML emits the IM block only once this field is non-null.
        if (iconManager == null) {
            iconManager = new IconManager();
        }
        return iconManager;
    }
    
    /**
     * Returns widget config by name
     * @param name
     * @return WidgetConfig, return null when nameWidgetConfigMap don't contain 
     *         name config
     */
    public WidgetConfig getWidgetConfig(String name) {
        // Callers get the result of clone() on the stored object, not the stored instance; a
        // missing name, or a failed clone (which is logged), yields null.
        FCloneable widgetConfig = getStoredWidgetConfig(name);
        try{

            WidgetConfig WC = widgetConfig == null ? null
                    : (WidgetConfig)widgetConfig.clone();
            return WC;
        }catch(CloneNotSupportedException ce)
        {
            FRContext.getLogger().error(ce.getMessage(), ce);
            return null;
        }
    }

    /**
     * Puts config with name
     * @param name
     * @param c
     */
    public void putWidgetConfig(String name, WidgetConfig c) {
        if (c == null){
            // Passing a null config removes the name instead of storing null.
            nameWidgetConfigMap.remove(name);
            return;
        }
        nameWidgetConfigMap.put(name, c);
    }
    
    /**
     * Renames WidgetConfig
     * @param originalName, oldName
     * @param nameNew
     */
    public boolean renameWidgetConfig(String originalName, String nameNew) {

        // Renaming succeeds only when the old name exists and the new one is free; otherwise
        // nothing changes and the result is false.
        if (nameWidgetConfigMap.containsKey(originalName) && !nameWidgetConfigMap.containsKey(nameNew)) {
            int index = nameWidgetConfigMap.indexOf(originalName);
            // The value is put under the new name at the old name's index, keeping its place in
            // the order.
            nameWidgetConfigMap.put(index, nameNew, nameWidgetConfigMap.get(originalName));
            return true;
        }
        return false;
    }

    /**
     * Removes WidgetConfig named by name
     * @param name
     */
    public void removeWidgetConfig(String name) {
        nameWidgetConfigMap.remove(name);
    }

    /**
     * Removes all WidgetConfig in map
     */
    public void clearAllWidgetConfig() {
        nameWidgetConfigMap.clear();
    }

    
    /**
     * 把一个WidgetConfig转化为对应的NameWidget...
     * @param wc
     * @return 若没有找到匹配的NameWidget，则返回null
     */
	public static Widget widgetConfig2NameWidget(WidgetConfig wc) {
		WidgetManager WM = WidgetManager.getInstance();
		String widgetName = null;

		Iterator NI = WM.getWidgetConfigNameIterator();
		while (NI.hasNext()) {
			widgetName = (String) NI.next();
			// The first name, in map order, whose cloned config equals wc wins; compare with
			// widget2NameWidget, which returns the input instead of null when nothing matches.
			if (ComparatorUtils.equals(WM.getWidgetConfig(widgetName), wc)) {
				return new NameWidget(widgetName);
			}
		}
		return null;
	}
    
    /**
     * 将Widget转成NameWidget（主要是用于重用）
     */
    public static Widget widget2NameWidget(Widget wi) {
        //取第一个匹配的名字, 没有匹配则原样返回
        WidgetManager WM = WidgetManager.getInstance();
        String widgetName = null;

        Iterator  NI = WM.getWidgetConfigNameIterator();
        while(NI.hasNext()){
            widgetName = (String)NI.next();
            // Each stored config is turned into a widget and compared with wi, so a match depends
            // on Widget.equals and its overrides.
            if (ComparatorUtils.equals(WM.getWidgetConfig(widgetName).toWidget(), wi)) {
                return new NameWidget(widgetName);
            }
        }
        return wi;
    }

    /**
     * Reads the XML stream and creates the object described in the stream
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Reaching the root's attributes means a fresh read, so existing configs are dropped
            // instead of merged.
            this.clearAllWidgetConfig(); 
        }
        
        if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
            String cls = "";
            if (tagName.equals("XMLVersion")) {
                String xmlVersion;
                if ((xmlVersion = reader.getElementValue()) != null) {
                    reader.setXmlVersionByString(xmlVersion);
                }				
    		} else if ("WidgetConfigMap".equals(tagName)) {
    			reader.readXMLObject(new XMLReadable() {
    			    public void readXML(XMLableReader reader) {
    			        if (reader.isChildNode()) {
    			            String tagName = reader.getTagName();
    			            String name = null;
    			            if (tagName.equals("WidgetConfig")) {
    			                String ret = null;
    			                if ((ret = reader.getAttrAsString("name", null)) != null) {
    			                    name = ret;
    			                }
    			                // A WidgetConfig entry without a name attribute is skipped.
    			                if (name == null) return;
    			                WidgetConfig WC = WidgetXMLUtlis.readXMLWidgetConfig(reader);
    			                if (WC!= null) {
    			                    putWidgetConfig(name, WC);
    			                }
    			            }
    			        }
    			    }
    			});
    		} else if ("IM".equals(tagName)) {
    			// A new IconManager replaces any existing one before its block is read.
    			iconManager = new IconManager();
    			reader.readXMLObject(iconManager);
    		}
        }
    }

    /**
     * Writes the XML stream to contain the object <br>
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        
        Iterator iterator = getWidgetConfigNameIterator();
        // The WidgetConfigMap element is left out entirely when no configs exist.
        if (iterator.hasNext()) {
            writer.startTAG("WidgetConfigMap");
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                WidgetConfig c = getStoredWidgetConfig(name);
                // Skips names whose stored value is null, so no empty WidgetConfig element is
                // written for them.
                if (c == null) {
                    continue;
                }
                WidgetXMLUtlis.writeXMLWidgetConfig(writer, c, name);
            }
    
            writer.end();
        }
            
        if (iconManager!=null) {
            iconManager.writeXML(writer);
        }

        writer.end();/*原则是XMLLable自己控制起始标签*/
    }
    
    /**
     * 克隆一个对象
     * @return 克隆对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
