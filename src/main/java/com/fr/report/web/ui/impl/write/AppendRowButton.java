package com.fr.report.web.ui.impl.write;

/**
 * A button in a cell of a write report that appends a row: a copy of the expansion of its fix
 * cell, the cell next to the button's own result cell.
 */
public class AppendRowButton extends FixCellButton {
}
