package com.fr.web.platform.entry;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.dao.DAOBean;

/**
 * Entry is the basic entry in the Platform EntryTree.
 * The simplest Entry has no subEntry,which 
 * is performed as the specific node.
 */
public abstract class BaseEntry extends DAOBean implements Entry {
	
	public static final String ID = "id";
	public static final String PARENTID = "parent";
	public static final String DISPLAYNAME = "name";
	public static final String DESCRIPTION = "description";
	
	/**
	 * Column types used by subclass mappers. ID and PARENTID share one value, and DISPLAYNAME and
	 * DESCRIPTION share another.
	 */
	public static final int IDTYPE = 4;
	public static final int PARENTIDTYPE = 4;
	public static final int DISPLAYNAMETYPE = 12;
	public static final int DESCRIPTIONTYPE = 12;
	
	/**
     * parent id
     */
    private long parentId;
    private String displayName;
    private String description;

    /**
     * Constructor.
     *
     */
    public BaseEntry() {
    }

    public BaseEntry(String displayName){
    	this.displayName = displayName;
    }
    
    public BaseEntry(String displayName, String description){
    	this.displayName = displayName;
    	this.description = description;
    }
    
    /**
     * By default the show config is the full config. Subclasses override this to send less.
     */
    public JSONObject createShowJSONConfig() throws JSONException{
    	return createJSONConfig();
    }
	/**
	 * Create Json Config, including id, type, displayName, parentId,
     * description
	 * @return The created JSONObject.
	 */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject cfg = new JSONObject();
        // The id is the type prefix followed by the number, e.g. prefix "4" and id 15 give "415".
        cfg.put(ID, getTypePrefix() + getId());
        cfg.put("type", getTypePrefix());
        // The parent id gets a leading "0", e.g. parent 7 is sent as "07".
        cfg.put("parentId", "0" + getParentId());
        cfg.put("text", getRealDisplayName());
        cfg.put(DESCRIPTION, getDescription());
        return cfg;
    }
    
    public abstract String getTypePrefix();

	/**
	 * Parse Json Config, 
     * parent id, displayName,description &id
	 * @param cfg The JSONObject to parse.
     */
    public void parseJSON(JSONObject cfg) throws JSONException {
        // text, description and parentId must all be present. Only id is optional.
        setDisplayName(cfg.getString("text"));
        setDescription(cfg.getString(DESCRIPTION));
        setParentId(cfg.getLong("parentId"));
        // A missing or blank id leaves the current id unchanged.
        if (cfg.has(ID)) {
        	if(StringUtils.isNotBlank(cfg.getString(ID))){
        		setId(cfg.getLong(ID));
        	}
        }
    }

    /**
     * Set parentId.
     * @param parentId The parent id to set
     */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Get parentId.
     * @return Returns the parent id.
     */
    public long getParentId() {
        return parentId;
    }

    /**
     * Set displayName.
     * @param displayName The displayName to set
     */
    public void setDisplayName(String  displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the displayName.
     * @return Returns the displayName.
     */
    public String  getDisplayName() {
        return displayName;
    }
    
    /**
     * Subclasses override this to change the shown "text" without touching displayName.
     */
    protected String getRealDisplayName(){
    	return displayName;
    }
    
    /**
     * Set description.
     * @param description The description to set
     */
    public void setDescription(String  description) {
        this.description = description;
    }

    /**
     * Returns the description.
     * @return Returns the description.
     */
    public String  getDescription() {
        return description;
    }
    
    /**
     * Read XML.
     * @param reader The reader to read the XML.
     */
    public void readXML(XMLableReader reader) {}

    /**
     * Write XML.
     * @param writer The writer to write the XML.
     */
    public void writeXML(XMLPrintWriter writer) {}
    
    protected int hashCode4Properties() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		// Each long is folded to an int by xoring its two halves. This covers the same four
		// properties that equals4Properties compares.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (parentId ^ (parentId >>> 32));
		return result;
	}
    public boolean equals4Properties(Object obj) {
		if (!(obj instanceof BaseEntry)) {
			return false;
		}
		BaseEntry entry=(BaseEntry) obj;
		return entry.id == this.id
		&& entry.parentId == this.parentId
		&& ComparatorUtils.equals(entry.displayName, this.displayName)
		&& ComparatorUtils.equals(entry.description, this.description);
	}
    
    /**
     * The fields declared here are longs and Strings, so a shallow copy is enough for them.
     */
    public Object clone() throws CloneNotSupportedException{
    	BaseEntry cloned = (BaseEntry) super.clone();
    	
    	return cloned;
    }

}
