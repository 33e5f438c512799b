/*
 * Declares the scheduling module's database schema as ten table definitions, which
 * AbstractModuleTables collects through initTableObjectList. Each nested class names one table in
 * getTable and appends its columns to the inherited columnsList in initColumns. It builds those
 * columns either as Column objects by hand or through the inherited addColumn helper. The two
 * recurring-trigger tables share an abstract parent whose initColumns they call first, so the
 * shared columns come before their own. Each of the ten definitions receives the owning
 * ScheduleTables when it is constructed.
 */
package com.fr.web.platform.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

public class ScheduleTables extends AbstractModuleTables {

    /**
     * Fills the inherited tableObjectList with one new instance of each table definition and
     * passes this instance as the owner. The list order follows the call order here, with the task
     * table first and the three trigger tables last.
     */
    @Override
    protected void initTableObjectList() {
        tableObjectList.add(new FR_SCHEDULE_TASK(this));
        tableObjectList.add(new FR_SCHEDULE_OUTPUT(this));
        tableObjectList.add(new FR_SCHEDULE_ACTIONLIST(this));
        tableObjectList.add(new FR_SCHEDULE_FTP(this));
        tableObjectList.add(new FR_SCHEDULE_PRINTER(this));
        tableObjectList.add(new FR_SCHEDULE_CLASSACTION(this));
        tableObjectList.add(new FR_SCHEDULE_EMAIL(this));
        tableObjectList.add(new FR_ONCE_ITRIGGER(this));
        tableObjectList.add(new FR_SIMPLE_ITRIGGER(this));
        tableObjectList.add(new FR_CALENDAR_ITRIGGER(this));
    }

    /**
     * Holds one row per scheduled task. It is the only definition that builds every column as a
     * Column object and adds it to columnsList directly instead of calling addColumn.
     */
    private static class FR_SCHEDULE_TASK extends AbstractTableObject {
        /**
         * The nested class is static and has no implicit outer instance, so the owning
         * ScheduleTables passed to the constructor is kept in this field.
         */
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_TASK(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_schedule_task");
        }

        @Override
        public void initColumns() {
            // Configures the key column with explicit setters: primary key, nulls disallowed and
            // self-increasing, so the database is asked to generate its values.
            Column columnId = new Column("id", Types.INTEGER, new ColumnSize(20));
            columnId.setPrimaryKey(true);
            columnId.setAllowNull(false);
            columnId.setSelfIncrease(true);
            columnsList.add(columnId);

            Column columnGroupId = new Column("groupId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(columnGroupId);

            Column columnName = new Column("name", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(columnName);

            Column columnDesc = new Column("description", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(columnDesc);

            // itriggerId and scheduledOupputId are plain integer columns; nothing in this code
            // declares a constraint tying them to the trigger or output tables.
            Column columnITrigger = new Column("itriggerId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(columnITrigger);

            Column columnTaskParameters = new Column("task_parameters", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(columnTaskParameters);

            // The column name is spelled scheduledOupputId, so any SQL or mapping that reads this
            // table has to use that exact string.
            Column columnScheduledOutputId = new Column("scheduledOupputId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(columnScheduledOutputId);
        }
    }

    private static class FR_SCHEDULE_OUTPUT extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_OUTPUT(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_schedule_output");
        }

        @Override
        public void initColumns() {
            // The key column uses the addColumn overload that takes three boolean flags after the
            // size, whereas FR_SCHEDULE_TASK sets the same kind of key properties through setters
            // on a Column.
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

            Column columnName = new Column("base_name", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(columnName);

            Column columnDescription = new Column("description", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(columnDescription);

            Column columnFolderEntryId = new Column("folderEntryId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(columnFolderEntryId);

            Column columnFormat = new Column("format", Types.INTEGER, new ColumnSize(10));
            columnsList.add(columnFormat);

            // The name starts with a capital L, unlike the other camel-case columns, and has to be
            // matched exactly when querying.
            Column columnListId = new Column("ListId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(columnListId);

        }
    }

    /**
     * Holds four integer columns, emailId, ftpId, printId and classId, next to its key. These are
     * added through the short addColumn overload, which passes no flags.
     */
    private static class FR_SCHEDULE_ACTIONLIST extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_ACTIONLIST(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_schedule_actionlist");
        }

        @Override
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("emailId", Types.INTEGER, new ColumnSize(255));
            addColumn("ftpId", Types.INTEGER, new ColumnSize(255));
            addColumn("printId", Types.INTEGER, new ColumnSize(255));
            addColumn("classId", Types.INTEGER, new ColumnSize(255));
        }
    }

    /**
     * Describes an FTP destination with server address, port, save path and credentials. Each of
     * these is a separate column, and each string column is capped at 255 characters.
     */
    private static class FR_SCHEDULE_FTP extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_FTP(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }


        @Override
        public Table getTable() {
            return new Table("fr_schedule_ftp");
        }

        @Override
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("serverAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("port", Types.INTEGER, new ColumnSize(255));
            addColumn("savePath", Types.VARCHAR, new ColumnSize(255));
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            addColumn("password", Types.VARCHAR, new ColumnSize(255));
        }
    }

    /**
     * The class name says PRINTER, but the table it declares is named fr_schedule_print, and that
     * string is what the database sees.
     */
    private static class FR_SCHEDULE_PRINTER extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_PRINTER(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_schedule_print");
        }

        @Override
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("printerName", Types.VARCHAR, new ColumnSize(255));
        }
    }

    /**
     * Stores a single className string per row, capped at 255 characters, next to the generated
     * key.
     */
    private static class FR_SCHEDULE_CLASSACTION extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_CLASSACTION(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }


        @Override
        public Table getTable() {
            return new Table("fr_schedule_classaction");
        }

        @Override
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("className", Types.VARCHAR, new ColumnSize(255));
        }
    }

    /**
     * Every address field and the body are VARCHAR columns of size 255, so a long recipient list
     * or message body has to fit within that size.
     */
    private static class FR_SCHEDULE_EMAIL extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_SCHEDULE_EMAIL(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }


        @Override
        public Table getTable() {
            return new Table("fr_schedule_email");
        }

        @Override
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

            addColumn("toAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("ccAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("bccAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("subject", Types.VARCHAR, new ColumnSize(255));
            addColumn("bodyContent", Types.VARCHAR, new ColumnSize(255));
        }
    }

    /**
     * Extends AbstractTableObject directly rather than AbstractTimeITrigger. It therefore repeats
     * the first four shared trigger columns but lacks repeat_count and endTime, and a change to
     * those shared columns must be copied here by hand.
     */
    private static class FR_ONCE_ITRIGGER extends AbstractTableObject {
        private final ScheduleTables scheduleTables;

        private FR_ONCE_ITRIGGER(ScheduleTables tables) {
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_once_itrigger");
        }

        @Override
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

            addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));
            addColumn("start_type", Types.INTEGER, new ColumnSize(5));
            // The timestamp column gets a ColumnSize built with no arguments, leaving its size to
            // that class's default.
            addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    /**
     * Gets the six shared trigger columns from AbstractTimeITrigger plus two of its own, eight
     * columns in total.
     */
    private static class FR_SIMPLE_ITRIGGER extends AbstractTimeITrigger {
        private final ScheduleTables scheduleTables;

        private FR_SIMPLE_ITRIGGER(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_simple_itrigger");
        }

        @Override
        public void initColumns() {
            // Calling the parent first puts the key and the shared timing columns at the head of
            // columnsList, before the recurrence columns. Dropping this call would leave the table
            // without its id column.
            super.initColumns();

            addColumn("recurrence_interval", Types.INTEGER, new ColumnSize(10));
            addColumn("recurrence_interval_unit", Types.INTEGER, new ColumnSize(10));

        }
    }

    /**
     * Adds six columns to the six shared ones, twelve in total. The minutes and hours are stored
     * as integers, and week days, month days and months as strings of up to 255 characters.
     */
    private static class FR_CALENDAR_ITRIGGER extends AbstractTimeITrigger {
        private final ScheduleTables scheduleTables;

        private FR_CALENDAR_ITRIGGER(ScheduleTables tables) {
            super();
            this.scheduleTables = tables;
        }

        @Override
        public Table getTable() {
            return new Table("fr_calendar_itrigger");
        }

        @Override
        public void initColumns() {
            // As in FR_SIMPLE_ITRIGGER, the shared columns, including the key, must be added
            // first, or this table would have no id column.
            super.initColumns();

            addColumn("minutes", Types.INTEGER, new ColumnSize(10));
            addColumn("hours", Types.INTEGER, new ColumnSize(10));
            addColumn("day_type", Types.INTEGER, new ColumnSize(10));
            addColumn("week_days", Types.VARCHAR, new ColumnSize(255));
            addColumn("month_days", Types.VARCHAR, new ColumnSize(255));
            addColumn("months", Types.VARCHAR, new ColumnSize(255));
        }
    }

    /**
     * The shared base for the two recurring trigger tables. It declares no table name of its own,
     * so each subclass supplies getTable and calls this initColumns before adding its own columns.
     */
    private static abstract class AbstractTimeITrigger extends AbstractTableObject {

        @Override
        public void initColumns() {
            // The key is declared here once for both subclasses, so neither subclass adds an id
            // column of its own.
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));

            addColumn("start_type", Types.INTEGER, new ColumnSize(5));   //开始的类型
            addColumn("startTime", Types.TIMESTAMP, new ColumnSize());   //开始时间

            addColumn("repeat_count", Types.INTEGER, new ColumnSize(5));   //重复的次数
            addColumn("endTime", Types.TIMESTAMP, new ColumnSize());   //结束时间
        }
    }
}
