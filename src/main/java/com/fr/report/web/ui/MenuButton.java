/*
 * A button that carries an array of child buttons shown as its drop-down menu. itemsJO builds the
 * menu JSON from createMenuItems, which by default returns the stored array. Items are written as
 * successive Widget children after the parent's XML. When read back, one item is appended per
 * Widget tag, so their order is kept, and clone copies each item.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONFunction;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;

/**
 * 带下拉菜单的按钮
 * 
 */
public class MenuButton extends Button {

    //菜单项.
    protected Button[] menuItems;

    /**
     * 构造函数.
     *
     *@param text 文本.
     *@param iconName 图标名.
     */
    public MenuButton(String text, String iconName) {
        super(text, iconName);
    }
    
    public String getXType() {
		return "menubutton";
	}

    /**
     * 获得菜单项.
     *
     *@return 菜单选择项目.
     */
    public Button[] getMenuItems() {
        return menuItems;
    }

    /**
     * 设置菜单项.
     *
     *@param items 菜单选择项目.
     */
    public void setMenuItems(Button[] items) {
        this.menuItems = items;
    }

    /**
     * 创建菜单项.
     *@return 菜单项
     */
    public Button[] createMenuItems() {
        // Hook used by itemsJO; by default it returns the stored items, or null.
        return getMenuItems();
    }
    
    /**
     * A null or empty item list gives an empty array. For each item, its child config is added
     * first and the handler is put into that same object afterward, so the handler still shows in
     * the array. Only the first listener named "click" is used. It becomes a function with
     * parameters e and item whose body is that listener's action script.
     */
    public JSONArray itemsJO(Repository repository) throws JSONException{
    	Button[] menulist = this.createMenuItems();
    	JSONArray ja = new JSONArray();
		if (!ArrayUtils.isEmpty(menulist)) {
			for (int i = 0; i < menulist.length; i++) {
				JSONObject jo = menulist[i].createChildConfig(repository);
				ja.put(jo);
				Listener[] ls = menulist[i].createListeners(repository);
				for(int j = 0; j < ls.length; j++){
					if(ComparatorUtils.equals("click", ls[j].getName())){
						jo.put("handler", new JSONFunction(new String[]{"e", "item"}, ls[j].getAction().createJS(repository)));
						break;
					}
				}
			}
		}
		return ja;
    }
    
    public JSONObject createJSONConfig(Object env, Repository repository, Calculator cal) throws JSONException{
    	// Sets enabled on the widget itself, not just in the output, before the parent builds its
    	// config. The config, and the widget afterward, report it as enabled.
    	this.setEnabled(true);
    	JSONObject jo = super.createJSONConfig(env, repository, cal);
    	jo.put("menu", this.itemsJO(repository));
		return jo;
    }
    
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	if (reader.isChildNode()) {
    		String tagName = reader.getTagName();
            if(tagName.equals("Widget")) {
            	// 追加读到的菜单项
            	Button[] items = new Button[menuItems == null ? 1 : menuItems.length + 1];
            	if (menuItems != null) {
            		System.arraycopy(menuItems, 0, items, 0, menuItems.length);
            	}
            	items[items.length - 1] = ReportXMLUtils.readButton(reader);
            	menuItems = items;
            }
    	}
    }
    
    /**
     * 输出XML
     *@param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The null check in the loop condition makes a button without items write no Widget
        // children.
        for (int i = 0; (menuItems != null) && (i < menuItems.length); i++) {
            BaseXMLUtils.writeXMLable(writer, menuItems[i], "Widget");
        }
    }

    /**
     * 与另一个控件比较是否相等.
     *@param obj 要比较的对象
     *@return 相等返回true，否则返回false.
     */
    public boolean equals(Object obj) {
    	if(obj == null || !(obj instanceof MenuButton))
        return false;
    	
    	// Compares the parent's state and the item arrays.
    	return super.equals(obj) && ComparatorUtils.equals(menuItems, ((MenuButton)obj).menuItems);
    }
    
    public Object clone() throws CloneNotSupportedException {
        // Each item is cloned into a new array so the copy's menu doesn't share buttons with this
        // one. A null array stays null.
        MenuButton mb = (MenuButton)super.clone();
        if (menuItems != null) {
        	mb.menuItems = new Button[menuItems.length];
        	for (int i = 0; i < menuItems.length; i++) {
        		mb.menuItems[i] = (Button)menuItems[i].clone();
        	}
        }
        return mb;
    }

}
