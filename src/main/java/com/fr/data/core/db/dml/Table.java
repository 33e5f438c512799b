/*
 * Holds an optional schema and a table name. It renders them through the dialect for SQL, stores
 * them as attributes of a Table XML element, and compares them for value equality.
 */
package com.fr.data.core.db.dml;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;

/**
 * 代表sql中的table.<br>
 * 
 */
public class Table implements Fragment, XMLable {
	public static final String XML_TAG = "Table";
	
	private String schema = null;
	private String name = null;
	
	public Table() {
	}
	
	public Table(String name) {
		this(null, name);
	}

	/**
	 * Create an object represents the specified table.
	 * 
	 * @param schema
	 *            the schema of the table.
	 * @param name
	 *            the table name.
	 */
	public Table(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String toNormalSQLString(Dialect dialect) {
		return dialect.table2SQL(this);
	}

	public String toStatementSQLString(Dialect dialect) {
		return toNormalSQLString(dialect);
	}

	public void readXML(XMLableReader reader) {
		String str = null;

		// An absent attribute leaves the current value untouched, so reading into an
		// already-filled object merges rather than resets.
		if ((str = reader.getAttrAsString("schema", null)) != null) {
			this.schema = str;
		}

		if ((str = reader.getAttrAsString("name", null)) != null) {
			this.name = str;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);

		// Null fields are left out of the XML, and readXML then leaves them null when reading into
		// a new Table.
		if (this.getSchema() != null) {
			writer.attr("schema", this.getSchema());
		}

		if (this.getName() != null) {
			writer.attr("name", this.getName());
		}

		writer.end();
	}
	
	public String toString(){
		// A blank name gives an empty string even when a schema is set; otherwise schema S and
		// name T give S.T.
		if(StringUtils.isBlank(this.name)){
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		if(!StringUtils.isBlank(this.schema)){
			buffer.append(this.schema).append('.');
		}
		buffer.append(this.name);
		return buffer.toString();
	}

    public boolean equals(Object other) {
		if (!(other instanceof Table)) {
			return false;
		}

		Table t = (Table) other;
		if (ComparatorUtils.equals(this.schema, t.schema) && ComparatorUtils.equals(this.name, t.name)) {
			return true;
		}

		return false;
	}

	public int hashCode() {
		int hash = 0;
		final int per = 0x25;
		// Combines the same two fields that equals compares. For example, schema null and name "T"
		// give 37*0+0=0, then 37*0+84=84.
		hash = per * hash + (this.schema == null ? 0 : this.schema.hashCode());
		hash = per * hash + (this.name == null ? 0 : this.name.hashCode());
		return hash;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
