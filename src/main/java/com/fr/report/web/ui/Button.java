/*
 * A widget drawn as a button with text, an optional icon and optional hotkeys, offering afterinit
 * and click events. Settings are loaded from XML child tags and saved back with only non-default
 * values. createJSONConfig builds on the superclass config and adds text, hotkeys and icon CSS,
 * with text gated by showText and the icon by showIcon. Text is passed through the controller's
 * i18n, and resolveText does so only for text that starts with "=".
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;

/**
 * 按钮组件
 * 
 */
public class Button extends Widget {
    // 事件：afterinit - 按钮生成之后 
	public static final String EVENT_AFTERINIT = "afterinit";
	// 事件：click - 按钮点击事件
    public static final String EVENT_CLICK = "click";
	
	// 按钮上显示的文本
	protected String text;
	// 按钮图标的名称
	protected String iconName;
	// 按钮是否显示图标
	protected boolean showIcon = true;
	// 文字是否显示，默认显示
	protected boolean showText = true;
	//热键
	protected String hotkeys;

	/**
	 * 构造函数
	 */
	public Button() {
	}

	/**
	 * 构造函数
	 * @param text
	 * 				文本
	 */
	public Button(String text) {
		// The constructors set text and icon name directly and fire no property change, unlike
		// setText and setIconName.
		this.text = text;
	}

	/**
	 * 构造函数
	 * @param text
	 * 				文本
	 * @param iconName
	 * 					图标名称
	 */
	public Button(String text, String iconName) {
		this.text = text;
		this.iconName = iconName;
	}

	/**
	 * 返回是否显示图标
	 * @return
	 */
	public boolean getShowIcon() {
		return showIcon;
	}

	/**
	 * 设置是否显示图标
	 * @param showIcon
	 * 				是否显示图标
	 * 
	 */
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	/**
	 * 返回文字是否显示
	 * @return
	 */
    public boolean getShowText() {
        return showText;
    }

    /**
     * 设置文字是否显示
     * @param showText
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
    }
    
    /**
     * Hotkeys are passed to the client config and to XML as given; no format is checked here.
     */
    public String getHotkeys() {
        return hotkeys;
    }

    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    @Override
    public String getXType() {
        return "button";
    }

    @Override
    public boolean isEditor() {
        return false;
    }

    @Override
    public String[] supportedEvents() {
        return new String[] { EVENT_AFTERINIT, EVENT_CLICK };
    }
    
    /**
     * 解析按钮文本，以"="开头的文本做国际化处理
     */
    public String resolveText(Repository controller){
    	// Null or blank text gives an empty string. If the trimmed text starts with "=", the
    	// untrimmed text goes to controller.i18n; any other text is returned as stored. Example:
    	// for " =title" the test sees "=title", but i18n receives " =title".
    	if (StringUtils.isNotBlank(text)){
    	    if (StringUtils.trim(text).startsWith("=")){
    	    	return controller.i18n(text);
    	    }
			return getText();
    	}
    	
    	return "";
    }
    
	/**
	 * 返回按钮上的文本
	 * @return
	 */
	public String getText() {
		return text;
	}

    /**
	 * 返回图标名称
	 * @return
	 */
	public String getIconName() {
		return iconName;
	}

	/**
	 * 设置文本
	 * @param text
	 *			   文本
	 */
	public void setText(String text) {
		this.text = text;
		// Changing text or icon name after construction notifies listeners through
		// firePropertyChange.
		firePropertyChange();
	}

	/**
	 * 设置图标名称
	 * @param iconName
	 * 					按钮上显示的图标名称
	 */
	public void setIconName(String iconName) {
		this.iconName = iconName;
		firePropertyChange();
	}

	@Override
    protected JSONObject createChildConfig(Repository controller)
			throws JSONException {
		JSONObject jo = new JSONObject();

		// The child config always runs text through i18n and always reports both show flags,
		// whether or not the text or icon is shown.
		jo.put("src", controller.i18n(text));
		jo.put("iconSrc", WidgetManager.getInstance().getIconManager().getCssInfo(getIconName(), controller.getServletURL()));
		jo.put("showIconSrc", this.getShowIcon());
		jo.put("showTextSrc", this.getShowText());

		return jo;
	}

	@Override
    public JSONObject createJSONConfig(Object o, Repository controller,
                                       Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(o, controller, calculator);
        
		jo.put("render", true);
		
		// Stored text takes precedence over the value o. Only when text is null and o is given is
		// o turned into the text. When showText is false, no text key is written either way.
		if (text != null && this.getShowText()) {
			jo.put("text", text2Config(controller.i18n(text), controller));
		} else if(o != null && this.getShowText()){
			createTextJSONConfig(o, jo, controller);
		}
		if(StringUtils.isNotEmpty(hotkeys)){
			jo.put("hotkeys", hotkeys);
		}
		
		// The icon is resolved to CSS information relative to the servlet URL, and only when an
		// icon name is set and showIcon is true.
		if (iconName != null && this.getShowIcon()) {
			jo.put("icon", WidgetManager.getInstance().getIconManager().getCssInfo(iconName, controller.getServletURL()));
		}

		return jo;
	}

	protected void createTextJSONConfig(Object value, JSONObject jo,
			Repository controller) throws JSONException {
		// This local text shadows the field, so the button's own text stays unchanged.
		String text = Utils.objectToString(value);

		jo.put("text", text2Config(text, controller));
	}

	@Override
    public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Each child tag sets one property. ShowIcon and ShowText are parsed with the
		// Boolean(String) constructor, so any content other than "true" (in any case) gives false.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String content = null;
			if (tagName.equals("Text")) {
				if ((content = reader.getElementValue()) != null) {
					this.setText(content);
				}
			} else if (tagName.equals("Hotkeys")) {
				if ((content = reader.getElementValue()) != null) {
					this.setHotkeys(content);
				}
			} else if (tagName.equals("ShowIcon")) {
				if ((content = reader.getElementValue()) != null) {
					this.setShowIcon(new Boolean(content));
				}
			} else if (tagName.equals("ShowText")){
				if ((content = reader.getElementValue()) != null) {
					this.setShowText(new Boolean(content));
				}
			} else if (tagName.equals("IconName")) {
				if ((content = reader.getElementValue()) != null) {
					this.setIconName(content);
				}
			} else if (Icon.XML_TAG.equals(tagName)) {
				String iconName = reader.getAttrAsString("name", null);
				if (iconName != null) {
					this.setIconName(iconName);
				}
			}
		}
	}

	@Override
    public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Only non-default values are written. ShowIcon and ShowText appear only when false,
		// matching the field defaults of true, so readXML restores the same state.
		if (StringUtils.isNotBlank(text)) {
			writer.startTAG("Text").textNode(text).end();
		}
		if(StringUtils.isNotBlank(hotkeys)){
			writer.startTAG("Hotkeys").textNode(hotkeys).end();
		}
		if (!showIcon) {
			writer.startTAG("ShowIcon").textNode(String.valueOf(showIcon))
					.end();
		}
		if (showText == false) {
			writer.startTAG("ShowText").textNode(String.valueOf(showText))
					.end();
		}
		if (iconName != null) {
			writer.startTAG("IconName").textNode(String.valueOf(iconName))
					.end();
		}
	}

	@Override
    public boolean equals(Object obj) {
		// Common widget properties are left to super.equals; then text, icon name, both flags and
		// hotkeys are compared.
		if (obj == null || !(obj instanceof Button)) {
			return false;
		}

		Button cmp = (Button) obj;

		return super.equals(obj)
				&& ComparatorUtils.equals(getText(), cmp.getText())
				&& ComparatorUtils.equals(getIconName(), cmp.getIconName())
				&& getShowIcon() == cmp.getShowIcon()
				&& getShowText() == cmp.getShowText()
				&& ComparatorUtils.equals(hotkeys, cmp.getHotkeys());
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		// Button's own fields are all strings or booleans, so no extra copying is done after
		// super.clone.
		Button button = (Button) super.clone();

		return button;

	}

}
