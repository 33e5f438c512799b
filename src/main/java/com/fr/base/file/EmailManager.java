/*
 * Holds the SMTP server settings and the names of the contacts data set and its columns. It sends
 * MIME mail with optional CC, BCC and file attachments through JavaMail, and turns contact rows
 * into a JSON array. The host, user and password are built into a Properties object that is
 * cached, and each of their setters clears the cache. writeXML and readXML store every setting as
 * an attribute, with the password encoded on write and decoded on read.
 */
package com.fr.base.file;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.NameTableData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Email config
 */
public class EmailManager implements XMLable {
    private String mailHost = null;
    private String user = null;
    private String password = null;
    private String fromEmailAddress = null;
    private String contactsTableDataName = null;       // 联系人表dsName
    private String contactsNameCol = null;             // 联系人表联系人名字段
    private String contactsAddressCol = null;          // 联系人表联系人邮箱字段

    public EmailManager() {

    }

    /**
     * EMAIL
     * @return String
     */
    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
        // Clearing the cached properties makes the next send rebuild them with the new host;
        // setUser and setPassword do the same.
        this.mailProperties = null;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
        this.mailProperties = null;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        this.mailProperties = null;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        // Does not reset the cached properties, since the sender address is read directly by send
        // and never goes into them.
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * 联系人表dsName
     * @return String
     */
    public String getContactsTableDataName() {
        return contactsTableDataName;
    }

    public void setContactsTableDataName(String contactsTableDataName) {
        this.contactsTableDataName = contactsTableDataName;
    }

    /**
     * 联系人表联系人名字段
     * @return String
     */
    public String getContactsNameCol() {
        return contactsNameCol;
    }

    public void setContactsNameCol(String contactsNameCol) {
        this.contactsNameCol = contactsNameCol;
    }

    /**
     * 联系人表联系人邮箱字段
     * @return String
     */
    public String getContactsAddressCol() {
        return contactsAddressCol;
    }

    public void setContactsAddressCol(String contactsAddressCol) {
        this.contactsAddressCol = contactsAddressCol;
    }

    public void sendTestMail(String to) throws MessagingException {
        // The body is a localized success text sent as plain text, with no CC, BCC or attachment.
        send(to, "Email Test", Inter.getLocText("ReportServerP-Congratulation_Email_Test_Success"));
    }

    public void send(String to, String subject, String contents) throws MessagingException {
        // Leaves the content type null, so the full send method puts the body in with setText
        // instead of setContent.
        send(to, null, null, subject, contents, null);
    }

    public void send(String to, String subject, String contents, String contentType) throws MessagingException{
        send(to, null, null, null, subject, contents, null, contentType);
    }

    public void send(String to, String cc,String bcc,String subject,String contents, Object attachment) throws MessagingException{
        send(to,cc,bcc,null,subject,contents,attachment,null);
    }

    public void send(String to, String cc,String bcc, String from, String subject,String contents, Object attachment) throws MessagingException{
        send(to,cc,bcc,from,subject,contents,attachment,null);
    }

    /**
     * Every other send overload ends here. Blank to, cc and bcc are left out; from falls back to
     * the configured address and then to a localized text. The body part comes first, followed by
     * any attachments. The message goes to all TO, CC and BCC addresses over one SMTP connection.
     */
    public void send(String to, String cc,String bcc,String from, String subject,String contents, Object attachment, String contextType) throws MessagingException {

        Properties pro = asMailProperties();
        // The authenticator gets its credentials from the cached properties, so they reflect the
        // current settings.
        Session session = Session.getInstance(pro, new MailAuthenticator(pro.getProperty("mail.user"), pro.getProperty("mail.password")));

        Message message = new MimeMessage(session);
        if(StringUtils.isNotBlank(to)){
            // InternetAddress.parse accepts a comma-separated list, so one string can name several
            // recipients.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        }

        if(StringUtils.isNotBlank(cc)){
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }

        if(StringUtils.isNotBlank(bcc)){
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }

        if(StringUtils.isBlank(from)){
            from = this.fromEmailAddress;
            if(StringUtils.isBlank(from)){
                // The last fallback is a localized text, used when neither an argument nor the
                // configured address gives a sender.
                from = Inter.getLocText("HTML-Report_Mail_Server");
            }
        }

        message.setFrom(new InternetAddress(from));
        MimeBodyPart bodyPart = new MimeBodyPart();
        // With no content type the body is set as plain text; otherwise the given type, such as an
        // HTML type, is used for the contents.
        if(contextType == null){
            bodyPart.setText(contents);
        } else{
            bodyPart.setContent(contents, contextType);
        }

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(bodyPart);
        message.setSubject(subject);
        message.setContent(multipart);
        message.setSentDate(new Date());

        // A single File is attached only if it exists, and its plain file name is used. The array
        // forms below attach every entry without checking that it exists.
        if(attachment instanceof File){
            File file = (File)attachment;
            if (file != null && file.exists()) {
                MimeBodyPart attachPart = new MimeBodyPart();
                FileDataSource ds = new FileDataSource(file);
                attachPart.setDataHandler(new DataHandler(ds));
                attachPart.setFileName(file.getName());
                multipart.addBodyPart(attachPart);
            }
        } else if(attachment instanceof File[]){
            File[] files = (File[])attachment;
            for(int i = 0;i<files.length;i++)
            {
                MimeBodyPart attachPart = new MimeBodyPart();
                FileDataSource ds = new FileDataSource(files[i]);
                attachPart.setDataHandler(new DataHandler(ds));

                try {
                    // Names in a File array are MIME-encoded so that non-ASCII file names survive
                    // in the header; if encoding fails, the stack trace is printed and the part
                    // goes out with no file name.
                    attachPart.setFileName(MimeUtility.encodeText(files[i].getName()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                multipart.addBodyPart(attachPart);
            }
        } else if(attachment instanceof String[]){
            String[] files = (String[])attachment;
            for(int i = 0;i<files.length;i++)
            {
                MimeBodyPart attachPart = new MimeBodyPart();
                FileDataSource ds = new FileDataSource(files[i]);
                attachPart.setDataHandler(new DataHandler(ds));
                // For a String array the path string itself becomes the attachment name, without
                // encoding.
                attachPart.setFileName(files[i]);
                multipart.addBodyPart(attachPart);
            }
        }
        // Updates the message headers from its current content before sending, after all parts
        // have been added.
        message.saveChanges();

        Transport transport = session.getTransport("smtp");
        // connect() with no arguments uses the session properties, and the authenticator supplies
        // the user and password.
        transport.connect();

        Address[] recipientArray = message.getRecipients(Message.RecipientType.TO);
        // getRecipients returns null when no address of that type was set, so each null is turned
        // into an empty array before the copy.
        if(recipientArray == null){
            recipientArray = new Address[0];
        }
        Address[] CCArray = message.getRecipients(Message.RecipientType.CC);
        if(CCArray == null){
            CCArray = new Address[0];
        }
        Address[] BCCArray = message.getRecipients(Message.RecipientType.BCC);
        if(BCCArray == null){
            BCCArray = new Address[0];
        }

        // The three arrays are placed end to end: with 2 TO, 1 CC and 1 BCC address, total has 4
        // slots, TO in 0 and 1, CC in 2 and BCC in 3.
        Address[] total = new Address[recipientArray.length + CCArray.length + BCCArray.length];
        System.arraycopy(recipientArray,0,total,0,recipientArray.length);
        System.arraycopy(CCArray,0,total,recipientArray.length,CCArray.length);
        System.arraycopy(BCCArray,0,total,recipientArray.length+CCArray.length,BCCArray.length);

        // sendMessage delivers to exactly the addresses in total, which is why CC and BCC are
        // gathered here as well.
        transport.sendMessage(message, total);
        transport.close();
    }

    /**
     * Cache for asMailProperties; null means the properties must be rebuilt, as after any of the
     * three setters.
     */
    private transient Properties mailProperties;

    /**
     * Built once and then cached until the host, user or password is changed through the
     * setters. The field is transient and is not written out
     * with the object.
     */
    private Properties asMailProperties() {
        if (mailProperties == null) {
            mailProperties = new Properties();
            // Properties takes no null value: a setting never made is left out
            if (mailHost != null) {
                mailProperties.put("mail.smtp.host", mailHost);
            }
            mailProperties.put("mail.transport.protocol", "smtp");
            mailProperties.put("mail.smtp.starttls.enable", "true");
            mailProperties.put("mail.smtp.auth", "true");
            if (user != null) {
                mailProperties.put("mail.user", user);
            }
            if (password != null) {
                mailProperties.put("mail.password", password);
            }
        }
        return mailProperties;
    }

    /**
     * 以JSONObject格式取邮件服务器配置属性
     * @return JSONObject 属性JSONObject
     * @throws JSONException JSON转换时报错
     */
    public JSONObject createJSON() throws JSONException {
        // The JSON keys differ from the field names: the host becomes serverName, the user
        // userName and the password passWord, and the password is put in unencoded.
        JSONObject jo = new JSONObject();
        jo.put("serverName", this.mailHost);
        jo.put("fromAddress", this.fromEmailAddress);
        jo.put("userName", this.user);
        jo.put("passWord", this.password);
        jo.put("contactsTableDataName", this.contactsTableDataName);
        jo.put("contactsNameCol", this.contactsNameCol);
        jo.put("contactsAddressCol", this.contactsAddressCol);
        return jo;
    }

    /**
     * 从联系人数据集取联系人名及邮箱
     * @return JSONArray 返回字段JSONArray
     * @throws Exception 取数出错时抛出
     */
    public JSONArray getContactsFromTD() throws Exception {
        JSONArray ja = new JSONArray();
        // A blank data set name gives an empty array at once, without trying to reach any data.
        if(StringUtils.isBlank(this.getContactsTableDataName())){
            return ja;
        }

        try {
            TableData ntd = new NameTableData(this.getContactsTableDataName());
            DataModel dm = ntd == null ? null : ntd.createDataModel(null);

            // Looks up the column indexes for the name and address columns; index 0 holds the name
            // column and index 1 the address column.
            int[] fitColumnIndex =
                    DataUtils.getColumnIndics(dm, new String[]{this.getContactsNameCol(), this.getContactsAddressCol()});

            int count = dm.getRowCount();
            for(int i=0; i < count; i++) {
                JSONObject jo = new JSONObject();
                String text = "";
                String value = "";

                // A null cell becomes an empty string, so every row adds an object with both text
                // and value keys. For example, a row with the name set and a null address gives a
                // value of "".
                if(dm.getValueAt(i, fitColumnIndex[0]) != null) {
                    text = dm.getValueAt(i, fitColumnIndex[0]).toString();
                }
                if(dm.getValueAt(i, fitColumnIndex[1]) != null) {
                    value = dm.getValueAt(i, fitColumnIndex[1]).toString();
                }

                jo.put("text", text);
                jo.put("value", value);
                ja.put(jo);
            }

            // If release fails, the error is logged and the rows already read are still returned.
            try {
                dm.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return ja;
        } catch (Exception e) {
            // Any failure in the lookup, the read or the loop is replaced by a localized
            // connection-failed message, and the original exception is not attached.
            throw new Exception(Inter.getLocText("Database") + Inter.getLocText("Datasource-Connection_failed") + "!");
        }
    }

    /**
     * 邮件服务器属性写到XML
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailManager");
        // The password is encoded with CodeUtils.passwordEncode; readXML decodes it with
        // passwordDecode, so the two must stay a matching pair.
        writer.attr("mailHost", this.getMailHost()).
                attr("password", CodeUtils.passwordEncode(this.getPassword())).
                attr("user", this.getUser()).
                attr("fromEmailAddress", this.getFromEmailAddress()).
                attr("contactsTableDataName", this.getContactsTableDataName()).
                attr("contactsNameCol", this.getContactsNameCol()).
                attr("contactsAddressCol", this.getContactsAddressCol());
        writer.end();
    }

    /**
     * 读邮件服务器属性从XML
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Only attributes that are present are applied, so missing ones keep their current values;
        // the host, password and user go through the setters, which also clear the cached mail
        // properties.
        if (reader.isAttr()) {
            String value;
            if ((value = reader.getAttrAsString("mailHost", null)) != null) {
                this.setMailHost(value);
            }
            if ((value = reader.getAttrAsString("fromEmailAddress", null)) != null) {
                this.setFromEmailAddress(value);
            }
            if ((value = reader.getAttrAsString("password", null)) != null) {
                this.setPassword(CodeUtils.passwordDecode(value));
            }
            if ((value = reader.getAttrAsString("user", null)) != null) {
                this.setUser(value);
            }

            if ((value = reader.getAttrAsString("contactsTableDataName", null)) != null) {
                this.setContactsTableDataName(value);
            }
            if ((value = reader.getAttrAsString("contactsNameCol", null)) != null) {
                this.setContactsNameCol(value);
            }
            if ((value = reader.getAttrAsString("contactsAddressCol", null)) != null) {
                this.setContactsAddressCol(value);
            }
        }
    }

    /**
     * 复制
     * @return Object
     * @throws CloneNotSupportedException 复制对象时抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone also shares the cached Properties object
        // until one of the host, user or password setters is called on either copy.
        return super.clone();
    }

}
