/*
 * Stores Chartlet records through ChartletDAO and mirrors each add, edit and delete into
 * ChartletCache; all reads are served from that cache. Each write goes to the DAO first and
 * touches the cache only after the DAO reports success. If the cache update throws,
 * ChartletCache.reInit runs and the call still reports success. getShowChartleInfo filters the
 * cached list by the id set that UserControl returns for a user, then emits each remaining config
 * as JSON.
 */
package com.fr.fs.control;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.cache.ChartletCache;
import com.fr.fs.dao.ChartletDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChartletControl {
    
    private static ChartletDAO dao = ChartletDAO.getInstance();
    
	public static boolean addChartlet(Chartlet chartlet) throws Exception {
	    if(chartlet == null) {
	        return false;
	    }
	    // The id is reset to -1 so the check after save can tell the outcome: only a non-negative
	    // id assigned during save counts as stored.
	    chartlet.setId(-1L);
	    dao.save(chartlet);
	    if(chartlet.getId() < 0L) {
	        return false;
	    }
	    try{
            // A cache failure is absorbed by reInit, so the method still returns true because the
            // database row was written.
            ChartletCache.cache(chartlet);
        }catch(Exception ex){
            ChartletCache.reInit();
        }
		return true;
	}
	
	public static boolean editChartlet(Chartlet chartlet) throws Exception {
	    boolean ret = dao.update(chartlet);
	    if(ret) {
	        try{
                ChartletCache.cache(chartlet);
            }catch(Exception ex){
                ChartletCache.reInit();
            }
	    }
	    return ret;
	}
	
	public static boolean deleteChartlet(long chartletID) throws Exception {
	    boolean ret = dao.deleteByID(chartletID);
	    if(ret) {
	        try{
                ChartletCache.removeCache(chartletID);
            }catch(Exception ex){
                ChartletCache.reInit();
            }
	    }
		return ret;
	}
	
	/**
	 * 根据id获取Chartlet对象
	 * @param chartletID
	 * @return
	 */
	public static Chartlet getChartlet(long chartletID) {
		return ChartletCache.getCacheChartlet(chartletID);
	}

	/**
	 * 获取所有的Chartlet对象
	 * @return
	 */
	public static List getAllChartlet(){
		return ChartletCache.getAllChartlet();
	}
	
	/**
	 * Reads the same cached list that getChartleInfo scans and boxes each id as Long; a null list
	 * yields an empty list, not null.
	 */
	public static List getAllChartletID() {
	    List chartlets = ChartletCache.getAllChartlet(false);
	    List ids = new ArrayList();
	    if(chartlets != null) {
	        for(int iter = 0, len = chartlets.size(); iter < len; iter ++) {
	            Chartlet chartlet = (Chartlet)chartlets.get(iter);
	            ids.add(new Long(chartlet.getId()));
	        }
	    }
		return ids;
	}
	
	/**
	 * 获取所有图表配置信息
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray getAllChartleInfo() throws JSONException {
		return getChartleInfo(null, false);
	}
	
	/**
	 * 获取需要显示的图表配置信息
	 * @param userID
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray getShowChartleInfo(long userID) throws JSONException {
	    Set allChartletID = UserControl.getAllChartletPrivileges(userID);
		return getChartleInfo(allChartletID, true);
	}

	
	private static JSONArray getChartleInfo(Set privilegeSet, boolean useWithPrivilege) throws JSONException {
		JSONArray array = new JSONArray();
		List chartletList = ChartletCache.getAllChartlet(false);
		if(chartletList != null){
            for (int i = 0, len = chartletList.size(); i < len; i++) {
                Chartlet chartlet = (Chartlet) chartletList.get(i);
                // With useWithPrivilege false, every chartlet passes; with true and a null set,
                // none pass. Example: set {3L, 7L} over cached ids 3, 5, 7 emits configs for 3 and
                // 7 only.
                if(!useWithPrivilege || (privilegeSet != null && privilegeSet.contains(new Long(chartlet.getId())))) {
                    array.put(chartlet.createJSONConfig());
                }
                
            }
        }
        
		return array;
	}
}
