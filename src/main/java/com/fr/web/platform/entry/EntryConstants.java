/*
 * Integer codes for entry kinds returned by getEntryType, such as ANALYSIS for AnalysisEntry.
 */
package com.fr.web.platform.entry;

/**
 * 
 * Constants
 * 1, entry Type
 * 
 */
public class EntryConstants {
	public static class TYPE {
		public static final int FOLDER = 0;
		public static final int FILE = 1;
		public static final int REPORTLET = 2;
		public static final int URL = 3;
		public static final int ANALYSIS = 4;
	}	
}
