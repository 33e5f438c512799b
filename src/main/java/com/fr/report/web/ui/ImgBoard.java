/*
 * An image button widget that keeps up to four backgrounds (initial, hover, pressed and icon), a
 * font, a value binding, a caption, a toggle flag and a group name. createJSONConfig adds to the
 * parent's page config only the fields that are set. Each readXML call handles the one child tag
 * the reader is on, and writeXML emits matching tags so a written widget reads back the same. Null
 * or empty fields are left out of both outputs, and equals compares every one of these fields
 * after the parent's check.
 */
package com.fr.report.web.ui;

import com.fr.base.FRFont;
import com.fr.base.StringUtils;
import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataBinding;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Font;

/**
 *  图片按钮
 */
public class ImgBoard extends Widget {
	
	/**
	 * Event names this widget reports through supportedEvents.
	 */
	public static final String EVENT_AFTERINIT = "afterinit";
	public static final String EVENT_CLICK = "click";

	//按钮初始化背景
	protected Background initialBackground;
	
	//鼠标移过背景
	protected Background overBackground;
	
	//鼠标点击背景
	protected Background clickBackground;
	
	//按钮的图标
	protected Background icon;
	
	//按钮的字体
	protected FRFont font;
	
	//值联动
	protected DataBinding databinding;
	
	//按钮的文字描述
	protected String text;
    
	//是否会被其他按钮选中
	protected boolean toggle;
	
	//这个按钮的组
	protected String group;
	
	/**
	 * All fields start null or false, so each output method writes nothing for them until a setter
	 * or readXML fills them.
	 */
	public ImgBoard() {
		
	}
	
	public String getXType() {
		return "imgboard";
	}
	
    public boolean isEditor() {
        return false;
    }

	
	public String[] supportedEvents() {
		return new String[] {EVENT_AFTERINIT, EVENT_CLICK};
	}

	/**
	 * 初始化背景
	 *
	 */
	public Background getInitialBackground() {
		return initialBackground;
	}

	public void setInitialBackground(Background initialBackground) {
		this.initialBackground = initialBackground;
	}

	/**
	 * 鼠标移过时的背景
	 * @return Background
	 */
	public Background getOverBackground() {
		return overBackground;
	}

	public void setOverBackground(Background overBackground) {
		this.overBackground = overBackground;
	}

	/**
	 * 鼠标点击时的背景
	 * @return Background
	 */
	public Background getClickBackground() {
		return clickBackground;
	}

	public void setClickBackground(Background clickBackground) {
		this.clickBackground = clickBackground;
	}

	/**
	 * 按钮的图标
	 * @return icon
	 */
	public Background getIcon() {
		return icon;
	}

	public void setIcon(Background icon) {
		this.icon = icon;
	}

	/**
	 * 按钮字体
	 * @return FRFont
	 */
	public FRFont getFont() {
		return font;
	}

	public void setFont(FRFont font) {
		this.font = font;
	}

	/**
	 * 取得关联值联动
	 * @return DataBinding
	 */
	public DataBinding getDatabinding() {
		return databinding;
	}

	/**
	 * 设置关联值联动
	 * @param databinding
	 */
	public void setDatabinding(DataBinding databinding) {
		this.databinding = databinding;
	}
	
	/**
	 * 获取文字描述
	 * @return
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * 设置文字描述
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}
    
	/**
	 * 是否被其他按钮选中
	 * @return
	 */
	public boolean isToggle() {
		return toggle;
	}
	
	/**
	 * 设置被其他按钮选中
	 * @param toggle
	 */
	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}
	
	/**
	 * 取得按钮的组
	 * @return
	 */
	public String getGroup() {
		return group;
	}
	
	/**
	 * 设置组
	 * @param group
	 */
	public void setGroup(String group) {
		this.group = group;
	}
	
	/**
	 * Builds on the parent's config and adds a key only for a field that is set. "isToggle" is the
	 * one key always written, so the page receives false explicitly rather than a missing key.
	 */
	public JSONObject createJSONConfig(Object env, Repository repository, Calculator cal) throws JSONException {
		JSONObject jo = super.createJSONConfig(env, repository, cal);
		// Each background is turned into JSON by HTMLWriterUtils with the same repository, under
		// the key that matches its XML tag name.
		if(initialBackground != null )
		jo.put("initial", HTMLWriterUtils.jsonBackground(initialBackground, repository));
		if(overBackground != null )
		jo.put("over", HTMLWriterUtils.jsonBackground(overBackground, repository));
		if(clickBackground != null )
		jo.put("click", HTMLWriterUtils.jsonBackground(clickBackground, repository));
		if(icon != null )
		jo.put("icon",HTMLWriterUtils.jsonBackground(icon, repository));
		// The font is flattened into style keys: decoration comes from Label.decorationStr and
		// color becomes a CSS color string. Weight "600" and style "italic" appear only when set.
		// For example, a bold, underlined 12 pt font gives decoration "underline", fontsize 12 and
		// fontweight "600", with no fontstyle key.
		if(font != null) {
			String str = Label.decorationStr(font);
			jo.put("decoration",str);
		    jo.put("color", Utils.javaColorToCSSColor(font.getForeground()));
		    jo.put("fontsize", font.getSize());
		    if (font.isBold())
		        jo.put("fontweight", "600");
		    if (font.isItalic())
		        jo.put("fontstyle", "italic");
		    if (StringUtils.isNotEmpty(font.getFontName()))
		        jo.put("fontfamily", font.getFontName());
		}
		// The binding's string form is parsed back into a JSONObject, so that string has to be
		// JSON object text or this call throws JSONException.
		if(databinding != null)
        jo.put("Databinding", new JSONObject(databinding.toString()));
		if(StringUtils.isNotEmpty(text))
		jo.put("text", text);
		jo.put("isToggle", toggle);
        if(StringUtils.isNotEmpty(group))
        jo.put("group", group);
		return jo;
	}

	/**
	 * Reads one nested background by handing the reader an anonymous XMLObject whose readXML
	 * stores a background only for a child tag named Background and ignores other tags. The value
	 * returned is whatever ended up in obj, cast to Background.
	 */
	public Background readBackground(XMLableReader r)
	{
	    XMLObject xmlobj = new XMLObject(null) {
	        
	        public void readXML(XMLableReader reader) {
	            if (reader.isChildNode()) {
	                String tagName = reader.getTagName();
	                if ("Background".equals(tagName)) {
	                    this.obj = BaseXMLUtils.readBackground(reader);
	                }
	            }
	        }
	    };
	    
        r.readXMLObject(xmlobj);

	    return (Background)xmlobj.getObject();
	}
	
	/**
	 * The parent reads first, then the current child tag is matched by name. The tag names all
	 * differ, so at most one branch runs, even though the checks are separate ifs and not
	 * else-ifs.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("initial")) {
				this.initialBackground = readBackground(reader);
			}
			if(tagName.equals("over")) {
				this.overBackground = readBackground(reader);
			}
			if(tagName.equals("click")) {
				this.clickBackground = readBackground(reader);
			}
			if(tagName.equals("icon")) {
				this.icon = readBackground(reader);
			}
			if (tagName.equals("LabelFont")) {
                // Older LabelFont form: a missing fontfamily gives a null name, a missing style
                // gives Font.PLAIN and a missing size gives 0. writeXML only ever writes the
                // FRFont form below.
                font = FRFont.getInstance(new Font(
                                reader.getAttrAsString("fontfamily", null),
                                reader.getAttrAsInt("fontstyle", Font.PLAIN),
                                reader.getAttrAsInt("fontsize", 0)
                        ));
            }
			if (tagName.equals("FRFont")) {
                this.font = BaseXMLUtils.readFRFont(reader);
            }
			if(tagName.equals("databinding")){
				setDatabinding(DataBinding.String2DataBinding(reader.getElementValue()));
			}
			if(tagName.equals("text")){
				// text and group each sit in an attribute of the same name on their own tag, which
				// matches what writeXML writes.
				this.text = reader.getAttrAsString("text", null);
			}
			if(tagName.equals("isToggle")){
				// toggle is changed only when an isToggle tag is present. A widget saved with
				// toggle false therefore keeps the false default.
				this.toggle = reader.getAttrAsBoolean("isToggle", false);
			}
			if(tagName.equals("group")){
				this.group = reader.getAttrAsString("group", null);
			}
		}
	}
	
	/**
	 * Writes the parent first, then one tag per set field. Order among these tags doesn't matter
	 * to readXML, which goes by tag name.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if(initialBackground != null){
			writer.startTAG("initial");
			BaseXMLUtils.writeBackground(writer, initialBackground);
			writer.end();
		}
		if(overBackground != null){
			writer.startTAG("over");
			BaseXMLUtils.writeBackground(writer, overBackground);
			writer.end();
		}
		if(clickBackground != null) {
			writer.startTAG("click");
			BaseXMLUtils.writeBackground(writer, clickBackground);
			writer.end();
		}
		if(icon != null) {
			writer.startTAG("icon");
			BaseXMLUtils.writeBackground(writer, icon);
			writer.end();
		}
		if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
		if(databinding != null)
		writer.startTAG("databinding").textNode(databinding.toString()).end();
		if(StringUtils.isNotEmpty(text)) 
		writer.startTAG("text").attr("text", text).end();
		// Only true is written, because an absent tag already reads back as false.
		if(toggle)
		writer.startTAG("isToggle").attr("isToggle", toggle).end();
		if(StringUtils.isNotEmpty(group)) 
		writer.startTAG("group").attr("group", group).end();
		
	}
	
	/**
	 * Null and non-ImgBoard arguments are false. Otherwise the parent's equality must hold and
	 * then each field is compared, toggle by value.
	 */
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof ImgBoard)) {
			return false;
		}
		return  super.equals(obj) &&
				ComparatorUtils.equals(this.initialBackground, ((ImgBoard)obj).initialBackground)&&
				ComparatorUtils.equals(this.overBackground, ((ImgBoard)obj).overBackground) &&
				ComparatorUtils.equals(this.clickBackground, ((ImgBoard)obj).clickBackground) &&
				ComparatorUtils.equals(this.icon, ((ImgBoard)obj).icon) &&
				ComparatorUtils.equals(this.font, ((ImgBoard)obj).font) &&
				ComparatorUtils.equals(this.databinding, ((ImgBoard)obj).databinding) &&
				ComparatorUtils.equals(this.text, ((ImgBoard)obj).text) &&
				this.toggle == ((ImgBoard)obj).toggle &&
				ComparatorUtils.equals(this.group, ((ImgBoard)obj).group);
	}



}
