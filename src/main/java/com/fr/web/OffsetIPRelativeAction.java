/*
 * Maps a row of the OFFSET_IP_RELATIVE table, linking a child IP to a parent record id.
 * OBJECT_MAPPER ties the fields id, MOTHERID and CHILDIP to columns for the DAO layer, and
 * getRelativeList queries through the DAO session from SetPrinterOffsetService.
 */
package com.fr.web;

import com.fr.web.core.service.SetPrinterOffsetService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OffsetIPRelativeAction {

    public static final String TABLE_NAME = "OFFSET_IP_RELATIVE";

    /**
     * Stays -1 until set by the constructor or setter.
     */
    private long id = -1;

    private long MOTHERID = -1;

    /**
     * Defaults to the literal text "CHILDIP" until replaced.
     */
    private String CHILDIP = "CHILDIP";

    /**
     * The three mapper entries carry the same names as the three instance fields declared above.
     */
    public static final com.fr.data.dao.ObjectTableMapper OBJECT_MAPPER = new com.fr.data.dao.ObjectTableMapper(OffsetIPRelativeAction.class, new com.fr.data.core.db.dml.Table(
            TABLE_NAME), new com.fr.data.dao.FieldColumnMapper[]{new com.fr.data.dao.PrimaryKeyFCMapper("id", 4, new com.fr.data.core.db.tableObject.ColumnSize(20), false, true), new com.fr.data.dao.CommonFieldColumnMapper(
            "MOTHERID", 4, "MOTHERID", new com.fr.data.core.db.tableObject.ColumnSize(20), true), new com.fr.data.dao.CommonFieldColumnMapper("CHILDIP", 12, "CHILDIP", new com.fr.data.core.db.tableObject.ColumnSize(20), true)});

    public OffsetIPRelativeAction() {
    }

    public OffsetIPRelativeAction(long id, long motherId, String ip) {
        this.id = id;
        this.MOTHERID = motherId;
        this.CHILDIP = ip;
    }


    /**
     * 根据父记录ID找到关联的记录中子IP相同的所有记录
     */
    public List getRelativeList(long motherId, String childIP) {
        // The id is passed as text, so motherId 7 queries MOTHERID "7"; all rows for that parent
        // are loaded before filtering.
        List list = SetPrinterOffsetService.createDAOSession().listByFieldValue(OffsetIPRelativeAction.class, "MOTHERID", String.valueOf(motherId));
        List relativeList = new ArrayList();
        for(Iterator it = list.iterator(); it.hasNext();){
            OffsetIPRelativeAction opr = (OffsetIPRelativeAction)it.next();
            // Keeps only rows whose child IP equals the argument exactly, case included.
            if(opr.getChildIP().equals(childIP)){
                relativeList.add(opr);
            }
        }

        return relativeList;
    }

    public long getId() {
        return id;
    }

    public long getMotherId() {
        return MOTHERID;
    }

    public String getChildIP() {
        return CHILDIP;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMotherId(long id) {
        this.MOTHERID = id;
    }

    public void setChildIP(String CHILDIP) {
        this.CHILDIP = CHILDIP;
    }

}
