/*
 * Describes how a data set column is chosen, either by name or by a 1-based number, and turns that
 * choice into a 0-based column index of a DataModel. Two private nested subclasses do the lookup
 * and cache the result in realColumnIndex, with Integer.MIN_VALUE meaning no such column. The
 * static helpers build them, name them, test for the first or last column, and read and write them
 * as XML attributes. A name of the form #n resolves as column number n, and a name starting with =
 * is a formula evaluated through the Calculator.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;

import java.io.Serializable;

/**
 * 这个类控制了数据集中列查询的方式,查询时检查这个类.下面实现一些查询方式.
 */
public abstract class TableDataColumn implements Serializable, Cloneable {

	/**
	 * 私有建构函数
	 */
	private TableDataColumn() {
	}
	
	/**
	 * 返回通过列名设置表格列查询方式的对象.
	 * @param columnName 列名
	 * @return 查询方式
	 */
	public static TableDataColumn createColumn(String columnName) {
		return new ColumnName(columnName);
	}
	
	/**
	 * 返回通过列号设置表格列查询方式的对象
	 * @param index 列号
	 * @return 查询方式
	 */
	public static TableDataColumn createColumn(int index) {
		return new ColumnIndex(index);
	}
	
	/**
	 * 快速的列查找,缓存起来.
	 * @param dm 数据模型
	 * @param calculator 计算环境
	 * @return 列号,从0开始
	 */
	public abstract int getColumnIndex(DataModel dm, Calculator calculator);
	
    /**
     * 返回列名
     * @param column 列
     * @return 列名
     */
	public static String getColumnName(TableDataColumn column){
	    if(column == null){
	        return null;
	    }
	    
	    if(column instanceof ColumnName){
	        return ((ColumnName)column).getName();
	    }
	    
	    // Columns chosen by number use toString, so column number 4 becomes #4, which a name-based
	    // column resolves back to number 4.
	    return column.toString();
	}
	
	/**
     * 检查是第一列
     * @param column 列
     * @param dm 数据模型
     * @return 是第一列返回true
     */
    public static boolean isFirstColumn(TableDataColumn column, DataModel dm){
        
        try {
            if(dm == null || dm.getColumnCount() <= 0){
                return false;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } 
        
        if(column instanceof ColumnIndex){
            // Column numbers are 1-based, so the first column is number 1.
            return ((ColumnIndex)column).getIndex() == 1;    
        }
        
        if(column instanceof ColumnName){
            try {
                // A name is compared with the model's first column name, at index 0.
                return ComparatorUtils.tableDataColumnNameEquals(((ColumnName)column).getName(), dm.getColumnName(0));
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return false;
            }    
        }
        
        return false;
    }
    
    /**
     * 检查是最后一列
     * @param column 列
     * @param dm 数据模型
     * @return 是最后一列返回true
     */
    public static boolean isLastColumn(TableDataColumn column, DataModel dm){
        if(dm == null){
            return false;
        }
        
        int count = 0;
        
        try {
            // If the count cannot be read it stays 0 and the method returns false.
            count = dm.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } 
        
        if(count <= 0){
            return false;
        }
        
        if(column instanceof ColumnIndex){
            // With 1-based numbers the last of 5 columns is number 5, while names are checked
            // against index count - 1.
            return ((ColumnIndex)column).getIndex() == count;    
        }
        
        if(column instanceof ColumnName){
            try {
                return ComparatorUtils.tableDataColumnNameEquals(((ColumnName)column).getName(), dm.getColumnName(count - 1));
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return false;
            }    
        }
        
        return false;
    }
    
	public Object clone() throws CloneNotSupportedException{
    	// Object.clone copies realColumnIndex as well, so a clone keeps any cached index.
    	return super.clone();
    }
	

	public static TableDataColumn readXML(XMLableReader reader){
		String name;
	    // Attributes are tried in the order columnName, ci, columnIndex; number attributes must
	    // parse as int or Integer.parseInt throws NumberFormatException, and when none is present
	    // the result is null.
	    if((name = reader.getAttrAsString("columnName", null)) != null){
	    	return createColumn(name);
	    } else if((name = reader.getAttrAsString("ci", null)) != null){
	    	// ci already holds the 1-based number that writeXML stores.
	    	return createColumn(Integer.parseInt(name));
	    }else if((name = reader.getAttrAsString("columnIndex", null)) != null){
            // 旧的columnIndex从0开始, 转成从1开始的列号
            return createColumn(Integer.parseInt(name) + 1);
        }
	    
	    return null;
	}
	
	public static void writeXML(XMLPrintWriter writer, TableDataColumn tdc){
		// Writes only an attribute on the current element; null or any other subclass writes
		// nothing.
		if(tdc instanceof ColumnIndex){
    		writer.attr("ci", ((ColumnIndex)tdc).index);
    	} else if(tdc instanceof ColumnName){
    		writer.attr("columnName", ((ColumnName)tdc).name);
    	}
	}
		
		
	/**
	 * 通过列名确定列查询方式.
	 *
	 */
	private static class ColumnName extends TableDataColumn {
		/**
		 * 列名
		 */
		private String name;

		/**
		 * 实例化列名对象.
		 */
		public ColumnName(String name) {
			this.name = name;
		}
		
		/**
		 * 返回列名
		 * @return 列名
		 */
		public String getName() {
			return this.name;
		}
		
		public int getColumnIndex(DataModel dm, Calculator calculator) {
			// Only the first call computes; later calls return the cached value even when given
			// another data model or calculator.
			if (realColumnIndex == null) {
				// 支持公式
				if(name.startsWith("=")){
					try {
						// The formula result decides the lookup and is not cached, so it is
						// evaluated again on every call; a Number 2 selects column number 2, which
						// is index 1, and any other result is used as a column name.
						Object obj = calculator.evalValue(name.substring(1));
						if(obj instanceof Number){//公式值是数字，就按照列号的方式处理
							return createColumn(((Number)obj).intValue()).getColumnIndex(dm, calculator);
						}
						//其他东西都当作列名来处理
						return createColumn(Utils.objectToString(obj)).getColumnIndex(dm, calculator);
					} catch (UtilEvalError e) {	
					    // After an evaluation error the whole name, including the leading =, is
					    // looked up as a plain column name.
					    FRContext.getLogger().error(e.getMessage(), e);
					}
					
					
				}
				
				// MIN_VALUE is the not-found result, kept when nothing below matches.
				realColumnIndex = new Integer(Integer.MIN_VALUE);
				
				if(name.matches("^#\\d+$")){
					// #3 becomes column number 3, so with at least 3 columns the index is 2.
					realColumnIndex = new Integer(createColumn(Integer.parseInt(name.substring(1))).getColumnIndex(dm, calculator));
				}else{
				    int size = 0;
				    
				    try {
				        // A failed count leaves size 0, so no column is scanned and the result
				        // stays MIN_VALUE.
				        size = dm.getColumnCount();
				    } catch (TableDataException e) {
				        FRContext.getLogger().error(e.getMessage(), e);
				    }

					for (int i = 0; i < size; i++) {
					    try {
					        // The first matching column wins; a failure on one column is logged
					        // and the scan goes on.
					        if (ComparatorUtils.tableDataColumnNameEquals(name, dm.getColumnName(i))) {
	                            realColumnIndex = new Integer(i);
	                            break;
	                        }
					    } catch (TableDataException e) {
					        FRContext.getLogger().error(e.getMessage(), e);
	                    }
					}
				}
			}
			// Unboxed into the int result.
			return realColumnIndex;
		}
		
		
		/**
		 * Equality and hashCode rest on the name alone, so the cached index plays no part.
		 */
		public boolean equals(Object obj) {
			return obj instanceof ColumnName && 
			((ColumnName)obj).name.equals(name);
		}
		
		public int hashCode() {
			return this.name.hashCode();
		}
		
		public String toString() {
			return this.name;
		}
	}
	
	/**
	 * 通过列号设置查询方式.这个列号从1开始, 查询时转成datamodel中从0开始的列号.
	 *
	 */
	private static class ColumnIndex extends TableDataColumn {
		/**
		 * 列号
		 */
		private int index;

		/**
		 * 实例列号对象.
		 */
		public ColumnIndex(int index) {
			this.index = index;
		}
		
		/**
		 * 返回列号
		 * @return 列号
		 */
		public int getIndex() {
			return this.index;
		}
		
		public int getColumnIndex(DataModel dm, Calculator calculator) {
			// The field is transient, so after deserialization the cache is empty and is computed
			// again here.
			if (realColumnIndex == null) {
				realColumnIndex = new Integer(Integer.MIN_VALUE);
				try {
				    // Numbers from 0 up to the column count are converted by subtracting 1, so
				    // number 3 of 5 columns gives index 2, while 6 of 5 keeps MIN_VALUE.
				    if (index >= 0 && index <= dm.getColumnCount()) {
	                    realColumnIndex = new Integer(index - 1);
	                }
				} catch (TableDataException e) {
				    FRContext.getLogger().error(e.getMessage(), e);
				} 
			}
			return realColumnIndex;
		}
		
		public boolean equals(Object obj) {
			return obj instanceof ColumnIndex && ((ColumnIndex)obj).index == index;
		}
		
		public int hashCode() {
			return this.index;
		}
		
		public String toString() {
			// The # prefix makes the text take the form that a name-based column treats as a
			// column number.
			return new StringBuffer().append("#").append(this.index).toString();
		}
	}
	
	/**
	 * 代表真实列的号码. 有个优化策略,就是不要反复的强制类型转换,所以就直接使用了一个变量. 
	 */
	protected transient Integer realColumnIndex = null;
}
