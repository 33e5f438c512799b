/*
 * Renders each cell of a write-mode report as an HTML cell tag by overriding hooks inherited from
 * EditCellWriter, writing into the shared resTag along with the inherited cellWidth, cellHeight,
 * reportIndex and cellGUIAttr state. Deleted cells are hidden and tagged "del", and preview mode
 * shows the cell's stored show value. A cell's widget is serialized to JSON and attached as either
 * an "editor" or a "widget" attribute. Extra attributes record the cell's position ids and, for
 * presentable cells, their dependencies as a JSON array.
 */
package com.fr.web.core.chwriter;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.report.CalculatableReport;
import com.fr.report.CellElement;
import com.fr.report.WriteCellElement;
import com.fr.report.cellElement.Present;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.NameWidget;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.WidgetManager;
import com.fr.web.Repository;
import com.fr.web.core.HtmlWriteCellBox;

public class WriteCellWriter extends EditCellWriter {
	
    public WriteCellWriter(Repository repository, int reportIndex, CalculatableReport report) {
        super(repository, reportIndex, report);
    }

	/**
	 * Joins each id with the report index, separated by '-', so two ids and reportIndex 1 give
	 * "<id0>-1-<id1>-1"; an empty array gives "".
	 */
	private static String generateTdPositionAttr(ColumnRow[] ids, int reportIndex) {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<ids.length;i++){
			if(i>0){
				sb.append('-');
			}
			sb.append(new StringBuffer().append(ids[i]).append("-").append(reportIndex));
		}
		return sb.toString();
	}
	
	/**
	 * The cast assumes every cell reaching this writer is a WriteCellElement; deleted cells skip
	 * the parent's visibility check entirely.
	 */
	protected boolean isVisible(HtmlWriteCellBox htmlWriteCell){
		WriteCellElement cell = (WriteCellElement)htmlWriteCell.getCell();
		//已删除的单元格标记为del并隐藏
		if(cell.isDel()){
			resTag.cls("del");
			return false;
		}else{
			return super.isVisible(htmlWriteCell);
		}
	}
	
	/**
	 * In preview mode the passed value is ignored and the cell's own show value is returned, which
	 * may be null.
	 */
	protected Object getDisplayValue(CellElement cell, Object value) {
		if (cellGUIAttr.isPreviewContent()) {
            Object showValue = ((WriteCellElement)cell).getShowValue();
            return showValue;
        } else {
        	return super.getDisplayValue(cell, value);
        }
    }
	
	protected Widget getWidgetOfCell(CellElement cell) {
		Widget widget = ((WriteCellElement)cell).getWidget();
		return widget;
    } 
	
	protected void processWidget(CellElement cell, Widget widget, Object value,
			ColumnRow columnRow, Calculator c) {
		// Width and height are set before the JSON is built, so they stay on the tag even if
		// serialization fails.
		resTag.attr("width", cellWidth + "");
		resTag.attr("height", cellHeight + "");
		try {
			// The JSON comes from the widget as stored on the cell; only the editor check below
			// uses the resolved named widget.
			String wjson = widget2Config(widget, value, columnRow, (WriteCellElement)cell, reportIndex, null, c);
			// A NameWidget is only a reference, so its configuration is looked up by name to
			// decide whether it acts as an editor.
			if(widget instanceof NameWidget){
				widget = WidgetManager.getInstance().getWidgetConfig(((NameWidget)widget).getName()).toWidget();
			}
			if(widget.isEditor()){
				resTag.attr("editor",wjson);
			}else{
				resTag.attr("widget",wjson);
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}		
	}
	
	protected void processOtherAttributes(HtmlWriteCellBox htmlWriteCell) {
		super.processOtherAttributes(htmlWriteCell);
		/*单元格其他信息*/
		WriteCellElement cell = (WriteCellElement)htmlWriteCell.getCell();
		// Position ids may be null, in which case no position attribute is written.
		ColumnRow[] ids = htmlWriteCell.getHtmlID();
		if(ids!=null){
			resTag.attr("position", generateTdPositionAttr(ids, reportIndex));
		}
		//可呈现单元格
		Present present = cell.getPresent();
		if(present!=null){
			resTag.cls("presentable");
			String[] denps = present.dependence();
			// presentDep is written only when the dependence list is non-empty; a JSON failure is
			// logged and the tag keeps its "presentable" class.
			if(!ArrayUtils.isEmpty(denps)){
				try {
					JSONArray deps = new JSONArray(denps);
					resTag.attr("presentDep", deps.toString());
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
}
