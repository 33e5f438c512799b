/*
 * Holds a parameter form and renders it for the web. excutedFormJS copies the session's execution
 * parameter values into the form's widget cells, executes the form, and stores the result in the
 * session. It then returns the result's HTML and total pixel width inside the given JSON object.
 * When no form is set, the JSON object comes back unchanged. Cloning replaces the form reference
 * with the form's own clone.
 */
package com.fr.report.parameter;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.unit.FU;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.FormReport;
import com.fr.report.ParameterReport;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebElementReportCase;
import com.fr.web.core.chwriter.FormCellWriter;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/*
 * 抽象类AbstractParameterUI,提供一些默认服务。
 */
public abstract class AbstractParameterUI implements ParameterUI{
	protected ParameterReport parameterForm;

	public ParameterReport getParameterForm(){
		return parameterForm;
	}

	public void setParameterForm(ParameterReport parameterForm){
		this.parameterForm = parameterForm;
	}

	public JSONObject excutedFormJS(Repository repository, JSONObject exObj) throws JSONException{
		ParameterReport parameterForm = getParameterForm();
		if(parameterForm != null){
			SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repository);
			Map parameterMap = sessionIDInfor.getParameterMap4Execute();
			for(Iterator itr = parameterForm.cellIterator(); itr.hasNext();){
				Object bgCe = itr.next();
				if(bgCe instanceof DefaultTemplateCellElement){
					DefaultTemplateCellElement cell4Param = (DefaultTemplateCellElement) bgCe;
					Widget widget = cell4Param.getWidget();
					if(widget != null){
						// Cells are matched to parameters by widget name. A missing or null value
						// leaves the cell's current value, and values written here stay on the
						// template cells for later calls.
						Object obj = parameterMap.get(widget.getWidgetName());
						if(obj != null){
							cell4Param.setValue(obj);
						}
					}
				}
			}

			// The form is executed with an empty map, so parameter values reach it only through
			// the cell values set above. The executed result is kept under "paramsheet" in the
			// session.
			FormReport fr = parameterForm.execute4Form(Collections.EMPTY_MAP);
			sessionIDInfor.setAttribute("paramsheet", fr);

			exObj.put("html",
					HTMLWriter.getInstance().writeJSReport(new WebElementReportCase(fr, repository), 0,
							new FormCellWriter(repository, 0, "parameter"),
							repository).toHtml());

			// Width is summed in FU over every column, then converted once to pixels at the
			// repository's resolution.
			long fuWidth = 0L;
			for(int i = 0, len = fr.getColumnCount(); i < len; i++){
				fuWidth += fr.getColumnWidth(i).toFU();
			}
			FU width = FU.getInstance(fuWidth);
			exObj.put("paramWidth", width.toPixI(repository.getResolution()));
		}
		return exObj;
	}

	public int getXType(){
		return ParameterUI.CELL;
	}

	/**
	 * 克隆对象
	 * 
	 * @return 复制得到的对象
	 * @throws CloneNotSupportedException
	 *             不支持复制异常，不会抛出
	 */
	public Object clone() throws CloneNotSupportedException{
		AbstractParameterUI apu = (AbstractParameterUI) super.clone();

		// 克隆参数表单
		if(parameterForm != null){
			apu.parameterForm = (ParameterReport) parameterForm.clone();
		}

		return apu;
	}
}
