/*
 * Defines a write-mode toolbar button that inserts a report column by calling appendReportColumn
 * on the content panel, and keeps it enabled only while the selected cell's ap attribute equals
 * 'column'.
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
 * 插入列
 */
public class AppendColumn extends ToolBarButton{

	public AppendColumn(){
		super(TemplateUtils.i18nTpl("Utils-Insert_Column"), IconManager.APPENDCOLUMN.getName());
	}
	
	/**
	 * Appends the cellselect toggle to the inherited listeners rather than replacing them;
	 * arguments[0] is the first event argument, and any ap value other than 'column' disables the
	 * button.
	 */
	public Listener[] createListeners(Repository data){
		 return (Listener[])ArrayUtils.addAll(
				 super.createListeners(data), 
		         new Listener[]{
		            new Listener(WebContentUtils.getContentPanel(data), "cellselect", 
		               new JavaScriptImpl("($(arguments[0]).attr('ap') == 'column') ? this.enable() : this.disable();")
		             )
		        });
	}
	
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(WebContentUtils.getContentPanel(data) + ".appendReportColumn()");
	}
}
