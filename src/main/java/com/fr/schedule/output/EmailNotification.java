/*
 * Holds the recipients, subject and body of a mail notification and sends the selected output
 * files as attachments. The mail is sent through the shared EmailManager kept by ConfigManager.
 * doFileAction first filters nothing itself; the caller passes files, typically those picked by
 * getFilesToDealWith, and any send failure is only logged. The same settings can be persisted
 * through OBJECT_MAPPER, converted to and from JSON, and read from or written to XML attributes.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.EmailManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.ScheduleContext;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;

import javax.mail.MessagingException;

/**
 * Email-Action
 */
public class EmailNotification extends AbstractOutputFileAction{
	
	public static final String XML_TAG = "EmailNotification";
	// 数据库持久化载体的表名
	public static final String TABLE_NAME = "fr_schedule_email";
	
	private long id = -1;
    private String toAddress = null;
    private String ccAddress = null;
    private String bccAddress = null;
    private String subject;
    private String bodyContent;
    
    /**
     * Each text field goes to its own 255-character column, and the id is the primary key. The
     * conditional fills the static class cache on first use.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
    		EmailNotification.emailNotificationClass == null ? (EmailNotification.emailNotificationClass = loadClass("com.fr.schedule.output.EmailNotification")) : EmailNotification.emailNotificationClass,
    		new Table(TABLE_NAME), new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20),false,true),
			new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true),
			new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(255), true)
    		});
    
    public EmailNotification(){
    	
    }
    
    public EmailNotification(String toAddress, String ccAddress, String bccAddress, String subject, String bodyContent){
    	this.toAddress = toAddress;
    	this.ccAddress = ccAddress;
    	this.bccAddress = bccAddress;
    	this.subject = subject;
    	this.bodyContent = bodyContent;
    }
    
    /**JSON配置**/
    public JSONObject createJSONConfig() throws JSONException{
    	JSONObject jo = new JSONObject();
    	jo.put("id", getId());
    	jo.put("toAddress", getToAddress());
    	jo.put("ccAddress", getCcAddress());
    	jo.put("bccAddress", getBccAddress());
    	jo.put("subject", getSubject());
    	jo.put("bodyContent", getBodyContent());
     	return jo;
    }
    
    /**
     * With an id, the stored record is loaded and every text field is then replaced from the JSON.
     * Without one, a new object keeps id -1. A JSONException from any read is logged, and null is
     * returned.
     */
    public static EmailNotification analyzeJSON(JSONObject jo){
    	try{
	        EmailNotification emailnotification = null;
	        if (jo.has("id")) {
	        	emailnotification = (EmailNotification)ScheduleContext.createDAOSession().load(emailNotificationClass == null ? (emailNotificationClass = loadClass("com.fr.schedule.output.EmailNotification")) : emailNotificationClass, jo.getLong("id"));	         
	        }else{
	        	emailnotification = new EmailNotification();
	        }
	        String toAddress = jo.getString("toAddress");
	        String ccAddress = jo.getString("ccAddress");
	        String bccAddress = jo.getString("bccAddress");
	        String subject = jo.getString("subject");
	        String bodyContent = jo.getString("bodyContent");
	        emailnotification.setToAddress(toAddress);
	        emailnotification.setCcAddress(ccAddress);
	        emailnotification.setBccAddress(bccAddress);
	        emailnotification.setSubject(subject);
	        emailnotification.setBodyContent(bodyContent);
	        return emailnotification;
    	} catch (JSONException e){
    		FRContext.getLogger().error(e.getMessage(), e);
    	}
    	return null;
    }

    /**
     * 发送邮件的方法
     * @param files File[] 
     */
    public void sendEmail(File[] files) throws EmailException{
    	// A blank To address makes this a silent no-op: nothing is sent and no exception is
    	// thrown, even if CC or BCC are set.
    	if(StringUtils.isNotBlank(getToAddress())){
	    	try {
	    		EmailManager email =getEmailManager();
				if(email == null) {
					throw new EmailException("Email Manager is not Configed!");
				}
				// The body passes through getBodyContent, so a null body is sent as an empty
				// string.
				email.send(getToAddress(),getCcAddress(),getBccAddress(),getSubject(),getBodyContent(), files);
			} catch (MessagingException e) {
				// Wraps the mail API failure so callers handle only EmailException.
				throw new EmailException(e);
			}
    	}
    }
    
    /**
	 * 取得需要进行处理的文件列表
	 * @param files
	 */
    public File[] getFilesToDealWith(File[] files){
    	
    	// Collects at most four files, in the order cpr, pdf, Word, Excel, skipping any lookup
    	// that returns null. Each helper is called twice, once for the test and once for the add.
    	ArrayList arr = new ArrayList();   	
    	if(getCprFromOutputFile(files) != null) {
    		arr.add(getCprFromOutputFile(files));
    	}
    	if(getPdfFromOutputFile(files) != null){
    		arr.add(getPdfFromOutputFile(files));
    	}
    	if(getWordFromOutputFile(files) != null){
    		arr.add(getWordFromOutputFile(files));	
    	}
    	if(getExcelFromOutputFile(files) != null){
    		arr.add(getExcelFromOutputFile(files));
    	}
    	   	
		// Returns an empty array when none of the four lookups matches.
		return (File[]) arr.toArray(new File[arr.size()]);
    	
    }
    /**
     * 进行处理
     * @param files
     */
    public void doFileAction(File[] files){
    	try{
    		sendEmail(files);
    	}catch(EmailException ex){
    		// Failures are logged and swallowed, so the caller cannot tell whether the mail went
    		// out.
    		FRContext.getLogger().error(ex.getMessage(), ex);
    	}    	
    }
    
    /**
     * 取得邮件管理器 
     * @return EmailManager
     */
    public static EmailManager getEmailManager(){
    	// Creates and registers a default EmailManager when none is configured, so this method
    	// never returns null and later callers share the same instance.
    	EmailManager email =ConfigManager.getInstance().getEmailManager();
    	if(email == null) {
    		email = new EmailManager();
    		ConfigManager.getInstance().setEmailManager(email);
    	}
    	return email;
    }
    
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	
	public String getToAddress() {
		return toAddress;
	}
	
	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}
	
	public String getCcAddress() {
		return ccAddress;
	}
	
	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}
	
	public String getBccAddress() {
		return bccAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getBodyContent() {
		// Null is reported as an empty string. createJSONConfig therefore writes "" where
		// writeXML, which reads the field directly, writes the raw null.
		if(bodyContent == null){
			return "";
		}
		return bodyContent;
	}

	public void readXML(XMLableReader reader) {
		// Only acts when the reader is positioned on attributes. An attribute that is absent
		// leaves the current value untouched rather than clearing it.
		if(reader.isAttr()){
			String toAddress = null;
			String ccAddress = null;
			String bccAddress = null;
			String subject = null;
			String bodyContent = null;
			
			if((toAddress = reader.getAttrAsString("toAddress", null)) !=null) {
				setToAddress(toAddress);
			}
			if((ccAddress = reader.getAttrAsString("ccAddress", null)) !=null) {
				setCcAddress(ccAddress);
			}
			if((bccAddress = reader.getAttrAsString("bccAddress", null)) !=null) {
				setBccAddress(bccAddress);
			}
			if((subject = reader.getAttrAsString("subject", null)) !=null) {
				setSubject(subject);
			}
			if((bodyContent = reader.getAttrAsString("bodyContent", null)) !=null) {
				setBodyContent(bodyContent);
			}
		}
		
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
			  .attr("toAddress", toAddress)
			  .attr("ccAddress", ccAddress)
			  .attr("bccAddress", bccAddress)
			  .attr("subject", subject)
			  .attr("bodyContent", bodyContent)
			  .end();
		
	}
	
    public boolean equals(Object obj) {
        // Subject and body are not compared, so two notifications with the same three address
        // fields are equal even if their text differs.
        if (!(obj instanceof EmailNotification))
            return false;
        EmailNotification oa= (EmailNotification) obj;
        return ComparatorUtils.equals(oa.getBccAddress(),this.getBccAddress()) &&
        	   ComparatorUtils.equals(oa.getCcAddress(),this.getCcAddress()) &&
        	   ComparatorUtils.equals(oa.getToAddress(),this.getToAddress());
    }


    public Object clone() throws CloneNotSupportedException {
    	// Shallow copy: the String fields are immutable, so sharing them is harmless.
    	return (EmailNotification)super.clone();
    }
    
    static Class emailNotificationClass;
	static Class loadClass(String s){
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
