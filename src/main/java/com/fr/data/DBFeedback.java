/*
 * Collects the results of a database submit, one map of column name to value per submitted row,
 * and turns them into a JSON array in the order the rows were added.
 */
package com.fr.data;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 提交数据库的回执: 每提交一行一项, 是该行各列名与提交值(及自增主键)的对应.
 */
public class DBFeedback {
    private List feedbackList = new ArrayList();

    public void addFeedback(Map feedback) {
        // Null maps are dropped, so getFeedbackCount counts only real rows and toJSON never meets
        // a null map.
        if (feedback != null) {
            feedbackList.add(feedback);
        }
    }

    public int getFeedbackCount() {
        return feedbackList.size();
    }

    /**
     * The index must lie in 0..getFeedbackCount()-1; the list throws otherwise.
     */
    public Map getFeedback(int index) {
        return (Map) feedbackList.get(index);
    }

    /**
     * 每行一个JSON对象的数组.
     */
    public JSONArray toJSON() throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < feedbackList.size(); i++) {
            Map map = (Map) feedbackList.get(i);
            JSONObject jo = new JSONObject();
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys become text through String.valueOf, so a null key is stored under the key
                // "null".
                jo.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            ja.put(jo);
        }
        return ja;
    }

    public String toString() {
        return feedbackList.toString();
    }
}
