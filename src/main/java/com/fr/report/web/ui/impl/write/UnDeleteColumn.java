/*
 * Defines a toolbar button that restores a deleted column through undeleteReportColumn, enabled
 * only when the selected cell is marked as a deleted column.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.ArrayUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 撤消删除列
 */
public class UnDeleteColumn extends ToolBarButton{
	
	public UnDeleteColumn(){
		super(TemplateUtils.i18nTpl("Utils_UnDelete_Column"), IconManager.DELETECOLUMN.getName());
	}
	
	/**
	 * Both checks must pass: the cell needs the del class and a del attribute of 'column', so a
	 * cell with del='column' but no del class keeps this button disabled.
	 */
	public Listener[] createListeners(Repository data) {
		 return (Listener[])ArrayUtils.addAll(
				 	super.createListeners(data), 
		         	new Listener[]{new Listener(WebContentUtils.getContentPanel(data), "cellselect",
		         		new JavaScriptImpl("($(arguments[0]).is('.del') && $(arguments[0]).attr('del') == 'column') ? this.enable() : this.disable();"))});
	}
	
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(WebContentUtils.getContentPanel(data) + ".undeleteReportColumn()");
	}
}
