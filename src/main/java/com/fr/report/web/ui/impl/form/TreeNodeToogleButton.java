/*
 * A button for tree nodes that can expand and collapse, rendered client-side with xtype
 * "treenode". When the collapsible tree feature is licensed, the constructor builds an afterinit
 * listener whose single parameter is the formula $$son_range_indexlist; its value reaches the
 * script as this.options.sonarray before _node_init runs. That listener is exposed as listener 0,
 * ahead of the inherited ones, and the relative index list methods read and replace its first
 * parameter. The initExpanded flag goes into JSON and XML only when true.
 */
package com.fr.report.web.ui.impl.form;

import com.fr.base.ArrayUtils;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.DefaultListener;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Button;
import com.fr.web.Repository;

/**
 * 折叠节点按钮
 */
public class TreeNodeToogleButton extends Button {
    //初始状态是否展开
    private boolean initExpanded = false;
    /**
     * Set only when the licence check in the constructor passes; getListener, createListeners,
     * clone and both index-list methods read it.
     */
    private Listener default_listener;
    /**
     * Name of the script variable that carries the formula result into the afterinit JavaScript.
     */
    private static final String SON_RANGE_INDEXLIST = "$$son_range_indexlist_container";

    /**
     * 构造函数
     */
    public TreeNodeToogleButton() {
        if (LicenseManager.COLLAPSABLE_TREE_VIEW.isSupported()) {
            JavaScriptImpl js = new JavaScriptImpl("this.options.sonarray = " +
                    SON_RANGE_INDEXLIST + ";" +
                    "this._node_init();"
            );
            js.setParameters(new Parameter[]{
                    new Parameter(SON_RANGE_INDEXLIST, new Formula("=$$son_range_indexlist"))
            });
            default_listener = new DefaultListener("afterinit", js);
        }
    }

    /**
     * 初始状态是否展开
     *
     * @return 是则返回true
     */
    public boolean isInitExpanded() {
        return initExpanded;
    }

    /**
     * 将初始状态设置为展开
     *
     * @param initExpanded 是展开传true
     */
    public void setInitExpanded(boolean initExpanded) {
        this.initExpanded = initExpanded;
    }

    public String getXType() {
        return "treenode";
    }

    /**
     * 获取相对的索引表
     *
     * @return 索引表
     */
    public IntList getRelativeIndexList() {
        // Takes the first action parameter and evaluates it if it is a Formula. It returns the
        // result only if that is an IntList; any other value, or no parameters, gives null.
        Object para = null;
        Parameter[] ps = default_listener.getAction().getParameters();
        if (ps.length > 0) {
            para = ps[0].getValue();
        }
        if (para instanceof Formula) {
            para = ((Formula) para).getResult();
        }
        if (para instanceof IntList) {
            return (IntList) para;
        }
        return null;
    }

    /**
     * 设置相对的索引表
     *
     * @param intList 索引表
     */
    public void setRelativeIndexList(IntList intList) {
        Object para = null;
        Parameter[] ps = default_listener.getAction().getParameters();
        if (ps.length > 0) {
            para = ps[0].getValue();
        }
        if (para instanceof Formula) {
            para = ((Formula) para).getResult();
        }
        // The new list replaces the parameter only when its current value is, or evaluates to, an
        // IntList, so a Formula is swapped for the plain list and other values are left alone.
        if (para instanceof IntList) {
            ps[0].setValue(intList);
        }
    }

    /**
     * 获取监听器
     *
     * @return 监听器
     */
    public Listener getListener(int index) {
        // Listener 0 is the built-in one and inherited listeners shift up by one; for example
        // index 2 returns super.getListener(1).
        if (index == 0) {
            return default_listener;
        }
        return super.getListener(index - 1);
    }

    /**
     * 监听器的个数
     *
     * @return 返回监听器的个数
     */
    public int getListenerSize() {
        return super.getListenerSize() + 1;
    }

    /**
     * 创建监听器
     *
     * @param repository tpl环境
     * @return 返回树节节点监听器
     */
    public Listener[] createListeners(Repository repository) {
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repository), new Listener[]{default_listener});
    }

    /**
     * 创建JSON配置
     *
     * @param data       数据
     * @param repository tpl环境
     * @param cal        计算器
     * @return 配置信息
     * @throws JSONException JSON异常
     */
    public JSONObject createJSONConfig(Object data, Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(data, repository, cal);
        // Leaving the key out when false means a collapsed start sends no expand entry at all.
        if (initExpanded) {
            jo.put("expand", isInitExpanded());
        }
        return jo;
    }

    /**
     * 读xml
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The text parses as true only for "true" ignoring case; any other text sets false.
            if (tagName.equals("InitExpanded")) {
                String value = reader.getElementValue();
                if (value != null) {
                    setInitExpanded(new Boolean(value).booleanValue());
                }
            }
        }
    }

    /**
     * 写xml
     *
     * @param writer xml写入器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only true is written; readXML keeps the false default when the tag is absent.
        if (isInitExpanded()) {
            writer.startTAG("InitExpanded").
                    textNode(String.valueOf(isInitExpanded())).end();
        }
    }

    /**
     * 判断相等 equals
     *
     * @param obj 另一个对象
     * @return 相等返回ture
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TreeNodeToogleButton) {
            TreeNodeToogleButton ttb = (TreeNodeToogleButton) obj;
            // Listeners are not compared, only the superclass state and initExpanded.
            return super.equals(obj) && initExpanded == ttb.initExpanded;
        }
        return false;
    }

    /**
     * clone
     *
     * @return 返回克隆对象
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone()
            throws CloneNotSupportedException {
        TreeNodeToogleButton cloned = (TreeNodeToogleButton) super.clone();
        // Replaces the reference carried over by super.clone() with default_listener.clone(), so
        // the two buttons do not hold the same listener object.
        cloned.default_listener = (Listener) default_listener.clone();
        return cloned;
    }


}
