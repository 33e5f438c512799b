/*
 * Keeps one shared, ordered list of function definitions that is read from XML and written back to
 * XML under the file name functions.xml. The first getInstance call builds the instance and calls
 * readXMLFile on it. readXML then handles the XMLVersion and FunctionDefList child tags, and
 * nested readers fill each FunctionDef with a name, a description and a class name.
 * readInputStream swaps in an instance parsed from a stream and passes it to the current
 * environment's writeResource. A listener on environment changes clears the shared instance, so
 * the next getInstance call builds and reads a fresh one.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.FunctionDef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FunctionManager管理函数
 * 
 */
public class FunctionManager extends XMLFileManager {
	/**
	 * Null until the first getInstance or readInputStream call, and set back to null by
	 * envChanged.
	 */
	private static FunctionManager functionManager;
	/**
	 * Definitions in document order: readXML appends them and writeXML emits them by index in the
	 * same order.
	 */
	private List functionDefList = new ArrayList();

	/**
	 * Synchronized with envChanged and readInputStream, so concurrent first callers create and
	 * read only one instance.
	 */
	public synchronized static FunctionManager getInstance() {
		if (functionManager == null) {
			functionManager = new FunctionManager();
			functionManager.readXMLFile();
		}
		return functionManager;
	}

	private FunctionManager() {

	}

	public String fileName() {
		return "functions.xml";
	}

	public void addFunctionDef(FunctionDef functionDef) {
		this.functionDefList.add(functionDef);
	}

	public int getFunctionDefCount() {
		return this.functionDefList.size();
	}

	public FunctionDef getFunctionDef(int idx) {
		return (FunctionDef) this.functionDefList.get(idx);
	}

	public void removeFunctionDef(int idx) {
		this.functionDefList.remove(idx);
	}

	public void clearAllFunctionDef() {
		this.functionDefList.clear();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("XMLVersion")) {        // 更新函数文件版本
				String version = "";
				if ((version = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(version);
				}
			} else if (tagName.equals("FunctionDefList")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("FunctionDef".equals(reader.getTagName())) {
							// The definition is added before its name and children are read, so an
							// entry with no name, Class or Description is still kept with those
							// values unset.
							final FunctionDef functionDef = new FunctionDef();
							functionDefList.add(functionDef);

							String name = null;

							if ((name = reader.getAttrAsString("name", null)) != null) {
								functionDef.setName(name);
							}

							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()) {
										String tmpName = reader.getTagName();

										if ("Description".equals(tmpName)) {
											String desc = null;

											if ((desc = reader.getElementValue()) != null) {
												functionDef.setDescription(desc);
											}
										} else if ("Class".equals(tmpName)) {
											String className = null;

											if ((className = reader.getAttrAsString("className", null)) != null) {
												functionDef.setClassName(className);
											}
										}
									}
								}
							});
						}
					}
				});
			}
		}

	}

	/**
	 * An empty list leaves out the FunctionDefList element, and null entries are skipped; each
	 * definition writes Class before Description, whatever order the source file used.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FunctionManager");

		if (functionDefList != null && functionDefList.size() > 0) {
			writer.startTAG("FunctionDefList");

			for (int i = 0; i < functionDefList.size(); i++) {
				FunctionDef functionDef = (FunctionDef) functionDefList.get(i);

				if (functionDef != null) {
					writer.startTAG("FunctionDef")
							.attr("name", functionDef.getName())
							.startTAG("Class")
							.attr("className", functionDef.getClassName())
							.end()
							.startTAG("Description")
							.textNode(functionDef.getDescription())
							.end()
							.end();
				}
			}

			writer.end();
		}

		writer.end();
	}

	/**
	 * The stream is parsed into a new manager, and the shared field is replaced only after parsing
	 * returns; if readInputStreamXML throws, the previous instance stays in place.
	 */
	public synchronized static void readInputStream(InputStream is)
			throws Exception {
		FunctionManager manager = new FunctionManager();
		XMLTools.readInputStreamXML(manager, is);
		functionManager = manager;
		FRContext.getCurrentEnv().writeResource(functionManager);
	}

	/**
	 * 监听到环境变化, 置空当前实例
	 */

	static {
		FRContext.addEnvChangedListener(new FRContext.EnvChangedListener() {
			public void envChanged() {
				FunctionManager.envChanged();
			}
		});
	}

	/**
	 * Only drops the reference; reading happens lazily in the next getInstance call.
	 */
	private static synchronized void envChanged() {
		functionManager = null;
	}
}
