/*
 * Uploads output files to an FTP server using a configured host, port, target directory and
 * optional login. The settings are persisted through OBJECT_MAPPER and converted to and from JSON.
 * doFileAction calls doFTP, which writes each file over its own ftp: URL connection, and every
 * error is logged instead of being propagated.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.ScheduleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.sql.Types;
import java.util.ArrayList;

/**
 *  进行FTP文件传送功能
 *
 */

public class FTPTransmission extends AbstractOutputFileAction {
	
	// 数据库持久化载体的表名
	public static final String TABLE_NAME = "fr_schedule_ftp";
	
	private long id = -1;
	private String serverAddress = null;
	/**
	 * -1 leaves the port undefined in the URI, so the ftp: handler uses its default port.
	 */
	private int port = -1;
	private String savePath = null;
	private String username = null;
	private String password = null;
	
	/**
	 * Port is stored as INTEGER, and the text settings, including the password, are stored in
	 * 255-character columns.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
    		FTPTransmission.ftpTransmissionClass == null ? (FTPTransmission.ftpTransmissionClass = loadClass("com.fr.schedule.output.FTPTransmission")) : FTPTransmission.ftpTransmissionClass,
    		new Table(TABLE_NAME), new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20),false,true),
			new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(255), true),
			new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
			new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
			new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true)
    });
	/**
	 * 获取服务器地址
	 */
	public String getServerAddress() {
		return serverAddress;
	}
	/**
	 * 设置服务器地址
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * 获取端口
	 * @return
	 */
	public int getPort() {
		return port;
	}
	/**
	 * 设置端口
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * 获取文件保存路径
	 * @return
	 */	
	public String getSavePath() {
		return savePath;
	}
	/**
	 * 设置文件保存路径
	 * @param savePath
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * 设置用户名
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * 设置密码
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

    /**
	 * 取得需要进行处理的文件列表
	 * @param files
	 */
    public File[] getFilesToDealWith(File[] files){
    	
    	// Same selection as for e-mail: cpr, pdf, Word and Excel files, in that order, with null
    	// lookups skipped.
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
    	
    	return (File[]) arr.toArray(new File[arr.size()]);
    	
    }
	
    /**
     * 进行FTP的方法
     * @param files File[] 
     */
    public void doFTP(File[] files) throws Exception{
    	
    	// The JDK's FTP client is reached through its ftp: URLs (binary, one login a file).
    	String userInfo = StringUtils.isBlank(getUsername()) ? null : getUsername() + ":" + (getPassword() == null ? "" : getPassword());
    	// Trims any leading or trailing slashes and wraps the path in single slashes. For example,
    	// "/reports/daily/" becomes "/reports/daily/" via "reports/daily", a blank path gives "/",
    	// and the file name is appended after it.
    	String dir = StringUtils.isNotBlank(getSavePath()) ? "/" + getSavePath().replaceAll("^/+|/+$", "") + "/" : "/";
    	OutputStream out = null;
        FileInputStream in = null;
    	
        try {
        	
            // Files are sent one at a time. A null or missing file throws, which stops the loop;
            // files before it are already uploaded, and those after it are skipped.
            for(int i=0; i<files.length;i++){
            	if(files[i] == null||!files[i].exists()) {
            		throw new IOException("File does not exit!");
            	}
		        // A null userInfo, from a blank username, makes an anonymous login. A null
		        // password with a username becomes "user:". A URISyntaxException from a bad host
		        // is not an IOException, so it escapes to doFileAction.
		        out = new URI("ftp", userInfo, getServerAddress(), getPort(), dir + files[i].getName(), null, null).toURL().openConnection().getOutputStream();
		        in = new FileInputStream(files[i]);
		        // Copies the file in 1024-byte chunks until read returns -1.
		        byte[] buf = new byte[1024];
		        int len;
		        while ((len = in.read(buf)) != -1) {
		        	out.write(buf, 0, len);
		        }
		         
		        out.flush();
		        // Closed inside the loop so that each file's connection finishes before the next
		        // one opens. The finally block then closes only the last pair again.
		        out.close();
		        in.close();
            }
            
        } catch (IOException ex) {
        	// Only I/O failures are logged here, and the method returns normally.
        	FRContext.getLogger().error(ex.getMessage(), ex);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * 进行处理
     * @param files
     */
    public void doFileAction(File[] files){
    	try{
    		// Anything doFTP still throws, such as a URI error, is logged here, so the scheduler
    		// never sees an exception.
    		doFTP(files);
    	}catch(Exception ex){
    		FRContext.getLogger().error(ex.getMessage(), ex);
    	}    	
    }
    
    /**JSON配置**/
    public JSONObject createJSONConfig() throws JSONException{
    	JSONObject jo = new JSONObject();
    	jo.put("id", getId());
    	jo.put("serverAddress", getServerAddress());
    	jo.put("port", getPort());
    	jo.put("savePath", getSavePath());
    	jo.put("username", getUsername());
    	jo.put("password", getPassword());
     	return jo;
    }
    
    /**
     * With an id, the stored record is loaded and then fully overwritten from the JSON; otherwise
     * a new object with id -1 is filled. A JSONException, for example from a port that is not
     * numeric, is logged, and null is returned.
     */
    public static FTPTransmission analyzeJSON(JSONObject jo){
    	try{
	        FTPTransmission fTPTransmission = null;
	        if (jo.has("id")) {
	        	fTPTransmission = (FTPTransmission)ScheduleContext.createDAOSession().load(ftpTransmissionClass == null ? (ftpTransmissionClass = loadClass("com.fr.schedule.output.FTPTransmission")) : ftpTransmissionClass, jo.getLong("id"));	         
	        }else{
	        	fTPTransmission = new FTPTransmission();
	        }
	        String serverAddress = jo.getString("serverAddress");
	        int ftpport = jo.getInt("port");
	        String savePath = jo.getString("savePath");
	        String username = jo.getString("username");
	        String password = jo.getString("password");
	        fTPTransmission.setServerAddress(serverAddress);
	        fTPTransmission.setPort(ftpport);
	        fTPTransmission.setSavePath(savePath);
	        fTPTransmission.setUsername(username);
	        fTPTransmission.setPassword(password);
	        return fTPTransmission;
    	} catch (JSONException e){
    		FRContext.getLogger().error(e.getMessage(), e);
    	}
    	return null;
    }
	
	/**
	 * 返回对象的拷贝
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; all fields are primitives or immutable Strings.
		return super.clone();
	}
	static Class ftpTransmissionClass;
	static Class loadClass(String s){
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
