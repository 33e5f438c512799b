/*
 * Creates and drops the set of tables that belong to one module. Subclasses fill tableObjectList
 * in initTableObjectList. generatorModuleTables creates each table in list order, and
 * removeModuleTables drops each one, logging failures and moving on to the next.
 */
package com.fr.data.core.db.tableObject;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModuleTables implements ModuleTables {
	protected  List tableObjectList = new ArrayList();
    

    protected List droptableList = new ArrayList();

    /**
     * Generator module tables.
     *
     * @param conn 数据库连接.
     */
    public void generatorModuleTables(Connection conn) {
        // The list is rebuilt before each create run, so subclasses decide whether repeated calls
        // add entries again.
        initTableObjectList();

        int size = tableObjectList.size();
        for(int i = 0; i < size; i++) {
            TableObject tb = (TableObject)tableObjectList.get(i);

            tb.createTable(conn);
        }       
    }
    
    /**
     * 
     * 产生执行前准备工作，将ModuleTables需要用到的参数填充
     *
     */    
    protected abstract void initTableObjectList();

    /**
     * Remove module tables.
     *
     * @param conn 数据库连接.
     */
    public void removeModuleTables(Connection conn) {
        // If no drop list was supplied, the create list is built and the same list object is used
        // for dropping.
        if(droptableList.size() < 1){
            initTableObjectList();
            droptableList = tableObjectList;
        }

        int size = droptableList.size();
        for(int i = 0; i < size; i++){
            TableObject tb = (TableObject)droptableList.get(i);
            // Each drop is guarded on its own, so one failure, such as a table that is already
            // missing, does not stop the remaining drops.
            try{
                tb.dropTable(conn);
            }catch(Exception e){
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
