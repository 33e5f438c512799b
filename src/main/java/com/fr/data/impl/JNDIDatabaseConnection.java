/*
 * Supplies java.sql connections from a DataSource looked up by JNDI name. The naming context is
 * built from contextHashtable. When that table has no initial-context-factory entry, the lookup
 * first goes through "java:comp/env", which testConnection and createConnection both do. The XML
 * form stores the name as an attribute and each environment property as a child element whose tag
 * is the property name.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JNDIDatabaseConnection extends AbstractDatabaseConnection {
	private String jndiName;

	/**
	 * JNDI environment properties passed to InitialContext; each key becomes an XML tag name when
	 * written.
	 */
	private Hashtable contextHashtable = new Hashtable();

	public String getJNDIName() {
		return jndiName;
	}

	public void setJNDIName(String jndiName) {
		this.jndiName = jndiName;
	}
	
	/**
	 * @return JNDI环境参数表
	 */
	public Hashtable getContextHashtable() {
		return contextHashtable;
	}

	public void setContextHashtable(Hashtable contextHashtable) {
		this.contextHashtable = contextHashtable;
	}

	/**
	 * Opens and immediately closes one connection. Lookup, cast and connection failures propagate
	 * to the caller.
	 */
	public void testConnection() throws Exception {
		Context context = new InitialContext(contextHashtable);
		// 未指定INITIAL_CONTEXT_FACTORY时，从容器环境java:comp/env中查找
		if(contextHashtable.get(Context.INITIAL_CONTEXT_FACTORY) == null){
			context = (Context)context.lookup("java:comp/env");
		}
		DataSource tSource = (DataSource) context.lookup(jndiName);
		tSource.getConnection().close();
	}


	/**
	 * The returned connection is owned by the caller, who must close it.
	 */
	public java.sql.Connection createConnection() throws Exception {
		Context context = new InitialContext(contextHashtable);
		if (contextHashtable.get(Context.INITIAL_CONTEXT_FACTORY) == null) {
			context = (Context) context.lookup("java:comp/env");
		}
		DataSource dataSource = (DataSource) context.lookup(jndiName);
		return dataSource.getConnection();
	}


	/**
	 * The context properties are not compared, only the superclass state and the JNDI name.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof JNDIDatabaseConnection) && super.equals(obj)
				&& ComparatorUtils.equals(getJNDIName(), ((JNDIDatabaseConnection)obj).getJNDIName());
	}
	
	public String toString() {
		return new StringBuffer().append("[JNDIName:").append(getJNDIName())
				.append("]").toString();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if ("JNDIDatabaseAttr".equals(reader.getTagName())) {
				// A missing jndiName attribute keeps the current name.
				String jndiNameValue = reader.getAttrAsString("jndiName", null);
				if (jndiNameValue != null) {
					setJNDIName(jndiNameValue);
				}
				reader.readXMLObject(new XMLReadable() {
					/**
					 * @param reader  XML读取者
					 */
					public void readXML(XMLableReader reader) {
						// The attribute event clears the table first, so the read replaces the
						// stored properties instead of merging with them.
						if (reader.isAttr()) {
							contextHashtable.clear();
						}
						if(reader.isChildNode()) {
							String text = reader.getElementValue();
							// Child elements without text are skipped.
							if(text!=null) {
								contextHashtable.put(reader.getTagName(), text);
							}
						}
					}
				});
			}
		}
	}


	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("JNDIDatabaseAttr");
		writer.attr("jndiName", getJNDIName());
		Enumeration key = contextHashtable.keys();
		while (key.hasMoreElements()) {
			Object propertyName = key.nextElement();
			// Keys and values are cast to String, so the table must hold only strings or writing
			// throws ClassCastException.
			writer.startTAG(BaseXMLUtils.xmlAttrEncode((String) propertyName))
					.textNode((String) contextHashtable.get(propertyName))
					.end();
		}
		writer.end();
	}
}
