/*
 * Wraps a user-named class as an output file action. The class name is persisted in its own table.
 * On the first call to getFilesToDealWith or doFileAction, the named class is instantiated once,
 * and both calls are then forwarded to that instance. JSON conversion carries the id and class
 * name, and it reloads the stored record when an id is present.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.core.A;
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
import java.sql.Types;

/**
 * 
 * 通过输入类名获取的OutputFileAction
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {
	
	public static final String TABLE_NAME = "fr_schedule_classaction";
	
	private long id = -1;
	
	private String className = null;
	
	/**
	 * Delegate built lazily from className. Once set, including to the fallback, it is kept even
	 * if setClassName is called later, so a new name takes effect only on a fresh object.
	 */
	private OutputFileAction fileAction = null;
	
	/**
	 * Maps id to the primary key column and className to a 255-character column. The conditional
	 * fills the static class cache on first use.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
    		ClassOutputFileAction.classOutputFileActionClass == null ? (ClassOutputFileAction.classOutputFileActionClass = loadClass("com.fr.schedule.output.ClassOutputFileAction")) : ClassOutputFileAction.classOutputFileActionClass,
    		new Table(TABLE_NAME), new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20),false,true),
			new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true)
    });
	
    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	private OutputFileAction createoutputFileAction(){
    	if(fileAction == null){
    		try {
				// Creates an instance of the class returned by A.B(className) through its
				// no-argument constructor and casts it. Any failure, including a
				// ClassCastException for a class that is not an OutputFileAction, lands in the
				// catch.
				fileAction = (OutputFileAction)A.B(getClassName()).newInstance();
			} catch (Exception e) {
				FRContext.getLogger().error("ClassName: " + getClassName());
				FRContext.getLogger().error(e.getMessage(), e);
				// Caching EMPTY_ACTION means a bad class name is logged once and is not retried on
				// later calls.
				fileAction = OutputFileAction.EMPTY_ACTION;
			}
    	}
    	
    	return fileAction;
    }
    
	/**
	 * 取得需要进行处理的文件列表
	 * @param files
	 */
    public File[] getFilesToDealWith(File[] files){
    	return createoutputFileAction().getFilesToDealWith(files);
    	
    }
    /**
     * 进行处理
     * @param files
     * 通过反射生成类的实例,并将其转换为OutputFileAction类型,调用此对象中的方法进行输出文件的处理
     */
    public void doFileAction(File[] files){
    	createoutputFileAction().doFileAction(files);
    }
 
    /**JSON配置**/
    public JSONObject createJSONConfig() throws JSONException{
    	JSONObject jo = new JSONObject();
    	jo.put("id", getId());
    	jo.put("className", getClassName());
     	return jo;
    }
    
    public static ClassOutputFileAction analyzeJSON(JSONObject jo){
    	try{
	        ClassOutputFileAction classOutputFileAction = null;
	        // With an id, the stored record is loaded and then overwritten with the JSON class
	        // name. Without one, a new instance keeps id -1.
	        if (jo.has("id")) {
	        	classOutputFileAction = (ClassOutputFileAction)ScheduleContext.createDAOSession().load(classOutputFileActionClass == null ? (classOutputFileActionClass = loadClass("com.fr.schedule.output.ClassOutputFileAction")) : classOutputFileActionClass, jo.getLong("id"));	  
	            
	        }else{
	        	classOutputFileAction = new ClassOutputFileAction();
	        }
	        String className = jo.getString("className");
	        classOutputFileAction.setClassName(className);
	        return classOutputFileAction;
    	} catch (JSONException e){
    		FRContext.getLogger().error(e.getMessage(), e);
    	}
    	// Reached only after a JSONException has been logged, so callers must handle null.
    	return null;
    }

    /**
     * Has no initializer, so the value stored while OBJECT_MAPPER was being built is not reset
     * when this declaration is reached.
     */
    static Class classOutputFileActionClass;
	static Class loadClass(String s){
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			// Turns the checked lookup failure into an Error, which lets the call sit inside
			// static field initializers.
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
    
}
