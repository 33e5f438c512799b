/*
 * Maps a task to its table through OBJECT_MAPPER. Plain fields go to their own columns, the
 * parameters go through TransmitParameters' value mapper, the output is kept by its id, and the
 * trigger goes through ITRIGGER_VALUE_MAPPER. That mapper packs the trigger's kind and id into one
 * number, so loading a task loads its trigger and storing a task saves the trigger first, each in
 * a new DAO session from ScheduleContext. createJSONConfig gives the view the schedule page uses.
 */
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.ITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

/**
 * A scheduled task of a reportlet entry (its group): when it runs (its trigger), the parameters
 * the report is run with and what is made of the result (its output).
 */
public class ScheduleTask {

    /**
     * Table that OBJECT_MAPPER maps this class to.
     */
    public static final String TABLE_NAME = "fr_schedule_task";

    /**
     * The kinds of trigger, in the order of their codes (1, 2, 3).
     */
    private static final Class[] TRIGGER_CLASSES = new Class[]{
            OnceITrigger.class, SimpleITrigger.class, CalendarITrigger.class
    };

    /**
     * The trigger's column holds the trigger's id and its kind, id * 10 + code of the kind, as
     * the triggers of each kind are kept in a table of their own. The trigger is saved with the
     * task and loaded with it.
     */
    private static final FCValueMapper ITRIGGER_VALUE_MAPPER = new FCValueMapper() {
        // Reading a row: the last decimal digit picks the kind and the rest is the id, so 72 loads
        // the SimpleITrigger with id 7. A null or non-numeric value, or a digit outside 1 to 3 (a
        // negative key included), gives no trigger.
        public Object value2Field(Object value) {
            if (!(value instanceof Number)) {
                return null;
            }
            long key = ((Number) value).longValue();
            int kind = (int) (key % 10);
            if (kind < 1 || kind > TRIGGER_CLASSES.length) {
                return null;
            }
            // The load runs in a DAO session of its own, opened here rather than taken from the
            // caller.
            return ScheduleContext.createDAOSession().load(TRIGGER_CLASSES[kind - 1], key / 10);
        }

        // Writing a row: anything that is not an ITrigger, null included, stores null.
        public Object field2Value(Object fieldValue) {
            if (!(fieldValue instanceof ITrigger)) {
                return null;
            }
            ITrigger trigger = (ITrigger) fieldValue;
            DAOSession session = ScheduleContext.createDAOSession();
            // The trigger is saved or updated before the key is built, so the key uses the id the
            // trigger has after that call.
            session.saveOrUpdate(trigger);
            for (int i = 0; i < TRIGGER_CLASSES.length; i++) {
                // Classes are compared exactly, so a subclass of one of the three kinds matches
                // none of them and stores null.
                if (TRIGGER_CLASSES[i] == trigger.getClass()) {
                    // The code is the index plus one, so a CalendarITrigger with id 15 is stored
                    // as 15 * 10 + 3 = 153.
                    return new Long(trigger.getId() * 10 + i + 1);
                }
            }
            return null;
        }
    };

    /**
     * The id column is the primary key. The output is stored only as a reference by id through
     * CompatiableIDFCMapper, in the column named as written here.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("groupId", Types.INTEGER, "groupId", new ColumnSize(20), true),
            new CommonFieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(255), true),
            new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
            new CommonFieldColumnMapper("iTrigger", Types.INTEGER, "itriggerId", new ColumnSize(20), true, ITRIGGER_VALUE_MAPPER),
            new CommonFieldColumnMapper("taskParameters", Types.VARCHAR, "task_parameters", new ColumnSize(255), true,
                    TransmitParameters.TRANPARAM_VALUE_MAPPER),
            new CompatiableIDFCMapper(ScheduledOutput.class, "scheduledOutput", Types.INTEGER, "scheduledOupputId", new ColumnSize(20), true)
    });

    /**
     * Both start at -1, the value a task has before its id or group is set.
     */
    private long id = -1;
    private long groupId = -1;
    private String name;
    private String description;
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;
    private ScheduledOutput scheduledOutput;

    public ScheduleTask() {
    }

    /**
     * The id is not taken here and stays -1.
     */
    public ScheduleTask(long groupId, String name, String description, ITrigger iTrigger,
                        TransmitParameters taskParameters, ScheduledOutput scheduledOutput) {
        this.groupId = groupId;
        this.name = name;
        this.description = description;
        this.iTrigger = iTrigger;
        this.taskParameters = taskParameters;
        this.scheduledOutput = scheduledOutput;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ITrigger getITrigger() {
        return iTrigger;
    }

    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
    }

    /**
     * The parameters the report is run with; none when the task has none.
     */
    public Parameter[] getParametersToArray() {
        // Never null, so callers can loop over the result directly.
        return taskParameters == null ? new Parameter[0] : taskParameters.toArray();
    }

    /**
     * The task as the schedule page shows it: its name, description, trigger, parameters and
     * output.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("groupId", groupId);
        jo.put("name", name);
        jo.put("description", description);
        // The trigger, parameters and output are left out of the JSON when null rather than put as
        // null, so readers must check for the keys.
        if (iTrigger != null) {
            jo.put("iTrigger", iTrigger.createJSONConfig());
        }
        if (taskParameters != null) {
            jo.put("taskParameters", taskParameters.createJSON());
        }
        if (scheduledOutput != null) {
            jo.put("scheduledOutput", scheduledOutput.createJSONConfig());
        }
        return jo;
    }
}
