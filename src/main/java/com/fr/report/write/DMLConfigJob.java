/*
 * Wraps a DBManipulation as a SubmitJob. doJob commits its DML through DBCommitWrapper on a
 * connection opened from the named data source, and the XML form is the manipulation's own.
 */
package com.fr.report.write;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.SubmitJob;
import com.fr.report.script.Calculator;

public class DMLConfigJob implements SubmitJob {

    private DBManipulation dbMani;

    public DBManipulation getDBManipulation() {
        return dbMani;
    }

    public void setDBManipulation(DBManipulation dbMani) {
        this.dbMani = dbMani;
    }

    public  void doJob(Calculator c) throws Exception{
        DBCommitWrapper.commit2db(c, getDBManipulation());
    }

    public void readXML(XMLableReader reader) {
        DBManipulation dbManipulation = new DBManipulation();
        reader.readXMLObject(dbManipulation);
        setDBManipulation(dbManipulation);
    }

    public void writeXML(XMLPrintWriter writer) {
        if (getDBManipulation() == null) {
            return;
        }
        getDBManipulation().writeXML(writer);
    }

    /**
     * Shallow copy: the clone shares the same DBManipulation instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
