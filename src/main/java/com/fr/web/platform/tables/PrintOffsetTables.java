/*
 * Declares the schemas of two tables, SET_PRINTER_OFFSET and OFFSET_IP_RELATIVE, as nested
 * AbstractTableObject subclasses, and registers one instance of each in the inherited
 * tableObjectList.
 */
package com.fr.web.platform.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

public class PrintOffsetTables extends AbstractModuleTables{

    protected void initTableObjectList(){
        tableObjectList.add(new SET_PRINTER_OFFSET(this));
        tableObjectList.add(new OFFSET_IP_RELATIVE(this));
    }

    private static class OFFSET_IP_RELATIVE extends AbstractTableObject{
        private final PrintOffsetTables tables;

        private OFFSET_IP_RELATIVE(PrintOffsetTables tables) {
            this.tables = tables;
        }

        public Table getTable(){
            return new Table("OFFSET_IP_RELATIVE");
        }

        public void initColumns() {
        	// Only the id column passes the three extra boolean flags; the other columns use the
        	// shorter addColumn form.
        	addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            // MOTHERID is an INTEGER column and CHILDIP a 20-character VARCHAR. No foreign key is
            // declared between this table and SET_PRINTER_OFFSET.
            addColumn("MOTHERID", Types.INTEGER, new ColumnSize(20));
           	addColumn("CHILDIP", Types.VARCHAR, new ColumnSize(20));

        }
    }

    private static class SET_PRINTER_OFFSET extends AbstractTableObject {
    	private final PrintOffsetTables tables;

    	private SET_PRINTER_OFFSET(PrintOffsetTables tables) {
    		this.tables = tables;
    	}

    	public Table getTable(){
    		return new Table("SET_PRINTER_OFFSET");
    	}

    	public void initColumns() {
    		addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
    		// Each row pairs an IP and a CPTNAME with the FLOAT offsets OFFSET_X and OFFSET_Y and
    		// an I_SIGN value of up to 10 characters.
    		addColumn("IP", Types.VARCHAR, new ColumnSize(20));
            addColumn("CPTNAME", Types.VARCHAR, new ColumnSize(50));
            addColumn("OFFSET_X", Types.FLOAT,new ColumnSize(50));
            addColumn("OFFSET_Y",Types.FLOAT,new ColumnSize(50));
            addColumn("I_SIGN", Types.VARCHAR, new ColumnSize(10));
    	}
    }
}
