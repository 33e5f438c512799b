package com.fr.util;

import com.fr.base.Formula;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

/**
 * Reading the values of Excel (.xls) cells.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * The value of the cell: text, a number (a date for a date-formatted number), a boolean, a
     * formula kept as its text, the error code as text, or "" for a blank cell; null for any
     * other type.
     */
    public static Object getHSSFCellValue(HSSFCell cell) {
        Object obj = null;
        // The cell is read without a null check, so it must not be null.
        int type = cell.getCellType();
        if (type == HSSFCell.CELL_TYPE_STRING) {
            obj = cell.getRichStringCellValue().getString();
        } else if (type == HSSFCell.CELL_TYPE_NUMERIC) {
            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                obj = cell.getDateCellValue();
            } else {
                // The double goes through its text so that a whole value comes back small. 3.0
                // gives Integer 3, 0.25 a Double and 1e20 a Double, since it is too big for a
                // long.
                obj = Utils.string2Number(Utils.doubleToString(cell.getNumericCellValue()));
            }
        } else if (type == HSSFCell.CELL_TYPE_BOOLEAN) {
            obj = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
        } else if (type == HSSFCell.CELL_TYPE_FORMULA) {
            // Only the formula text is kept, not the value Excel last computed for it.
            obj = new Formula(cell.getCellFormula());
        } else if (type == HSSFCell.CELL_TYPE_ERROR) {
            // The error code is a byte, so this gives its decimal digits as text.
            obj = cell.getErrorCellValue() + "";
        } else if (type == HSSFCell.CELL_TYPE_BLANK) {
            obj = "";
        }
        return obj;
    }
}
