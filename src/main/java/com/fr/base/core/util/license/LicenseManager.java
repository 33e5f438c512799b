/*
 * Decides which licensed features are enabled from one shared bit mask, and names the product
 * edition that the enabled set matches. Each LicenseFeature constant owns one bit and adds itself
 * to a shared list when it is created. The static initializer then decodes the embedded license
 * bytes from LicenseCodec into a JSON object; if that license is unexpired and carries a function
 * value, it replaces the default all-bits mask. isEnabled tests a feature's bit against that mask,
 * getEdition compares every registered feature with the five edition tables, and printSummary adds
 * up the bits each edition includes. isNotExpired runs the same decode on bytes the caller
 * supplies.
 */
package com.fr.base.core.util.license;

import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.LicenseCodec;
import com.fr.base.core.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class LicenseManager {
    /**
     * Field names in the decoded license JSON; only DEADLINE_KEY and FUNCTION_KEY are read in this
     * class.
     */
    public static final String VERSION_KEY = "version";
    public static final String MAC_ADDRESS_KEY = "macaddress";
    public static final String SERIAL_NUMBER_KEY = "serialnumber";
    public static final String DEADLINE_KEY = "deadline";
    public static final String APP_NAME_KEY = "appname";
    public static final String PROJECT_NAME_KEY = "projectname";
    public static final String COMPANY_NAME_KEY = "companyname";
    public static final String CONCURRENCY_KEY = "concurrency";
    public static final String FUNCTION_KEY = "function";
    public static final String FAIL_PASS_KEY = "failpass";

    /**
     * Shared set of enabled features. The default 0xFFFFFF sets all 24 feature bits, so every
     * feature is on unless the static block replaces it. It must be declared above the static
     * block: static initializers run in text order, so a later declaration would reset the value
     * read from the license.
     */
    private static int functionMask = 0xFFFFFF;

    /**
     * Registry that each LicenseFeature constructor appends to, in declaration order. It must stay
     * declared above the feature constants, because their constructors run during class
     * initialization and would otherwise add to a null list.
     */
    private static List features = new ArrayList();

    /**
     * Separator used when printSummary joins each edition's mask values.
     */
    public static final String SEPARATOR = ",";

    /**
     * A licensable feature: one mask bit, plus one flag per edition saying whether that edition
     * includes it. getEdition relies on these five flags describing each edition exactly.
     */
    public static abstract class LicenseFeature {
        /**
         * Package-private, so only this package can subclass it. Every new instance, including
         * each anonymous constant below, registers itself in features and so takes part in
         * getEdition and printSummary.
         */
        LicenseFeature() {
            features.add(this);
        }
        
        /**
         * True when the feature's bit is set in functionMask. With the default mask and 0x4,
         * 0xFFFFFF & 0x4 = 4 > 0, so the feature is enabled; with a license mask of 0xFFFFFB the
         * AND is 0 and it is off. A mask using bit 31 would give a negative AND and read as
         * disabled, so masks must stay within the lower 31 bits.
         */
        public boolean isEnabled() {
            return (functionMask & this.getMask()) > 0;
        }

        /**
         * The same test as isEnabled; only an override can make the two differ.
         */
        public boolean isSupported() {
            return isEnabled();
        }
        
        /**
         * The single bit this feature owns in functionMask. Each constant below uses a different
         * bit, and printSummary adds them together, so two features sharing a bit would distort
         * the edition totals.
         */
        public abstract int getMask();
        
        /**
         * Each includedIn flag describes one edition. getEdition treats an edition as matched only
         * if every feature's enabled state equals that edition's flag.
         */
        public abstract boolean includedInEnterprise();
        
        public abstract boolean includedInProfessional();
        
        public abstract boolean includedInStandard();
        
        public abstract boolean includedInDevelopment();
        
        public abstract boolean includedInBasic();
    }
    
    /**
     * Bit 0x1 is included in all five editions, so clearing it makes getEdition report the custom
     * edition whatever else is set.
     */
    public static final LicenseFeature SOURCE_RELATION = new LicenseFeature() {
        public int getMask() {
            return 0x00000001;
        }
        
        public boolean includedInBasic() {
            return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Source_Relation");
        }
    };

    /**
     * Bit 0x2 is also in all five editions, so it never chooses between editions; it only
     * separates a named edition from custom.
     */
    public static final LicenseFeature ADVANCED_CHART = new LicenseFeature() {
        public int getMask() {
            return 0x00000002;
        }
        
        public boolean includedInBasic() {
            return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Advanced_Chart");
        }
    };
    
    /**
     * Bit 0x4 is left out of basic only, so a basic-edition mask must have this bit clear.
     */
    public static final LicenseFeature ADVANCED_FORMULA = new LicenseFeature() {
        public int getMask() {
            return 0x00000004;
        }
        
        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Advanced_Formula");
        }
    };
    
    /**
     * Bit 0x8 follows the same pattern as ADVANCED_FORMULA: every edition except basic.
     */
    public static final LicenseFeature FLASH_PRINT = new LicenseFeature() {
        public int getMask() {
            return 0x00000008;
        }
        
        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Flash_Print");
        }
    };

    /**
     * Bit 0x10 is in every edition except basic.
     */
    public static final LicenseFeature SERVER_CLUSTER = new LicenseFeature() {
        public int getMask() {
            return 0x00000010;
        }
        
        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Server_Cluster");
        }
    };
    
    /**
     * Bit 0x20 is the first feature left out of both development and basic; only enterprise,
     * professional and standard include it.
     */
    public static final LicenseFeature DYNAMIC_CHART = new LicenseFeature() {
        public int getMask() {
            return 0x00000020;
        }
        
        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Dynamic_Chart");
        }
    };
    
    /**
     * Bit 0x40 is in enterprise, professional and standard only.
     */
    public static final LicenseFeature SCHEDULE = new LicenseFeature() {
        public int getMask() {
            return 0x00000040;
        }

        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        } 
        
        public String toString() {
        	return Inter.getLocText("LIC-Support_Schedule");
        }
    };
    
    /**
     * Bit 0x80 is in the same three editions as SCHEDULE.
     */
    public static final LicenseFeature ADHOC = new LicenseFeature() {
        public int getMask() {
            return 0x00000080;
        }

        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }
        
        public String toString() {
        	return Inter.getLocText("LIC-Support_ADHOC");
        }
    };
    
    /**
     * Bit 0x100 is in enterprise, professional and standard only.
     */
    public static final LicenseFeature ONLINE_EDIT = new LicenseFeature() {
        public int getMask() {
            return 0x00000100;
        }

        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Online_Edit");
        }
    };
    
    /**
     * Bit 0x200 is in enterprise and professional only; together with REMOTE_DESIGN it separates
     * professional from standard.
     */
    public static final LicenseFeature PERFORMANCE_OPTIMISE = new LicenseFeature() {
        public int getMask() {
            return 0x00000200;
        }
        
        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return false;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Performce_Optimise");
        }
    };
    
    /**
     * Bit 0x400 is in enterprise and standard but not professional, and it is the only bit
     * professional lacks. A mask of 0xFFFFFF minus 0x400, that is 0xFFFBFF, makes getEdition
     * return the professional label.
     */
    public static final LicenseFeature ADVANCED_ONLINE_WRITER = new LicenseFeature() {
        public int getMask() {
            return 0x00000400;
        }

        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return false;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Advanced_Online_Writer");
        }
    };
    
    /**
     * Bit 0x800 is in all five editions.
     */
    public static final LicenseFeature PRIVILEGE = new LicenseFeature() {
        public int getMask() {
            return 0x00000800;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Privilege");
        }
    };
    
    /**
     * Bit 0x1000 is in every edition except basic.
     */
    public static final LicenseFeature COLLAPSABLE_TREE_VIEW = new LicenseFeature() {
        public int getMask() {
            return 0x00001000;
        }

        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Collapable_Tree_View");
        }
    };
    
    /**
     * Bit 0x2000 is in all editions.
     */
    public static final LicenseFeature FROZEN_VIEW = new LicenseFeature() {
        public int getMask() {
            return 0x00002000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Frozen_View");
        }
    };
    
    /**
     * Bit 0x4000 is in all editions.
     */
    public static final LicenseFeature PARAMETER_INTERFACE = new LicenseFeature() {
        public int getMask() {
            return 0x00004000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Parameter_Interface");
        }
    };
    
    /**
     * Bit 0x8000 is in all editions; it is separate from ADVANCED_ONLINE_WRITER, which has its own
     * bit and its own edition pattern.
     */
    public static final LicenseFeature ONLINE_WRITE = new LicenseFeature() {
        public int getMask() {
            return 0x00008000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Online_Write");
        }

    };
    
    /**
     * Bit 0x10000 is in all editions.
     */
    public static final LicenseFeature PREDEFINED_WIDGET = new LicenseFeature() {
        public int getMask() {
            return 0x00010000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Predefined_Widget");
        }
    };
    
    /**
     * Bit 0x20000 is in all editions.
     */
    public static final LicenseFeature WORKBOOK = new LicenseFeature() {
        public int getMask() {
            return 0x00020000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_WorkBook");
        }
    };
    
    /**
     * Bit 0x40000 is in enterprise and professional only, the same pattern as
     * PERFORMANCE_OPTIMISE.
     */
    public static final LicenseFeature REMOTE_DESIGN = new LicenseFeature() {
        public int getMask() {
            return 0x00040000;
        }

        public boolean includedInBasic() {
        	return false;
        }

        public boolean includedInDevelopment() {
            return false;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return false;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Remote_Design");
        }
    };
    
    /**
     * Bit 0x80000 is in all editions.
     */
    public static final LicenseFeature MULTI_ENV = new LicenseFeature() {
        public int getMask() {
            return 0x00080000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Multi_Env");
        }
    };
    
    /**
     * Bit 0x100000 is in all editions.
     */
    public static final LicenseFeature ADVANCED_DATASOURCE = new LicenseFeature() {
        public int getMask() {
            return 0x00100000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Advanced_DataSource");
        }
    };
    
    /**
     * Bit 0x200000 is in all editions.
     */
    public static final LicenseFeature GLOBAL_STYLE = new LicenseFeature() {
        public int getMask() {
            return 0x00200000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Global_Style");
        }
    };
    
    /**
     * Bit 0x400000 is in all editions.
     */
    public static final LicenseFeature METER_CHART = new LicenseFeature() {
        public int getMask() {
            return 0x00400000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Meter_Chart");
        }
    };
    
    /**
     * Bit 0x800000 is the highest bit in use and is in all editions; together the 24 bits from 0x1
     * to 0x800000 fill the default 0xFFFFFF exactly.
     */
    public static final LicenseFeature MULTI_WEB_APP = new LicenseFeature() {
        public int getMask() {
            return 0x00800000;
        }

        public boolean includedInBasic() {
        	return true;
        }

        public boolean includedInDevelopment() {
            return true;
        }

        public boolean includedInEnterprise() {
            return true;
        }

        public boolean includedInProfessional() {
            return true;
        }

        public boolean includedInStandard() {
            return true;
        }

        public String toString() {
        	return Inter.getLocText("LIC-Support_Multi_Web_App");
        }
    };
    
    // 判断license 是否过期的
    static {
    	// Runs once at class load, after every feature constant has registered. It decodes the
    	// embedded license bytes into _buffer; a decode exception is swallowed, and parsing below
    	// goes ahead with whatever the buffer holds.
    	byte[] bytes = LicenseCodec.getLicenseBytes();
    	ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    	try {
    		LicenseCodec.decode(bytes, _buffer);
    	} catch (Exception e) {
    		
    	}
    	// Any exception while parsing the buffer as UTF-8 JSON or reading its keys is caught and
    	// leaves functionMask at its default 0xFFFFFF.
    	try {
	    	JSONObject jo = new JSONObject(new String(_buffer.toByteArray(), "UTF-8"));
	    	// The mask is replaced only when the deadline, compared in epoch milliseconds with the
	    	// current time, is still in the future and a function value is present; otherwise the
	    	// default stays. For example, a function value of 16514559 on an unexpired license
	    	// enables exactly the standard-edition bits.
	    	if(jo.getLong(DEADLINE_KEY) > Calendar.getInstance().getTimeInMillis() && jo.has(FUNCTION_KEY)) {
	    		functionMask = jo.getInt(FUNCTION_KEY);
	    	}
    	} catch (Exception e) {
    		
    	}
    }
    
    private LicenseManager() {
    	
    }
    
    /**
     * Starts by assuming every edition matches, and rules an edition out as soon as any registered
     * feature's enabled state differs from that edition's flag, so a match needs all 24 features
     * to agree. The checks then run from enterprise down to basic, and the first edition still
     * matching wins; if none match, the custom label is returned. The returned strings are Chinese
     * labels for enterprise, professional, standard, development, basic and custom.
     */
    public static String getEdition() {
        boolean isEnterprise = true;
        boolean isProfessional = true;
        boolean isStandard = true;
        boolean isDevelopment = true;
        boolean isBasic = true;
        for(int i = 0; i < features.size(); i++) {
            LicenseFeature feature = (LicenseFeature)features.get(i);
            // One feature can rule out several editions in a single pass; there is no early exit,
            // so the loop always visits the whole list.
            if(feature.isEnabled() != feature.includedInEnterprise()) {
                isEnterprise = false; 
            }
            if(feature.isEnabled() != feature.includedInProfessional()) {
                isProfessional = false;
            }
            if(feature.isEnabled() != feature.includedInStandard()) {
                isStandard = false;
            }
            if(feature.isEnabled() != feature.includedInDevelopment()) {
                isDevelopment = false;
            }
            if(feature.isEnabled() != feature.includedInBasic()) {
                isBasic = false;
            }
        }
        // Order would matter only if two editions had identical flag tables; the five tables shown
        // all differ, so at most one of these flags can still be true.
        if(isEnterprise) {
            return "企业版";
        } else if(isProfessional) {
            return "专业版";
        } else if(isStandard) {
            return "标准版";
        } else if(isDevelopment) {
            return "开发版";
        } else if(isBasic){
            return "基本版";
        } else {
            return "定制版";
        }
    }
    
    /**
     * Decodes license bytes the caller passes in, not the embedded ones, and compares their
     * deadline with the current time in milliseconds; it does not touch functionMask.
     */
    public static boolean isNotExpired(byte[] bytes) {
    	ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    	try {
    		// A decode exception is swallowed, and the parse below then works on whatever the
    		// buffer holds.
    		LicenseCodec.decode(bytes, _buffer);
    	} catch (Exception e) {
    		
    	}
    	try {
	    	JSONObject jo = new JSONObject(new String(_buffer.toByteArray(), "UTF-8"));
	    	return jo.getLong(DEADLINE_KEY) > Calendar.getInstance().getTimeInMillis();
    	} catch (Exception e) {
    		// Any exception while parsing or reading the deadline makes the method return true, so
    		// input that cannot be read is reported as not expired.
    		return true;
    	}    	
    }
    
    /**
     * Prints each of the five editions in turn: its label, the sum of the masks of the features it
     * includes, and those masks joined with SEPARATOR, followed by a line of asterisks. Because
     * every mask is a distinct bit, the sum equals their bitwise OR. Used as the license function
     * value, that sum enables exactly the edition's features and makes getEdition return its
     * label.
     */
    public static void printSummary(String[] ss) {
    	int enterpriseMask = 0;
    	List enterpriseFeatures = new ArrayList();
    	
    	for(int i = 0; i < features.size(); i ++) {
    		LicenseFeature feature = (LicenseFeature)features.get(i);
    		if(feature.includedInEnterprise()) {
    			// Enterprise includes all 24 features, so this sums to 16777215, which is
    			// 0xFFFFFF, the same as the default functionMask.
    			enterpriseMask += feature.getMask();
    			// Each mask is boxed as an Integer so it can go into the raw List passed to
    			// BaseCoreUtils.join.
    			enterpriseFeatures.add(new Integer(feature.getMask()));
    		}
    	}
    	System.out.println("企业版");
    	System.out.println(enterpriseMask);
    	System.out.println(BaseCoreUtils.join(enterpriseFeatures, SEPARATOR));
    	System.out.println("********************************************************");
    	
    	
    	int professionalMask = 0;
    	List professionalFeatures = new ArrayList();
    	
    	for(int i = 0; i < features.size(); i ++) {
    		LicenseFeature feature = (LicenseFeature)features.get(i);
    		if(feature.includedInProfessional()) {
    			// Professional leaves out only 0x400, giving 16777215 - 1024 = 16776191.
    			professionalMask += feature.getMask();
    			professionalFeatures.add(new Integer(feature.getMask()));
    		}
    	}
    	System.out.println("专业版");
    	System.out.println(professionalMask);
    	System.out.println(BaseCoreUtils.join(professionalFeatures, SEPARATOR));
    	System.out.println("********************************************************");
    	
    	
    	int standardMask = 0;
    	List standardFeatures = new ArrayList();
    	
    	for(int i = 0; i < features.size(); i ++) {
    		LicenseFeature feature = (LicenseFeature)features.get(i);
    		if(feature.includedInStandard()) {
    			// Standard leaves out 0x200 and 0x40000, giving 16777215 - 512 - 262144 =
    			// 16514559.
    			standardMask += feature.getMask();
    			standardFeatures.add(new Integer(feature.getMask()));
    		}
    	}
    	System.out.println("标准版");
    	System.out.println(standardMask);
    	System.out.println(BaseCoreUtils.join(standardFeatures, SEPARATOR));
    	System.out.println("********************************************************");
    	
    	
    	int developmentMask = 0;
    	List developmentFeatures = new ArrayList();
    	
    	for(int i = 0; i < features.size(); i ++) {
    		LicenseFeature feature = (LicenseFeature)features.get(i);
    		if(feature.includedInDevelopment()) {
    			// Development leaves out seven bits, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400 and
    			// 0x40000, which total 264160, giving 16513055.
    			developmentMask += feature.getMask();
    			developmentFeatures.add(new Integer(feature.getMask()));
    		}
    	}
    	System.out.println("开发版");
    	System.out.println(developmentMask);
    	System.out.println(BaseCoreUtils.join(developmentFeatures, SEPARATOR));
    	System.out.println("********************************************************");
    	
    	
    	
    	int basicMask = 0;
    	List basicFeatures = new ArrayList();
    	
    	for(int i = 0; i < features.size(); i ++) {
    		LicenseFeature feature = (LicenseFeature)features.get(i);
    		// Basic leaves out the seven bits development lacks plus 0x4, 0x8, 0x10 and 0x1000,
    		// another 4124, giving 16508931.
    		if(feature.includedInBasic()) {
    			basicMask += feature.getMask();
    			basicFeatures.add(new Integer(feature.getMask()));
    		}
    	}
    	System.out.println("基本版");
    	System.out.println(basicMask);
    	System.out.println(BaseCoreUtils.join(basicFeatures, SEPARATOR));
    	System.out.println("********************************************************");
    }
}
