package com.fr.report.core.expand;

import com.fr.report.core.A.ParentLink;

/**
 * A cell of an expanded result linked to the cells it was expanded under.
 */
public interface ReportElementLink extends ParentLink {
}
