/*
 * Holds the server-wide report configuration in one lazily created shared instance that is loaded
 * from XML and written back as XML. getInstance builds it by first calling readXMLFile, inherited
 * from XMLFileManager, for the file this class names as config.xml. If that returns false, it
 * falls back to the bundled ReportServerParameter.rxml resource. An environment-change listener
 * drops the cached instance, so the next getInstance reloads for the new environment. readXML
 * fills fields one child tag at a time, and writeXML emits matching tags under a
 * ReportServerParameter root, so a setting survives a save-and-load only if both methods handle
 * its tag.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.log.LogConfig;
import com.fr.report.script.core.FArray;
import com.fr.web.Repository;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class ConfigManager extends XMLFileManager {
	static {
        // ConfigManager所依赖的数据是环境改变后不可以复用的,所以在环境发生变化的时候需要清除原引用
        FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }
	/**
	 * Null means "not loaded yet". envChanged resets it to null, and readInputStream replaces it
	 * with a freshly parsed instance.
	 */
	private static ConfigManager configManager = null;
	/**
	 * Stays null until it is set or first read. getServerCharset then fills it from the locale and
	 * keeps that value.
	 */
	private String serverCharset = null;
	/**
	 * Starts at WARNING. readXML replaces it only when Level.parse accepts the stored text.
	 */
	private Level serverLogLevel = Level.WARNING;
    private LogConfig logConfig = new LogConfig();
    /** 邮件的集合*/
    private FArray mailAddress4log = new FArray();
    /**
     * 保存一些相关联的全局变量
     */
    private Map globalAttrMap = new HashMap();

	private EmailManager emailManager = new EmailManager();
	private Parameter[] globeParameters = new Parameter[]{};
	/**
	 * The key order of this map sets the order of the SAttr entries that writeXML emits.
	 */
	private Map styleMap = new ListMap();
	private boolean popupFlashPrintSetting = true;
	private boolean fitPaper = false;	
	private boolean popupPdfPrintSetting = true;
    private boolean popupAppletPrintSetting = true;
	/**
	 * Defaults to "ReportServer" and is replaced only when a ServletMapping tag carries a non-null
	 * pattern attribute.
	 */
	private String ServletMapping = "ReportServer";
    /**
     * The four browser paths start as empty strings, but readXML sets them to null when their
     * attribute is missing.
     */
    private String iePath = "";
    private String firefoxPath = "";
    private String path360 = "";
    private String chromePath = "";
	/**
	 * 是否支持gzip压缩传输，默认是false
	 */
	private boolean supportGzip = false;
	/**
	 * 是否保持只有一个用户在使用Designer
	 */
	private boolean isLicUseLock = false;	
	
	/**
	 * 服务端解释Designer模板的语言，默认是0。
	 */
	private int serverLanguage = 0; 

    private String resultSaverClassName = null;

    private String errorTemplate = null;

    /**
     * Has no setter, so only a PlatformConnection tag read by readXML assigns it; writeXML skips
     * the tag while it is null.
     */
    private JDBCDatabaseConnection platformConnection;
	/**
	 * Synchronized so concurrent first callers cannot build two instances. If neither config.xml
	 * nor the fallback resource loads, the instance keeps its field defaults, and parse errors
	 * from the fallback are logged rather than thrown.
	 */
	public static synchronized ConfigManager getInstance() {
		if (configManager == null) {
			configManager = new ConfigManager();
			if (!configManager.readXMLFile()) {
			    InputStream in = FRContext.getResourceStream("ReportServerParameter.rxml");
			    if (in != null) {
			        try {
                        XMLTools.readInputStreamXML(configManager, in);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
			    }
			}
		}
		return configManager;
	}

    /**
     * 当环境发生变化的时候,清除静态变量的引用
     */
    private static synchronized void envChanged() {
        configManager = null;
    }

    /**
     * Parses into a new instance before swapping it in, so a parse exception leaves the current
     * instance in place and propagates to the caller. The swap happens before writeResource, so a
     * failing write still leaves the new configuration active.
     */
    public static synchronized void readInputStream(InputStream fis)
            throws Exception {
        ConfigManager c = new ConfigManager();
        XMLTools.readInputStreamXML(c, fis);
        configManager = c;
        FRContext.getCurrentEnv().writeResource(configManager);
    }

	
	public boolean isFitPaper() {
		return fitPaper;
	}

	public void setFitPaper(boolean fitPaper) {
		this.fitPaper = fitPaper;
	}
    public String getFirefoxPath() {
		return firefoxPath;
	}

	public void setFirefoxPath(String firfoxPath) {
		this.firefoxPath = firfoxPath;
    }

	public String getPath360() {
		return path360;
	}

	public void setPath360(String path360) {
		this.path360 = path360;
	}

	public String getChromePath() {
		return chromePath;
	}

	public void setChromePath(String chromePath) {
		this.chromePath = chromePath;
	}
	
	
	private ConfigManager() {
	}

	public String fileName() {
		return "config.xml";
	}

	/**
	 * Caches the locale-derived default on first call. For example, under zh_CN the first call
	 * stores "GBK", and later locale changes have no effect until the charset is set again or the
	 * instance is rebuilt.
	 */
	public String getServerCharset() {
		if (serverCharset == null) {
			serverCharset = getDefaultBrowserCharset();
		}
		return serverCharset;
	}

	public void setServerCharset(String charset) {
		this.serverCharset = charset;
	}
				
	private String getDefaultBrowserCharset() {
    	// Locale.equals also compares country, so only the exact constants match. Locale.JAPANESE
    	// has no country, so a ja_JP locale falls through to UTF-8, while zh_CN matches
    	// SIMPLIFIED_CHINESE.
    	if(Locale.SIMPLIFIED_CHINESE.equals(FRContext.getLocale())) {
    		return "GBK";
    	}else if(Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale())) {
    		return "BIG5";
    	} else if(Locale.JAPANESE.equals(FRContext.getLocale())) {
    		return "EUC_JP";
    	} else if(Locale.KOREAN.equals(FRContext.getLocale())) {
    		return "EUC_KR";
    	}
    	return "UTF-8";
    }

    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    public void setServerLogLevel(Level serverLogLevel) {
        this.serverLogLevel = serverLogLevel;
    }
    
    public FArray getMailAddress4log() {
		return mailAddress4log;
	}

	public void setMailAddress4log(FArray mailAddress4log) {
		this.mailAddress4log =mailAddress4log;
	}
	
	/**
     * 获取IE浏览器的安装路径.
     * @return
     */
    public String getIePath() {
		return iePath;
	}
    
    /**
     * 设置IE浏览器路径.
     * @param iePath
     */
	public void setIePath(String iePath) {
		this.iePath = iePath;
	}

	/**
	 * Splits on commas without trimming, so "x, y" yields the elements "x" and " y"; a null
	 * argument throws from split.
	 */
	public void setMailAddress4log(String s) {
    	String[] arr = s.split(",");
    	mailAddress4log = new FArray(arr);
    }

    public void setMailAddress4log(String[] arr) {
    	mailAddress4log = new FArray(arr);
    }

	public LogConfig getLogConfig() {
		return logConfig;
	}

	public void setLogConfig(LogConfig logConfig) {
		this.logConfig = logConfig;
	}

	public boolean isPopupFlashPrintSetting() {
		return popupFlashPrintSetting;
	}

	public boolean isPopupAppletPrintSetting() {
		return popupAppletPrintSetting;
	}

	public boolean isPopupPdfPrintSetting() {
		return popupPdfPrintSetting;
	}

    public void setPopupAppletPrintSetting(boolean popupAppletPrintSetting) {
        this.popupAppletPrintSetting = popupAppletPrintSetting;
    }

	public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
		this.popupFlashPrintSetting = popupFlashPrintSetting;
	}

	public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
		this.popupPdfPrintSetting = popupPdfPrintSetting;
	}

	/**
	 * 是否支持gzip压缩
	 * @param supportGzip 是否支持gzip
	 */
	
	public void setSupportGzip(boolean supportGzip){
		this.supportGzip = supportGzip;
	}
		
	public boolean isSupportGzip(){ 
		return supportGzip;
	}
	
	/**
	 * 是否保持只有一个用户在使用Designer
	 * @param isLicUseLock true，同时只能一个用户使用Designer，false，允许多个用户使用。
	 */
	public void setLicUseLock(boolean isLicUseLock){
		this.isLicUseLock = isLicUseLock;
	}
	
	/**
	 * 
	 * @return true，同时只能一个用户使用Designer，false，允许多个用户使用。
	 */
	public boolean isLicUseLock(){
		return isLicUseLock;
	}
	
	
	/**
	 * 设置服务端解释Designer模板的语言
	 * 
	 * @param serverLanguage
	 */
	
	public void setServerLanguage(int serverLanguage){
		this.serverLanguage = serverLanguage;
	}
	
	public int getServerLanguage(){
		return this.serverLanguage; 
	}
	
	public boolean hasStyle() {
		return !styleMap.isEmpty();
	}

	public Iterator getStyleNameIterator() {
		return styleMap.keySet().iterator();
	}


	public Style getStyle(String styleName) {
		return (Style) styleMap.get(styleName);
	}
	
	/**
	 * 加入单个样式到末尾
	 */
	public void  putStyle(String name, Style style) {
		if (style == null){
			styleMap.remove(name);
			return;
		}
		
		styleMap.put(name, style);
	}

    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    public void setResultSaverClassName(String scheduleTaskSaverClassName) {
        this.resultSaverClassName = scheduleTaskSaverClassName;
    }

    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager;
    }

	// 删除单个样式
	public void removeStyle(String styleName) {
		styleMap.remove(styleName);
	}

	// 删除所有样式
	public void clearAllStyle() {
		styleMap.clear();
	}
    public JDBCDatabaseConnection getPlatformConnection() {
        return platformConnection;
    }

    public void putGlobalAttribute(Object key, Object value) {
        globalAttrMap.put(key, value);
    }

    public Object getGlobalAttribute(Object key) {
        return globalAttrMap.get(key);
    }

    /**
     * Called for each element the reader visits; only child nodes are handled and unknown tags are
     * ignored. When the same tag appears twice, the later one overwrites the earlier one.
     */
    public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Records the file's version on the reader so that tags read after it are interpreted
			// under that version.
			if (tagName.equals("XMLVersion")) {
				String xmlVersionByString = reader.getElementValue();
				if (xmlVersionByString != null) {
					reader.setXmlVersionByString(xmlVersionByString);
				}
			} else if ("Write".equals(tagName)) {
				String attrByName = reader.getAttrAsString("serverCharacterEncoding", null);
				if (attrByName != null) {
					setServerCharset(attrByName);
				}

            } else if ("GZip".equals(tagName)) {
             	setSupportGzip(reader.getAttrAsBoolean("run", false));
            } else if ("Lic".equals(tagName)) {
             	setLicUseLock(reader.getAttrAsBoolean("useLock", false));
            } else if ("ServletMapping".equals(tagName)) {
                 String attrByName = reader.getAttrAsString("pattern", null);
                 if (attrByName != null) {
                     setServletMapping(attrByName);
                 }
             } else if ("Parameters".equals(tagName) || "Global_Parameters".equals(tagName)) {
				globeParameters = BaseXMLUtils.readParameters(reader);
			} else if (tagName.equals("ReportWebAttr")) {
                // Hands this instance to the tokenizer through a new ThreadLocal set on the
                // current thread.
                ThreadLocal threadLocal = new ThreadLocal();
                threadLocal.set(this);
                BaseXMLUtils.Object_Tokenizer.tokenizerObject(reader, false,
                        tagName, threadLocal);
            } else if ("ServerLogLevel".equals(tagName) || "SetServerLogLevel".equals(tagName)) {
                String attrByName = reader.getElementValue();
                if (attrByName != null) {
                    try {
                        setServerLogLevel(Level.parse(attrByName));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }else if (tagName.equals("EmailManager")) {
                // A new EmailManager replaces the existing one, so no earlier mail settings carry
                // over.
                emailManager = new EmailManager();
                reader.readXMLObject(emailManager);
            } else if (tagName.equals("Styles")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// The attribute stage of a Styles element clears the map, so a loaded
						// Styles block replaces all styles rather than merging with them.
						if (reader.isAttr()) {
							styleMap.clear();
						}
						if (reader.isChildNode() && "SAttr".equals(reader.getTagName())) {
							String styleName = "";
							String attrByName = reader.getAttrAsString("name", null);
							if (attrByName != null) {
								styleName = attrByName;
							}
							// The XMLObject carries the style name into the nested reader, where
							// getObject returns it; if readFullStyle yields null, putStyle drops
							// that name.
							reader.readXMLObject(new XMLObject(styleName) {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
										Style newStyle = BaseXMLUtils.readFullStyle(reader);
										putStyle((String) getObject(), newStyle);
									}
								}

							});
						}
					}
				});
			} else if (tagName.equals("FlashPrint")) {
				// When an attribute is missing, the popup defaults to true and fitPaper to false,
				// the same values as the field defaults.
				setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
				setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
			} else if (tagName.equals("PdfPrint")) {
				setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
            } else if (tagName.equals("AppletPrint")) {
                setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
            } else if ("ErrorHandler".equals(tagName)) {
            	// A missing template attribute stores null, which writeXML then treats as empty
            	// and omits.
            	setErrorTemplate(reader.getAttrAsString("template", null));
            } else if ("PlatformConnection".equals(tagName)) {
                platformConnection = new JDBCDatabaseConnection();
                reader.readXMLObject(platformConnection);
			} else if (LogConfig.XML_TAG.equals(tagName)) {
				LogConfig logConfig = new LogConfig();
				reader.readXMLObject(logConfig);
				setLogConfig(logConfig);
			} else if (tagName.equals("IEPath")) {
				// A missing attribute overwrites the empty-string default with null.
				setIePath(reader.getAttrAsString("iePath", null));
			} else if (tagName.equals("FFPath")) {
				setFirefoxPath(reader.getAttrAsString("firefoxPath", null));
			} else if (tagName.equals("Path360")) {
				setPath360(reader.getAttrAsString("path360", null));
			} else if (tagName.equals("ChromePath")) {
				setChromePath(reader.getAttrAsString("chromePath", null));
		    } else if ("FARRAY".equals(tagName)) {
                FArray logs = new FArray();
                reader.readXMLObject(logs);
                setMailAddress4log(logs);
            }
		}
	}

	/**
	 * Writes everything inside one ReportServerParameter element. The server log level, log
	 * config, mail list, email manager, error template and platform connection are skipped when
	 * null or empty.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ReportServerParameter");
		
        if (serverLogLevel != null) {
            writer.startTAG("ServerLogLevel");
            writer.textNode(String.valueOf(getServerLogLevel()));
            writer.end();
        }

		if (logConfig != null) {
			logConfig.writeXML(writer);
		}

        if (mailAddress4log != null) {
        	mailAddress4log.writeXML(writer);
        }

		// Calls getServerCharset rather than reading the field, so the locale default is computed
		// and saved even if no charset was ever set.
		writer.startTAG("Write").attr("serverCharacterEncoding", getServerCharset());
		writer.end();
		
		writer.startTAG("GZip").attr("run", isSupportGzip()).end();
		writer.startTAG("Lic").attr("useLock", isLicUseLock()).end();

        writer.startTAG("ServletMapping").attr("pattern", getServletMapping()).end();
        //写出实现了XMLWriter的全局属性
        Collection values = globalAttrMap.values();
        for(Object value : values){
            if (value instanceof XMLWriter) {
                ((XMLWriter)value).writeXML(writer);
            }
        }
        if (emailManager != null){
        	emailManager.writeXML(writer);
        }
		BaseXMLUtils.writeParameters(writer, globeParameters);
		writer.startTAG("Styles");

		Iterator iterator = getStyleNameIterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			Style style = getStyle(name);
			// Guards against null values, which putStyle never stores but which may still be
			// present in the map.
			if (style != null) {
				writer.startTAG("SAttr").attr("name", name);
				BaseXMLUtils.writeStyle(writer, style);
				writer.end();
			}
		}
		writer.end();
		writer.startTAG("FlashPrint")
			.attr("popupFlashPrintSetting", isPopupFlashPrintSetting())
			.attr("fitPaper", isFitPaper())
			.end();
		writer.startTAG("PdfPrint")
				.attr("popupPdfPrintSetting", isPopupPdfPrintSetting())
				.end();
        writer.startTAG("AppletPrint")
                .attr("popupAppletPrintSetting", isPopupAppletPrintSetting())
                .end();
		writer.startTAG("IEPath")
		.attr("iePath", getIePath())
		.end();
		writer.startTAG("FFPath")
		.attr("firefoxPath", getFirefoxPath())
		.end();
		writer.startTAG("Path360")
		.attr("path360", getPath360())
		.end();
		writer.startTAG("ChromePath")
		.attr("chromePath", getChromePath())
		.end();
		// A null or empty template writes no ErrorHandler tag, so reading the file back leaves
		// errorTemplate null.
		if(StringUtils.isNotEmpty(errorTemplate)){
			writer.startTAG("ErrorHandler")
			.attr("template", errorTemplate)
			.end();
		}
		if (platformConnection != null) {
            writer.startTAG("PlatformConnection");
            platformConnection.writeXML(writer);
            writer.end();
        }
		writer.end();
	}

	public Parameter[] getGlobal_Parameters() {
		return globeParameters;
	}

	public void setGlobal_Parameters(Parameter[] parameters) {
		this.globeParameters = parameters;
	}

	public String getServletMapping() {
		return ServletMapping;
	}

	public void setServletMapping(String servletMapping) {
		ServletMapping = servletMapping;
	}

	public void setErrorTemplate(String errorTemplate) {
		this.errorTemplate = errorTemplate;
	}
	
	public String getErrorTemplate(){
		return errorTemplate;
	}
	
	/**
	 * Does not use this instance's state; it asks the given repository's browser for the Flash
	 * Player installer URL.
	 */
	public  String getFlashInstallPath(Repository reposity){
		return reposity.getBrowser().getFlashPlayerInstallerURL();
	}
}
