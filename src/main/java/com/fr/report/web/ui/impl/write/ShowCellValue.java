/*
 * Defines a non-wrapping label that shows the cv attribute of each selected cell.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Label;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class ShowCellValue extends Label {

	public ShowCellValue() {
		this.setAutoLine(false);
	}
	
	/**
	 * Returns only its own listener, dropping any inherited ones; a cv holding both 'E' and '.'
	 * goes through parseFloat, so '1.5E3' shows as 1500, and any other value is shown as text, or
	 * as empty when missing.
	 */
	public Listener[] createListeners(Repository data){
		return new Listener[]{ 
			   new Listener(WebContentUtils.getContentPanel(data), "cellselect", 
					   new JavaScriptImpl("if($(e).attr('cv') != null && $(e).attr('cv').indexOf('E') != -1 && $(e).attr('cv').indexOf('.') != -1){" +
					   						"this.setValue(parseFloat($(e).attr('cv') ? $(e).attr('cv') : ''));return};" + 
											"this.setValue($(e).attr('cv') ? $(e).attr('cv') : '')"))
		};
	}

}
