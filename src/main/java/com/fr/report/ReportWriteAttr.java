/*
 * Keeps the submit setup of a fill-in report (its submiters and value verifiers) and carries out
 * the submit. submit walks the submiters in list order and lends each built-in SQL submiter a
 * connection kept per database name. It then commits those connections and closes them, rolling
 * back on failure. readXML and writeXML move both lists to and from XML, and clone copies each
 * entry.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.core.FormException;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.Submiter;
import com.fr.report.write.ValueVerifier;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a fill-in report does on submit: its submiters, run in order, and the value verifiers
 * checked before.
 */
public class ReportWriteAttr implements XMLable {
    public static final String XML_TAG = "ReportWriteAttr";

    /**
     * Neither list holds null, since the add methods skip it. Order matters, because submit runs
     * the submiters in list order.
     */
    private List submiterList = new ArrayList();
    private List valueVerifierList = new ArrayList();

    public ReportWriteAttr() {
    }

    public int getSubmiterCount() {
        return submiterList.size();
    }

    public Submiter getSubmiter(int index) {
        return (Submiter) submiterList.get(index);
    }

    /**
     * A null submiter is ignored. The same one may be added twice and would then run twice.
     */
    public void addSubmiter(Submiter submiter) {
        if (submiter != null) {
            submiterList.add(submiter);
        }
    }

    /**
     * Removes the first entry equal to the argument; nothing happens when it is absent.
     */
    public void removeSubmiter(Submiter submiter) {
        submiterList.remove(submiter);
    }

    public void clearSubmiters() {
        submiterList.clear();
    }

    public int getValueVerifierCount() {
        return valueVerifierList.size();
    }

    public ValueVerifier getValueVerifier(int index) {
        return (ValueVerifier) valueVerifierList.get(index);
    }

    public void addValueVerifier(ValueVerifier verifier) {
        if (verifier != null) {
            valueVerifierList.add(verifier);
        }
    }

    public void clearValueVerifiers() {
        valueVerifierList.clear();
    }

    /**
     * Runs every submiter on the filled-in report. The built-in SQL submiters that write to the
     * same database share one connection, so all their changes are committed together after
     * every submiter has run, or all rolled back when one fails.
     */
    public void submit(WriteReport report, TemplateWorkBook templateWorkBook, Map parameters) throws FormException {
        // The insertion order of database names sets the order of commit, rollback and close. For
        // example, submiters on A, then B, then A open two connections, A then B, and the second A
        // submiter reuses the first.
        Map connectionMap = new LinkedHashMap();
        try {
            for (int i = 0; i < submiterList.size(); i++) {
                Submiter submiter = (Submiter) submiterList.get(i);
                if (submiter instanceof BuiltInSQLSubmiter) {
                    String dbName = ((BuiltInSQLSubmiter) submiter).getDBName();
                    Connection conn = (Connection) connectionMap.get(dbName);
                    if (conn == null) {
                        try {
                            // A connection is opened only when its name is first seen. A failure
                            // here is wrapped in FormException, and the outer catch then rolls
                            // back the connections opened so far.
                            conn = new NameDatabaseConnection(dbName).createConnection();
                        } catch (Exception e) {
                            throw new FormException("can't connect to Database: " + dbName + "\n" + e.getMessage(), e);
                        }
                        connectionMap.put(dbName, conn);
                    }
                    // In the finally below, the connection is taken off the submiter again. This
                    // way it never keeps a connection that is closed at the end of submit, even
                    // when execute throws.
                    submiter.setConnection(conn);
                }
                try {
                    submiter.execute(report, (TableDataSource) templateWorkBook, parameters);
                } finally {
                    if (submiter instanceof BuiltInSQLSubmiter) {
                        submiter.setConnection(null);
                    }
                }
            }
            for (Iterator it = connectionMap.values().iterator(); it.hasNext();) {
                Connection conn = (Connection) it.next();
                // Connections in auto-commit have already committed each statement, so commit is
                // called only on those that are not.
                if (!conn.getAutoCommit()) {
                    conn.commit();
                }
            }
        } catch (FormException e) {
            rollback(connectionMap);
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            rollback(connectionMap);
            throw new FormException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, so every connection opened here is closed before
            // submit returns.
            for (Iterator it = connectionMap.values().iterator(); it.hasNext();) {
                DBUtils.closeConnection((Connection) it.next());
            }
        }
    }

    private static void rollback(Map connectionMap) {
        for (Iterator it = connectionMap.values().iterator(); it.hasNext();) {
            DBUtils.rollback((Connection) it.next());
        }
    }

    /**
     * The attribute event clears both lists, so reading into a used object replaces its entries
     * instead of adding to them.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            submiterList.clear();
            valueVerifierList.clear();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Submiter".equals(tagName)) {
                // A Submiter element that does not read back as a Submiter is skipped.
                XMLable submiter = BaseXMLUtils.readXMLable(reader);
                if (submiter instanceof Submiter) {
                    addSubmiter((Submiter) submiter);
                }
            } else if ("DBValueSubmitter".equals(tagName)) {
                // older files kept a plain table submit with its columns
                BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
                submiter.readOldXML(reader);
                addSubmiter(submiter);
            } else if (ValueVerifier.XML_TAG.equals(tagName)) {
                // Verifiers are matched by ValueVerifier.XML_TAG on read and written by their own
                // writeXML.
                ValueVerifier verifier = new ValueVerifier();
                reader.readXMLObject(verifier);
                addValueVerifier(verifier);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Submiters go first, each wrapped in a Submiter tag, then the verifiers, both in list
        // order, which readXML restores.
        for (int i = 0; i < submiterList.size(); i++) {
            BaseXMLUtils.writeXMLable(writer, (Submiter) submiterList.get(i), "Submiter");
        }
        for (int i = 0; i < valueVerifierList.size(); i++) {
            ((ValueVerifier) valueVerifierList.get(i)).writeXML(writer);
        }
        writer.end();
    }

    /**
     * The copy gets new lists holding a clone of each submiter and verifier instead of the shared
     * lists super.clone leaves.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        cloned.submiterList = new ArrayList();
        for (int i = 0; i < submiterList.size(); i++) {
            cloned.submiterList.add(((Submiter) submiterList.get(i)).clone());
        }
        cloned.valueVerifierList = new ArrayList();
        for (int i = 0; i < valueVerifierList.size(); i++) {
            cloned.valueVerifierList.add(((ValueVerifier) valueVerifierList.get(i)).clone());
        }
        return cloned;
    }
}
