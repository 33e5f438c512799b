package com.fr.report.web.ui.impl.write;

/**
 * A button in a cell of a write report that deletes a row: the expansion of its fix cell, the
 * cell next to the button's own result cell.
 */
public class DeleteRowButton extends FixCellButton {
}
