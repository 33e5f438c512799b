/*
 * A text label widget whose text, title, alignment, wrapping, vertical centering, font and binding
 * go into a JSON config for the page and to and from XML. Most setters call firePropertyChange
 * after storing a value; setAutoLine and setDatabinding do not. Each readXML call handles one
 * child tag: LabelAttr attributes, a font in the LabelFont or FRFont form, or a databinding
 * element. decorationStr is static and is also used by ImgBoard.
 */
package com.fr.report.web.ui;

import com.fr.base.FRFont;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataBinding;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;

import java.awt.Font;

public class Label extends Widget {

    /**
     * Alignment codes read by asAlignString. Any value other than CENTER and RIGHT is treated as
     * left.
     */
    public static final int LEFT = 2;
    public static final int CENTER = 0;
    public static final int RIGHT = 4;
    public static final String EVENT_CLICK = "click";
    public static final String CHANGE = "change";

    protected String text;
    protected String title;	//标题内容
    public int textalign;
    public FRFont font;
    /**
     * Stored inverted: setWrap(true) sets noWrap false, and isWrap returns its negation.
     */
    public boolean noWrap;	//文字不换行
    public boolean verticalCenter;
    
    protected DataBinding databinding;
    
    /**
     * Defaults to true on a new Label, but readXML sets false when the autoline attribute is
     * missing.
     */
    private boolean autoLine = true;//是否自动换行
    
    public String getXType() {
        return "label";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[] { EVENT_CLICK, CHANGE
    	};
	}

    public Label() {
    }

    public String getText() {
        return text;
    }

	public void setText(String text) {
		this.text = text;
		firePropertyChange();
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        firePropertyChange();
    }

    public boolean isVerticalCenter () {
    	return verticalCenter;
    }
    
    public void setVerticalCenter(boolean verticalCenter) {
    	this.verticalCenter = verticalCenter;
    	firePropertyChange();
    }

    public int getTextalign() {
        return textalign;
    }

    public void setTextalign(int textalign) {
        this.textalign = textalign;
        firePropertyChange();
    }
    
    /**
     * 是否自动换行
     * @return
     */
    public boolean isAutoLine() {
		return autoLine;
	}

    /**
     * 设置是否自动换行
     * @param autoLine
     */
	public void setAutoLine(boolean autoLine) {
		this.autoLine = autoLine;
	}

	public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
        firePropertyChange();
    }

    public void setWrap(boolean isWrap) {
        this.noWrap = !isWrap;
        firePropertyChange();
    }

    public boolean isWrap() {
    	return !this.noWrap;
    }
    
    public void setDatabinding(DataBinding databinding) {
		this.databinding = databinding;
	}
    
    public DataBinding getDatabinding() {
		return databinding;
	}
    
    /**
     * Starts at "none", and strikethrough turns it into "line-through". Any nonzero underline
     * style then overrides that with "underline". For example, a struck-through font with
     * underline style 1 gives "underline", because the underline check comes second.
     */
    public static String decorationStr(FRFont font)
    {
        String str = "none";

        if(font.isStrikethrough())
            str = "line-through";

        switch(font.getUnderline())
        {
            case 0:
            	break;
            default:
            	str = "underline";
        }

        return str;
    }

    /**
     * Maps 0 to "center" and 4 to "right". 2 and every other value, including out-of-range ones,
     * map to "left".
     */
    protected String asAlignString(int align) {
    	String str;
        switch(align) {
            case CENTER:
            	str = "center";
                break;

            case RIGHT:
            	str = "right";
                break;

            case LEFT:
            default:
            	str = "left";
        }
        
        return str;
	}
    
    /**
     * Extends the parent's config. verticalcenter, textalign, noWrap and autoline are always
     * written; text, title, font and binding only when set. textalign is sent as a word, not a
     * code.
     */
    public JSONObject createJSONConfig(Object env, Repository repository, Calculator cal) throws JSONException {
		JSONObject jo  = super.createJSONConfig(env, repository, cal);
		if(StringUtils.isNotEmpty(text)){
			// Only the config gets the converted value. Later calls and writeXML
			// therefore see the stored text, not the output of text2Config.
			jo.put("text", Utils.objectToString(text2Config(text, repository)));
		}
		if(StringUtils.isNotEmpty(title))
		jo.put("title", title);
		jo.put("verticalcenter", verticalCenter);
		jo.put("textalign", asAlignString(textalign));
		// Same font flattening as ImgBoard. Weight "600" and style "italic" are added only when
		// set, and fontfamily only when the name is non-empty.
		if(font != null) {
			String str = decorationStr(font);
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
		jo.put("noWrap", noWrap);
		jo.put("autoline", isAutoLine());
		if(databinding != null)
        jo.put("Databinding", new JSONObject(databinding.toString()));
		return jo;
	}
	
	/**
	 * Runs the parent's reader, then handles the current child tag. The font can come from either
	 * the LabelFont or the FRFont form; writeXML writes only FRFont.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("LabelAttr")){
				this.text = reader.getAttrAsString("text", null);
				this.title = reader.getAttrAsString("title", null);
				this.verticalCenter = reader.getAttrAsBoolean("verticalcenter", false);
				// A missing textalign gives 0, which is CENTER, not LEFT.
				this.textalign = reader.getAttrAsInt("textalign", 0);
				this.noWrap = reader.getAttrAsBoolean("noWrap", false);
				// Missing autoline reads as false. writeXML always writes it, so a saved label
				// keeps its value.
				this.setAutoLine(reader.getAttrAsBoolean("autoline", false));
			} else if (tagName.equals("LabelFont")) {
				font = FRFont.getInstance(new Font(
								reader.getAttrAsString("fontfamily", null),
								reader.getAttrAsInt("fontstyle", Font.PLAIN),
								reader.getAttrAsInt("fontsize", 0)
						));
			} else if (tagName.equals("FRFont")) {
				this.font = BaseXMLUtils.readFRFont(reader);
			} else if(tagName.equals("databinding")){
				setDatabinding(DataBinding.String2DataBinding(reader.getElementValue()));
			}
		}
	}
	
	/**
	 * LabelAttr is always written, even with no attributes. textalign and autoline are always
	 * written, while text, title, verticalcenter and noWrap are written only when non-empty or
	 * true.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("LabelAttr");
		if(StringUtils.isNotEmpty(text))
		writer.attr("text", text);
		if(StringUtils.isNotEmpty(title))
		writer.attr("title", title);
		if(verticalCenter)
		writer.attr("verticalcenter", verticalCenter);
		writer.attr("textalign", textalign);
		if(noWrap)
		writer.attr("noWrap", noWrap);
		writer.attr("autoline", isAutoLine());
		writer.end();
		if (font != null) {
			BaseXMLUtils.writeFRFont(writer, font);
		}
		if(databinding != null)
		writer.startTAG("databinding").textNode(databinding.toString()).end();
	}
	
	/**
	 * Null and non-Label arguments are false. Otherwise it compares parent state, vertical
	 * centering, alignment, text, title, font, noWrap and binding.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Label)) {
			return false;
		}
		return  super.equals(obj) && 
				((Label)obj).verticalCenter == this.verticalCenter &&
				((Label)obj).textalign == this.textalign &&
				ComparatorUtils.equals(((Label)obj).text, this.text) &&
				ComparatorUtils.equals(((Label)obj).title, this.title) &&
				ComparatorUtils.equals(((Label)obj).font, this.font) &&
				((Label)obj).noWrap == this.noWrap &&
				ComparatorUtils.equals(((Label)obj).databinding, this.databinding);
	}
}
