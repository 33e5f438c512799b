package com.fr.report.core.engine;

/**
 * A result cell linked to the cells it was expanded under, as the analysis result keeps it.
 */
public interface ReportElementLink extends com.fr.report.core.expand.ReportElementLink {
}
