/*
 * Hooks the report engine into shared static state when the module starts, and reports which
 * modules it needs. start sets the calculator's value converter, adds four paging parameter names
 * to the filter list, and installs the report XML tokenizer and writer finder in BaseXMLUtils.
 */
package com.fr.report;

import com.fr.base.Module;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.util.ParameterHelper;

import javax.servlet.ServletContext;

public class EngineModule implements Module {
	private static Class baseModuleClass, chartModuleClass;
	
	public void start(){
		Calculator.setValueConverter(new CellElementValueConverter());
		
		ParameterHelper.FILTER_PARAMETERNAMELIST.add("fr_startrow");
		ParameterHelper.FILTER_PARAMETERNAMELIST.add("fr_pagenumber");
		ParameterHelper.FILTER_PARAMETERNAMELIST.add("fr_pagesize");
		ParameterHelper.FILTER_PARAMETERNAMELIST.add("fr_rowcount");
		BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
		BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
	}
	
	public void start_4_655(ServletContext sc){
	
	}

	public void stop(){
	}

	public String[] getDependency(){
		// Each class is loaded once and cached in a static field, and a missing class is raised as
		// NoClassDefFoundError.
		return new String[]{baseModuleClass == null ? (baseModuleClass = classForName("com.fr.base.BaseModule")).getName() : baseModuleClass.getName(),
				chartModuleClass == null ? (chartModuleClass = classForName("com.fr.chart.ChartModule")).getName() : chartModuleClass.getName()};
	}
	
	static Class classForName(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
