package com.fr.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

/**
 * Runs the task at a time of day (hours, minutes) on the days of the calendar it names: every
 * day, some days of the week or some days of the month, in all months or some, from its start
 * until its end time.
 */
public class CalendarITrigger extends ITrigger {

    public static final String TABLE_NAME = "fr_calendar_itrigger";

    /**
     * Which days the task runs on.
     */
    public static final int EVERY_DAY = 0;
    public static final int WEEK_DAYS = 1;
    public static final int MONTH_DAYS = 2;

    private Date endTime = null;
    private int minutes = 0;
    private int hours = 0;
    private int dayType = EVERY_DAY;
    /**
     * Days of the week, 1 (Sunday) to 7 (Saturday), comma separated.
     */
    private String weekDays = null;
    /**
     * Days of the month, 1 to 31 or L (the last), comma separated.
     */
    private String monthDays = null;
    /**
     * Months, 1 to 12, comma separated; none means every month.
     */
    private String months = null;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CalendarITrigger.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("timezoneId", Types.VARCHAR, "timezone_id", new ColumnSize(255), true),
            new CommonFieldColumnMapper("startType", Types.INTEGER, "start_type", new ColumnSize(5), true),
            new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "startTime", new ColumnSize(), true),
            new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, "endTime", new ColumnSize(), true),
            new CommonFieldColumnMapper("minutes", Types.INTEGER, "minutes", new ColumnSize(10), true),
            new CommonFieldColumnMapper("hours", Types.INTEGER, "hours", new ColumnSize(10), true),
            new CommonFieldColumnMapper("dayType", Types.INTEGER, "day_type", new ColumnSize(10), true),
            new CommonFieldColumnMapper("weekDays", Types.VARCHAR, "week_days", new ColumnSize(255), true),
            new CommonFieldColumnMapper("monthDays", Types.VARCHAR, "month_days", new ColumnSize(255), true),
            new CommonFieldColumnMapper("months", Types.VARCHAR, "months", new ColumnSize(255), true)
    });

    public CalendarITrigger() {
    }

    /**
     * The cron expression of the runs, for example "0 30 8 ? * 2,4" for 8:30 on Monday and
     * Wednesday.
     */
    public String getCronExpression() {
        // Quartz wants exactly one of day of month and day of week to be "?"; every day is "*" for
        // the days of the month.
        String dayOfMonth = "*";
        String dayOfWeek = "?";
        if (dayType == WEEK_DAYS) {
            dayOfMonth = "?";
            // A null weekDays gives the text "null" in the expression, which analyzeJSON refuses.
            dayOfWeek = weekDays;
        } else if (dayType == MONTH_DAYS) {
            dayOfMonth = monthDays;
        }
        // Null or blank months mean every month.
        String month = StringUtils.isBlank(months) ? "*" : months;
        // Seconds are always 0, so a run fires at the start of its minute. Example: 8:30,
        // MONTH_DAYS "1,L", months "3,6" gives "0 30 8 1,L 3,6 ?".
        return "0 " + minutes + " " + hours + " " + dayOfMonth + " " + month + " " + dayOfWeek;
    }

    public Trigger createTrigger() {
        CronTrigger trigger = new CronTrigger(getTriggerName(), TRIGGER_GROUP);
        try {
            // An expression analyzeJSON accepted parses; fields set otherwise can fail here, as an
            // unchecked exception.
            trigger.setCronExpression(getCronExpression());
        } catch (ParseException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Without the zone the hours and minutes would be read in the server's default zone.
        trigger.setTimeZone(getTimeZone());
        trigger.setStartTime(createStartDate());
        // A null end time means the runs never end.
        trigger.setEndTime(endTime);
        return trigger;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("recurrenceType", "calendar");
        putStartJSON(jo);
        if (endTime != null) {
            jo.put("endTime", date2String(endTime));
        }
        jo.put("minutes", minutes);
        jo.put("hours", hours);
        jo.put("dayType", dayType);
        if (weekDays != null) {
            jo.put("weekDays", weekDays);
        }
        if (monthDays != null) {
            jo.put("monthDays", monthDays);
        }
        if (months != null) {
            jo.put("months", months);
        }
        return jo;
    }

    /**
     * The trigger the JSON describes, or null (logged) when it does not describe one: the days
     * and months must make a valid calendar.
     */
    public static CalendarITrigger analyzeJSON(JSONObject jo) {
        try {
            CalendarITrigger trigger = new CalendarITrigger();
            // The start is read first: it sets the time zone that string2Date uses for endTime.
            trigger.parseStartJSON(jo);
            if (jo.has("endTime")) {
                trigger.endTime = trigger.string2Date(jo.getString("endTime"));
            }
            // Minutes, hours and dayType are required; a missing one throws and the method returns
            // null.
            trigger.minutes = jo.getInt("minutes");
            trigger.hours = jo.getInt("hours");
            trigger.dayType = jo.getInt("dayType");
            if (jo.has("weekDays")) {
                trigger.weekDays = jo.getString("weekDays");
            }
            if (jo.has("monthDays")) {
                trigger.monthDays = jo.getString("monthDays");
            }
            if (jo.has("months")) {
                trigger.months = jo.getString("months");
            }
            // The whole expression is checked, so bad days, months, hours or minutes all fail
            // here.
            if (!CronExpression.isValidExpression(trigger.getCronExpression())) {
                throw new JSONException("Not a calendar: " + trigger.getCronExpression());
            }
            return trigger;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        CalendarITrigger cloned = (CalendarITrigger) super.clone();
        // super.clone copies startTime; endTime is copied here so the clones share no mutable
        // Date.
        if (endTime != null) {
            cloned.endTime = (Date) endTime.clone();
        }
        return cloned;
    }
}
