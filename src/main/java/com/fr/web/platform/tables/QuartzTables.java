/*
 * Defines twelve QRTZ_ tables as nested AbstractTableObject subclasses and creates or drops them
 * on a given connection. generatorModuleTables takes one of two paths. When the connection's
 * dialect is SybaseDialect, it runs a batch of statements parsed from the tables_sybase.sql
 * resource, unless QRTZ_JOB_DETAILS already exists. Otherwise it lets the base class build the
 * tables from tableObjectList and then seeds QRTZ_LOCKS. Tables that reference others mark their
 * key columns with setForeignKey and name the target through foreignReference, and both the
 * creation list and the drop list are ordered around those references.
 */
package com.fr.web.platform.tables;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.SybaseDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class QuartzTables extends AbstractModuleTables {
		
	/**
	 * Runs only the resource loading and splitting and discards the result, so it shows whether
	 * the SQL resource can be read and parsed.
	 */
	public static void main(String[] args) {
		new QuartzTables().loadSybaseCreateTableSql();
	}
	
	/**
	 * 生成该module对应的数据库的表
	 * @param conn 数据库连接
	 */
	public void generatorModuleTables(Connection conn) {
		
		// The dialect is derived from the connection itself, so the same instance can serve
		// different databases.
		if(DialectFactory.generateDialect(conn) instanceof SybaseDialect) {
			QRTZ_JOB_DETAILS checkJobTable = new QRTZ_JOB_DETAILS(this);
			// Only QRTZ_JOB_DETAILS is checked. If it exists, the whole Sybase script is skipped,
			// even when other tables are absent.
			if(checkJobTable.checkExist(conn)) {
				return;
			}
			Statement statement = null;
			try {
				// Every fragment is logged as it is added, before anything runs, so a logged
				// statement does not mean the statement succeeded.
				List batchList = loadSybaseCreateTableSql();
				statement = conn.createStatement();
				for(int i = 0; i < batchList.size(); i++) {
					String sql = batchList.get(i).toString();
					statement.addBatch(sql);
					FRContext.getLogger().info("Execute SQL: " + sql);
				}
				statement.executeBatch();
			} catch(SQLException ex) {
				FRContext.getLogger().errorWithServerLevel(ex.getMessage(), ex);
				DBUtils.closeStatement(statement);
				statement = null;			
			} finally {
				DBUtils.closeStatement(statement);	
				statement = null;
			}			
			// The Sybase path ends here, so neither the base-class creation nor the QRTZ_LOCKS
			// seeding runs for it.
			return;
		}
		
		// The tables must exist before seeding, because initQRTZ_LOCKSData queries QRTZ_LOCKS and
		// inserts into it.
		super.generatorModuleTables(conn);
		initQRTZ_LOCKSData(conn);
	}
	
	/**
	 * Each referenced table is added before the tables that point at it: QRTZ_JOB_DETAILS comes
	 * before QRTZ_JOB_LISTENERS and QRTZ_TRIGGERS, and QRTZ_TRIGGERS comes before the four trigger
	 * tables that reference it.
	 */
	protected void initTableObjectList() {
		tableObjectList.add(new QRTZ_JOB_DETAILS(this));
		tableObjectList.add(new QRTZ_JOB_LISTENERS(this));
		tableObjectList.add(new QRTZ_TRIGGERS(this));
		tableObjectList.add(new QRTZ_SIMPLE_TRIGGERS(this));
		tableObjectList.add(new QRTZ_CRON_TRIGGERS(this));
		tableObjectList.add(new QRTZ_BLOB_TRIGGERS(this));
		tableObjectList.add(new QRTZ_TRIGGER_LISTENERS(this));
		tableObjectList.add(new QRTZ_CALENDARS(this));
		tableObjectList.add(new QRTZ_PAUSED_TRIGGER_GRPS(this));
		tableObjectList.add(new QRTZ_FIRED_TRIGGERS(this));
		tableObjectList.add(new QRTZ_SCHEDULER_STATE(this));
		tableObjectList.add(new QRTZ_LOCKS(this));
	}	
  
	
	public void removeModuleTables(Connection conn) {
		// Clearing first keeps repeated calls from piling up duplicate entries in droptableList.
		droptableList.clear();
		// The order reverses the references. Every table that points at QRTZ_TRIGGERS or
		// QRTZ_JOB_DETAILS is listed before that table, and QRTZ_JOB_DETAILS comes last.
		droptableList.add(new QRTZ_JOB_LISTENERS(this));
		droptableList.add(new QRTZ_SIMPLE_TRIGGERS(this));
		droptableList.add(new QRTZ_CRON_TRIGGERS(this));
		droptableList.add(new QRTZ_BLOB_TRIGGERS(this));
		droptableList.add(new QRTZ_TRIGGER_LISTENERS(this));
		droptableList.add(new QRTZ_CALENDARS(this));
		droptableList.add(new QRTZ_PAUSED_TRIGGER_GRPS(this));
		droptableList.add(new QRTZ_FIRED_TRIGGERS(this));
		droptableList.add(new QRTZ_SCHEDULER_STATE(this));
		droptableList.add(new QRTZ_LOCKS(this));
		droptableList.add(new QRTZ_TRIGGERS(this));
		droptableList.add(new QRTZ_JOB_DETAILS(this));
		
		super.removeModuleTables(conn);
	}	
	
	private List loadSybaseCreateTableSql() {
		List batchList = new ArrayList();
		String sql;
		try {
			// A read failure becomes an IllegalStateException, an unchecked exception that escapes
			// the SQLException handler in generatorModuleTables.
			sql = BaseUtils.readResourceAsString("com/fr/web/platform/tables/tables_sybase.sql");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		// The text is split at each occurrence of go. split drops trailing empty strings but keeps
		// a tail that holds only whitespace, and the empty check below discards that tail.
		String[] list = sql.split("go");
		for(int i = 0; i < list.length; i++) {
			String batchSql = list[i];
			batchSql = batchSql.replaceAll("/\\*.*", "").trim();
			batchSql = batchSql.replaceAll("IF.*", "").trim();
			
			// Pieces left empty after stripping are not added, so no blank statement reaches the
			// batch.
			if(!batchSql.equals("")) {
				batchList.add(batchSql);
			}			
		}	
		return batchList;
	}
	
	private void initQRTZ_LOCKSData(Connection conn) {
		// 只有当数据库中没有锁数据时, 才主动填入数据		
		boolean hasDataInLocks = false;
		
		Statement statement = null;
		ResultSet dataSet = null;
		
		// Any SQLException during this check leaves hasDataInLocks false, so the insertion below
		// is still attempted.
		try {
			statement = conn.createStatement();
			dataSet = statement.executeQuery("SELECT * FROM QRTZ_LOCKS");	
			// A single row of any kind counts as existing data; the five lock names are not
			// checked one by one.
			if(dataSet.next()) {
				hasDataInLocks = true;
			}
		} catch (SQLException e) {
			try {
				statement.close();
			} catch(Exception e1) {
				FRContext.getLogger().error(e1.getMessage(), e1);
			}
		} finally {
			try {
				if(dataSet != null) {
					dataSet.close();
				}
				if(statement != null) {
					statement.close();
				}
			} catch(Exception e1) {
				FRContext.getLogger().error(e1.getMessage(), e1);
			}			
		}
		
		// When anything is present nothing is inserted, so running generatorModuleTables again
		// does not duplicate the lock rows.
		if(hasDataInLocks) {
			return ;
		}
		
		try {
			statement = conn.createStatement();
			// The five lock names are inserted as one batch. A failure is logged and not rethrown,
			// so the caller cannot tell that seeding failed.
			statement.addBatch("INSERT INTO QRTZ_LOCKS values('TRIGGER_ACCESS')");
			statement.addBatch("INSERT INTO QRTZ_LOCKS values('JOB_ACCESS')");
			statement.addBatch("INSERT INTO QRTZ_LOCKS values('CALENDAR_ACCESS')");
			statement.addBatch("INSERT INTO QRTZ_LOCKS values('STATE_ACCESS')");
			statement.addBatch("INSERT INTO QRTZ_LOCKS values('MISFIRE_ACCESS')");
			statement.executeBatch();
			statement.close();
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			try {
				statement.close();
			} catch(SQLException e1) {
				FRContext.getLogger().error(e1.getMessage(), e1);
			}			
		}	
	}
	
	/**
	 * Holds one row per lock name, which are the rows written by initQRTZ_LOCKSData. LOCK_NAME is
	 * its only column.
	 */
	private static class QRTZ_LOCKS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_LOCKS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			addColumn("LOCK_NAME", Types.VARCHAR, new ColumnSize(40), false, true);
		}

		public Table getTable() {
			return new Table("QRTZ_LOCKS");
		}	
	}
	
	/**
	 * It has no foreignReference, so it stands apart from the ordering constraints in both the
	 * creation list and the drop list.
	 */
	private static class QRTZ_SCHEDULER_STATE extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_SCHEDULER_STATE(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			addColumn("INSTANCE_NAME", Types.VARCHAR, new ColumnSize(200), false, true);
			addColumn("LAST_CHECKIN_TIME", Types.BIGINT, new ColumnSize(13), false);
			addColumn("CHECKIN_INTERVAL", Types.BIGINT, new ColumnSize(13), false);
		}

		public Table getTable() {
			return new Table("QRTZ_SCHEDULER_STATE");
		}
	}
	
	/**
	 * Stores TRIGGER_NAME, TRIGGER_GROUP, JOB_NAME and JOB_GROUP as plain columns with no
	 * foreignReference, so it is not tied to QRTZ_TRIGGERS or QRTZ_JOB_DETAILS.
	 */
	private static class QRTZ_FIRED_TRIGGERS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_FIRED_TRIGGERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			// ENTRY_ID and the next seven columns pass false, only ENTRY_ID also passes true, and
			// the last four columns omit both flags.
			addColumn("ENTRY_ID", Types.VARCHAR, new ColumnSize(95), false, true);
			addColumn("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), false);
			addColumn("IS_VOLATILE", Types.BIT, new ColumnSize(1), false);
			addColumn("INSTANCE_NAME", Types.VARCHAR, new ColumnSize(200), false);
			addColumn("FIRED_TIME", Types.BIGINT, new ColumnSize(13), false);
			addColumn("PRIORITY", Types.INTEGER, new ColumnSize(13), false);
			addColumn("STATE", Types.VARCHAR, new ColumnSize(16), false);
			addColumn("JOB_NAME", Types.VARCHAR, new ColumnSize(200));
			addColumn("JOB_GROUP", Types.VARCHAR, new ColumnSize(200));
			addColumn("IS_STATEFUL", Types.BIT, new ColumnSize(1));
			addColumn("REQUESTS_RECOVERY", Types.BIT, new ColumnSize(1));
		}

		public Table getTable() {
			return new Table("QRTZ_FIRED_TRIGGERS");
		}
	}
	
	private static class QRTZ_PAUSED_TRIGGER_GRPS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_PAUSED_TRIGGER_GRPS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			// Its single column is TRIGGER_GROUP, with no foreign key to QRTZ_TRIGGERS.
			addColumn("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), false, true);
		}

		public Table getTable() {
			return new Table("QRTZ_PAUSED_TRIGGER_GRPS");
		}
	}
	
	private static class QRTZ_CALENDARS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_CALENDARS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			addColumn("CALENDAR_NAME", Types.VARCHAR, new ColumnSize(200), false, true);
			// The BLOB column is given a ColumnSize of 2000, as are the other BLOB columns in this
			// file.
			addColumn("CALENDAR", Types.BLOB, new ColumnSize(2000), false); 
		}

		public Table getTable() {
			return new Table("QRTZ_CALENDARS");
		}
	}
	
	private static class QRTZ_TRIGGER_LISTENERS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_TRIGGER_LISTENERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			// The column is built as a Column object so that setForeignKey can be called before it
			// is added. The two flagged columns match, in order, the column list returned by
			// foreignReference.
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			column = new Column("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			// TRIGGER_LISTENER is added through the short form and is not a foreign key.
			addColumn("TRIGGER_LISTENER", Types.VARCHAR, new ColumnSize(200), false, true);
		}
		
		/**
		 * The returned text names the target table and its columns in the same order as the
		 * flagged columns, TRIGGER_NAME then TRIGGER_GROUP.
		 */
		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_TRIGGER_LISTENERS");
		}
	}
	
	private static class QRTZ_BLOB_TRIGGERS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_BLOB_TRIGGERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			// This is the same TRIGGER_NAME and TRIGGER_GROUP pair as in the other trigger detail
			// tables, pointing at QRTZ_TRIGGERS through foreignReference.
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			column = new Column("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("BLOB_DATA", Types.BLOB, new ColumnSize(2000));			
		}
		
		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_BLOB_TRIGGERS");
		}
	}
	
	private static class QRTZ_CRON_TRIGGERS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_CRON_TRIGGERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {			
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			column = new Column("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("CRON_EXPRESSION", Types.VARCHAR, new ColumnSize(120), false);
			addColumn("TIME_ZONE_ID", Types.VARCHAR, new ColumnSize(80));
		}
		
		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_CRON_TRIGGERS");
		}
	}
	
	private static class QRTZ_SIMPLE_TRIGGERS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_SIMPLE_TRIGGERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			column = new Column("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("REPEAT_COUNT", Types.BIGINT, new ColumnSize(7), false);
			addColumn("REPEAT_INTERVAL", Types.BIGINT, new ColumnSize(12), false);
			addColumn("TIMES_TRIGGERED", Types.BIGINT, new ColumnSize(10), false);			
		}
		
		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_SIMPLE_TRIGGERS");
		}
	}
	
	private static class QRTZ_TRIGGERS extends AbstractTableObject{		
		private final QuartzTables tables;
		
	    private QRTZ_TRIGGERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			// TRIGGER_NAME and TRIGGER_GROUP form the pair that the four trigger detail tables
			// reference through foreignReference.
			addColumn("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), false, true);
			addColumn("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), false, true);
			// JOB_NAME and JOB_GROUP are foreign-key columns pointing at QRTZ_JOB_DETAILS. They
			// are built with false for the flag that the trigger detail tables' key columns set to
			// true.
			Column jobNameColumn = new Column("JOB_NAME", Types.VARCHAR, new ColumnSize(200), null, false, false, false);
			jobNameColumn.setForeignKey(true);
			addColumn(jobNameColumn);
			Column jobGroupColumn = new Column("JOB_GROUP", Types.VARCHAR, new ColumnSize(200), null, false, false, false);
			jobGroupColumn.setForeignKey(true);
			addColumn(jobGroupColumn);
			addColumn("IS_VOLATILE", Types.BIT, new ColumnSize(1), false);
			addColumn("DESCRIPTION", Types.VARCHAR, new ColumnSize(250));
			addColumn("NEXT_FIRE_TIME", Types.BIGINT, new ColumnSize(13));
			addColumn("PREV_FIRE_TIME", Types.BIGINT, new ColumnSize(13));
			addColumn("PRIORITY", Types.INTEGER, new ColumnSize(13));
			addColumn("TRIGGER_STATE", Types.VARCHAR, new ColumnSize(16), false);
			addColumn("TRIGGER_TYPE", Types.VARCHAR, new ColumnSize(8), false);
			addColumn("START_TIME", Types.BIGINT, new ColumnSize(13), false);
			addColumn("END_TIME", Types.BIGINT, new ColumnSize(13));
			addColumn("CALENDAR_NAME", Types.VARCHAR, new ColumnSize(200));
			addColumn("MISFIRE_INSTR", Types.SMALLINT, new ColumnSize(2));
			addColumn("JOB_DATA", Types.BLOB, new ColumnSize(2000));
		}

		/**
		 * The referenced columns appear in the same order as JOB_NAME and JOB_GROUP above.
		 */
		public String foreignReference() {
			return "QRTZ_JOB_DETAILS(JOB_NAME,JOB_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_TRIGGERS");
		}
	}

	
	private static class QRTZ_JOB_LISTENERS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_JOB_LISTENERS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			Column column = new Column("JOB_NAME", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			column = new Column("JOB_GROUP", Types.VARCHAR, new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("JOB_LISTENER", Types.VARCHAR, new ColumnSize(200), false, true);
		}

		/**
		 * Refers to the same JOB_NAME and JOB_GROUP pair in QRTZ_JOB_DETAILS as QRTZ_TRIGGERS
		 * does.
		 */
		public String foreignReference() {
			return "QRTZ_JOB_DETAILS(JOB_NAME,JOB_GROUP)";
		}
		
		public Table getTable() {
			return new Table("QRTZ_JOB_LISTENERS");
		}
	}
		
	
	/**
	 * This table is the root of the references. It declares no foreign key, is created first and
	 * dropped last, and is the table whose existence the Sybase path checks.
	 */
	private static class QRTZ_JOB_DETAILS extends AbstractTableObject{
		private final QuartzTables tables;
		
	    private QRTZ_JOB_DETAILS(QuartzTables tables) {
	        this.tables = tables;
	    }

		public void initColumns() {
			addColumn("JOB_NAME", Types.VARCHAR, new ColumnSize(200), false, true);
			addColumn("JOB_GROUP", Types.VARCHAR, new ColumnSize(200), false, true);
			addColumn("DESCRIPTION", Types.VARCHAR, new ColumnSize(250));
			addColumn("JOB_CLASS_NAME", Types.VARCHAR, new ColumnSize(250), false);
			addColumn("IS_DURABLE", Types.BIT, new ColumnSize(1), false);
			addColumn("IS_VOLATILE", Types.BIT, new ColumnSize(1), false);
			addColumn("IS_STATEFUL", Types.BIT, new ColumnSize(1), false);
			addColumn("REQUESTS_RECOVERY", Types.BIT, new ColumnSize(1), false);
			addColumn("JOB_DATA", Types.BLOB, new ColumnSize(2000));
			
		}
		
		public Table getTable() {
			return new Table("QRTZ_JOB_DETAILS");
		}		
	}	
}
