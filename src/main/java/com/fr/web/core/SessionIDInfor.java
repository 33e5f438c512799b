/*
 * Base record of one viewing session: creation and last-access times for the idle timeout, the
 * session id, named attributes, raw execute parameters, and registries of image ids and chart
 * nodes. Subclasses supply the title, data source, widget lookup, release and variable resolution.
 * asNameSpace exposes a session to formulas. It looks the session up by id once, then answers
 * "sessionID", then raw parameters, then the subclass's resolveVariable.
 */
package com.fr.web.core;

import com.fr.base.core.Attachment;
import com.fr.data.TableDataSource;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;
import com.fr.report.web.ui.Widget;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.SessionDealWith;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SessionIDInfor implements Serializable {
    protected long lastTime;                                            // 一次请求最后返回的时间
    /**
     * Fixed at construction, while lastTime moves forward with updateTime.
     */
    protected final long startTime = System.currentTimeMillis();        // request开始时间
    protected String sessionID;                                 // SessionID
    protected String remoteAddress;                             //远程地址，为了记录日志而存在
    protected String bookPath;                                  // 存放模板文件的路径，在历史查询和设计器中打开超链连接时可能用到
    protected Map attributeMap = new HashMap(2);                  //模板直接带出来的东东，一般就只有cell

    protected Map parameterMap4Execute;                  // 执行报表的参数:
    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes.
     */
    private static final long SESSION_TIMEOUT = 1000 * 60 * 5;// 默认的超时时间

    //存放图片的ID
    protected List imageList = new ArrayList();

    //存放图表节点的map
    protected Map chartMap = new HashMap();
    /**
     * SessionID所对应的标题
     */
    protected String webTitle = null;

    /**
     * When set, it is returned directly instead of processing the raw parameters again on each
     * call.
     */
    protected Map resolvedParameterMap4Exe = null;

    public long getLastTime() {
        return lastTime;
    }

    /**
     * 更新时间
     */
    public void updateTime() {
        this.lastTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 判断是否超时
     */
    public boolean isTimeout() {
        // Exactly 300000 ms of idleness is not a timeout; one millisecond more is.
        long tt = System.currentTimeMillis();
        return tt - lastTime > SESSION_TIMEOUT;
    }

    /**
     * 得到SessionID
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * 设置SessionID
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * 获取报表的远程地址
     *
     * @return 例如:登录地址:127.0.0.1
     */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * 返回报表的标题，就是放在window的左上角，还是放在html那个Title那里
     *
     * @return 标题
     */
    public abstract String getWebTitle();

    /**
     * 释放本身。
     */
    public abstract void release();

    /**
     * 返回Widget
     */
    public abstract Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * 生成表达式环境
     */
    public Calculator createSessionCalculator(HttpServletRequest req,
                                              HttpServletResponse res) {
        Calculator c = Calculator.createCalculator();
        return c;
    }

    public Calculator createSessionCalculator() throws Exception {
        // Passes null for the request and response, so overrides reached through here must cope
        // with having no request.
        return createSessionCalculator(null, null);
    }

    /**
     * 获取数据源
     */
    public abstract TableDataSource getTableDataSource();

    /**
     * 返回所有的参数
     */
    public synchronized Map getParameterMap4Execute() {
        // Copies the processed map into a new HashMap, so callers can add or remove keys without
        // touching the session; the values themselves are shared. Gives null when processing gives
        // null.
        Map para = getParameterMap4Execute4Consisent();
        if (para == null) {
            return null;
        }
        Iterator iter = para.entrySet().iterator();
        Map p = new HashMap();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object origin = entry.getValue();
            p.put(key, origin);
        }
        return p;
    }

    /**
     * Without a cached resolved map, the raw parameters go through WebUtils on every call.
     */
    public synchronized Map getParameterMap4Execute4Consisent() {
        if (resolvedParameterMap4Exe == null) {
            return WebUtils.dealWithExecuteParamMap(parameterMap4Execute);
        }
        return resolvedParameterMap4Exe;
    }

    /**
     * Reads the raw map, so values are not processed by WebUtils.
     */
    public Object getParameterValue(String key) {
        if (parameterMap4Execute != null) {
            return parameterMap4Execute.get(key);
        }
        return null;
    }

    /**
     * 对象属性的存取方法
     */
    public void setAttribute(String name, Object value) {
        attributeMap.put(name, value);
    }

    /**
     * @param name 属性名
     * @return 参数值
     */
    public Object getAttribute(String name) {
        return attributeMap.get(name);
    }

    /**
     * @param name 属性名
     * @return 参数值
     */
    public Object removeAttribute(String name) {
        return attributeMap.remove(name);
    }

    /**
     * 添加图片
     * 由于采用了Attachement机制，让图片ID统一管理。
     * 此处只返回图片的ID.
     *
     * @param img 要存收的图片
     * @return 图片的ID
     */
    public String addImage(Image img) {
        // The attachment is registered globally; its id is kept so a subclass can remove it when
        // clearing.
        Attachment attachment = AttachmentService.getInstance().addAttachment(img);
        imageList.add(attachment.getID());
        return attachment.getID();
    }

    /**
     * 把图表节点放进chartMap
     */
    public void add2ChartMapWithID(String id, Object chart) {
        chartMap.put(id, chart);
    }

    public Object getObjInChartMap(Object id) {
        return chartMap.get(id);
    }


    public boolean chartMapContainsKey(Object id) {

        return chartMap.containsKey(id);
    }

    // 默认不做任何清理，由子类覆盖
    public void clearImagesAndChartMap() {
    }

    protected abstract Object resolveVariable(Object vn, Calculator c);

    /**
     * The id is resolved to a session when the name space is created, not on each lookup.
     */
    public static NameSpace asNameSpace(final String sessionID) {
        return new SessionIDInforNameSpace(sessionID);
    }

    private final static class SessionIDInforNameSpace extends AbstractNameSpace {
        SessionIDInfor info;

        SessionIDInforNameSpace(String sessionID) {
            // Null when no session is registered for the id, and then every variable resolves to
            // null.
            info = SessionDealWith.getSessionIDInfor(sessionID);
        }

        public Object getVariable(Object vn, Calculator calculator) {
            if (info == null) {
                return null;
            }
            if (vn instanceof String) {
                String s = (String) vn;
                if ("sessionID".equals(s)) {
                    return info.getSessionID();
                }
                Object v = info.getParameterValue(s);
                // A parameter whose value is null falls through to resolveVariable.
                if (v != null) {
                    return v;
                }
            }
            return info.resolveVariable(vn, calculator);
        }

    }

}
