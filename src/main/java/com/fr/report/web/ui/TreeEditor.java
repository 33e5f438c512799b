/*
 * Builds a tree widget's client configuration and node data from a stack of per-layer dictionaries
 * in treeNodeAttr, with display and value options held in treeAttr. createJSONData chooses one of
 * three paths: a keyword-filter walk over every layer, a one-layer load for an expanded node when
 * the tree is ajax, or a full recursive walk. Each path pushes namespaces onto the Calculator
 * before dictionaries and conditions are evaluated. Each path also writes the model picked at each
 * layer into a session attribute "layerMap", so deeper layers can see their ancestors' values. The
 * start, limit and count fields carry paging state across the recursive walk calls of one request.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.condition.Condition;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.TreeLayerNameSpace;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.WidgetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 编辑树
 */
public class TreeEditor extends WriteAbleRepeatEditor {
    /**
     * Display and value options; most accessors below only delegate to it, so replacing it through
     * setTreeAttr changes all of them at once.
     */
    protected TreeAttr treeAttr = new TreeAttr(false);
    /**
     * One entry per tree layer, root first. The walks read treeNodeAttr[index], and the array
     * length decides which layer is the last one. Null means no layers are configured.
     */
    protected TreeNodeAttr[] treeNodeAttr;
    /**
     * Collects the layers read by readXML, so each TreeNodeAttr tag appends a layer instead of
     * replacing the array. Nothing here clears it, so a second read into the same instance keeps
     * the earlier layers.
     */
    private List treeNodeList = new ArrayList();
    /**
     * Only stored, returned and compared by reference in equals; nothing else in this class reads
     * it.
     */
    private Map depandenceMap = null;//依赖关系map

    //分页参数
    private int start = 0;//开始索引:过滤和去重时用
    /**
     * Maximum number of nodes to add; 0 means no cap. Each recursion level checks it before taking
     * the next entry.
     */
    private int limit = 0;//返回的个数:过滤和去重时用
    /**
     * Nodes added so far in the current walk. It is a field so that every recursion level shares
     * one total and stops once the limit is reached.
     */
    private int count = 0;//计数器:过滤和去重时用

    public TreeEditor() {

    }

    public String getXType() {
        return "tree";
    }

    public boolean isEditor() {
        return false;
    }

    public TreeAttr getTreeAttr() {
        return treeAttr;
    }

    public void setTreeAttr(TreeAttr treeAttr) {
        this.treeAttr = treeAttr;
    }

    public TreeNodeAttr[] getTreeNodeAttr() {
        return treeNodeAttr;
    }

    public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr) {
        this.treeNodeAttr = treeNodeAttr;
    }

    /**
     * 是否多选
     *
     * @return 多选则返回true
     */
    public boolean isMultipleSelection() {
        return treeAttr.isMultipleSelection();
    }

    /**
     * 设置是否多选
     *
     * @param multipleSelection 是否多选
     */
    public void setMultipleSelection(boolean multipleSelection) {
        treeAttr.setMultipleSelection(multipleSelection);
    }

    /**
     * 返回分隔符
     *
     * @return 分隔符
     */
    public String getDelimiter() {
        return treeAttr.getDelimiter();
    }

    /**
     * 设置分隔符
     *
     * @param delimiter 分隔符
     */
    public void setDelimiter(String delimiter) {
        treeAttr.setDelimiter(delimiter);
    }

    /**
     * 返回开始标签
     *
     * @return 开始标签
     */
    public String getStartSymbol() {
        return treeAttr.getStartSymbol();
    }

    /**
     * 设置开始标签
     *
     * @param startSymbol 开始标签
     */
    public void setStartSymbol(String startSymbol) {
        treeAttr.setStartSymbol(startSymbol);
    }

    /**
     * 返回结束标签
     *
     * @return 结束标签
     */
    public String getEndSymbol() {
        return treeAttr.getEndSymbol();
    }

    /**
     * 设置结束标签
     *
     * @param endSymbol 结束标签
     */
    public void setEndSymbol(String endSymbol) {
        treeAttr.setEndSymbol(endSymbol);
    }

    /**
     * 是否返回数组
     *
     * @return 返回数组返回true
     */
    public boolean isReturnArray() {
        return treeAttr.isReturnArray();
    }

    /**
     * 设置是否返回数组
     *
     * @param returnArray 是否返回数组
     */
    public void setReturnArray(boolean returnArray) {
        treeAttr.setReturnArray(returnArray);
    }

    /**
     * 是否级联
     *
     * @return true 级联
     */
    public boolean isCascade() {
        return treeAttr.isCascade();
    }

    /**
     * 设置是否级联
     *
     * @param f2s 是否级联
     */
    public void setCascade(boolean f2s) {
        treeAttr.setCascade(f2s);
    }

    /**
     * 是否ajax树
     */
    public boolean isAjax() {
        return treeAttr.isAjax();
    }

    public void setAjax(boolean ajax) {
        treeAttr.setAjax(ajax);
    }


    /**
     * 返回所有依赖的列名
     */
    public String[] dependence(Calculator calculator) {
        if (this.treeNodeAttr == null) {
            return new String[0];
        }
        int len = treeNodeAttr.length;
        String[] allDependence = new String[0];
        for (int i = 0; i < len; i++) {
            // addAll puts the new layer's names before the accumulated ones, so later layers come
            // first: layer 0 with {a} and layer 1 with {b} yield {b, a}.
            allDependence = (String[]) ArrayUtils.addAll(this.treeNodeAttr[i].getDictionary().getDependence(calculator), allDependence);
        }
        return allDependence;
    }

    /**
     * 依赖关系表
     *
     * @return 依赖关系表
     */
    public Map getDepandenceMap() {
        return depandenceMap;
    }

    /**
     * 设置依赖关系表
     *
     * @param depandenceMap 依赖关系表
     */
    public void setDepandenceMap(Map depandenceMap) {
        this.depandenceMap = depandenceMap;
    }

    /**
     * 生成树数据
     *
     * @param sessionID     sessionID
     * @param cal           运算器
     * @param req           请求
     * @return 树数据
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest req) throws Exception {
        // The superclass runs first. A non-empty "filter" parameter then takes precedence over the
        // ajax setting, so a filtered request walks all layers even for an ajax tree.
        super.createJSONData(sessionID, cal, req);
        // 过滤关键字
        if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "filter"))) {
            return loadFilterTreeData(sessionID, cal, req);
        }
        return getTreeAttr().isAjax() ? loadAjaxTreeData(sessionID, cal, req) : this.loadDirectTreeData(sessionID, cal, req);
    }

    public JSONObject createJSONConfig(Object data, Repository repo, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(data, repo, cal);
        jo.put("render", true);
        try {
            // Only this put has its JSONException caught and logged; a failure in any other put
            // propagates to the caller.
            jo.put("autoMode", true);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        jo.put("mode", "remote");
        jo.put("async", treeAttr.isAjax());
        jo.put("mutiSelection", treeAttr.isMultipleSelection());
        jo.put("f2scascade", treeAttr.isFather2son());
        jo.put("s2fcascade", treeAttr.isSon2father());
        // The delimiter and start/end symbols matter only when a multi-select tree returns a
        // joined string instead of an array. Each one is sent only when it is not empty.
        if (treeAttr.isMultipleSelection() && !treeAttr.isReturnArray()) {
            jo.put("returnArray", false);
            if (!StringUtils.isEmpty(treeAttr.getDelimiter())) {
                jo.put("delimiter", treeAttr.getDelimiter());
            }
            if (!StringUtils.isEmpty(treeAttr.getStartSymbol())) {
                jo.put("startSymbol", treeAttr.getStartSymbol());
            }
            if (!StringUtils.isEmpty(treeAttr.getEndSymbol())) {
                jo.put("endSymbol", treeAttr.getEndSymbol());
            }
        }

        // Uses the same calculator as the data paths; the key is left out when no layer declares a
        // dependency.
        String[] dependences = dependence(cal);
        if (!ArrayUtils.isEmpty(dependences)) {
            jo.put("dependence", dependences);
        }

        return jo;
    }

    /**
     * 加载Ajax方式的树数据
     *
     * @param sessionID sessionID
     * @param cal       运算器
     * @param request   请求
     * @return 当前层的节点数据
     * @throws Exception
     */
    private JSONArray loadAjaxTreeData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest request) throws Exception {
        // "id" is the hyphen path of the node being expanded, for example "2-5". Its segment count
        // is the 0-based layer whose children are loaded, so "2-5" gives index 2. A missing id
        // means the root layer, index 0.
        String selectedValues = WebUtils.getHTTPRequestParameter(request, "id");
        String selectedValue = WebUtils.getHTTPRequestParameter(request, "value");
        int index = 0;
        if (selectedValues != null) {
            index = selectedValues.split("-").length;
        }
        TreeLayerNameSpace tns = null;
        if (selectedValue != null) {
            Map layerMap = (Map) sessionID.getAttribute("layerMap");
            if (layerMap == null) {
                layerMap = new HashMap();
                sessionID.setAttribute("layerMap", layerMap);
            }
            // Stores the expanded node's value under key index. This matches the index+1 key used
            // when that node's own layer (index-1) was listed, so conditions on the child layer
            // can read it.
            layerMap.put(Integer.toString(index), selectedValue);
            tns = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(tns);
        }

        // The finally block pops the layer namespace even when loading throws, which keeps the
        // calculator's namespace stack balanced for later calls.
        try {
            return loadAjaxTreeNode(sessionID, selectedValues, index, cal, request);
        } finally {
            if (tns != null) {
                cal.removeNameSpace(tns);
            }
        }
    }

    private JSONArray loadAjaxTreeNode(SessionIDInfor sessionID, String selectedValues, int index, Calculator cal, HttpServletRequest request) throws Exception {
        // Returns null when no layers are configured. Otherwise index must be below the layer
        // count, or the array access throws.
        if (getTreeNodeAttr() == null) {
            return null;
        }

        TreeNodeAttr tna = getTreeNodeAttr()[index];
        List list = new ArrayList();
        produceAjaxTreeNode(sessionID, tna, selectedValues, index, list, cal, request);

        return JQNode.toJSONArray(list);
    }

    /**
     * Lists one layer's children for an ajax expand, with optional de-duplication and prefix
     * paging. Results go into list; nothing is returned.
     */
    private void produceAjaxTreeNode(SessionIDInfor sessionInfor, TreeNodeAttr tna, String selectedValues, int index, List list, Calculator cal, HttpServletRequest request) throws Exception {

        ParameterMapNameSpace paramSpace = null;
        WidgetService.DependenceNameSpace dependenceSpace = null;
        // 父控件变化时，要刷新当前节点面板，重新计算当前面板上绑定的依赖，清空一下字典
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
            paramSpace = ParameterMapNameSpace.create(sessionInfor.getParameterMap4Execute());
            dependenceSpace = new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
            cal.pushNameSpace(paramSpace);
            cal.pushNameSpace(dependenceSpace);

            tna.getDictionary().reset();
        }

        // 分页参数设置
        String startIndex = WebUtils.getHTTPRequestParameter(request, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(request, "limitIndex");
        // These locals shadow the start and limit fields, so ajax paging leaves the shared walk
        // state untouched.
        int start = 0, limit = 0;
        // A missing or non-numeric startIndex leaves both values at 0 (no skip, no cap). If
        // startIndex parses but limitIndex fails, start keeps its parsed value and limit stays 0.
        try {
            start = Integer.valueOf(startIndex).intValue();
            limit = Integer.valueOf(limitIndex).intValue();
        } catch (Exception e) {
            // 不处理
        }

        Iterator entryItor = tna.getDictionary().entrys(cal);
        Condition cs = tna.getDictionary().getCondition();
        int i = 1;
        Set set = new HashSet();
        int pageCount = 0;
        int maxCount = 0;
        while (entryItor.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryItor.next();

            // maxCount counts only nodes actually added, so with limit 10 the loop stops after the
            // tenth added node, whatever was skipped before it.
            if (limit != 0 && maxCount >= limit) {
                break;
            }

            Object model = mv.getModel();
            Map layerMap = (Map) sessionInfor.getAttribute("layerMap");
            if (layerMap == null) {
                layerMap = new HashMap();
                sessionInfor.setAttribute("layerMap", layerMap);
            }
            // The candidate's model goes under key index+1 before the condition runs, overwriting
            // the previous candidate at this layer.
            layerMap.put(index + 1 + "", model);

            Object view = mv.getView();

            // Entries that fail the dictionary condition are dropped before an id is assigned, so
            // they leave no gap in numbering.
            if (cs != null && !cs.eval(model, cal)) {
                continue;
            }

            Object txt = null;
            String id;
            // Ids count condition-passing entries from 1. Root ids are "1", "2"; under expanded
            // node "3" they become "3-1", "3-2". Duplicates and entries skipped by paging still
            // consume a number.
            if (index == 0) {
                id = "" + i++;
            }
            // 生成当前节点
            else {
                id = selectedValues + "-" + i++;
            }

            if (isRemoveRepeat()) {
                // De-duplication is by the whole entry in a per-call set. Paging then counts
                // distinct entries: with start 10, the first ten distinct entries are skipped and
                // the eleventh is the first added.
                if (!set.contains(mv)) {//去重
                    set.add(mv);
                    if (set.size() > start) {
                        list.add(new JQNode(id, WidgetService.toJSONString(model, request),
                                WidgetService.toJSONString(view, request), this.treeNodeAttr.length != index + 1));
                        maxCount++;
                    }
                }
            } else {
                // Without de-duplication, paging counts every condition-passing entry, including
                // repeated ones.
                pageCount++;
                if (pageCount > start) {//分页
                    list.add(new JQNode(id, WidgetService.toJSONString(model, request),
                            WidgetService.toJSONString(view, request), this.treeNodeAttr.length != index + 1));
                    maxCount++;
                }
            }
        }

        // Pops in reverse push order. Both namespaces are null unless reload was requested.
        cal.removeNameSpace(dependenceSpace);
        cal.removeNameSpace(paramSpace);
    }

    /**
     * Builds the whole tree in one pass. The parameter and dependence namespaces are pushed
     * unconditionally here, unlike the filter path, which pushes them only on reload.
     */
    private JSONArray loadDirectTreeData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest request) throws Exception {
        List nodeList = new ArrayList();

        ParameterMapNameSpace paramSpace = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
        WidgetService.DependenceNameSpace dependenceSpace = new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
        cal.pushNameSpace(paramSpace);
        cal.pushNameSpace(dependenceSpace);

        // A fresh set per request scopes de-duplication to this response. The walk fills a flat
        // list of nodes, each carrying its parent id.
        List jqList = generatedDirectTreeData(sessionID, cal, request, nodeList, new HashSet());

        cal.removeNameSpace(dependenceSpace);
        cal.removeNameSpace(paramSpace);

        // Turns the flat parent-id list into the nested JSON the client receives.
        return JQNode.QNode.createTreeNode(jqList);
    }

    private JSONArray loadFilterTreeData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest request) throws Exception {
        List jqList = generatedFilterTreeData(sessionID, cal, request, new ArrayList(), new HashSet());
        return JQNode.QNode.createTreeNode(jqList);
    }

    private List generatedDirectTreeData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest request, List nodeList, Set set) throws Exception {
        // Clears the shared paging fields so the full walk has no skip and no cap, whatever a
        // previous filtered request left behind.
        start = 0;
        limit = 0;
        count = 0;
        // The root level uses parent id "0" and an empty keyword.
        traversalTreeData(sessionID, cal, request, Utils.objectToString(new Integer(0)), 0, nodeList, set, "", 0);
        return nodeList;
    }

    // 树过滤
    private List generatedFilterTreeData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest request, List nodeList, Set set) throws Exception {
        // 分页参数设置
        String startIndex = WebUtils.getHTTPRequestParameter(request, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(request, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(request, "filter");

        // Parses paging into the shared fields so all recursion levels see it; parse failures
        // behave as in produceAjaxTreeNode.
        start = 0;
        limit = 0;
        try {
            start = Integer.valueOf(startIndex).intValue();
            limit = Integer.valueOf(limitIndex).intValue();
        } catch (Exception e) {
            // 不处理
        }
        count = 0;
        WidgetService.DependenceNameSpace dn = null;
        ParameterMapNameSpace parameterSpace = null;
        // 父控件变化时，要刷新当前节点面板，重新计算当前面板上绑定的依赖，清空一下字典
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
            // Resets every layer's dictionary, not just one, because the filter walk evaluates all
            // layers.
            resetAllDictionary();
            parameterSpace = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
            dn = new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
            cal.pushNameSpace(parameterSpace);
            cal.pushNameSpace(dn);
        }

        traversalTreeData(sessionID, cal, request, Utils.objectToString(new Integer(0)), 0, nodeList, set, filter, 0);
        return nodeList;
    }

    /**
     * 重置所有节点下的字典
     */
    private void resetAllDictionary() {
        // Requires treeNodeAttr to be non-null.
        int len = treeNodeAttr.length;
        for (int i = 0; i < len; i++) {
            this.treeNodeAttr[i].getDictionary().reset();
        }
    }

    /**
     * Walks the layers depth-first, from layer index to the last layer, adding matching nodes to
     * nodeList. tempCount is passed by value: a child level continues from its parent's count, but
     * its increments do not flow back. For example, after root node 1 is counted (1), its children
     * count 2, 3. Root node 2 then counts 2 again.
     */
    private void traversalTreeData(SessionIDInfor sessionInfor, Calculator cal, HttpServletRequest request, String parentId, int index, List nodeList, Set set, String filter,
                                   int tempCount) throws Exception {
        // 超出最后一层时结束递归
        if (index == treeNodeAttr.length) {
            return;
        }

        int i = 1;
        Dictionary dictionary = this.treeNodeAttr[index].getDictionary();
        Iterator entryIterator = dictionary.entrys(cal);
        Condition cs = dictionary.getCondition();
        while (entryIterator.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) entryIterator.next();

            if (limit != 0 && count >= limit) {
                break;
            }

            Object model = mv.getModel();
            Map layerMap = (Map) sessionInfor.getAttribute("layerMap");
            if (layerMap == null) {
                layerMap = new HashMap();
                sessionInfor.setAttribute("layerMap", layerMap);
            }

            layerMap.put(Utils.objectToString(new Integer(index + 1)), model);
            TreeLayerNameSpace tns = new TreeLayerNameSpace(layerMap);
            // The temporary layer namespace exposes the candidate's model to the condition. The
            // finally block pops it even when continue skips the entry.
            cal.pushNameSpace(tns);

            Object view = mv.getView();

            try {
                if (cs != null && !cs.eval(model, cal)) {
                    continue;
                }
            } finally {
                cal.removeNameSpace(tns);
            }

            // 过滤
            boolean leaf = true;
            // 如果当前层不是叶子层
            if (index < (this.treeNodeAttr.length - 1)) {
                // For non-last layers, leaf becomes true only when no entry in any deeper layer
                // under this node contains the keyword. That check rescans the descendant
                // dictionaries for every candidate node.
                leaf = skipNode(filter, sessionInfor, cal, index + 1);
            }

            // The keyword is matched as a case-sensitive substring of the view or model text. A
            // node is dropped only when its own text misses the keyword and no descendant matches,
            // so ancestors of a match stay visible.
            boolean flag = StringUtils.isNotBlank(filter) && (view.toString().indexOf(filter) < 0) && model.toString().indexOf(filter) < 0;
            if (flag && leaf) {
                continue;
            }

            Object txt = null;
            String nodeId;
            if (index == 0) {
                // Ids count kept entries from 1 within each parent, joined with hyphens, for
                // example "2-3". i advances only after a node passes the condition and filter
                // checks.
                nodeId = Utils.objectToString(new Integer(i));
            }
            // 生成当前节点
            else {
                nodeId = parentId + "-" + i;
            }

            if (isRemoveRepeat()) {
                // The de-dup key pairs the parent id with the entry, and the set is shared across
                // the whole walk. Its size therefore counts distinct nodes tree-wide when it is
                // compared with start.
                if (!set.contains(new JQNode.Node(parentId, mv))) {// 去重
                    set.add(new JQNode.Node(parentId, mv));
                    if (set.size() > start) {
                        nodeList.add(new JQNode.QNode(nodeId, parentId, WidgetService.toJSONString(model, request),
                                WidgetService.toJSONString(view, request), this.treeAttr.isMultipleSelection(), 0, true, leaf ? false : true));
                        count++;
                    }
                }
            } else {
                // 分页
                tempCount++;
                if (tempCount > start) {
                    nodeList.add(new JQNode.QNode(nodeId, parentId, WidgetService.toJSONString(model, request),
                            WidgetService.toJSONString(view, request), this.treeAttr.isMultipleSelection(), 0, true, leaf ? false : true));
                    count++;
                }
            }

            // 分层加入NS
            TreeLayerNameSpace tns1 = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(tns1);

            if (index < this.treeNodeAttr.length - 1) {
                // Children are walked even when this node was skipped by paging or de-duplication.
                traversalTreeData(sessionInfor, cal, request, nodeId, index + 1, nodeList, set, filter, tempCount);
            }

            cal.removeNameSpace(tns1);

            i++;
        }
    }

    /**
     * 这个方法判断子节点是否过滤
     *
     * @param filter       过滤关键字
     * @param sessionInfor sessionID
     * @param cal          运算器
     * @param index        子节点所在层
     * @return 该层及以下都没有匹配的节点时返回true
     */
    private boolean skipNode(String filter, SessionIDInfor sessionInfor, Calculator cal, int index) {
        // Returns false as soon as a condition-passing entry in layer index, or any deeper layer
        // below such an entry, contains the keyword in its model or view text. Returns true when
        // none does.
        Dictionary dictionary = this.treeNodeAttr[index].getDictionary();
        Iterator entryIterator = dictionary.entrys(cal);
        Condition cs = dictionary.getCondition();
        while (entryIterator.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) entryIterator.next();
            Object model = mv.getModel();
            Map layerMap = (Map) sessionInfor.getAttribute("layerMap");
            if (layerMap == null) {
                layerMap = new HashMap();
                sessionInfor.setAttribute("layerMap", layerMap);
            }
            // Writes the candidate under key index+1, overwriting whatever the caller's own walk
            // stored for this layer.
            layerMap.put(Utils.objectToString(new Integer(index + 1)), model);
            TreeLayerNameSpace tns = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(tns);
            Object view = mv.getView();
            try {
                if (cs != null && !cs.eval(model, cal)) {
                    continue;
                }
            } finally {
                cal.removeNameSpace(tns);
            }
            // 当前层有匹配过滤关键字的节点
            if (model.toString().indexOf(filter) > -1 || view.toString().indexOf(filter) > -1) {
                return false;
            }

            TreeLayerNameSpace tns1 = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(tns1);
            // 如果是叶子层，不用再遍历下一层了
            if (index < (this.treeNodeAttr.length - 1)) {
                if (!skipNode(filter, sessionInfor, cal, index + 1)) {
                    return false;
                }
            }
            cal.removeNameSpace(tns1);
        }

        return true;
    }


    /**
     * Called once per child element. A TreeAttr tag replaces the options; each TreeNodeAttr tag
     * appends a layer in document order and rebuilds the array.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TreeAttr")) {
                TreeAttr ta = new TreeAttr();
                ta.readXML(reader);
                setTreeAttr(ta);
            } else if (tagName.equals("TreeNodeAttr")) {
                TreeNodeAttr tna = new TreeNodeAttr();
                reader.readXMLObject(tna);
                treeNodeList.add(tna);
                setTreeNodeAttr((TreeNodeAttr[]) treeNodeList.toArray(new TreeNodeAttr[treeNodeList.size()]));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.treeAttr != null) {
            this.treeAttr.writeXML(writer);
        }

        if (treeNodeAttr != null) {
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                // Each layer is wrapped in a TreeNodeAttr tag, which is the tag readXML looks for.
                writer.startTAG("TreeNodeAttr");
                treeNodeAttr[i].writeXML(writer);
                writer.end();
            }

        }
    }

    /**
     * 比较相等
     *
     * @param o 判断对象
     * @return 返回是否相等
     * @see Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // depandenceMap must be the same object, not just an equal map, for two editors to be
        // equal.
        return o instanceof TreeEditor
                && super.equals(o)
                && ComparatorUtils.equals(this.treeAttr, ((TreeEditor) o).treeAttr)
                && ComparatorUtils.equals(this.treeNodeAttr, ((TreeEditor) o).treeNodeAttr)
                && this.depandenceMap == ((TreeEditor) o).depandenceMap;
    }

    public Object clone() throws CloneNotSupportedException {
        TreeEditor wte = (TreeEditor) super.clone();
        if (treeAttr != null) {
            // The clone gets its own TreeAttr and layers, so a change to one editor leaves the other.
            wte.treeAttr = (TreeAttr) this.treeAttr.clone();
        }

        // Each layer is cloned one by one into a new array, so editing a layer in the copy does
        // not reach the original's array.
        if (treeNodeAttr != null) {
            List list = new ArrayList();
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                list.add(treeNodeAttr[i].clone());
            }
            wte.treeNodeAttr = (TreeNodeAttr[]) list.toArray(new TreeNodeAttr[list.size()]);
        }

        return wte;
    }
}
