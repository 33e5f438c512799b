/*
 * Fills a read-only choice editor from a Dictionary data set. createJSONData evaluates the
 * dictionary with the request's parameters and "dependence" values pushed onto the calculator, and
 * turns each entry into a value/text item, leaving out empty texts and, when asked, duplicate
 * entries. The norepeat flag goes to the browser config, and the flag and the dictionary are kept
 * in XML.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.WidgetService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 基础占位符的控制器, 不支持直接写入
 */
public abstract class WriteUnableRepeatEditor extends FieldEditor implements DictionaryContainer {


    /**
     * Defaults to true; writeXML writes a noRepeat element only when it is false.
     */
    private boolean removeRepeat = true;
    //数据集
    protected Dictionary model;
    
    private Map depandenceMap = null;

    public WriteUnableRepeatEditor() {
        super();
    }

    /**
     * 是否需要移去相同的选项.
     *
     * @return 返回是否需要去重
     */
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    /**
     * 设置是否需要去重
     *
     * @param removeRepeat 如果需要去重, true, 否则为 false
     */
    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public void setDictionary(Dictionary model) {
        this.model = model;
    }

    //返回该Widget联动的数据集字典
    public Dictionary getDictionary() {
        return model;
    }


    //处理联动的..
    //返回上下文依赖的String
    public String[] dependence(com.fr.report.script.Calculator calculator) {
        // With no dictionary there are no dependencies and an empty array is returned.
        return model == null ? new String[0] : model.getDependence(calculator);
    }

    public Map getDepandenceMap() {
        return depandenceMap;
    }

    public com.fr.base.core.json.JSONArray createJSONData(SessionIDInfor session, Calculator calculator, final javax.servlet.http.HttpServletRequest request)
            throws Exception {
        com.fr.base.core.json.JSONArray items = super.createJSONData(session, calculator, request);

        // Without a dictionary, only the items from the superclass are returned.
        if (model == null) {
            return items;
        }        
        //数据加上参数的环境...
        ParameterMapNameSpace pms = ParameterMapNameSpace.create(session.getParameterMap4Execute());
        // The "dependence" request parameter supplies the values of the fields this widget depends
        // on.
        WidgetService.DependenceNameSpace dpns = new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request,"dependence"));

        // Both namespaces are pushed before entrys is called so that dictionary formulas can see
        // the parameters and the dependence values; they are removed in reverse order afterwards.
        calculator.pushNameSpace(pms);
        calculator.pushNameSpace(dpns);

        // 清除下缓存
        model.reset();
        // 获取数据集的条目
        Iterator entryIt = model.entrys(calculator);

        // 生成具体的 items
        List temp = new ArrayList();
        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();
            // The model side becomes the item's value and the view side its displayed text, both
            // converted through WidgetService.toJSONString.
            String     value = WidgetService.toJSONString(mv.getModel(), request);
            String text = WidgetService.toJSONString(mv.getView(), request);


            // An empty display text drops the entry in both branches.
            if (StringUtils.isNotEmpty(text)) { //显示值为空的是不加入的..
                if (this.isRemoveRepeat()) {
                    // Duplicates are detected by comparing entry objects through List.contains,
                    // not by comparing the converted strings, and the search grows linearly with
                    // each item kept.
                    if (!temp.contains(mv)) {     // 判断是否已经存在，如果存在则不处理
                    items.put(new com.fr.base.core.json.JSONObject().
                                  put("value",
                                      value).
                                  put("text", text));
                        temp.add(mv);
                    }
                } else {
                    items.put(new com.fr.base.core.json.JSONObject().
                              put("value",
                                  value).
                              put("text", text));
                }

            }
        }
        //用完后把命名空间清掉防止污染
        calculator.removeNameSpace(dpns);
        calculator.removeNameSpace(pms);

        return items;
    }

    public com.fr.base.core.json.JSONObject createJSONConfig(Object v, Repository repository,com.fr.report.script.Calculator calculator) throws com.fr.base.core.json.JSONException {
        com.fr.base.core.json.JSONObject jo = super.createJSONConfig(v, repository, calculator);
        if (this.isRemoveRepeat()) {
            // Sent only when true; absence means duplicates are kept.
            jo.put("norepeat", true);
        }
       return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The tag name is taken first because both branches below depend on it.
        String tName = reader.getTagName();
        
        if (reader.isCharacters()) {
            if ("noRepeat".equals(tName)) {
                setRemoveRepeat(Boolean.valueOf(reader.getContent()));
            }
        } else if (reader.isChildNode() && tName.equals("Dictionary")) {
            // A Dictionary child replaces the current model with whatever DataXMLUtils reads.
            model = DataXMLUtils.readXMLDictionary(reader);
        }
        
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }

        if (model != null) {
            // The dictionary is written under the tag "Dictionary", which is the name readXML
            // matches.
            BaseXMLUtils.writeXMLable(writer, model, "Dictionary");
        }
    }

    public boolean equals(Object o) {
        // Equality here rests only on the dependence map reference and on the dictionary compared
        // with ComparatorUtils; removeRepeat and the inherited fields are not compared.
        return o instanceof WriteUnableRepeatEditor &&
               this.depandenceMap == ((WriteUnableRepeatEditor) o).depandenceMap &&
               ComparatorUtils.equals(this.model, ((WriteUnableRepeatEditor) o).model);
    }
}
