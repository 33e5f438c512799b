/*
 * Defines the type codes stored with log records: each constant pairs a short mark, which
 * DBRecordManager's record methods write through getTypeMark, with a short label. Marks fall into
 * ranges by group: 0–5 execute, 10–24 export, 30–32 print and 40–44 web write. Every mark is
 * distinct, but labels are not: "pdf" names both an export and a print type, and "page", "view",
 * "write", "form" and "edit" appear in both the execute and the web write groups.
 */
package com.fr.log;

/**
 * 声明的记录类型
 *
 */
public class DeclareRecordType
{
	/** exeRecord table定义 **/
	/** execute */
	public static final DeclareRecordType EXECUTE_TYPE_PAGE = new DeclareRecordType((short)0, "page");
	public static final DeclareRecordType EXECUTE_TYPE_VIEW = new DeclareRecordType((short)1, "view");
	public static final DeclareRecordType EXECUTE_TYPE_WRITE = new DeclareRecordType((short)2, "write");
    public static final DeclareRecordType EXECUTE_TYPE_FORM = new DeclareRecordType((short)3, "form");
    public static final DeclareRecordType EXECUTE_TYPE_LAYER = new DeclareRecordType((short)4, "layer");
    /**
     * Marks 6–9 are unused; the export group begins at 10.
     */
    public static final DeclareRecordType EXECUTE_TYPE_EDIT = new DeclareRecordType((short)5, "edit");
    
    /** export */
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGE = new DeclareRecordType((short)10, "excel");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_ORIGINAL = new DeclareRecordType((short)11, "excelO");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_LARGE = new DeclareRecordType((short)12, "excelL");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGESHEET = new DeclareRecordType((short)13, "excelS");
    public static final DeclareRecordType EXPORT_TYPE_PDF = new DeclareRecordType((short)14, "pdf");
    public static final DeclareRecordType EXPORT_TYPE_WORD = new DeclareRecordType((short)15, "word");
    public static final DeclareRecordType EXPORT_TYPE_SVG = new DeclareRecordType((short)16, "svg");
    public static final DeclareRecordType EXPORT_TYPE_CSV = new DeclareRecordType((short)17, "csv");
    public static final DeclareRecordType EXPORT_TYPE_TEXT = new DeclareRecordType((short)18, "text");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_JPG = new DeclareRecordType((short)19, "jpg");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_PNG = new DeclareRecordType((short)20, "png");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_GIF = new DeclareRecordType((short)21, "gif");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_BMP = new DeclareRecordType((short)22, "bmp");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_WBMP = new DeclareRecordType((short)23, "wbmp");
    public static final DeclareRecordType EXPORT_TYPE_CPT = new DeclareRecordType((short)24, "cpt");
    
    /** report print */
    public static final DeclareRecordType PRINT_TYPE_FLASH = new DeclareRecordType((short)30, "flash");
    /**
     * Same label as EXPORT_TYPE_PDF; only the mark, 31 against 14, tells the two apart.
     */
    public static final DeclareRecordType PRINT_TYPE_PDF = new DeclareRecordType((short)31, "pdf");
    public static final DeclareRecordType PRINT_TYPE_APPLET = new DeclareRecordType((short)32, "applet");
    
    /** web write*/
    public static final DeclareRecordType WEB_WRITE_TYPE_PAGE = new DeclareRecordType((short)40, "page");
    /**
     * Web write labels repeat the execute labels, so code that tells these groups apart has to use
     * the mark (41 here against 1).
     */
    public static final DeclareRecordType WEB_WRITE_TYPE_VIEW = new DeclareRecordType((short)41, "view");
    public static final DeclareRecordType WEB_WRITE_TYPE_WRITE = new DeclareRecordType((short)42, "write");
    public static final DeclareRecordType WEB_WRITE_TYPE_FORM = new DeclareRecordType((short)43, "form");
    public static final DeclareRecordType WEB_WRITE_TYPE_EDIT = new DeclareRecordType((short)44, "edit");
	
	/**
	 * The default 0 is always replaced by the constructor, and 0 is also the mark of
	 * EXECUTE_TYPE_PAGE.
	 */
	private short typeMark = 0;
	
	private String typeString = "";
	
	/**
	 * The constructor is public and does not check whether a mark is already used, so a new type
	 * can repeat the mark of a constant above.
	 */
	public DeclareRecordType(short typeMark, String typeString) {
		this.typeMark = typeMark;
		this.typeString = typeString;
	}

	/**
	 * @return Returns the typeMark.
	 */
	public short getTypeMark() {
		// This is the value the record methods pass on as the record's type.
		return typeMark;
	}

	/**
	 * @param typeMark The typeMark to set.
	 */
	public void setTypeMark(short typeMark) {
		// The constants are shared static instances, so calling a setter on one changes it for
		// every code that holds it.
		this.typeMark = typeMark;
	}

	/**
	 * @return Returns the typeString.
	 */
	public String getTypeString() {
		return typeString;
	}

	/**
	 * @param typeString The typeString to set.
	 */
	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

}
