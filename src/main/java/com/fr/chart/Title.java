/*
 * Holds a chart title: its content (plain text or a Formula), its text style and a visibility
 * flag, on top of the state kept by GeneralInfo. createGlyph turns it into a TextGlyph and returns
 * null when the title is hidden. For a Formula it uses the result only once dealFormula has
 * evaluated it through a Calculator. XML reading and writing, cloning, equality and JSON export
 * each run the GeneralInfo part first and then add the title's own fields.
 */
package com.fr.chart;

import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

/**
 * 标题类
 */
public class Title extends GeneralInfo implements XMLable {
    private static final long serialVersionUID = 1L;
    public final static String XML_TAG = "Title";
    private Object text = ""; // 文字内容
    private TextAttr textAttr = new TextAttr(); // 文字样式
    private boolean titleVisble = true; // 标题是否可见

    public Title() {
        // Only this constructor applies font style 3; the text constructor keeps the plain
        // TextAttr created by the field initialiser.
        FRFont font = FRFont.getInstance().applyStyle(3);
        textAttr.setFRFont(font);
    }

    public Title(Object text) {
        this.setTextObject(text);
    }

    // 生成标题的glyph，标题不可见时返回null
    public TextGlyph createGlyph() {
		// Callers must handle the null returned for a hidden title.
		if(!this.getTitleVisble()){
			return null;
		}
    	// Plain text is converted by Utils.objectToString. A Formula shows its result once one is
    	// set; before that it falls back to the formula's own string form.
    	String txt = Utils.objectToString(this.text);
    	//需要计算公式得到值
    	if(this.text instanceof Formula){
    		Formula f = (Formula)this.text;
    		if(f.getResult() != null){
    			txt = f.getResult().toString();
    		}
    	}
		TextGlyph g = new TextGlyph(txt, this.textAttr);
        g.setInfo(this);
        return g;
    }

    /**
     * 返回标题内容对象
     */
    public Object getTextObject() {
        return this.text;
    }

    /**
     * 设置标题内容对象
     */
    public void setTextObject(Object text) {
        this.text = text;
    }

    /**
     * 设置标题属性
     * 
     * @param textAttr 文字属性
     */
    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * 获取标题属性
     * @return 文字属性
     */
    public TextAttr getTextAttr() {
        return this.textAttr;
    }

    /**
     * 设置标题是否可见
     */
    public void setTitleVisble(boolean titleVisble) {
        this.titleVisble = titleVisble;
    }

    /**
     * 获取标题是否可见
     * @return 如果可见 返回true 否则 返回 false
     */
    public boolean getTitleVisble() {
        return this.titleVisble;
    }

    public void dealFormula(Calculator cal) {
    	// Evaluation goes through Utils.dealFormulaValue; createGlyph only reads the stored
    	// result, so this must run first for a formula title to show a value.
    	Utils.dealFormulaValue(this.text, cal);
    }

    public void modFormulaString(MOD_COLUMN_ROW c) {
		c.mod_object(this.text);
    }


    /**
     * 克隆标题，文字属性和公式内容一并复制
     */
    public Object clone() throws CloneNotSupportedException {
        // The text style and a Formula text get their own copies; any other text object is shared
        // with the original.
        Title t = (Title) super.clone();
        if(this.getTextAttr() != null){
        	t.setTextAttr((TextAttr) this.getTextAttr().clone());
        }
        
        if(this.text instanceof Formula){
        	t.setTextObject(((Formula)this.text).clone());
        }
        
        return t;
    }

    /**
     * 从XML文件中读入
     */
    public void readXML(XMLableReader reader) {
        // GeneralInfo reads its own tags first; the tags below are then checked for the same
        // reader position.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();         
            
            if ("O".equals(tagName)) {             				
				this.text = BaseXMLUtils.readObject(reader);
            } else if ("TextAttr".equals(tagName)) {
                this.textAttr = new TextAttr();
                reader.readXMLObject(this.textAttr);
            } else if ("TitleVisible".equals(tagName)) {
                String value = reader.getAttrAsString("value", null);
                if (value != null) {
                    // Boolean.valueOf yields false for any value other than "true", ignoring case;
                    // a missing attribute leaves the current visibility unchanged.
                    this.setTitleVisble(Boolean.valueOf(value).booleanValue());
                }
            }
        }
    }

    /**
     * 输出至XML文件中
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if(this.text != null){
			BaseXMLUtils.writeObject(writer,text);
        }
        if(this.textAttr != null){
        	this.textAttr.writeXML(writer);
        }
        // Visibility is written on every call, so a file always records it explicitly.
        writer.startTAG("TitleVisible").attr("value", titleVisble).end();
        writer.end();
    }
    
    /**
     * 判断两标题是否相同。
     * @param obj 另一标题。
     * @return 两标题相同返回真。
     */
    public boolean equals(Object obj) {
		if (!(obj instanceof Title)) {
			return false;
		}
		Title title = (Title) obj;

		// Two titles differ if their GeneralInfo state differs, even when text, style and
		// visibility match.
		if (!super.equals(title)) {
			return false;
		}

        if (!ComparatorUtils.equals(title.getTextObject(), this.getTextObject())) {
            return false;
        }
        
        if (!ComparatorUtils.equals(title.getTextAttr(), this.getTextAttr())) {
            return false;
        }
        
        if(title.getTitleVisble() != this.getTitleVisble()){
        	return false;
        }
       
		return true;
	}
    
    /**
     * 转成json对象
     * @return json对象
     * @throws JSONException
     */
    public JSONObject  toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	if(this.textAttr != null){
    		jo.put("textAttr", this.textAttr.toJSONObject());
    	}
    	// The text object is stored as is, so a Formula goes into the JSON unevaluated.
    	jo.put("text", this.text);
    	jo.put("titleVisble", this.titleVisble);
    	return jo;
    }
    
}
