package com.fr.report.core.A;

import com.fr.report.ResultReport;

/**
 * A result that keeps only the layer of rows being read (a layer report): its data is too large to
 * be held as a whole, so an export goes row by row.
 */
public interface RowLayerReport extends ResultReport {
}
