package com.fr.schedule.trigger;

import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOUtils;
import org.quartz.Trigger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * When a schedule task runs: it starts at once or at a given time (in its time zone) and makes
 * the Quartz trigger that fires the task's job.
 */
public abstract class ITrigger implements Cloneable {

    /**
     * The state of a task whose trigger starts later than now (the Quartz trigger states are
     * -1 to 4).
     */
    public static final int WAITSTATE = 5;

    /**
     * The task starts when it is scheduled.
     */
    public static final int START_NOW = 0;

    /**
     * The task starts at its start time.
     */
    public static final int START_AT_TIME = 1;

    /**
     * The group of the Quartz triggers of the tasks.
     */
    public static final String TRIGGER_GROUP = "fr_schedule_trigger";

    /**
     * One pattern for writing and reading, so a time written to the JSON reads back the same.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    protected long id = -1;
    protected String timezoneId = null;
    protected int startType = START_NOW;
    protected Date startTime = null;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * The time the task starts at, or null when it starts as soon as it is scheduled.
     */
    public Date getStartTime() {
        // A start time kept while the start type is START_NOW is ignored here.
        return startType == START_AT_TIME ? startTime : null;
    }

    /**
     * The Quartz trigger of the task; the same name and group each time it is made.
     */
    public abstract Trigger createTrigger();

    public abstract JSONObject createJSONConfig() throws JSONException;

    /**
     * The name of the Quartz trigger: the kind of trigger and its id.
     */
    protected String getTriggerName() {
        // Example: SimpleITrigger with id 7 is "SimpleITrigger_7". The kind is in the name because
        // each kind numbers its ids in its own table, so ids alone can repeat.
        return DAOUtils.getClassNameWithOutPath(getClass()) + "_" + id;
    }

    /**
     * The start of the Quartz trigger: the start time, or now.
     */
    protected Date createStartDate() {
        Date start = getStartTime();
        // A new Date each call, so a START_NOW trigger made later starts later.
        return start == null ? new Date() : start;
    }

    protected TimeZone getTimeZone() {
        // A blank id takes the server's default zone; Java maps an unknown id to GMT.
        return StringUtils.isBlank(timezoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
    }

    /**
     * Writes the time zone, start type and start time.
     */
    protected void putStartJSON(JSONObject jo) throws JSONException {
        jo.put("id", id);
        if (timezoneId != null) {
            jo.put("timezoneId", timezoneId);
        }
        jo.put("startType", startType);
        // The start time is written whatever the start type; getStartTime ignores it under
        // START_NOW.
        if (startTime != null) {
            jo.put("startTime", date2String(startTime));
        }
    }

    /**
     * Reads the id, time zone, start type and start time; a start at a time needs the time.
     */
    protected void parseStartJSON(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        // The time zone is read before startTime, so the start time is parsed in that zone.
        if (jo.has("timezoneId")) {
            setTimezoneId(jo.getString("timezoneId"));
        }
        // A missing start type means START_NOW.
        setStartType(jo.has("startType") ? jo.getInt("startType") : START_NOW);
        if (jo.has("startTime")) {
            setStartTime(string2Date(jo.getString("startTime")));
        }
        if (startType == START_AT_TIME && startTime == null) {
            throw new JSONException("A trigger starting at a time needs its startTime.");
        }
    }

    /**
     * The time as text (yyyy-MM-dd HH:mm:ss) in the trigger's time zone.
     */
    protected String date2String(Date date) {
        // SimpleDateFormat is not thread-safe, so a new one is made each call.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    /**
     * The time of the text (yyyy-MM-dd HH:mm:ss) in the trigger's time zone.
     */
    protected Date string2Date(String text) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setTimeZone(getTimeZone());
        try {
            // The format is lenient and parses from the start of the text, so trailing text is not
            // refused.
            return format.parse(text);
        } catch (ParseException e) {
            throw new JSONException("Not a time (" + DATE_PATTERN + "): " + text);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow; the Date is copied so the clones do not share it.
        ITrigger cloned = (ITrigger) super.clone();
        if (startTime != null) {
            cloned.startTime = (Date) startTime.clone();
        }
        return cloned;
    }
}
