package com.fr.report.write;

import com.fr.base.XMLable;
import com.fr.data.TableDataSource;
import com.fr.report.Report;

import java.sql.Connection;
import java.util.Map;

/**
 * Submiter interface.
 */
public interface Submiter extends XMLable {
    /**
     * 提交数据
     * @param report   报表
     * @param dataSet 数据信息
     * @param sessionIDInfor 参数
     * @throws Exception
     */
    public void execute(Report report, TableDataSource dataSet, Map sessionIDInfor) throws Exception;
    
    /**
     * The connection lets a submit share a caller's transaction; implementations may ignore it, as
     * ClassSubmiter does.
     */
    public void setConnection(Connection conn);
    
    public Connection getConnection();

}
