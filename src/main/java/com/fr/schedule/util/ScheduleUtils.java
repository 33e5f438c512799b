package com.fr.schedule.util;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;
import com.fr.web.ParameterConsts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the schedule jobs and of the service that hands out what a run saved.
 */
public class ScheduleUtils {

    /**
     * The folder (under the env's folder) below which the runs of the tasks are saved, one
     * folder a task and in it one folder a run.
     */
    private static final String SCHEDULE_FOLDER = "schedule";

    /**
     * The request parameter naming the task of a saved run.
     */
    private static final String TASK_NAME = "taskname";

    /**
     * The request parameter naming the folder of a saved run within its task's folder.
     */
    private static final String SAVE_TIME = "savetime";

    private ScheduleUtils() {
    }

    /**
     * Works out the values of the parameters with the calculator (a formula value gives its
     * result, each parameter seeing the values worked out before it) and makes one parameter map
     * for each combination of the values of the parameters that have many values (an array, a
     * list), in the cartesian product of them.
     *
     * @return [0] the list of the parameter maps, [1] the list of the parameters with many
     * values, each with its values as an FArray
     */
    public static Object[] createCartesianParameterMapList(Parameter[] parameters, Calculator ctx) {
        Map single = new HashMap();
        List multiList = new ArrayList();
        // The map is handed to the namespace as it fills, so a formula sees the parameters before
        // it in the array and none after; the order of the parameters matters.
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(single);
        ctx.pushNameSpace(ns);
        try {
            // A null array gives one empty map, so one run.
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                // Unnamed parameters are skipped.
                if (parameters[i] == null || parameters[i].getName() == null) {
                    continue;
                }
                Object value = parameters[i].getValue();
                if (value instanceof Formula) {
                    try {
                        value = ctx.evalValue((Formula) value);
                    } catch (UtilEvalError e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        // A formula that fails gives a null value and logs; the other parameters
                        // are still worked out.
                        value = null;
                    }
                }
                FArray values = toFArray(value);
                // An array of one value counts as a single value and an empty one as null, so only
                // parameters with two or more values multiply the maps.
                if (values != null && values.length() > 1) {
                    multiList.add(new Parameter(parameters[i].getName(), values));
                } else {
                    single.put(parameters[i].getName(), values == null ? value
                            : (values.length() == 0 ? null : values.elementAt(0)));
                }
            }
        } finally {
            // Removed even when a formula throws, so the calculator keeps no namespace of this
            // call.
            ctx.removeNameSpace(ns);
        }

        List mapList = new ArrayList();
        // Starting from one map of the single values, which every map of the product copies.
        mapList.add(new HashMap(single));
        // Example: a = [1, 2] and b = [x, y, z] give 2 * 3 = 6 maps, in the order (1, x), (1, y),
        // (1, z), (2, x), (2, y), (2, z).
        for (int i = 0; i < multiList.size(); i++) {
            Parameter p = (Parameter) multiList.get(i);
            FArray values = (FArray) p.getValue();
            List next = new ArrayList();
            for (int m = 0; m < mapList.size(); m++) {
                for (int v = 0; v < values.length(); v++) {
                    // Each combination gets a map of its own, so changing one map leaves the
                    // others as they are.
                    Map map = new HashMap((Map) mapList.get(m));
                    map.put(p.getName(), values.elementAt(v));
                    next.add(map);
                }
            }
            mapList = next;
        }
        return new Object[]{mapList, multiList};
    }

    private static FArray toFArray(Object value) {
        if (value instanceof FArray) {
            return (FArray) value;
        } else if (value instanceof Object[]) {
            return new FArray((Object[]) value);
        } else if (value instanceof Collection) {
            return new FArray((Collection) value);
        }
        return null;
    }

    /**
     * The folder of the saved run the parameters name: the folder TASK_NAME / SAVE_TIME below
     * the schedule folder of the current env. Only the last part of each name is taken and "."
     * or ".." is refused, so the folder is always within the schedule folder.
     */
    public static File getScheduleSavaPathFile(Map map) {
        File root = new File(FRContext.getCurrentEnv().getPath(), SCHEDULE_FOLDER);
        String taskName = lastPart(map.get(TASK_NAME));
        String saveTime = lastPart(map.get(SAVE_TIME));
        return new File(new File(root, taskName), saveTime);
    }

    private static String lastPart(Object value) {
        // Example: "reports/../x" gives "x".
        String name = new File(Utils.objectToString(value)).getName();
        if (".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Not a valid name: " + name);
        }
        return name;
    }

    /**
     * The report parameters among the parameters of a request for a saved run: all but those of
     * the server and those naming the run.
     */
    public static Map getParaMap(Map map) {
        // A key only matches when it is equal to a reserved name; keys of other types are always
        // kept.
        List reserved = new ArrayList(Arrays.asList(ParameterConsts.ALL));
        reserved.add(TASK_NAME);
        reserved.add(SAVE_TIME);
        // These request parameters of the server are not parameters of the report.
        reserved.add("format");
        reserved.add("fileName");
        reserved.add("servletURL");
        Map paraMap = new HashMap();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!reserved.contains(entry.getKey())) {
                paraMap.put(entry.getKey(), entry.getValue());
            }
        }
        return paraMap;
    }
}
