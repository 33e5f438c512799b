package com.fr.chart;

import com.fr.base.dav.EnvAction;

/**
 * 描述：
 *	描述对环境操作的接口，根据当前环境是数据库环境还是本地环境进行相应的相应操作。
 *  
 */
public interface ChartEnvAction extends EnvAction {
    /**
     *	当前环境是否是本地环境。 
     * @return 本地环境返回true  
     */
    boolean isLocalEnv();

}
