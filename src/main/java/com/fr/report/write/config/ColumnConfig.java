/*
 * Describes one database column in a write statement: its name, the value to write, whether it is
 * a key column, and whether unmodified values may be skipped. isModified and isDeleted take the
 * cells the value refers to and resolve each one through the Calculator. They return true as soon
 * as one resolved cell is new, changed or marked deleted. readXML and writeXML round-trip the
 * settings as attributes and the value as one child element, whose tag decides how the value is
 * parsed.
 */
package com.fr.report.write.config;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.ColumnRowRelated;
import com.fr.base.Constants;
import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.WriteCellElement;
import com.fr.report.script.Calculator;

public class ColumnConfig implements XMLable {

	public final static String XML_TAG = "ColumnConfig";
	
	private String name;
	private Object value;
	private boolean isKey;
	private boolean skipUnmodified;
	
	public ColumnConfig() {
		super();
	}
	
	public ColumnConfig(String colName, Object colValue,
			boolean isPrivatekey, boolean isSkipUnmodifiedCol) {
		this.name = colName;
		this.value = colValue;
		
		this.isKey = isPrivatekey;
		this.skipUnmodified = isSkipUnmodifiedCol;
	}


	public String getColumnName() {
		return name;
	}
	
	public void setColumnName(String _name){
		this.name = _name;
	}
	
	public Object getColumnValue() {
		return value;
	}
	
	public boolean isModified(Calculator calculator) {
		// Only values that name related cells can be judged. Any other value, such as a constant,
		// counts as unmodified.
		if (value instanceof ColumnRowRelated) {
			ColumnRow[] colRows = ((ColumnRowRelated)value).getRelatedColumnRows();
			if (ArrayUtils.isEmpty(colRows)) {/*格子公式没有相关单元格, 认为没有修改*/
				return false;
			}
			
			for (int i = 0; i < colRows.length; i++) {
				Object objW = calculator.resolveRelateCellElements(colRows[i]);/*一般是WriteCellElement[]*/
				// Stops at the first changed cell, so one changed cell among several marks the
				// whole column as modified.
				if (this.modifyOrNo(objW) ) {
					return true;
				}
			}
		}

		return false;
	}
	
	/** 是否修改数 */
	private boolean modifyOrNo(Object writer) {
		
		// Resolved cells can come back as an array. The array counts as modified if any element
		// does, which is checked by recursing on each element.
		if (writer != null && writer.getClass().isArray() ){/*是数组: 逐个判断*/
			WriteCellElement[] cells = (WriteCellElement[]) writer;
			for (int i = 0; i < cells.length; i++) {
				if (modifyOrNo(cells[i])) {
					return true;
				}
			}
			return false;
		}

		if (writer == null) {/*没有此单元格*/
			return false;
		} 

		// A newly inserted cell counts as modified whatever its original value.
		if ( ((WriteCellElement)writer).isNewInsert() ) {
			return true;
		}

		Object oriValue = ((WriteCellElement)writer).getOriValue();
		// This is an identity comparison with the Constants marker, not an equals check.
		if (oriValue == Constants.INIT_NULL) {/*是以前没装载*/
			return false;
		} 
		if (ComparatorUtils.equals(oriValue, ((WriteCellElement)writer).getValue() ) ){/*original == now*/
			return false;
		} 
		return true;
	}
	
	public boolean isDeleted(Calculator calculator) {
		// Mirrors isModified but asks each resolved cell whether it is flagged deleted. A value
		// that names no cells never counts as deleted.
		if (value instanceof ColumnRowRelated) {
			ColumnRow[] colRows = ((ColumnRowRelated)value).getRelatedColumnRows();
			if (ArrayUtils.isEmpty(colRows)) {/*格子公式没有相关单元格, 认为没有删除*/
				return false;
			}
			
			for (int i = 0; i < colRows.length; i++) {
				Object objW = calculator.resolveRelateCellElements(colRows[i]);/*一般是WriteCellElement[]*/
				if (this.deleteOrNo(objW) ) {
					return true;
				}
			}
		}

		return false;
	}
	
	private boolean deleteOrNo(Object writer) {
		// Unlike modifyOrNo, this branch also requires the array to be a WriteCellElement[] before
		// it iterates.
		if (writer != null && writer.getClass().isArray()
				&& writer instanceof WriteCellElement[]) {/*是数组: 逐个判断*/
			WriteCellElement[] cells = (WriteCellElement[]) writer;
			for (int i = 0; i < cells.length; i++) {
				if (deleteOrNo(cells[i])) {
					return true;
				}
			}
			return false;
		}

		if (writer == null) {/*没有此单元格, 没有删除*/
			return false;
		} 

		/*删除区域被清空了*/
		return ((WriteCellElement)writer).isDel();
	}

	public void setColumnValue(Object colValue) {
		this.value = colValue;
	}

	public boolean isKey() {
		return isKey;
	}

	public void setKey(boolean isPrivatekey) {
		this.isKey = isPrivatekey;
	}

	public boolean isSkipUnmodified() {
		return skipUnmodified;
	}

	public void setSkipUnmodified(boolean isSkipUnmodifiedCol) {
		this.skipUnmodified = isSkipUnmodifiedCol;
	}
	
	public String toString() {
		return new StringBuffer().append(isKey ? "* " : "")
								 .append(name)
								 .append(":")
								 .append(value)
								 .toString();
	}

	public void readXML(XMLableReader reader) {
        Object ob = null;
        // The name keeps its previous value when the attribute is absent, while both flags fall
        // back to false.
        if (reader.isAttr()) {
        	String att = null;
            if ((att = reader.getAttrAsString("name", null)) != null) {
                name = att;
            } 
            this.isKey = reader.getAttrAsBoolean("isKey", false);
            this.skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            
        }
        
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            
            if ("ColumnRow".endsWith(tagName)){
            	// The column and row attributes each default to 0 when missing.
            	ob = ColumnRow
            					.valueOf(
            							reader.getAttrAsInt("column", 0),
            							reader.getAttrAsInt("row", 0));
            	
            } else if ("Parameter".equals(tagName)) {
            	ob = BaseXMLUtils.readParameter(reader);
            	
            }else if ("Object".equals(tagName) || "O".equals(tagName)) {
            	ob = BaseXMLUtils.readObject(reader);
            	
            }else {
            	// An unrecognised child tag sets the value to an empty string rather than keeping
            	// the old value.
            	ob = "";
            }
            this.setColumnValue(ob);
            
        }

	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
			  .attr("name",name)
			  .attr("isKey",isKey)
			  .attr("skipUnmodified",skipUnmodified);
		
		// A ColumnRow and a Parameter each get their own writer, matching the ColumnRow and
		// Parameter branches in readXML. Every other value goes through the generic object writer.
		if (value instanceof ColumnRow) {
			BaseXMLUtils.writeColumnRow(writer,(ColumnRow)value);
        	
        }else if(value instanceof Parameter) {
        	BaseXMLUtils.writeParameter(writer,(Parameter)value);
        	
        }else {
        	BaseXMLUtils.writeObject(writer, value);
        } 
		
		writer.end();
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof ColumnConfig)) {
			return false;
		}
		
		ColumnConfig colConfig = (ColumnConfig)o;
		// Two configs are equal only when both flags match and both the names and the values are
		// equal by equals.
		if (colConfig.isKey != this.isKey || colConfig.skipUnmodified != this.skipUnmodified 
				|| !colConfig.name.equals(this.name) 
				|| !colConfig.value.equals(this.value)) {
			return false;
		}
		
		return true;
	}
	
    public Object clone() throws CloneNotSupportedException {
    	
    	// The copy comes from the inherited clone, so the value object is not cloned and both
    	// configs refer to the same value.
    	ColumnConfig config = (ColumnConfig) super.clone();
    	
        return config;
    }
}
