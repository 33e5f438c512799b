/*
 * Builds and holds the parameter form through which report parameters are entered. The static
 * builders drop duplicate names, ignoring case, then place a label cell and an editor cell for
 * each parameter, three parameters to a row. They finish with a query button row; with no
 * parameters they return a form holding only a query button. Each editor's widget name is the
 * parameter name, which is how AbstractParameterUI later copies session values back into these
 * cells. XML reading and writing pass the whole form through.
 */
package com.fr.report.parameter;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ParameterReport;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateWorkBook;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.form.FormSubmitButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 定制化显式层，报表参数界面层将由一张参数表单完成。
 */
public class CustomParameterUI extends AbstractParameterUI {
	private static final UNIT textWidth = new OLDPIX(80.0F);
	private static final UNIT editorWidth = new OLDPIX(140.0F);
	/**
	 * Each parameter takes two columns, so one grid row spans columns 0 to 5.
	 */
	private static final int pCount = 3; // 每行3个参数

	public CustomParameterUI() {
		this(null);
	}

	public CustomParameterUI(ParameterReport parameterForm) {
		super();
		this.setParameterForm(parameterForm);
	}

	/**
	 * 读取XML<br>
	 * 
	 * @param reader 读取XML内容
	 */
	public void readXML(XMLableReader reader) {
		// Any existing form is replaced by one read fresh from the reader.
		parameterForm = new ParameterReport();
		reader.readXMLObject(parameterForm);
	}

	/**
	 * 写入XML.参数表单直接写入。
	 * 
	 * @param writer 写入xml文档
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (parameterForm != null) {
			parameterForm.writeXML(writer);
		}
	}

	/**
	 * 克隆对象
	 * 
	 * @return 复制得到的对象
	 * @throws CloneNotSupportedException
	 *             不支持复制异常，不会抛出
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}



	/**
	 * 创建一个空的含有查询按钮的参数表单，并关联到模板
	 * 
	 * @return 空的含有查询按钮的参数表单
	 */
	public static ParameterReport createEmptyParameterForm(TemplateWorkBook book) {
		ParameterReport form = createEmptyParameterForm();
		form.setBook(book);
		return form;
	}

	/**
	 * 创建一个默认的界面
	 * 
	 * @return 只含查询按钮的默认UI
	 */
	public static ParameterUI createDefaultParameterUI() {
		CustomParameterUI customUI = new CustomParameterUI();
		customUI.setParameterForm(createEmptyParameterForm());
		return customUI;
	}

	/**
	 * 通过模板的参数创建默认的界面
	 * @param book 模板
	 * @param editorMap 参数名对应的控件
	 * @param valueMap 参数名对应的值
	 * @return 默认的界面
	 */
    public static ParameterUI createDefaultParameterUI(TemplateWorkBook book, Map editorMap, Map valueMap) {
        CustomParameterUI customUI = new CustomParameterUI();
        customUI.setParameterForm(createDefaultParameterForm(book, editorMap, valueMap));
        return customUI;
    }

	/**
	 * 通过模板创建 叠床架屋 布局参数表
	 * @param book 模板
	 * @param editorMap 参数名对应的控件
	 * @param valueMap 参数名对应的值
	 * @return 参数表单，模板为空时返回null
	 */
    public static ParameterReport createDefaultParameterForm(TemplateWorkBook book, Map editorMap, Map valueMap){
    	// A null template returns null. A template whose parameters cannot be read is logged and
    	// treated as having none, which gives the query-button-only form.
    	if(book == null){
    		return null;
    	}
    	Parameter[] ps = new Parameter[0];
		try{
			ps = book.getParameters();
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
		}
        if (ArrayUtils.isEmpty(ps)) {
            return createEmptyParameterForm();
        }
        return createDefaultParameterForm(ps, editorMap, valueMap);
    }

	/**
	 * 创建一个空的含有查询按钮的参数面板
	 * 
	 * @return 空的含有查询按钮的参数
	 */
	private static ParameterReport createEmptyParameterForm() {
		ParameterReport rt = new ParameterReport();

		TemplateCellElement cell = new DefaultTemplateCellElement(0, 0, Inter.getLocText("Query"));
		Widget widget = new FormSubmitButton();
		cell.setWidget(widget);
		rt.addCellElement(cell);

		return rt;
	}

	/**
	 * 构建默认的ParameterReport。
	 * 
	 * @param ps
	 *            参数
	 * @return 默认的ParameterForm。
	 */
	public static ParameterReport createDefaultParameterForm(Parameter[] ps, Map fieldEditMap, Map valueMap) {
        ParameterReport rt = new ParameterReport();
		Set nameSet = new HashSet();	//set用于去名字重。
		List parameterList = new ArrayList();	//把不是重名的参数填入这个list。
		for(int i = 0; i < ps.length; i++){
			Parameter ap = ps[i];
			if(ap != null){
				String name = ap.getName();
				// Names are compared in upper case, so "Area" and "AREA" keep only the first. Null
				// parameters and null names are dropped.
				if(name != null && !nameSet.contains(name.toUpperCase())){
					parameterList.add(ps[i]);
					nameSet.add(name.toUpperCase());
				}
			}
		}
	
		rt.setHeader(0, null);
		rt.setFooter(0, null);

		// 水平靠右对齐
		Style defaultStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(4);
		// 生成每项参数对应的n列
		int maxRowIndex = 0;
		int index = 0;
		for(int i = 0, count = parameterList.size(); i < count; i++){
			Parameter ap = (Parameter) parameterList.get(i);
			int idx = i % pCount;
			int column = idx * 2;
			// Example: the fifth parameter, i = 4, has idx 1, so its label goes in column 2 and
			// its editor in column 3, both on row 3. Row 2 above them gets height 10 as a spacer.
			index = (i / pCount) * 2 + 1;
			maxRowIndex = index;

			if(i % count == 0){
				rt.setRowHeight(index, new OLDPIX(23.0F));
			}
			rt.setRowHeight(index - 1, new OLDPIX(10.0F));

			String name = ap.getName();
			if(StringUtils.isBlank(name)){
				name = ap.getName();
			}
			TemplateCellElement cn = new DefaultTemplateCellElement(column, index, name + ":");
			rt.setColumnWidth(column, textWidth);
			cn.setStyle(defaultStyle);
			rt.addCellElement(cn);

			// 参数值
			TemplateCellElement cv = new DefaultTemplateCellElement(column + 1, index, alterCellValue(ap.getValue()));
			rt.setColumnWidth(column + 1, editorWidth);
			FieldEditor editor = null;
			if(fieldEditMap != null){
			    // An editor supplied for the name is used as is and given the parameter name;
			    // otherwise a new TextEditor is made.
			    editor = (FieldEditor) fieldEditMap.get(ap.getName());
			}
			if (editor == null) {
			    editor = new TextEditor();
			}
		    editor.setWidgetName(ap.getName());
			cv.setWidget(editor);
            // containsKey is used, so a name mapped to null in valueMap still replaces the
            // parameter's own value.
            if (valueMap != null && valueMap.containsKey(ap.getName())) {
				cv.setValue(valueMap.get(ap.getName()));
            }

			rt.addCellElement(cv);
		}

		// After the grid come a spacer row, the query button in column 1, and a final short row
		// holding an empty cell in column 0. With no parameters, maxRowIndex stays 0, which puts
		// the button on row 2.
		index = maxRowIndex + 1;
		rt.setRowHeight(index, new OLDPIX(10.0F));

		TemplateCellElement btnQuery = new DefaultTemplateCellElement(1, index + 1, 1, 1, null);
		btnQuery.setWidget(new FormSubmitButton(Inter.getLocText("Query")));
		btnQuery.setStyle(defaultStyle.deriveHorizontalAlignment(4));
		rt.addCellElement(btnQuery);
		rt.setRowHeight(index + 1, new OLDPIX(23.0F));

		rt.addCellElement(new DefaultTemplateCellElement(0, index + 2));
		rt.setRowHeight(index + 2, new OLDPIX(10.0F));

		return rt;
	}

    /**
     * Only strings starting with "=" become formulas: "=1+2" becomes a Formula, while "12" and
     * non-string values pass through unchanged.
     */
    private static Object alterCellValue(Object v) {
        if (v instanceof String && ((String) v).startsWith("=")) { // 公式
            v = new Formula((String) v);
        }
        return v;
    }
    
    /**
     * Requires a form to be set, since the data source is handed straight to it.
     */
    public void setTableDataSource(TableDataSource ds){
    	parameterForm.setTableDataSource(ds);
    }
}
