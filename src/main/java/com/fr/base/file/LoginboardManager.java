package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * LoginboardManager管理登陆页面顶部/底部logo和CopyRight
 */
public class LoginboardManager extends XMLFileManager {
	private static LoginboardManager loginboardManager = null;
	
	/**
	 * The ${servletURL} placeholder is kept as literal text; nothing in this class substitutes it.
	 */
	private final String defaultTopLogoPath = "${servletURL}?op=resource&resource=/com/fr/web/images/platform/toplogo.jpg";
	private final String defaultBottomLogoPath = "${servletURL}?op=resource&resource=/com/fr/web/images/platform/bottomlogo.png";
	private final String defaultCopyRight = "2010  FineReport";
	/**
	 * These stay null until readXML sees an Attributes tag, resetLoginboard runs or a setter is
	 * called.
	 */
	private String topLogoPath;
	private String bottomLogoPath;
	private String copyRight;

	private Map loginboardMap;
	
	public synchronized static LoginboardManager getInstance() {
		if (loginboardManager == null) {
			loginboardManager = new LoginboardManager();
			loginboardManager.readXMLFile();
		}
		return loginboardManager;
	}
	


	/**
	 * 监听到环境变化, 置空当前实例
	 */

	static {
		FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
			public void envChanged() {
				LoginboardManager.envChanged();
			}
		});
	}

	private static synchronized void envChanged() {
		loginboardManager = null;
	}
	
	
	private LoginboardManager() {
	}
	
	/**
	 * Builds a new map on every call and reads from getInstance() rather than this, so it may
	 * trigger a load and always reports the shared instance's values.
	 */
	public Map getLoginboardMap() {
		loginboardMap = new HashMap();
		loginboardMap.put("topLogoPath", LoginboardManager.getInstance().getTopLogoPath());
		loginboardMap.put("bottomLogoPath", LoginboardManager.getInstance().getBottomLogoPath());
		loginboardMap.put("copyRight", LoginboardManager.getInstance().getCopyRight());
		
		return loginboardMap;
	}

	public String fileName() {
		return "loginboard.xml";
	}
	
	public String getDefaultTopLogoPath(){
		return defaultTopLogoPath;
	}
	
	public String getDefaultBottomLogoPath(){
		return defaultBottomLogoPath;
	}
	
	public String getDefaultCopyRight(){
		return defaultCopyRight;
	}


	public String getTopLogoPath() {
		return topLogoPath;
	}
	
	public void setTopLogoPath(String topLogoPath) {
		this.topLogoPath = topLogoPath;
	}	
	
	public String getBottomLogoPath() {
		return bottomLogoPath;
	}
	
	public void setBottomLogoPath(String bottomLogoPath) {
		this.bottomLogoPath = bottomLogoPath;
	}	
	
	public String getCopyRight() {
		return copyRight;
	}
	
	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}
	
	public void resetLoginboard(){
		topLogoPath = defaultTopLogoPath;
		bottomLogoPath = defaultBottomLogoPath;
		copyRight = defaultCopyRight;
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("Attributes".equals(tagName)) {	
				setTopLogoPath(reader.getAttrAsString("topLogoPath",defaultTopLogoPath));
				setBottomLogoPath(reader.getAttrAsString("bottomLogoPath",defaultBottomLogoPath));
				setCopyRight(reader.getAttrAsString("copyRight",defaultCopyRight));
			} 
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("LoginboardManager");
		writer.startTAG("Attributes");
		
		// Null values are left out, so on the next read they come back as the defaults.
		if (getTopLogoPath() != null) {
			writer.attr("topLogoPath", getTopLogoPath());
		}
		
		if (getBottomLogoPath() != null) {
			writer.attr("bottomLogoPath", getBottomLogoPath());
		}
		
		if (getCopyRight() != null) {
			writer.attr("copyRight", getCopyRight());
		}	
				
		writer.end();
		writer.end();
	}
}
