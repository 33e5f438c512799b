/*
 * Maps one row of the printer offset table, and holds the queries and deletes over it and over the
 * link table, whose rows let a child IP use another IP's row. getList finds the row in force for
 * an IP and a report. insertOrUpdate saves either kind of row. removeSetting clears an IP's own
 * rows, the links others hold to them, and the IP's own links to others. These methods read no
 * fields of the instance they are called on, and each opens its own session from
 * SetPrinterOffsetService.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.service.SetPrinterOffsetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表SET_PRINTER_OFFSET的一行: 某IP对某报表(I_SIGN为"SINGLE")或所有报表(I_SIGN为"ALL", 报表名为空)
 * 的打印偏移. 其他IP可经OFFSET_IP_RELATIVE表沿用这一行的偏移.
 */
public class PrinterOffsetAction {

    public static final String TABLE_NAME = "SET_PRINTER_OFFSET";

    /**
     * With the -1 default, a new instance counts as unsaved, so saving it adds a row.
     */
    private long id = -1;

    private String IP = "";

    private String CPTNAME = "";

    private float OFFSET_X = 0;

    private float OFFSET_Y = 0;

    private String I_SIGN = "";

    /**
     * 映射的属性名与列名都和本类的属性名相同, 改名时要一起改.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrinterOffsetAction.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", 4, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("IP", 12, "IP", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("CPTNAME", 12, "CPTNAME", new ColumnSize(50), true),
                    new CommonFieldColumnMapper("OFFSET_X", 6, "OFFSET_X", new ColumnSize(50), true),
                    new CommonFieldColumnMapper("OFFSET_Y", 6, "OFFSET_Y", new ColumnSize(50), true),
                    new CommonFieldColumnMapper("I_SIGN", 12, "I_SIGN", new ColumnSize(10), true)});

    public PrinterOffsetAction() {
    }

    /**
     * @param offset 横向与纵向的偏移
     */
    public PrinterOffsetAction(long id, String IP, float[] offset, String cptName, String iSign) {
        this.id = id;
        this.IP = IP;
        // offset needs at least two entries, X then Y; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        this.OFFSET_X = offset[0];
        this.OFFSET_Y = offset[1];
        this.CPTNAME = cptName;
        this.I_SIGN = iSign;
    }

    /**
     * 找IP对报表的偏移设置: 有IP自己的设置时用自己的, type.IP设为该IP;
     * 否则用它经关联表沿用的其他IP的设置, type.IP设为那个IP. 都没有时为空表, type不变.
     */
    public List getList(String IP, String cptName, String iSign, SetPrinterOffsetService.Type type) {
        DAOSession session = SetPrinterOffsetService.createDAOSession();
        Map fields = new HashMap();
        fields.put("IP", IP);
        fields.put("CPTNAME", cptName);
        fields.put("I_SIGN", iSign);
        // IP, report name and sign must all match, so an IP's "ALL" row is not found when "SINGLE"
        // is asked for a report.
        List own = session.listByFieldValues(PrinterOffsetAction.class, fields);
        // The IP's own rows win, and the links are read only when it has none.
        if (!own.isEmpty()) {
            type.setIP(IP);
            return own;
        }
        List result = new ArrayList();
        List links = session.listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", IP);
        for (Iterator it = links.iterator(); it.hasNext(); ) {
            OffsetIPRelativeAction link = (OffsetIPRelativeAction) it.next();
            // A link whose mother row no longer loads is skipped.
            PrinterOffsetAction mother = (PrinterOffsetAction) session.load(PrinterOffsetAction.class, link.getMotherId());
            if (mother != null && ComparatorUtils.equals(mother.getCptName(), cptName)
                    && ComparatorUtils.equals(mother.getISign(), iSign)) {
                result.add(mother);
                // When several links match, type ends with the IP of the last match in list order.
                type.setIP(mother.getIP());
            }
        }
        return result;
    }

    /**
     * 保存或更新一行(本类或OffsetIPRelativeAction), id小于0时新增.
     */
    public boolean insertOrUpdate(Object obj) {
        try {
            // Callers see any RuntimeException from the save as a logged false, not as a thrown
            // exception.
            return SetPrinterOffsetService.createDAOSession().saveOrUpdate(obj);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 删掉IP自己的设置与它对其他IP设置的沿用. parameter含IP, 可再含CPTNAME与I_SIGN.
     */
    public void removeSetting(Map parameter) {
        // Own rows go first, together with the links others hold to them, and then this IP's links
        // to other IPs.
        deleteByMap(parameter);
        removeLinkSetting(parameter);
    }

    /**
     * 删掉与parameter相符的IP自己的设置, 以及其他IP对这些设置的沿用.
     */
    public void deleteByMap(Map parameter) {
        DAOSession session = SetPrinterOffsetService.createDAOSession();
        // parameter is an equality filter, so a map with only IP matches every row of that IP, of
        // both signs.
        List rows = session.listByFieldValues(PrinterOffsetAction.class, parameter);
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            PrinterOffsetAction poa = (PrinterOffsetAction) it.next();
            Map linkFields = new HashMap();
            linkFields.put("MOTHERID", new Long(poa.getId()));
            // The links are deleted before their mother row, so other IPs stop using it along with
            // it.
            session.deleteByFields(OffsetIPRelativeAction.class, linkFields);
            session.deleteByPrimaryKey(PrinterOffsetAction.class, poa.getId());
        }
    }

    /**
     * 删掉IP对其他IP设置的沿用; parameter含CPTNAME与I_SIGN时只删沿用该报表设置的.
     */
    public void removeLinkSetting(Map parameter) {
        DAOSession session = SetPrinterOffsetService.createDAOSession();
        List links = session.listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", parameter.get("IP"));
        for (Iterator it = links.iterator(); it.hasNext(); ) {
            OffsetIPRelativeAction link = (OffsetIPRelativeAction) it.next();
            // Without CPTNAME every link of the IP is deleted.
            if (parameter.containsKey("CPTNAME")) {
                PrinterOffsetAction mother = (PrinterOffsetAction) session.load(PrinterOffsetAction.class, link.getMotherId());
                // Only a loaded mother with a different name or sign keeps its link, so a link to
                // a missing row is deleted too. For example, removing "a.cpt" SINGLE keeps a link
                // to a "b.cpt" row.
                if (mother != null && (!ComparatorUtils.equals(mother.getCptName(), parameter.get("CPTNAME"))
                        || !ComparatorUtils.equals(mother.getISign(), parameter.get("I_SIGN")))) {
                    continue;
                }
            }
            session.deleteByPrimaryKey(OffsetIPRelativeAction.class, link.getId());
        }
    }

    /**
     * 其他IP自己的iSign类设置, 每个IP与报表名只取一行, 按IP排序; 用作可沿用的IP列表.
     */
    public List listDistinctIP(String IP, String iSign) {
        List rows = SetPrinterOffsetService.createDAOSession().listByFieldValue(PrinterOffsetAction.class, "I_SIGN", iSign);
        List result = new ArrayList();
        Set seen = new HashSet();
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            PrinterOffsetAction poa = (PrinterOffsetAction) it.next();
            // The asking IP's own rows are left out, so it is never offered itself.
            if (ComparatorUtils.equals(poa.getIP(), IP)) {
                continue;
            }
            if (seen.add(poa.getIP() + "\n" + poa.getCptName())) {
                result.add(poa);
            }
        }
        java.util.Collections.sort(result, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                String ip1 = ((PrinterOffsetAction) o1).getIP();
                String ip2 = ((PrinterOffsetAction) o2).getIP();
                // A null IP sorts as the empty string, so first. The sort is stable, so rows with
                // the same IP keep their list order.
                return (ip1 == null ? "" : ip1).compareTo(ip2 == null ? "" : ip2);
            }
        });
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    /**
     * 全局设置的报表名为空串.
     */
    public String getCptName() {
        // A null stored name reads as "".
        return CPTNAME == null ? "" : CPTNAME;
    }

    public void setCptName(String cptName) {
        this.CPTNAME = cptName;
    }

    /**
     * 偏移的文字形式, 如"1.5"
     */
    public String getOffset_X() {
        // String.valueOf of the float, so 2f gives "2.0".
        return String.valueOf(OFFSET_X);
    }

    public String getOffset_Y() {
        return String.valueOf(OFFSET_Y);
    }

    public void setOffset(float[] offset) {
        // The same two-entry rule as the constructor.
        this.OFFSET_X = offset[0];
        this.OFFSET_Y = offset[1];
    }

    /**
     * "ALL"为所有报表的设置, "SINGLE"为单个报表的设置
     */
    public String getISign() {
        return I_SIGN;
    }

    public void setISign(String iSign) {
        this.I_SIGN = iSign;
    }
}
