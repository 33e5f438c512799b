package com.fr.report.core;

import com.fr.base.Inter;
import com.fr.base.core.util.A.A;
import com.fr.base.core.util.license.LicenseManager;

/**
 * Thrown when a function needs a licence feature that the registered edition does not hold.
 * The feature is either a LicenseFeature of LicenseManager or a Feature of the licence check.
 */
public class RegistEditionException extends RuntimeException {

    /**
     * Typed Object because it holds either a LicenseFeature or an A.Feature.
     */
    private Object feature;
    /**
     * Whether the user is told to register an edition that holds the feature.
     */
    private boolean needRegist;
    private String detail;

    public RegistEditionException(LicenseManager.LicenseFeature feature) {
        this(feature, true);
    }

    public RegistEditionException(LicenseManager.LicenseFeature feature, boolean needRegist) {
        this(feature, needRegist, null);
    }

    public RegistEditionException(LicenseManager.LicenseFeature feature, boolean needRegist, String detail) {
        // The message must be built before the fields are set, because the super call comes first;
        // this is why createMessage is static.
        super(createMessage(feature, needRegist, detail));
        this.feature = feature;
        this.needRegist = needRegist;
        this.detail = detail;
    }

    public RegistEditionException(A.Feature feature) {
        this(feature, true);
    }

    public RegistEditionException(A.Feature feature, boolean needRegist) {
        // A.Feature constructors leave the feature out of the message and keep no detail.
        super(createMessage(null, needRegist, null));
        this.feature = feature;
        this.needRegist = needRegist;
    }

    /**
     * The feature that is not licensed.
     */
    public Object getFeature() {
        return feature;
    }

    public boolean isNeedRegist() {
        return needRegist;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * The message reads "feature: " followed by the localised not-supported text, then the
     * localised register text when needRegist is true, then the detail. Each part after the first
     * is separated by a space.
     */
    private static String createMessage(Object feature, boolean needRegist, String detail) {
        StringBuffer sb = new StringBuffer();
        if (feature != null) {
            // a LicenseFeature names itself through toString
            sb.append(feature.toString()).append(": ");
        }
        sb.append(Inter.getLocText("NS-Current_Edition_Not_Support"));
        if (needRegist) {
            sb.append(" ").append(Inter.getLocText("Please_Regist_Edition"));
        }
        if (detail != null) {
            sb.append(" ").append(detail);
        }
        return sb.toString();
    }
}
