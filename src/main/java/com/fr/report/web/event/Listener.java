/*
 * Holds one event binding for a widget: an optional target widget id, the event name, a once flag
 * and the JavaScript action to run. Values come from the constructors or readXML and go back out
 * through writeXML. createJSONConfig turns them into a client config whose action is a function
 * taking one argument e. equals compares all four properties, and clone gives the copy its own
 * action object so the two can be edited separately.
 */
package com.fr.report.web.event;

import com.fr.base.Nameable;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONFunction;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONVariable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.web.JavaScript;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * 控件事件的监听器
 */
public class Listener implements XMLReadable, Serializable, Nameable, Cloneable {

	/**
	 * writeXML opens this element, but readXML never checks the tag name, so the caller must route
	 * the Listener element here.
	 */
	public static final String XML_TAG = "Listener";
	// 事件监听的目标控件
	private String targetWidget;
	// 目标事件
	private String eventName;
	// 是否只调用一次，默认为不是
	private boolean invokeOnce = false;
	// 调用的操作
	private JavaScript action;

	/**
	 * 构造函数
	 */
	public Listener() {

	}
	
	/**
	 * Subclasses return true to mark listeners set at design time; the base class reports false.
	 */
	public boolean isDefault(){
		return false;
	}

	/**
	 * 构造函数
	 * @param name
	 */
	public Listener(String name) {
		this(name, null);
	}

	/**
	 * 构造函数
	 * @param name
	 * @param action
	 */
	public Listener(String name, JavaScript action) {
		this(name, action, false);
	}

	/**
	 * 构造函数
	 * @param name
	 * @param action
	 * @param invokeOnce
	 */
	public Listener(String name, JavaScript action, boolean invokeOnce) {
		// The shorter constructors all end here or below with no target widget and invokeOnce
		// false, so every path reaches the four-argument constructor.
		this(null, name, action, invokeOnce);
	}

	/**
	 * 构造函数
	 * @param targetWidget
	 * @param name
	 * @param action
	 */
	public Listener(String targetWidget, String name, JavaScript action) {
		this(targetWidget, name, action, false);
	}

	/**
	 * 构造函数
	 * @param targetWidget
	 * @param name
	 * @param action
	 * @param invokeOnce
	 */
	public Listener(String targetWidget, String name, JavaScript action,
			boolean invokeOnce) {
		// State is set through the setters, so a subclass that overrides them also sees the
		// constructor values.
		setTargetWidget(targetWidget);
		setName(name);
		setAction(action);
		setInvokeOnce(invokeOnce);
	}

	/**
	 * 返回目标控件
	 * @return
	 */
	public String getTargetWidget() {
		return this.targetWidget;
	}

	/**
	 * 设置目标控件
	 * @param targetWidget
	 * 			目标控件
	 */
	public void setTargetWidget(String targetWidget) {
		this.targetWidget = targetWidget;
	}

	@Override
	public String getName() {
		return this.eventName;
	}

	@Override
	public void setName(String name) {
		this.eventName = name;
	}

	/**
	 * 事件是否只触发一次
	 * @return
	 */
	public boolean isInvokeOnce() {
		return invokeOnce;
	}

	/**
	 * 设置事件是否只触发一次的标志
	 * @param invokeOnce
	 */
	public void setInvokeOnce(boolean invokeOnce) {
		this.invokeOnce = invokeOnce;
	}

	/**
	 * 返回控件事件触发时要执行的操作
	 * @return
	 */
	public JavaScript getAction() {
		return action;
	}

	/**
	 * 设置控件事件触发时要执行的操作
	 * @param action
	 */
	public void setAction(JavaScript action) {
		this.action = action;
	}

	public JSONObject createJSONConfig(Repository controller)
			throws JSONException {
		JSONObject jo = new JSONObject();
		String target = getTargetWidget();
		// A null or blank target is left out, so the config then has no target key at all.
		if (StringUtils.isNotBlank(target)) {
			jo.put("target", new JSONVariable(target));
		}

		jo.put("eventName", getName());
		jo.put("once", isInvokeOnce());
		// With no action the function body is an empty string, so the client still receives a
		// function of e, with an empty body.
		jo.put("action", new JSONFunction(new String[] { "e" },
				getAction() == null ? "" : getAction().createJS(controller)));

		return jo;
	}

	@Override
    public void readXML(XMLableReader reader) {
		// On the attribute pass, a missing target or event keeps the current value, but a missing
		// once attribute resets invokeOnce to false.
		if (reader.isAttr()) {
			String method;
			if ((method = reader.getAttrAsString("target", null)) != null) {
				this.setTargetWidget(method);
			}
			if ((method = reader.getAttrAsString("event", null)) != null) {
				this.setName(method);
			}
			this.setInvokeOnce(reader.getAttrAsBoolean("once", false));
		}
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			// Only a JavaScript child is read; any other child tag is ignored.
			if (name.equals("JavaScript")) {
				this.setAction(BaseXMLUtils.readJavaScript(reader));
			}
		}
	}

    public void writeXML(XMLPrintWriter w){
		w.startTAG(XML_TAG);
		// A blank target or name, a false once flag and a null action are all omitted, so a
		// listener with default values writes an empty Listener element.
		if (StringUtils.isNotBlank(getTargetWidget())) {
			w.attr("target", getTargetWidget());
		}
		if (StringUtils.isNotBlank(getName())) {
			w.attr("event", getName());
		}
		if (isInvokeOnce()) {
			w.attr("once", isInvokeOnce());
		}
		if (getAction() != null) {
			BaseXMLUtils.writeXMLable(w, getAction(), "JavaScript");
		}
		w.end();
	}

	@Override
    public String toString() {
		// A listener without an action prints as an empty string; otherwise an event named click
		// with an action of class X prints as click:X.
		if (action == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(eventName);
		sb.append(":");
		sb.append(action.getClass().getName());

		return sb.toString();
	}

	@Override
    public boolean equals(Object object) {
		if (object == this) {
			return true;
		}

		if (!(object instanceof Listener)) {
			return false;
		}

		// All four properties must match: the three object fields go through
		// ComparatorUtils.equals, and the once flags are compared directly.
		return ComparatorUtils.equals(this.getTargetWidget(),
				((Listener) object).getTargetWidget())
				&& ComparatorUtils.equals(this.getName(),
						((Listener) object).getName())
				&& ComparatorUtils.equals(this.getAction(),
						((Listener) object).getAction())
				&& this.isInvokeOnce() == ((Listener) object).isInvokeOnce();
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields, and the action is then cloned on its own so the copy does
		// not share the same JavaScript instance.
		Listener newListener = (Listener) super.clone();
		if (action != null) {
			newListener.action = (JavaScript) this.action.clone();
		}

		return newListener;
	}

}
