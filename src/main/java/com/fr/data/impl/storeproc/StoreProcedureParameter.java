/*
 * Represents a named procedure parameter with schema and type codes, a typed value and, for table
 * outputs, the rows read from the database. String values are converted by type in sqlType, so
 * type must be set before a string value is. toString gives the bracketed form that StoreProcedure
 * stores and parses.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;

import java.util.Date;
import java.util.List;

public class StoreProcedureParameter extends Parameter {	
	private int schema;
	private int type;
	
	private List row_list;
	
	public StoreProcedureParameter() {
		// 2147483645 equals 0x7ffffffd, the schema StoreProcedure skips when binding inputs.
		this("",new Object(), 2147483645,-10);
	}
	public StoreProcedureParameter(String name, Object value, int schema, int type) {
		this(name, schema, type);
		setValue(value);
	}

	public StoreProcedureParameter(String name, int schema, int type) {
		this.name = name;
		this.schema = schema;
		this.type = type;
		// Starts from the type's default value, e.g. type 4 gives Integer 1 and type 3 gives
		// Double 1.0.
		value = sqlType(type, "");
	}
	
    private Object sqlType(int sqlTyp, String string)
    {
        switch(sqlTyp)
        {
        default:
            // Types not listed give the text itself, or a new empty string for empty input.
            return string.equals("")? ((Object) (new String())) : String.valueOf(string);
        case 12: // '\f'
            return string.equals("")? ((Object) (new String())) : String.valueOf(string);
        case 3: // '\003'
            // Non-numeric text throws NumberFormatException here and for type 4.
            return string.equals("")? new Double(1.0D) : new Double(Double.parseDouble(string));
        case 4: // '\004'
            return string.equals("")? new Integer(1) : new Integer(Integer.parseInt(string));
        case 16: // '\020'
            // Empty text gives true; other text is true only for "true", ignoring case.
            return string.equals("")? new Boolean(true) : Boolean.valueOf(string);
        case -10: 
            // Type -10 ignores the text and gives a plain Object.
            return new Object();
        case 91: // '['
            // Non-empty text is parsed by the Date(String) constructor.
            return string.equals("")? ((Object) (new Date())) : new Date(string);
        }
    }

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		// A null value reads as "", so toString never meets null.
		return value == null ? "" : value;
	}

	public void setValue(Object value) {
	    // Only String input is converted; other objects, including ResultSetMetaDataEx, are stored
	    // as given.
	    if(value instanceof String)
	    	this.value = sqlType(type,(String)value);
	    else
	    	this.value = value;
	}
    
	public int getSchema() {
		return schema;
	}
	
	public void setSchema(int schema) {
		this.schema = schema;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public String toString()
	{
		StringBuffer stringbuffer = new StringBuffer();
		// Produces "[name:a][type:4][schema:1][value:7]", which setParameterList in StoreProcedure
		// splits on "]" in the same field order.
		stringbuffer.append((new StringBuffer()).append("[name:").append(getName()).append("]").toString());
		stringbuffer.append((new StringBuffer()).append("[type:").append(getType()).append("]").toString());
		stringbuffer.append((new StringBuffer()).append("[schema:").append(getSchema()).append("]").toString());
		stringbuffer.append((new StringBuffer()).append("[value:").append(getValue().toString()).append("]").toString());
		return stringbuffer.toString();
	}	

	//用来传递数据
	public void setRow_list(List row_list) {
		this.row_list = row_list;
	}

	public List getRow_list() {
		return row_list;
	}
}
