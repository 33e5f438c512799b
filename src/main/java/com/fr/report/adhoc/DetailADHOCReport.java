/*
 * Builds a one-sheet detail workbook for the ADHOC data view named by the request's "fr_viewname"
 * parameter. parseConfig writes a header row and a data row, with a leading ID column and one
 * column per data-model column. It filters the data with conditions built from request parameters
 * whose names match column names, and stores the result in wb for createWorkBook to return. wb
 * stays null until parseConfig finds a view.
 */
package com.fr.report.adhoc;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.ADHOCTableData;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.highlight.BackgroundHighlightAction;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.PageHighlightAction;
import com.fr.web.ReportletRequest;

import java.awt.Color;

public class DetailADHOCReport implements ADHOCReport{
    
    /**
     * Shared header style: a filled background with a 1-wide black border on all four sides.
     */
    private static Style nameStyle = Style.getInstance(ColorBackground.getInstance(new Color(108, 187, 234))).deriveBorder(1, Color.BLACK, 
                                1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
	
    /**
     * Shared body style for the ID and data cells: the same border with no background.
     */
    private static Style colStyle = Style.getInstance().deriveBorder(1, Color.BLACK, 
                                1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);

	
    private WorkBook wb = null;
	
    /**
     * Returns what the last parseConfig left: null if the view was never found, an empty workbook
     * after a failure, otherwise the built report.
     */
    public WorkBook createWorkBook() {
		return wb;
	}
	
    public void parseConfig(ReportletRequest req){
		//需要根据request对DataModel进行加工，咋办呢，我先就封装个简单的Condition得了。
    	String dsName = (String)req.getParameter("fr_viewname");
        ADHOCTableData td = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(dsName);

        // An unknown view name returns before wb is touched, so wb keeps its earlier value.
        if (td == null) {
        	return;
        }
        
        wb = new WorkBook();
        wb.putTableData(dsName, td);
        WorkSheet ws = new WorkSheet();

        ws.addCellElement(createNameCell(1, 1, Inter.getLocText("ID")));
        // The ID cell's left parent is column 2, row 2, the first data cell built in the loop
        // below, so it expands with those rows.
        DefaultTemplateCellElement dd = new DefaultTemplateCellElement(1,2, new Formula("=&c3"));

        CellExpandAttr cellExpandAttr = new CellExpandAttr();
        cellExpandAttr.setLeftParentDefault(false);
        cellExpandAttr.setLeftParentColumnRow(ColumnRow.valueOf(2, 2));
        dd.setCellExpandAttr(cellExpandAttr);

        dd.setStyle(colStyle);
        ws.addCellElement(dd);
        
        // Stays null unless some request parameter matches a column name; a null list at the end
        // means no report.
        ListCondition lc = null;
        if (td != null) {
            DataModel dataModel = td.createDataModel(null);
            try {
                int columnCount = dataModel.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    String columnName = dataModel.getColumnName(i);
                    ws.addCellElement(createNameCell(i + 2, 1, columnName));
                    // Columns are shifted by two. With three data-model columns, headers go to
                    // columns 2, 3 and 4 of row 1, and data cells go to the same columns of row 2.
                    ws.addCellElement(createDataColumnCell(i + 2, 2, columnName, dsName));

                    Object param_value = req.getParameter(columnName);
                    if (param_value != null) {
                        CommonCondition cc = new CommonCondition();
                        cc.setColumnName(columnName);
                        // The condition's column number is one-based, so in that example it is 1,
                        // 2, 3 while the cells sit in columns 2, 3, 4.
                        cc.setColumnNumber(i + 1);
                        cc.setCompare(new Compare(0, param_value));
                        if (lc == null) {
                            lc = new ListCondition();
                        }
                        lc.addCondition(cc);

                    }
                }
            } catch (TableDataException e) {
                // A failed read replaces the partly built workbook with an empty one; the finally
                // block still releases the data model.
                FRContext.getLogger().error(e.getMessage(), e);
                wb = new WorkBook();
                return;
            } finally {
                try {
                    dataModel.release();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        TemplateCellElement dsCell = ws.getTemplateCellElement(2, 2);
        DefaultHighlight[] defaultHighlights = new DefaultHighlight[2];
        defaultHighlights[0] = new DefaultHighlight();
        defaultHighlights[0].setName("fr_hl_color");
        defaultHighlights[0].addHighlightAction(new BackgroundHighlightAction(ColorBackground.getInstance(new Color(195, 208, 249)), 1));
        // Rows where row() is even get the background; the second highlight applies where row() is
        // a multiple of 200.
        defaultHighlights[0].setCondition(new FormulaCondition("row()%2 == 0"));
        defaultHighlights[1] = new DefaultHighlight();
        defaultHighlights[1].setName("fr_hl_page");
        defaultHighlights[1].addHighlightAction(new PageHighlightAction(1));
        defaultHighlights[1].setCondition(new FormulaCondition("row()%200 == 0"));

        dsCell.setHighlightGroup(new HighlightGroup(defaultHighlights));

        if(lc == null) {
            FRContext.getLogger().error("No Condition for Detai Data!");
            wb = new WorkBook();
            return;
        } else {
            // The cast relies on this cell holding the DSColumn set by createDataColumnCell.
            DSColumn dSColumn = (DSColumn) dsCell.getValue();
            dSColumn.setCondition(lc);
        }

        // Runs once every cell and parent link is placed, before the sheet joins wb.
        SheetUtils.calculateDefaultParent(ws);

        wb.addReport(ws);
		
	}
    
    private TemplateCellElement createNameCell(int col, int row , String text){
    	DefaultTemplateCellElement dd = new DefaultTemplateCellElement(col, row, text);
        dd.setStyle(nameStyle);
        return dd;
    }
    
    /**
     * Data cell bound to one column of the named data set, grouped by a non-custom
     * FunctionGrouper.
     */
    private TemplateCellElement createDataColumnCell(int col, int row , String columnName, String dsName){
    	DefaultTemplateCellElement dd = new DefaultTemplateCellElement(col, row);
        CellExpandAttr cellExpandAttr = new CellExpandAttr();
        cellExpandAttr.setDirection((byte) 0);
        dd.setCellExpandAttr(cellExpandAttr);

        dd.setStyle(colStyle);
        DSColumn dsColumn = new DSColumn();
        dsColumn.setColumnName(columnName);
        dsColumn.setDSName(dsName);
        
        FunctionGrouper grouper = new FunctionGrouper();
        grouper.setDivideMode(1);
        grouper.setCustom(false);
        dsColumn.setGrouper(grouper);

        dd.setValue(dsColumn); 
        return dd;
    }
    
    
	/**
	 * No JSON form: this returns null and parseJSON ignores its input, so configuration comes only
	 * from the request.
	 */
	@Override
	public JSONObject createJSON() throws Exception {
		return null;
	}



	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		
	}


}
