package com.fr.report.io;

import com.fr.report.ClippedECPage;
import com.fr.report.ClippedPage;
import com.fr.report.ReportPage;

/**
 * All utils relative to exporters
 *
 */
public class ExporterUtils {
    
    private ExporterUtils () {
        
    }
    
    
    /**
     * can export  only one page report ?
     *
     * @param p page page
     *
     */
    public static ClippedECPage support(ReportPage p) {
        // A null page yields null, the same as an unsupported page.
        if (p == null) {
            return null;
        }
        ClippedPage[] cps = p.getPages();
        // Only a report page made of exactly one clipped page, and that page an EC page, can be
        // exported. Anything else returns null.
        if (cps.length != 1) {
            return null; //only a report of exactly one page is supported
        }
        if (cps[0] instanceof ClippedECPage) {
            return (ClippedECPage) cps[0];
        }
        return null;
    }
    

}
