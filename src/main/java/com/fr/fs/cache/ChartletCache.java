/*
 * Keeps a process-wide map from chartlet id to Chartlet. It is filled from ChartletDAO.findAll and
 * then updated one entry at a time by cache and removeCache. Readers get clones by default rather
 * than the cached objects. Bulk loads and full listings lock the Hashtable itself, which also
 * holds off its own synchronized get, put and remove meanwhile.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.dao.ChartletDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartletCache {

    private static Map chartletMap = new Hashtable();

    private static ChartletDAO cDao = ChartletDAO.getInstance();

    public static void initCache() throws Exception{
        // The map is not cleared first: loaded chartlets overwrite entries with the same id, and
        // any others stay. A null result from findAll loads nothing.
        synchronized(chartletMap){
            List chartletList = cDao.findAll();
            if (chartletList != null) {
            	int size = chartletList.size();
            	for (int i=0;i<size;i++) {
                    Chartlet chartlet = (Chartlet)chartletList.get(i);
                    chartletMap.put(new Long(chartlet.getId()), chartlet);
                }
            }
        }
    }

    public static void reInit() throws Exception{
        synchronized(chartletMap){
            chartletMap.clear();
            // The monitor is reentrant, so initCache can lock again while reInit holds it. Lookups
            // therefore wait rather than see the empty map between clear and reload.
            initCache();
        }
    }

    public static boolean containCache(long id){
        return chartletMap.containsKey(new Long(id));
    }

    public static void cache(Chartlet chartlet){
        if (chartlet == null) {
            return;
        }
        if (chartlet.getId() < 0) {
            return;
        }
        chartletMap.put(new Long(chartlet.getId()), chartlet);
    }

    public static void removeCache(long id){
        if (id < 0) {
            return;
        }
        chartletMap.remove(new Long(id));
    }

    public static Chartlet getCacheChartlet(long id){
        if (id < 0) {
            return null;
        }
        try {
            Chartlet ret = (Chartlet) chartletMap.get(new Long(id));
            if (ret == null) {
                return null;
            }
            // A failed clone is logged and null is returned, the same as a miss.
            return (Chartlet) ret.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    public static List getAllChartlet(){
        return getAllChartlet(true);
    }

    public static List getAllChartlet(boolean clone){
        synchronized(chartletMap){
            List list = new ArrayList();
            Iterator iterator = chartletMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // With clone false, the list holds the cached objects themselves. With clone true,
                // any chartlet whose clone fails is logged and left out.
                if (clone) {
                    try {
                        list.add(((DAOBean) entry.getValue()).clone());
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    list.add(entry.getValue());
                }
            }
            return list;
        }
    }
}
