/*
 * Converts data-layer objects (data sources, connections, table data, stored procedures, form
 * data, dictionaries, comparators and conditions) to and from XML, and builds data functions from
 * class names. Writers open a tag named for the object's kind, add a name attribute where the
 * overload takes one, then a class attribute holding the runtime class name, and let the object
 * write its own body before closing the tag. Most readers reverse this from the current element:
 * they read the class attribute, map known names by suffix to concrete types, send any other name
 * through A.B(className).newInstance(), and then hand the reader to the new object so it fills
 * itself. The class attribute a writer emits is what the matching reader later switches on, so
 * both sides must agree on these names.
 */
package com.fr.data.core;

import com.fr.base.ClassComparator;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.A;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.FormData;
import com.fr.data.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.define.DataSource;
import com.fr.data.core.define.FileDataSource;
import com.fr.data.core.define.URLDataSource;
import com.fr.data.impl.Connection;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.DirectoryConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.MultiTDTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.NameDictionary62;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ServiceFormData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.util.Utils;

import java.util.Comparator;

public class DataXMLUtils {
	/**
	 * Private constructor keeps the class from being instantiated; every member is static.
	 */
	private DataXMLUtils(){
	}
	
	/**
	 * 将DataSource写入XML文件.
	 * @param writer  xml打印器
	 * @param ds      DataSource 数据源
	 */	
	public static void writeXMLDataSource(XMLPrintWriter writer, DataSource ds){
		// A null data source writes nothing, so a later reader finds no DataSource element rather
		// than an empty one.
		if(ds == null) return;
		// The full runtime class name is stored so readXMLDataSource can match its suffix on the
		// way back in.
		writer.startTAG("DataSource").attr("class", ds.getClass().getName());
		// The object writes its own body between the open tag and end(); end() must follow or the
		// DataSource tag stays open.
		ds.writeXML(writer);
		writer.end();
	}

	/**
	 * 从XML文件中读取DataSource.
	 * @param reader xml解析器
	 * @return DataSource 数据源对象
	 */	
	public static DataSource readXMLDataSource(XMLableReader reader) {
		DataSource ds = null;
		String className;
		// Without a class attribute the method returns null and leaves the element unread.
		if ((className=reader.getAttrAsString("class",null))!=null) {
			// Only this reader trims the name, so stray spaces around the attribute value do not
			// defeat the endsWith checks below.
			className=className.trim();
			// Suffix matching accepts any package, e.g. "a.b.FileDataSource" also yields a
			// FileDataSource.
			if(className.endsWith(".FileDataSource")){
				ds = new FileDataSource();
			}else if(className.endsWith(".URLDataSource")){
				ds = new URLDataSource();
			}else{
				try {
					ds = (DataSource)A.B(className).newInstance();
				} catch (Exception exp) {
					// On failure the error is logged and ds stays null, so null is returned.
					FRContext.getLogger().error(exp.getMessage(), exp);
				}
			}
			// The instanceof test is false for null, so a failed instantiation skips reading; data
			// sources that are not XMLable come back with their body unread.
			if (ds instanceof XMLable) {
				reader.readXMLObject(ds);
			}
		}

		return ds;
	}
	
	/**
	 * 将Connection写入XML文件.
	 * @param writer  xml打印器
	 * @param conn    Connection对象
	 */	
	public static void writeXMLConnection(XMLPrintWriter writer, Connection conn){
		// Delegates with a null name, so no name attribute is written.
		writeXMLConnection(writer, conn, null);
	}
	
	/**
	 * 将Connection写入XML文件.
	 * @param writer        xml打印器
	 * @param conn          Connection
	 * @param connectionName connectionName
	 */
	public static void writeXMLConnection(XMLPrintWriter writer, Connection conn, String connectionName){
		if(conn == null) return;
		writer.startTAG("Connection");
		if(connectionName != null){
			// Only named connections get this attribute, and readXMLConnectionMap skips Connection
			// children that lack it.
			writer.attr("name", connectionName);
		}
		writer.attr("class", conn.getClass().getName());
		conn.writeXML(writer);
		writer.end();
	}
	
	/**
	 * 将TableData写入XML文件.
	 * @param writer  xml打印器
	 * @param td      TableData对象
	 */	
	public static void writeXMLTableData(XMLPrintWriter writer, TableData td){
		// These overloads all end in the four-argument form, defaulting the name to null and
		// isSetting to false.
		writeXMLTableData(writer, td, false);
	}
	
	/**
	 * 将TableData写入XML文件.
	 * @param writer  xml打印器
	 * @param td      TableData对象
	 * @param isSetting 是否连同数据源一起写出
	 */	
	public static void writeXMLTableData(XMLPrintWriter writer, TableData td, boolean isSetting){
		writeXMLTableData(writer, td, null, isSetting);
	}
	
	/**
	 * 将TableData写入XML文件.
	 * @param writer  xml打印器
	 * @param td      TableData对象
	 */
	public static void writeXMLTableData(XMLPrintWriter writer, TableData td, String tdName){
		writeXMLTableData(writer, td, tdName, false);
	}
	
	/**
	 * 将TableData写入XML文件.
	 * @param writer  xml打印器
	 * @param td      TableData对象
	 * @param tdName  TableData名称
	 * @param isSetting 是否连同数据源一起写出
	 */
	public static void writeXMLTableData(XMLPrintWriter writer, TableData td, String tdName, boolean isSetting){
		if(td == null) return;
		writer.startTAG("TableData");
		if(tdName != null){
			writer.attr("name", tdName);
		}
		writer.attr("class", td.getClass().getName());
		// isSetting only has an effect when the object is also a MultiTDTableData, which then
		// writes through writeXMLWithSource; any other type ignores the flag.
		if (isSetting && td instanceof MultiTDTableData){
			((MultiTDTableData)td).writeXMLWithSource(writer);
		}else{
			td.writeXML(writer);	
		}
		writer.end();
	}
	
	/**
	 * 将StoreProcedure写入XML文件.
	 * @param writer  xml打印器
	 * @param sp      StoreProcedure对象
	 * @param spName  StoreProcedure名称
	 */
	public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure sp, String spName){
		if(sp == null) return;
		writer.startTAG("StoreProcedure");
		if(spName != null){
			writer.attr("name", spName);
		}
		// readXMLStoreProcedure only checks that this attribute exists and always builds a
		// StoreProcedure regardless of its value.
		writer.attr("class", sp.getClass().getName());
		sp.writeXML(writer);
		writer.end();
	}
	
	/**
	 * 将FormDataSource写入XML文件.
	 * @param writer  xml打印器
	 * @param fd      FormDataSource对象
	 */	
	public static void writeXMLFormDataSource(XMLPrintWriter writer, FormData fd){
		writeXMLFormDataSource(writer, fd, false);
	}
	
	/**
	 * 将FormDataSource写入XML文件.
	 * @param writer  xml打印器
	 * @param fd      FormDataSource对象
	 * @param isSetting 是否连同数据源一起写出
	 */	
	public static void writeXMLFormDataSource(XMLPrintWriter writer, FormData fd, boolean isSetting){
		writeXMLFormDataSource(writer, fd, null, isSetting);
	}
	
	/**
	 * 将FormDataSource写入XML文件.
	 * @param writer  xml打印器
	 * @param fd      FormDataSource对象
	 */
	public static void writeXMLFormDataSource(XMLPrintWriter writer, FormData fd, String fdName){
		writeXMLFormDataSource(writer, fd, fdName, false);
	}
	
	/**
	 * 将FormDataSource写入XML文件.
	 * @param writer  xml打印器
	 * @param fd      FormDataSource对象
	 * @param fdName  FormDataSource名称
	 * @param isSetting 是否连同数据源一起写出
	 */
	public static void writeXMLFormDataSource(XMLPrintWriter writer, FormData fd, String fdName, boolean isSetting){
		if(fd == null) return;
		writer.startTAG("FormDataSource");
		if(fdName != null){
			writer.attr("name", fdName);
		}
		writer.attr("class", fd.getClass().getName());
		// As with table data, the flag only changes the output for objects that are also
		// MultiTDTableData.
		if (isSetting && fd instanceof MultiTDTableData){
			((MultiTDTableData)fd).writeXMLWithSource(writer);
		}else{
			fd.writeXML(writer);
		}
		writer.end();
	}
	
	/**
	 * 将Dictionary写入XML文件.
	 * @param writer xml打印器
	 * @param dict   Dictionary对象
	 */	
	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dict){
		writeXMLDictionary(writer, dict, null);
	}
	
	/**
	 * 将Dictionary写入XML文件.
	 * @param writer  xml打印器
	 * @param dict    Dictionary对象
	 * @param dictName  字典名称
	 */
	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dict, String dictName){
		if(dict == null) return;
		writer.startTAG("Dictionary");
		if(dictName!=null){
			writer.attr("name", dictName);
		}
		writer.attr("class", dict.getClass().getName());
			dict.writeXML(writer);
		writer.end();
	}
	
	/**
	 * Takes a class name instead of a reader and never returns null. Package prefixes are
	 * rewritten in two steps, e.g. "com.fr.data.function.X" becomes "com.fr.data.impl.function.X",
	 * then "com.fr.data.util.function.X".
	 */
	public static DataFunction readXMLDataFunction(String clzName){
		String tmp = Utils.replaceAllString(clzName, "com.fr.data.function", "com.fr.data.impl.function");
		// This step runs on the output of the first, so names starting with either prefix end up
		// in com.fr.data.util.function.
		tmp = Utils.replaceAllString(tmp, "com.fr.data.impl.function", "com.fr.data.util.function");
		try{
			return (DataFunction) A.B(tmp).newInstance();
		}catch(Exception exp){
			FRContext.getLogger().error(exp.getMessage(), exp);
		}
		// Any failure to instantiate yields a NoneFunction, so callers always get a usable
		// function.
		return new NoneFunction();
	}
	
	/**
	 * 从XML文件中读取Connection.
	 * @param reader           xml解析器
	 * @return Connection      最后读取的Connection对象
	 */	
	public static Connection readXMLConnectionMap(XMLableReader reader) {
		// Connections are stored into the shared DatasourceManager instance as they are read, not
		// kept in a local map.
		final DatasourceManager datasourceManager = DatasourceManager.getInstance();
		// The reader calls back into this object for the element's attributes and for each child
		// node; the inherited obj field starts as null.
		XMLObject xmlObject = new XMLObject(null) {
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					// Reading the outer element's attributes clears every registered connection
					// first, so the saved map replaces the manager's contents instead of merging
					// with them.
					datasourceManager.clearAllConnection();
				}
				if (reader.isChildNode()) {
					if("Connection".equals(reader.getTagName())){
						Object key = null;
						String tmp;
						if((tmp = reader.getAttrAsString("name", null))!=null){
							key = tmp;
						}
						// A Connection child without a name attribute is skipped entirely and
						// never read.
						if(key == null) return;
						// obj is overwritten for each child, so the method returns the last named
						// connection read, or null if there were none.
						obj = DataXMLUtils.readXMLConnection(reader);
						datasourceManager.putConnection((String)key, (Connection)obj);
					}
				}
			}
		};
		reader.readXMLObject(xmlObject);
		return (Connection) xmlObject.getObject();
	}
	
	/**
	 * 从XML文件中读取Connection.
	 * @param reader           xml解析器
	 * @return Connection      Connection实现类对象
	 */	
	public static Connection readXMLConnection(XMLableReader reader) {
		Connection conn = null;
		String className;
		if ((className=reader.getAttrAsString("class",null))!=null) {
			// indexOf(...) > 0 matches the text anywhere after the first character, so both
			// "x.JDBCDatabase" and "x.JDBCDatabaseConnection" map here, while the NameDatabase
			// branch needs the exact suffix.
			if (className.indexOf(".JDBCDatabase")>0) {
				conn = new JDBCDatabaseConnection();
			}else if (className.indexOf(".JNDIDatabase")>0) {
				conn = new JNDIDatabaseConnection();
			}else if (className.endsWith(".NameDatabase")){
				conn = new NameDatabaseConnection();
			}else if (className.indexOf(".DirectoryConnection")>0
					|| className.endsWith(".TextDatasource")) {
				conn = new DirectoryConnection();
			}else {	
				try {
				conn = (Connection)A.B(className).newInstance();
				} catch (Exception exp) {
					FRContext.getLogger().error(exp.getMessage(), exp);
				}
			}
			// When instantiation fails, conn is null and is returned without reading the element.
			if (conn != null) {
				reader.readXMLObject(conn);
			}
		}
		return conn;
	}
	
	/**
	 * 从XML文件中读取TableData.
	 * @param reader           xml解析器
	 * @return TableData       TableData的实现类对象
	 */	
	public static TableData readXMLTableData(XMLableReader reader) {
		TableData td = null;
		String className;
		if ((className=reader.getAttrAsString("class",null))!=null) {
			// A name ending ".TableData$1" returns the shared EMPTY_TABLEDATA constant, and that
			// element's body is not read.
			if(className.endsWith(".TableData$1")){
	     		td = TableData.EMPTY_TABLEDATA;
			}else{
				if(className.endsWith(".DBTableData") || 
						 className.endsWith(".JDBCTableData") || 
						 className.equals("JDBCTableData")){ 
	              td = new DBTableData();
		        }else if(className.endsWith(".EmbeddedTableData")){
		     	  td = new EmbeddedTableData();
		        }else if(className.endsWith(".NameTableData")){
		     	  td = new NameTableData();
		        }else if(className.endsWith(".StoreProcedure")){
			      td = new StoreProcedure();
			    }else{
			    	try {
					    td = (TableData)A.B(className).newInstance();
					} catch (Exception exp) {
						FRContext.getLogger().error(exp.getMessage(), exp);
						// On failure the method returns null at once, before readXMLObject is
						// reached.
						return null;
					}
			    }
			    reader.readXMLObject(td);
			}
		}
		return td;
	}
	
	public static StoreProcedure readXMLStoreProcedure(XMLableReader reader){
		StoreProcedure sp = null;
		if (reader.getAttrAsString("class",null)!=null) {
				// The StoreProcedure is constructed with the name attribute, which is null when
				// that attribute is absent.
				sp = new StoreProcedure(reader.getAttrAsString("name", null));
		        reader.readXMLObject(sp);
		}
		return sp;
	}
	
	/**
	 * 从XML文件中读取FormDataSource.
	 * @param reader           xml解析器
	 * @return FormDataSource  DataSource实现类对象
	 */	
	public static FormData readXMLFormDataSource(XMLableReader reader) {
		FormData fd = null;
		String className;
		if ((className=reader.getAttrAsString("class",null))!=null) {
			// A name ending ".DataSource$1" maps to the shared EMPTY_DATASOURCE constant, and the
			// body is left unread.
			if(className.endsWith(".DataSource$1")){
				fd = FormData.EMPTY_DATASOURCE;
			}else{
				// The ".ServiceDataSource" suffix maps to ServiceFormData.
				if(className.endsWith(".ServiceDataSource")){
		    	  fd = new ServiceFormData();
		        }else{
		    	  try {
		    		  fd = (FormData)A.B(className).newInstance();
				    } catch (Exception exp) {
						FRContext.getLogger().error(exp.getMessage(), exp);
						return null;
					}
		        }
			    reader.readXMLObject(fd);
			}
		}
		return fd;
	}
	
	/**
	 * 从XML文件中读取Dictionary.
	 * @param reader xml解析器
	 * @return Dictionary 对象
	 */	
	public static Dictionary readXMLDictionary(XMLableReader reader) {
		Dictionary dict = null;
		String className;
		if ((className=reader.getAttrAsString("class",null))!=null) {
			// Several alternative suffixes are accepted for each dictionary type, so each of these
			// names loads as the same class.
			if (className.endsWith(".TableDataDictionary") ||
					className.endsWith(".TableDataDict") ||
					className.endsWith(".TableDataMap")) {
				dict = new TableDataDictionary();
			} else if (className.endsWith(".DatabaseDictionary") ||
						className.endsWith(".DBDict") ||
						className.endsWith(".DBMap") ||
						className.endsWith(".JDBCMap") ||
						className.endsWith(".SimpleDBMap")) {
				dict = new DatabaseDictionary();
			} else if (className.endsWith(".CustomDictionary") ||
						className.endsWith(".CustomDict") ||
						className.endsWith(".CustomMap") ||
						className.endsWith(".ListMap")) {
				dict = new CustomDictionary();
			} else if (className.endsWith("NameDictionary")){
				NameDictionary62 ndict62 = new NameDictionary62();
				reader.readXMLObject(ndict62);
				return ndict62.createDict();
			} else if (className.endsWith("TreeRendererMVList") || className.endsWith("RendererMVList")) {
				dict = new CustomDictionary();
			} else {
				try {
					dict = (Dictionary)A.B(className).newInstance();
				} catch (Exception exp) {
					FRContext.getLogger().error(exp.getMessage(), exp);
					// Failed instantiation falls back to an empty CustomDictionary that still
					// reads the element, so a non-null dictionary comes back whenever a class
					// attribute is present.
					dict = new CustomDictionary();
				}
			}
			reader.readXMLObject(dict);
		}
		return dict;
	}

    /**
     * Unlike readXMLCondition, this has no suffix mapping and no fallback: an exception from
     * instantiation or from reading the body is logged and null is returned.
     */
    public static Condition readCondition(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        if (className != null) {
            try{
                Condition condition = (Condition)A.B(className).newInstance();
                reader.readXMLObject(condition);
                return condition;
            } catch(Exception e){
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }


	public static Comparator readXMLComparator(XMLableReader reader) {
		Comparator comp = null;
		String className;
		if ((className=reader.getAttrAsString("class",null))!=null) {
			// The ".ClassComparator" suffix maps directly to ClassComparator.
			if (className.endsWith(".ClassComparator")) {
				comp = new ClassComparator();
			} else {
				try {
					comp = (Comparator) A.B(className).newInstance();
				} catch (Exception exp) {
					FRContext.getLogger().error(exp.getMessage(), exp);
				}
			}
			// Comparators that are not XMLable are created but their body is not read; a failed
			// instantiation leaves comp null, which is returned.
			if (comp instanceof XMLable) {
				reader.readXMLObject((XMLable)comp);
			}
		}
		return comp;
	}

    public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
        if (comparator==null)
            return;
        writer.startTAG("Comparator").attr("class", comparator.getClass().getName());
        // Comparators that are not XMLable produce a Comparator tag carrying only the class
        // attribute, which matches the reader's XMLable check.
        if (comparator instanceof XMLable) {
            ((XMLable)comparator).writeXML(writer);
        }
        writer.end();
    }

	public static Condition readXMLCondition(XMLableReader reader) {
		Condition condition = null;
		String className;
		if ((className=reader.getAttrAsString("class",null))!=null) {
			if (className.endsWith(".CommonCondition")) {
				condition = new CommonCondition();
			} else if (className.endsWith(".FormulaCondition")) {
				condition = new FormulaCondition();
			} else if (className.endsWith(".ListCondition")) {
				condition = new ListCondition();
			} else if (className.endsWith(".ObjectCondition")) {
				condition = new ObjectCondition();
			} else {
				try {
					condition = (Condition) A.B(className).newInstance();
				} catch (Exception exp) {
					FRContext.getLogger().error(exp.getMessage(), exp);
					// Failed instantiation falls back to a new ListCondition, which still reads
					// the element's body.
					condition = new ListCondition();
				}
			}
			if (condition instanceof XMLable) {
				reader.readXMLObject(condition);
			}
		}
		return condition;
	}

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        if (condition==null)
            return;
        writer.startTAG("Condition").attr("class", condition.getClass().getName());
        if (condition instanceof XMLable) {
            condition.writeXML(writer);
        }
        writer.end();
    }
}
