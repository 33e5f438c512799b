package com.fr.report.core.expand;

import com.fr.report.core.A.RowLayerReport;

/**
 * A result executed layer by layer: its rows are too many to be held for a page view, so it is
 * exported page by page.
 */
public interface LayerReport extends RowLayerReport {
}
