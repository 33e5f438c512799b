/*
 * Collects the names of the ad hoc data sources registered with the data source manager into a
 * String array, keeping the iterator's order.
 */
package com.fr.web.core;

import com.fr.base.file.DatasourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdhocUtil {
    
    public static String[] getAdhocTableDataNames(){
        DatasourceManager DSMgr = DatasourceManager.getInstance();
        Iterator iterator = DSMgr.getADHOCNameIterator();
        List names = new ArrayList();
        while(iterator.hasNext()){
            names.add(iterator.next());
        }
        // An empty iterator gives a zero-length array rather than null.
        return (String[])names.toArray(new String[names.size()]);
    }
}
