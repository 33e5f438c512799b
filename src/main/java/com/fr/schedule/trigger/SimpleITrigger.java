/*
 * Describes a repeating trigger. The task first runs at createStartDate(), then recurrenceInterval
 * units apart, as a Quartz SimpleTrigger bounded by repeatCount and endTime. Fields persist
 * through OBJECT_MAPPER. createJSONConfig and analyzeJSON carry the fields to and from JSON, with
 * times as text in the trigger's time zone. analyzeJSON checks the interval and unit before
 * getIntervalMillis indexes UNIT_MILLIS; the setters do no such check.
 */
package com.fr.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.sql.Types;
import java.util.Date;

/**
 * Runs the task again and again, a fixed interval apart, from its start until it has repeated
 * its repeat count or its end time has come.
 */
public class SimpleITrigger extends ITrigger {

    public static final String TABLE_NAME = "fr_simple_itrigger";

    /**
     * The units of the interval.
     */
    public static final int UNIT_MINUTE = 0;
    public static final int UNIT_HOUR = 1;
    public static final int UNIT_DAY = 2;
    public static final int UNIT_WEEK = 3;

    /**
     * Milliseconds of one unit, indexed by the UNIT_ constants, so the order here must match them:
     * UNIT_DAY (2) gives 86,400,000.
     */
    private static final long[] UNIT_MILLIS = new long[]{
            60L * 1000, 60L * 60 * 1000, 24L * 60 * 60 * 1000, 7L * 24 * 60 * 60 * 1000
    };

    /**
     * How many times the task runs again after the first; -1 without end.
     */
    private int repeatCount = SimpleTrigger.REPEAT_INDEFINITELY;
    /**
     * When set, firing stops at this time even if repeats remain. Null leaves repeatCount as the
     * only bound.
     */
    private Date endTime = null;
    /**
     * With these defaults the task runs once a day, 86,400,000 ms apart.
     */
    private int recurrenceInterval = 1;
    private int recurrenceIntervalUnit = UNIT_DAY;

    /**
     * Adds the four recurrence fields as columns after those of the fields ITrigger declares; id
     * is the primary key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(SimpleITrigger.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("timezoneId", Types.VARCHAR, "timezone_id", new ColumnSize(255), true),
            new CommonFieldColumnMapper("startType", Types.INTEGER, "start_type", new ColumnSize(5), true),
            new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "startTime", new ColumnSize(), true),
            new CommonFieldColumnMapper("repeatCount", Types.INTEGER, "repeat_count", new ColumnSize(5), true),
            new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, "endTime", new ColumnSize(), true),
            new CommonFieldColumnMapper("recurrenceInterval", Types.INTEGER, "recurrence_interval", new ColumnSize(10), true),
            new CommonFieldColumnMapper("recurrenceIntervalUnit", Types.INTEGER, "recurrence_interval_unit", new ColumnSize(10), true)
    });

    public SimpleITrigger() {
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getRecurrenceInterval() {
        return recurrenceInterval;
    }

    public void setRecurrenceInterval(int recurrenceInterval) {
        this.recurrenceInterval = recurrenceInterval;
    }

    public int getRecurrenceIntervalUnit() {
        return recurrenceIntervalUnit;
    }

    public void setRecurrenceIntervalUnit(int recurrenceIntervalUnit) {
        this.recurrenceIntervalUnit = recurrenceIntervalUnit;
    }

    /**
     * The interval in milliseconds.
     */
    public long getIntervalMillis() {
        // The int interval is widened to long by the long factor, so large products don't overflow
        // int: 3 of UNIT_WEEK gives 3 × 604,800,000 = 1,814,400,000 ms. An out-of-range unit
        // throws ArrayIndexOutOfBoundsException.
        return recurrenceInterval * UNIT_MILLIS[recurrenceIntervalUnit];
    }

    public Trigger createTrigger() {
        // Quartz fires at the start, then up to repeatCount more times (-1 meaning without limit),
        // getIntervalMillis() apart. It stops at endTime when that comes first.
        return new SimpleTrigger(getTriggerName(), TRIGGER_GROUP, createStartDate(), endTime,
                repeatCount, getIntervalMillis());
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("recurrenceType", "simple");
        putStartJSON(jo);
        // Always written, even when -1, so analyzeJSON reads the count back as it was.
        jo.put("repeatCount", repeatCount);
        if (endTime != null) {
            // Same pattern and time zone as startTime, so analyzeJSON's string2Date reads the text
            // back to the same instant.
            jo.put("endTime", date2String(endTime));
        }
        jo.put("recurrenceInterval", recurrenceInterval);
        jo.put("recurrenceIntervalUnit", recurrenceIntervalUnit);
        return jo;
    }

    /**
     * The trigger the JSON describes, or null (logged) when it does not describe one: the
     * interval must be positive and its unit one of the units.
     */
    public static SimpleITrigger analyzeJSON(JSONObject jo) {
        try {
            SimpleITrigger trigger = new SimpleITrigger();
            trigger.parseStartJSON(jo);
            // Without the key the default -1 stays, so the task repeats until endTime or without
            // end.
            if (jo.has("repeatCount")) {
                trigger.setRepeatCount(jo.getInt("repeatCount"));
            }
            if (jo.has("endTime")) {
                // Parsed after parseStartJSON on purpose: the timezoneId read there is what
                // string2Date now uses.
                trigger.setEndTime(trigger.string2Date(jo.getString("endTime")));
            }
            // Unlike the keys above, these two are read without a has() check.
            trigger.setRecurrenceInterval(jo.getInt("recurrenceInterval"));
            trigger.setRecurrenceIntervalUnit(jo.getInt("recurrenceIntervalUnit"));
            // Interval 0 or unit 4, for example, is refused here; unit 4 would index past
            // UNIT_MILLIS in getIntervalMillis.
            if (trigger.recurrenceInterval <= 0 || trigger.recurrenceIntervalUnit < 0
                    || trigger.recurrenceIntervalUnit >= UNIT_MILLIS.length) {
                throw new JSONException("Not an interval: " + trigger.recurrenceInterval + " of unit " + trigger.recurrenceIntervalUnit);
            }
            return trigger;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        // endTime is given its own Date copy so the clone and the original don't share one mutable
        // end time.
        SimpleITrigger cloned = (SimpleITrigger) super.clone();
        if (endTime != null) {
            cloned.endTime = (Date) endTime.clone();
        }
        return cloned;
    }
}
