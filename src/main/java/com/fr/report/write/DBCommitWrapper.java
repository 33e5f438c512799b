/*
 * Runs a DBManipulation's DMLConfig against a database with auto-commit switched off, and can
 * capture DBFeedback. Each static entry point creates a throwaway instance, so feedback belongs to
 * a single call. Without a connection, one is opened from the named data source, committed, and
 * closed in finally. A connection supplied by the caller is left open and is not committed here.
 * Execution failures are rolled back and rethrown as FormException.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.DBFeedback;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.core.FormException;
import com.fr.report.script.Calculator;
import com.fr.report.script.CharSetNameSpace;

import java.sql.Connection;
import java.sql.SQLException;

public class DBCommitWrapper {

    private DBFeedback feedback;

    public static void commit2db(Calculator c, DBManipulation dbManipulation) throws FormException {
        DBCommitWrapper helper = new DBCommitWrapper();
        helper.commit(c, false, dbManipulation);
    }

    public static void commit2db(Calculator c, DBManipulation dbManipulation, Connection conn) throws FormException {
        DBCommitWrapper helper = new DBCommitWrapper();
        helper.commit(c, false, dbManipulation, conn);
    }

    public static DBFeedback commit2dbAndFeedback(Calculator c, DBManipulation dbManipulation) throws FormException {
        DBCommitWrapper helper = new DBCommitWrapper();
        helper.commit(c, true, dbManipulation);
        return helper.feedback;
    }

    private void commit(Calculator c, boolean needFeedback, DBManipulation dbManipulation) throws FormException {
    	// A manipulation with no DMLConfig opens no connection and sets no feedback, so
    	// commit2dbAndFeedback then returns null.
    	if (dbManipulation.getDmlConfig() != null) {
            NameDatabaseConnection options = new NameDatabaseConnection(dbManipulation.getDBName());
            Connection conn = null;
            try {
                conn = options.createConnection();
                commit(c, needFeedback, dbManipulation, conn);

                // The inner method switches auto-commit off, so changes persist only through this
                // explicit commit.
                if (!conn.getAutoCommit()) {
                    conn.commit();
                }
            } catch (Exception e) {
                // Any failure here, including execution errors already wrapped by the inner
                // method, is reported with the cannot-create-connection text plus the data source
                // name.
                String errorMsg = Inter.getLocText("Utils-Can_not_create_connection") + ":" + dbManipulation.getDBName() + "\n" + e.getMessage();
                throw new FormException(errorMsg, e);

            } finally {
                DBUtils.closeConnection(conn);
            }

    	}
    }

    private void commit(Calculator c, boolean needFeedback, DBManipulation dbManipulation, Connection conn) throws FormException {
        NameDatabaseConnection options = new NameDatabaseConnection(dbManipulation.getDBName());
        try {
            // A failure to switch auto-commit off is ignored, and execution continues.
            conn.setAutoCommit(false);
        } catch (SQLException e) {
        }

        CharSetNameSpace charSetMap = null;
        // A charset namespace is pushed only when both charset names are non-blank and differ. It
        // is removed in finally, so the caller's calculator gets its namespaces back.
        boolean charSetNotNull = StringUtils.isNotBlank(options.getNewCharsetName())
                && StringUtils.isNotBlank(options.getOriginalCharsetName())
                && !ComparatorUtils.equals(options.getNewCharsetName(), options.getOriginalCharsetName());
        if (charSetNotNull) {
            charSetMap = new CharSetNameSpace(options.getNewCharsetName(), options.getOriginalCharsetName());
            c.pushNameSpace(charSetMap);
        }

        try {
        	if (needFeedback) {
        		feedback = dbManipulation.getDmlConfig().executeAndFeedback(conn, c);
        	} else {
        		dbManipulation.getDmlConfig().execute(conn, c);
        	}
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        	// Rolls back before rethrowing, so partially executed DML is not left pending on the
        	// connection.
        	DBUtils.rollback(conn);
            throw new FormException(e.getMessage(), e);
        } finally {
            if (charSetNotNull) {
                c.removeNameSpace(charSetMap);
            }
        }
    }

}
