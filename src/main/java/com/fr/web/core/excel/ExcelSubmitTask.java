/*
 * Describes an Excel submit task as a persisted bean. TABLE_MAPPER ties the inherited id and the
 * four fields to table columns. The setters and getter fill and read those fields, and
 * createJSONObject turns a task into the object the task list shows. The two property methods give
 * the task's hash and equality over its id and fields.
 */
package com.fr.web.core.excel;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.Date;

/**
 * An Excel submit task: a name, the template (under reportlets) an uploaded Excel file is
 * filled into, when the task was made and when it was last submitted.
 */
public class ExcelSubmitTask extends DAOBean {

    /**
     * The mapper names, such as "reportPath", are the field names below; id is the one primary key
     * column, of type BIGINT.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ExcelSubmitTask.class,
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("reportPath", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(), true),
                    new CommonFieldColumnMapper("submitTime", Types.TIMESTAMP, new ColumnSize(), true)
            });

    private String name;
    private String reportPath;
    private Date createTime;
    private Date submitTime;

    public ExcelSubmitTask() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * The task as the task list of the page shows it; times not yet set are left out.
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("reportPath", reportPath);
        // A null time gets no key at all rather than a JSON null, so a task never submitted has no
        // submitTime entry.
        if (createTime != null) {
            jo.put("createTime", JSONObject.date2String(createTime));
        }
        if (submitTime != null) {
            jo.put("submitTime", JSONObject.date2String(submitTime));
        }
        return jo;
    }

    protected int hashCode4Properties() {
        // Only id, name and reportPath feed the hash. equals4Properties also compares the two
        // times, so tasks that differ only in their times share a hash, and equal tasks always
        // hash alike.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (reportPath == null ? 0 : reportPath.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ExcelSubmitTask)) {
            return false;
        }
        ExcelSubmitTask other = (ExcelSubmitTask) obj;
        // Every field must match: id by value, the others through ComparatorUtils.equals. Two
        // tasks that differ only in submitTime are therefore not equal.
        return this.id == other.id
                && ComparatorUtils.equals(this.name, other.name)
                && ComparatorUtils.equals(this.reportPath, other.reportPath)
                && ComparatorUtils.equals(this.createTime, other.createTime)
                && ComparatorUtils.equals(this.submitTime, other.submitTime);
    }
}
