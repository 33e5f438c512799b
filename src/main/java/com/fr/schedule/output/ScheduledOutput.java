/*
 * Holds one scheduled output setting (base file name, description, target folder entry id, which
 * file formats to produce and which actions follow) and turns a computed PageWorkBook into files.
 * OBJECT_MAPPER stores it in the fr_schedule_output table. createJSONConfig and analyzeJSON move
 * it to and from configuration JSON, while readXML and writeXML persist a smaller subset (names,
 * repository and format) as XML. exportReportFiles is the run-time path: for each enabled format
 * it writes a file into the given directory, and when a folder entry id is set it registers that
 * file as a FileEntry. Replacing the action list through setOutputFileActionList can delete the
 * previously stored actions, so the list is state shared with storage.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.ReflectionUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.report.PageWorkBook;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.script.Calculator;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FileEntryUpdateListenerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledOutput implements XMLable {
    /**
     * Tag name that writeXML places around the attributes and child objects.
     */
    public static final String XML_TAG = "ScheduleOutput";

    //table
    public static final String TABLE_NAME = "fr_schedule_output";

    // id
    private long id = -1;

    //base file name
    private String baseFileName;

    //file description		
    private String description;

    //folder entry id
    private long folderEntryId = -1;

    //file generation rule
    private OutputFileFormat outputFileFormat;

    //action after file generation
    private FileActionList outputFileActionList;

    /**
     * Created by default so writeXML has a repository to write for a new instance; the full
     * constructor and setFileRepository may replace it, including with null.
     */
    private FileRepository fileRepository = new FileRepository();

    /**
     * Maps each persisted field to a column of fr_schedule_output. id is the primary key,
     * outputFileFormat is stored as its integer format code, and outputFileActionList is stored as
     * the id of a FileActionList in a BIGINT listId column. fileRepository has no column, so it is
     * not stored in this table.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("baseFileName", Types.VARCHAR, "base_name", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("folderEntryId", Types.INTEGER, "folderEntryId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("outputFileFormat", Types.INTEGER, "format", new ColumnSize(10), true, new FCValueMapper(){
                        // Rebuilds the format object from the stored integer; a null column gives
                        // a default OutputFileFormat instead of null, so a loaded row with no
                        // format still gets one.
                        public Object value2Field(Object value) {
                            if(value == null){
                                return new OutputFileFormat();
                            }
                            OutputFileFormat outputFileFormat = new OutputFileFormat();
                            outputFileFormat.setFormat(((Number) value).intValue());
                            return outputFileFormat;
                        }

                        // Reads the private format field of OutputFileFormat by reflection to get
                        // the integer to store; a null field stores the default format's code
                        // instead. If reflection throws, the error is logged and null is stored.
                        public Object field2Value(Object fieldValue) {
                            if(fieldValue == null){
                                return new Integer((new OutputFileFormat()).getFormat());
                            }
                            try {
                                return ReflectionUtils.getPrivateFieldValue(fieldValue, "format");
                            }catch(Exception e){
                                FRContext.getLogger().error(e.getMessage(), e);
                            }
                            return null;
                        }
                    }),
                    new CompatiableIDFCMapper(FileActionList.class, "outputFileActionList", Types.BIGINT, "listId", new ColumnSize(20), true),
            }
    );

	/**
	 * Leaves id and folderEntryId at -1 (not yet saved, no target folder) and the format and
	 * action list null.
	 */
	public ScheduledOutput() {
	}

	/**
	 * Does not set id or folderEntryId, so both stay -1 and exported files are not registered in
	 * any folder until setFolderEntryId is called.
	 */
	public ScheduledOutput(String baseFileName, 
						   String description,
						   FileRepository fileRepository, 
						   OutputFileFormat outputFileFormat,
						   FileActionList outputFileActionList) {
		this.baseFileName = baseFileName;
		this.description = description;
		this.fileRepository = fileRepository;
		this.outputFileFormat = outputFileFormat;
		this.outputFileActionList = outputFileActionList;
	}

    public void setId(long id) {
        this.id = id;
    }

    public long getId(){
        return this.id;
    }

    /**
     * Builds the configuration JSON. outputFileFormat is always present, falling back to a default
     * format when none is set, while folderEntryId and outputFileActionList appear only when set.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("id", getId());
        jo.put("baseFileName", getBaseFileName());
        jo.put("description", getDescription());
        // -1 means no folder, so the key is left out; otherwise the id is sent as a string with a
        // leading zero, e.g. 15 becomes "015".
        if(getFolderEntryId() > -1){
            jo.put("folderEntryId", "0" + getFolderEntryId());
        }

        //outputFileFormat:{...}
        jo.put("outputFileFormat", (getOutputFileFormat() == null ? new OutputFileFormat() : getOutputFileFormat()).createJSONConfig());

        if (getOutputFileActionList() != null) {
            synFileActionList();
            JSONObject outputFileActionListJson = new JSONObject();
            int type = 0;
        	// Each action kind has one fixed key, so if the list holds two actions of the same
        	// kind, the later one replaces the earlier in the JSON; items of any other kind are
        	// left out.
        	for (int i = 0; i < getOutputFileActionList().size(); i++) {
        		if (getOutputFileActionList().get(i) instanceof EmailNotification) {
        			outputFileActionListJson.put("emailNotification", ((EmailNotification)getOutputFileActionList().get(i)).createJSONConfig());
        		}
                else if (getOutputFileActionList().get(i) instanceof FTPTransmission) {
                    outputFileActionListJson.put("ftpTransmission", ((FTPTransmission)getOutputFileActionList().get(i)).createJSONConfig());
        		}
                else if (getOutputFileActionList().get(i) instanceof PrintRWorkbookAction) {
        			outputFileActionListJson.put("printRWorkbookAction", ((PrintRWorkbookAction)getOutputFileActionList().get(i)).createJSONConfig());
        		}
                else if (getOutputFileActionList().get(i) instanceof ClassOutputFileAction) {
        			outputFileActionListJson.put("classOutputFileAction", ((ClassOutputFileAction)getOutputFileActionList().get(i)).createJSONConfig());
        		}
        	}
        	jo.put("outputFileActionList", outputFileActionListJson);
        }

        return jo;
    }

    /**
     * Reverse of createJSONConfig. An empty object gives a blank new instance; with an id, the
     * stored row is loaded through a DAO session and updated in place, otherwise a new instance is
     * filled. baseFileName, description and outputFileFormat are required: if one is missing, the
     * JSONException is logged and null is returned.
     */
    public static ScheduledOutput analyzeJSON(JSONObject jo){
        ScheduledOutput scheduledOutput;
        try{
            if (jo.length() == 0) {
            	return new ScheduledOutput();
            }

            if(jo.has("id")){//修改
                scheduledOutput = (ScheduledOutput)ScheduleContext.createDAOSession().load(ScheduledOutput.class, jo.getLong("id"));
            }else{
                scheduledOutput = new ScheduledOutput();
            }

            String baseFileName = jo.getString("baseFileName");
            String description = jo.getString("description");
            // Stays -1 (no folder) when the key is absent, so an edit whose JSON omits the folder
            // clears it on the loaded instance.
            long folderEntryId = -1;
            if(jo.has("folderEntryId")){
                folderEntryId = jo.getLong("folderEntryId");
            }
            OutputFileFormat outputFileFormat = OutputFileFormat.analyzeJSON(jo.getJSONObject("outputFileFormat"));
            // A fresh list is built from whichever of the four action keys are present, added in a
            // fixed order: email, FTP, print, class output.
            FileActionList outputFileActionList = new FileActionList();
            EmailNotification emailNotification = null;
            FTPTransmission ftpTransmission = null;
            PrintRWorkbookAction printRWorkbookAction = null;
            ClassOutputFileAction classOutputFileAction = null;
            if (jo.has("outputFileActionList")) {
            	JSONObject outputFileActionListJson = jo.getJSONObject("outputFileActionList");
            	if (outputFileActionListJson.has("emailNotification")) {
            		emailNotification = EmailNotification.analyzeJSON(outputFileActionListJson.getJSONObject("emailNotification"));
                    outputFileActionList.addFileAction(emailNotification);
            	}
                if (outputFileActionListJson.has("ftpTransmission")) {
                    ftpTransmission = FTPTransmission.analyzeJSON(outputFileActionListJson.getJSONObject("ftpTransmission"));
                    outputFileActionList.addFileAction(ftpTransmission);
            	}
                if (outputFileActionListJson.has("printRWorkbookAction")) {
                    printRWorkbookAction = PrintRWorkbookAction.analyzeJSON(outputFileActionListJson.getJSONObject("printRWorkbookAction"));
                    outputFileActionList.addFileAction(printRWorkbookAction);
            	}
                if (outputFileActionListJson.has("classOutputFileAction")) {
                    classOutputFileAction = ClassOutputFileAction.analyzeJSON(outputFileActionListJson.getJSONObject("classOutputFileAction"));
                    outputFileActionList.addFileAction(classOutputFileAction);
            	}
            }

            
            scheduledOutput.setBaseFileName(baseFileName);
            scheduledOutput.setDescription(description);
            scheduledOutput.setFolderEntryId(folderEntryId);
            scheduledOutput.setOutputFileFormat(outputFileFormat);
            // On a loaded instance this goes through setOutputFileActionList, which, for an id
            // other than 0, deletes the previously stored actions before the new list takes their
            // place.
            scheduledOutput.setOutputFileActionList(outputFileActionList);
            return scheduledOutput;
        }catch (JSONException e){
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Writes one file per enabled format into dir, in the order cpr, xls, pdf, doc, and returns
     * them in that order; with no format set it returns an empty array and writes nothing.
     * Exporter and I/O exceptions propagate to the caller.
     */
    public File[] exportReportFiles(final PageWorkBook book, String reportsId, final File dir)throws Exception{
        if(outputFileFormat == null){
            return new File[0];
        }
        // The base name is rendered as a template with a fresh Calculator; this rendered name is
        // used only for the FileEntry display names, while files on disk are named from the
        // unrendered getBaseFileName().
        String baseFileName = TemplateUtils.render(this.baseFileName, Calculator.createCalculator());
        List<File> fileList = new ArrayList<File>();
        File file = null;
        FileEntry fileEntry = null;
        OutputStream out = null;
        //输出cpt
        if(outputFileFormat.isConvertToCpt()){
            // Picks a name in dir that does not exist yet, so a file from an earlier run is not
            // overwritten by this export.
            file = generateUnExsitFile(dir, reportsId, ".cpr", getBaseFileName());
            out = new FileOutputStream(file);
            new TemplateExporter().exportCommonResult(out, book);
            out.flush();
            out.close();
            fileList.add(file);
            // The file is registered as an entry under the folder only when a folder is set;
            // listeners are told of the change only when saveOrUpdate reports success.
            if (this.folderEntryId > -1){
                fileEntry = new FileEntry(baseFileName + ".cpr", description, file.getAbsolutePath());
                fileEntry.setParentId(this.folderEntryId);
                if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
                    FileEntryUpdateListenerManager.doChange(fileEntry);//通知同步
                }
            }
        }

        //输出excel
        if(outputFileFormat.isConvertToExcel()){
            // Same steps as the cpr block, with the Excel exporter and the .xls suffix.
            file = generateUnExsitFile(dir, reportsId, ".xls", getBaseFileName());
            out = new FileOutputStream(file);
            new ExcelExporter(null).export(out, book);
            out.flush();
            out.close();
            fileList.add(file);
            if (this.folderEntryId > -1){
                fileEntry = new FileEntry(baseFileName + ".xls", description, file.getAbsolutePath());
                fileEntry.setParentId(this.folderEntryId);
                if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
                    FileEntryUpdateListenerManager.doChange(fileEntry);//通知同步
                }
            }
        }

        //输出pdf
        if(outputFileFormat.isConvertToPdf()){
            // Same steps again, with the PDF exporter and the .pdf suffix.
            file = generateUnExsitFile(dir, reportsId, ".pdf", getBaseFileName());
            out = new FileOutputStream(file);
            new PDFExporter().export(out, book);
            out.flush();
            out.close();
            fileList.add(file);
            if (this.folderEntryId > -1){
                fileEntry = new FileEntry(baseFileName + ".pdf", description, file.getAbsolutePath());
                fileEntry.setParentId(this.folderEntryId);
                if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
                    FileEntryUpdateListenerManager.doChange(fileEntry);//通知同步
                }
            }
        }

        //输出doc
        if(outputFileFormat.isConvertToWord()){
            // Same steps again, with the Word exporter and the .doc suffix.
            file = generateUnExsitFile(dir, reportsId, ".doc", getBaseFileName());
            out = new FileOutputStream(file);
            new WordExporter().export(out, book);
            out.flush();
            out.close();
            fileList.add(file);
            if (this.folderEntryId > -1){
                fileEntry = new FileEntry(baseFileName + ".doc", description, file.getAbsolutePath());
                fileEntry.setParentId(this.folderEntryId);
                if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
                    FileEntryUpdateListenerManager.doChange(fileEntry);//通知同步
                }
            }
        }

        return fileList.toArray(new File[fileList.size()]);
    }

	public void setBaseFileName(String baseFileName) {
		this.baseFileName = baseFileName;
	}

	public String getBaseFileName() {
		return this.baseFileName;
	}

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setFolderEntryId(long folderEntryId) {
        this.folderEntryId = folderEntryId;
    }

    public long getFolderEntryId() {
        return this.folderEntryId;
    }

	public void setFileRepository(FileRepository fileRepository) {
		this.fileRepository = fileRepository;
	}

	public FileRepository getFileRepository() {
		return this.fileRepository;
	}


    public void setOutputFileFormat(OutputFileFormat outputFileFormat) {
        this.outputFileFormat = outputFileFormat;
    }

    public OutputFileFormat getOutputFileFormat() {
        return this.outputFileFormat;
    }

    public void setOutputFileActionList(FileActionList outputFileActionList) {
        // When the id is not 0 and a list is already set, every old action of the four known kinds
        // is deleted from storage by its id before the new list replaces it. clone sets the copy's
        // list directly, so this does not run from there.
        if (this.id != 0 && this.outputFileActionList != null){
            for(int i = 0; i < this.outputFileActionList.size();i++) {
                if (this.outputFileActionList.get(i) instanceof EmailNotification){
                    EmailNotification oldEmailNotification = (EmailNotification) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(EmailNotification.class, oldEmailNotification.getId());
                }else if (this.outputFileActionList.get(i) instanceof FTPTransmission) {
                    FTPTransmission oldFtpTransmission = (FTPTransmission) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(FTPTransmission.class, oldFtpTransmission.getId());
                }else if (this.outputFileActionList.get(i) instanceof PrintRWorkbookAction) {
                    PrintRWorkbookAction oldPrintRWorkbookAction = (PrintRWorkbookAction) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(PrintRWorkbookAction.class, oldPrintRWorkbookAction.getId());
                }else if (this.outputFileActionList.get(i) instanceof  ClassOutputFileAction) {
                    ClassOutputFileAction oldClassOutputFileAction = (ClassOutputFileAction) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(ClassOutputFileAction.class, oldClassOutputFileAction.getId());
                }
            }
        }
        this.outputFileActionList = outputFileActionList;
    }

    public FileActionList getOutputFileActionList() {
        return this.outputFileActionList;
    }

    //re-adds the list's email, FTP and class output actions to the list
    public void synFileActionList() {
        if (this.outputFileActionList != null) {
            outputFileActionList.add(outputFileActionList.getEmailNotification());
            outputFileActionList.add(outputFileActionList.getFtpTransmission());
            outputFileActionList.add(outputFileActionList.getClassOutputFileAction());
        }
    }

    /**
     * Starts from baseFileName plus suffix; getName() drops any directory part, so a base name of
     * "a/b/report" with ".xls" gives "report.xls" inside dir. While that name is taken, a new one
     * is built from reportsId, a timestamp string from DateUtils and a random number from 0 to 999
     * (e.g. reportsId_<timestamp>_42.xls), and it is checked again.
     */
    private static File generateUnExsitFile(File dir, String reportsId, String suffix, String baseFileName) {
        File file = new File(dir, new File(baseFileName + suffix).getName());
        while (file.exists()) {
            file = new File(dir, reportsId + "_" + DateUtils.getDate2AllIncludeSSS(new Date())
                    + "_" + ScheduleConstants.RANDOM.nextInt(1000)  + suffix);
        }
        return file;
    }

    /**
     * Called for the attributes and for each child node. It reads only baseFileName, description,
     * FileRepository and OutputFileFormat, so id, folderEntryId and the action list are not
     * restored from XML. Absent attributes leave the current values unchanged.
     */
    public void readXML(XMLableReader reader) {
        if(reader.isAttr()){
			String tmp = null;
			if ((tmp = reader.getAttrAsString("baseFileName", null)) != null){
                setBaseFileName(tmp);
            }
			if ((tmp = reader.getAttrAsString("description", null)) != null){
                setDescription(tmp);
            }
		} else if(reader.isChildNode()){
			if ("FileRepository".equals(reader.getTagName())){
                setFileRepository((FileRepository)reader.readXMLObject(new FileRepository()));
            }
			else if ("OutputFileFormat".equals(reader.getTagName())){
                setOutputFileFormat((OutputFileFormat)reader.readXMLObject(new OutputFileFormat()));
            }
		}
    }

    /**
     * Writes the same subset that readXML reads, as attributes and nested child objects inside one
     * ScheduleOutput tag; a null repository or format is simply omitted.
     */
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG(XML_TAG)
    		.attr("baseFileName", baseFileName)
    		.attr("description", description);
    	if (fileRepository != null){
            fileRepository.writeXML(writer);
        }
    	if (outputFileFormat != null){
            outputFileFormat.writeXML(writer);
        }
    	writer.end();
    }

    /**
     * Compares names, repository, format and action list with null-tolerant ComparatorUtils; id
     * and folderEntryId are not compared, so a saved and an unsaved instance with the same
     * settings are equal.
     */
    public boolean equals(Object object) {
		if (!(object instanceof ScheduledOutput)) return false;
		ScheduledOutput another = (ScheduledOutput)object;
		return ComparatorUtils.equals(this.baseFileName, another.baseFileName)
			&& ComparatorUtils.equals(this.description, another.description)
			&& ComparatorUtils.equals(this.fileRepository, another.fileRepository)
			&& ComparatorUtils.equals(this.outputFileFormat, another.outputFileFormat)
			&& ComparatorUtils.equals(this.outputFileActionList, another.outputFileActionList);
    }

    /**
     * super.clone copies id and folderEntryId as they are; the repository, format and action list
     * are replaced with their own clones, so the copy does not share those objects with this
     * instance.
     */
    public Object clone() throws CloneNotSupportedException {
    	ScheduledOutput scheduledOutputInstance = (ScheduledOutput) super.clone();

    	if (this.fileRepository != null) {
            scheduledOutputInstance.setFileRepository((FileRepository)this.fileRepository.clone());
        }

    	if (this.outputFileFormat != null) {
            scheduledOutputInstance.setOutputFileFormat((OutputFileFormat)this.outputFileFormat.clone());
        }

        if (this.outputFileActionList != null) {
            scheduledOutputInstance.outputFileActionList = (FileActionList) this.outputFileActionList.clone();
        }

		return scheduledOutputInstance;
    }
}
