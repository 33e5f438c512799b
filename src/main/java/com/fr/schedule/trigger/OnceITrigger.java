/*
 * Describes a trigger that fires a single time. Its fields persist through OBJECT_MAPPER and
 * travel to and from JSON through the start helpers of ITrigger. createTrigger turns them into a
 * Quartz SimpleTrigger with no end time and no repeats.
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

/**
 * Runs the task once, at once or at its start time.
 */
public class OnceITrigger extends ITrigger {

    public static final String TABLE_NAME = "fr_once_itrigger";

    /**
     * The four columns hold the fields ITrigger declares, with id mapped as the primary key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(OnceITrigger.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("timezoneId", Types.VARCHAR, "timezone_id", new ColumnSize(255), true),
            new CommonFieldColumnMapper("startType", Types.INTEGER, "start_type", new ColumnSize(5), true),
            new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "startTime", new ColumnSize(), true)
    });

    public OnceITrigger() {
    }

    public Trigger createTrigger() {
        // Repeat count 0 and interval 0 make Quartz fire once, at createStartDate(). The null end
        // time puts no bound on that firing.
        return new SimpleTrigger(getTriggerName(), TRIGGER_GROUP, createStartDate(), null, 0, 0);
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // The tag marks the kind of trigger in the config; analyzeJSON does not read it back.
        jo.put("recurrenceType", "once");
        putStartJSON(jo);
        return jo;
    }

    /**
     * The trigger the JSON describes, or null (logged) when it does not describe one.
     */
    public static OnceITrigger analyzeJSON(JSONObject jo) {
        try {
            OnceITrigger trigger = new OnceITrigger();
            trigger.parseStartJSON(jo);
            return trigger;
        } catch (JSONException e) {
            // A missing start time or unparsable text for a start-at-time trigger ends here, so
            // callers must handle null.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}
