/*
 * Pairs a filter condition with a list of data-series attributes that apply wherever the condition
 * holds, under an optional name. eval and toJSONObject pass each series or point through
 * ChartCondition.getChartObject and then to the condition. readXML accepts two element layouts and
 * routes every loaded attribute through checkCondition. That method merges position, style and
 * content attributes into one AttrContents and splits a line attribute into a line style and a
 * color. writeXML writes only the ConditionAttr layout, clone copies the list and condition, and
 * equals compares them in order along with the name.
 */
package com.fr.chart.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以数据系列中可以添加一个条件属性，如果满足了所配置的条件，就会按照配
 * 置的条件属性改变数据系列的显示。
 */
public class ConditionAttr implements XMLable {

    private static final long serialVersionUID = -3118030222189423100L;
    public static final String XML_TAG = "ConditionAttr";

    /**
     * This raw list holds DataSeriesCondition entries, which may be null. getAttr returns a null
     * entry as is, while isContains, clone and toJSONObject each treat null entries in their own
     * way.
     */
    private List attrsList = new ArrayList();
    private AbstractCondition condition = null;

    //具体的条件名称
    private String name = "";

    public ConditionAttr(){

    }

    public int attrCount(){
        return attrsList.size();
    }


    /**
     * 处理所有的公式
     */
    public void dealFormula(Calculator al) {
        // Formula evaluation is handed to the condition; without a condition nothing happens.
        if(condition !=null){
            this.condition.fm2Value(al);
        }
    }

    /**
     * 处理列/行的公式
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if(condition !=null){
            this.condition.modColumnRow(mod);
        }
    }

    /**
     * 返回第几个属性.
     */
    public DataSeriesCondition getAttr(int index){
        // Throws IndexOutOfBoundsException for an index outside 0 to attrCount()-1.
        return (DataSeriesCondition)attrsList.get(index);
    }

    public void addAttr(DataSeriesCondition attr){
        attrsList.add(attr);
    }

    /**
     * 是否包含
     * @param clazz 属性的类名
     * @return 存在返回属性,否则返回null
     */
    public DataSeriesCondition isContains(Class clazz){
        // Matches the exact class name, so an instance of a subclass of clazz is not found. Null
        // entries are skipped, and the first match is returned.
        for(int i=0; i<attrCount(); i++){
            if(getAttr(i) == null){
                continue;
            }
            if(ComparatorUtils.equals(clazz.getName(), getAttr(i).getClass().getName())){
                return getAttr(i);
            }
        }
        return null;
    }

    public void removeAll(){
        attrsList.clear();
    }

    public void remove(Object attr){
        attrsList.remove(attr);
    }

    public String getConditionAttrType() {
        return XML_TAG;
    }

    public void setCondition(AbstractCondition condition){
        this.condition = condition;
    }

    public Condition getCondition(){
        return this.condition;
    }


    /**
     * 设置一下conditionAttr, 给条件属性的标识一下
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * 得到conditionAttr 的名字
     **/
    public String getName(){
        return this.name;
    }

    /**
     * 判断是否能满足condition
     *
     */
    public boolean eval(Object object, Calculator al) {
        // With no condition this always returns false, so the attributes never apply.
        if(condition != null){
            return condition.eval(ChartCondition.getChartObject(object), al);
        }
        return false;
    }

    /**
     * 将XMLable的内容输出到XML.
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The name is always written as an attribute. Each list entry is wrapped in an Attr
        // element, which readXML reads back under AttrList.
        writer.startTAG(XML_TAG).attr("name", name);
        if(attrsList != null && attrCount()>0){
            writer.startTAG("AttrList");
            for(int i=0; i< attrCount(); i++){
                BaseXMLUtils.writeXMLable(writer, getAttr(i), "Attr");
            }
            writer.end();
        }
        if(condition != null){
            BaseXMLUtils.writeXMLable(writer, condition, "Condition");
        }
        writer.end();
    }

    /**
     * 读取XML
     *
     * @param reader 读取XML的reader。
     */
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            // This is the other accepted layout: a ConditionList element whose Condition children
            // are each read as a DataSeriesCondition through ChartXMLCompatibleUtils and then
            // passed through checkCondition.
            if(tagName.equals("ConditionList")){
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if(tagName.equals("Condition")){
                                DataSeriesCondition tmpCon = (DataSeriesCondition) reader.readXMLObject(ChartXMLCompatibleUtils.read65SeriesAttr(reader));
                                addAttr(checkCondition(tmpCon));
                            }
                        }
                    }
                });
            }
            // A missing name attribute keeps the current name.
            if(tagName.equals(XML_TAG)){
                String tmp = null;
                if( (tmp = reader.getAttrAsString("name", null)) != null){
                    this.name = tmp;
                }
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if(tagName.equals("AttrList")){
                                reader.readXMLObject(new XMLReadable() {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            String tagName = reader.getTagName();
                                            if(tagName.equals("Attr")){
                                                DataSeriesCondition tmpCon = (DataSeriesCondition) BaseXMLUtils.readXMLable(reader);
                                                // checkCondition runs before addAttr so that
                                                // repeated content-type attributes collapse into one
                                                // AttrContents instead of piling up.
                                                addAttr(checkCondition(tmpCon));
                                            }
                                        }
                                    }
                                });
                            }
                            if(tagName.equals("Condition")){
                                String conClass = reader.getAttrAsString("class", null);
                                // A condition whose class attribute ends with ChartCondition is
                                // read into a ListCondition. Any other class name is instantiated
                                // from the XML by BaseXMLUtils.
                                if(conClass.endsWith("ChartCondition")){
                                    condition = (AbstractCondition) reader.readXMLObject(new ListCondition());
                                }else{
                                    condition = (AbstractCondition)BaseXMLUtils.readXMLable(reader);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 检查是否与现有的属性有冲突
     **/
    private DataSeriesCondition checkCondition(DataSeriesCondition c){
        // Returns the attribute the caller should add. For a position or style attribute, it takes
        // the list's existing AttrContents or a new one, and removes the existing one from the
        // list. It then copies the incoming fields onto that object and returns it, so the list
        // ends with a single AttrContents, now at its end.
        if(c instanceof AttrPosition){
            AttrContents attrContents = (AttrContents)getConditionInType("AttrContents");
            if(attrContents == null){
                attrContents = new AttrContents("");
            }else {
                remove(attrContents);
            }
            attrContents.setPosition(((AttrPosition)c).getPosition());
            c = attrContents;
        }else if(c instanceof AttrStyle){
            AttrContents attrContents = (AttrContents)getConditionInType("AttrContents");
            if(attrContents == null){
                attrContents = new AttrContents("");
            }else{
                remove(attrContents);
            }
            AttrStyle attrStyle = (AttrStyle)c;
            attrContents.setTextAttr(attrStyle.getTextAttr());
            attrContents.setFormat(attrStyle.getFormat());
            attrContents.setPercentFormat(attrStyle.getPercentFormat());
            c = attrContents;
        }else if(c instanceof AttrContents){
            // A new AttrContents is kept as is when none exists yet. Otherwise its series label,
            // formats, position, guide-line flag and text attributes are copied onto the existing
            // object, which is removed from the list and returned in its place.
            AttrContents attrContents = (AttrContents)getConditionInType("AttrContents");
            if(attrContents == null){
                attrContents = (AttrContents)c;
            }else{
                AttrContents old = (AttrContents)c;
                remove(attrContents);
                attrContents.setSeriesLabel(old.getSeriesLabel());
                attrContents.setFormat(old.getFormat());
                attrContents.setPercentFormat(old.getPercentFormat());
                attrContents.setPosition(old.getPosition());
                attrContents.setShowGuidLine(old.isShowGuidLine());
                attrContents.setTextAttr(old.getTextAttr());
            }
            c = attrContents;
        }else if(c instanceof AttrLine){
            // A line attribute is split in two. Its line style is added to the list directly and
            // any existing AttrColor is removed. An AttrColor holding the line color is returned
            // for the caller to add, so the list keeps at most one AttrColor.
            AttrLine tmp = (AttrLine)c;
            remove(c);
            AttrLineStyle attrLineStyle = new AttrLineStyle(tmp.getSeriesLineStyle());
            addAttr(attrLineStyle);
            AttrColor attrColor = new AttrColor();
            attrColor.setSeriesColor(tmp.getSeriesLineColor());
            if(isContains(AttrColor.class)!=null){
                DataSeriesCondition dd = isContains(AttrColor.class);
                remove(dd);
            }
            c = attrColor;
        }
        return c;
    }

    /**
     * 按类型得到属性列表中的第一个属性
     **/
    public DataSeriesCondition getConditionInType(String type){
        // Compares getConditionType values, so the AttrContents lookups in checkCondition depend
        // on that type string; null entries are skipped.
        if(attrsList !=null && attrCount()>0){
            for(int i=0;i<attrCount();i++){
                DataSeriesCondition condition = getAttr(i);
                if(condition != null && condition.getConditionType().equals(type)){
                    return condition;
                }
            }
        }
        return null;
    }

    /**
     * 克隆
     * @return 克隆对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the list and the condition, so both are replaced. Null entries are
        // dropped from the copy, so its attrCount can be lower than the original's.
        ConditionAttr cas = (ConditionAttr) super.clone();
        if(this.attrsList != null){
            cas.attrsList = new ArrayList();
            for(int i=0; i<attrCount(); i++){
                if(getAttr(i) == null){
                    continue;
                }
                cas.addAttr((DataSeriesCondition) getAttr(i).clone());
            }
        }
        if(condition != null){
            cas.condition = (AbstractCondition)condition.clone();
        }
        return cas;
    }

    /**
     * 判断相等与否
     * @param obj 要判断的对象
     * @return 相等返回true, 否则 false
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof ConditionAttr)){
            return false;
        }
        ConditionAttr ca = (ConditionAttr)obj;
        // Attributes must match in both count and order, so a list holding the same attributes in
        // another order is not equal.
        if(ca.attrCount() != this.attrCount()){
            return false;
        }
        for(int i=0; i<ca.attrCount(); i++){
            if(!ComparatorUtils.equals(ca.getAttr(i), this.getAttr(i))){
                return false;
            }
        }
        if(!ComparatorUtils.equals(ca.condition, this.condition)) {
            return false;
        }
        if(!ca.name.equals(this.name)) {
            return false;
        }
        return true;
    }

    /**
     * seriesList is cast entry by entry to DataSeries; a null list skips the condition matching
     * entirely.
     */
    public JSONObject toJSONObject(List seriesList) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("conditionAttrType",this.getConditionAttrType());
        if(attrsList != null && attrCount()>0){
            // Each list slot gives one JSON entry. An entry that is not a DataSeriesCondition,
            // such as null, becomes an empty object so that positions still line up with the list.
            Object ja[] = new Object[attrsList.toArray().length];
            Object o[] = attrsList.toArray();
            for(int i = 0; i < ja.length; i++){
                JSONObject sJo = new JSONObject();
                Object obj = o[i];
                if(obj instanceof DataSeriesCondition){
                    DataSeriesCondition dsc = (DataSeriesCondition)obj;
                    sJo.put("attrType",dsc.getConditionType());
                    sJo.put("attr",dsc.toJSONObject());
                }
                ja[i] = sJo;
            }
            jo.put("attrList",ja);
        }
        if (StringUtils.isNotEmpty(this.name)) {
            jo.put("name", name);
        }
        if (this.condition != null && seriesList != null) {
            //条件过滤出来的系列和该系列下面的数据点
            List series = new ArrayList();
            List dataPoint = new ArrayList();
            // One calculator is created per call and shared by every series and point evaluation
            // in it.
            Calculator cal = Calculator.createCalculator();
            for (int i = 0, size = seriesList.size(); i < size; i++) {
                DataSeries ds = (DataSeries) seriesList.get(i);
                if (condition.eval(ChartCondition.getChartObject(ds), cal)) {
                    // Output indices are the raw zero-based ones, while the condition saw them
                    // one-based through getChartObject. For example, a matched series at index 0
                    // is listed as 0 but was tested as series 1.
                    series.add(new Integer(ds.getSeriesIndex()));
                }
                // Points are tested even when their series did not match, so ConditionDataPoint
                // can list points of unmatched series.
                for (int j = 0; j < ds.getDataPointCount(); j++) {
                    DataPoint tempDataPoint = ds.getDataPoint(j);
                    if (condition.eval(ChartCondition.getChartObject(tempDataPoint), cal)) {
                        JSONObject pjo = new JSONObject();
                        pjo.put("series",ds.getSeriesIndex());
                        pjo.put("category",ds.getDataPoint(j).getCategoryIndex());
                        dataPoint.add(pjo);
                    }
                }
            }
            jo.put("ConditionDataSeries",series.toArray());
            jo.put("ConditionDataPoint",dataPoint.toArray());
        }
        return jo;
    }
}
