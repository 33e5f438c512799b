package com.fr.web.platform.entry;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * Entry is the basic entry in the Platform EntryTree.
 * The simplest Entry has no subEntry,which 
 * is performed as the specific node.
 * 
 */
public interface Entry extends XMLable {
	
	/**
	 * Numeric id. BaseEntry sends it in JSON with the type prefix in front, and getEntryType is
	 * expected to return one of the EntryConstants.TYPE values.
	 */
	public long getId();
	
	/**
	 * Get parent id.
	 * @return Returns the parent id.
	 */
	public long getParentId();
	
	/**
	 * Get Entry type.
	 * @return Returns the entry type.
	 */
	public int getEntryType();
	
	/**
	 * Returns the displayName.
	 * @return Returns the displayName.
	 */
	public String getDisplayName();
	
	/**
	 * Returns the description.
	 * @return Returns the description.
	 */
	public String getDescription();
	
	/**
     * Create the show json config object. 
     * @return Branch or leaf attributes.
     */
	public JSONObject createShowJSONConfig() throws JSONException;
	
	/**
     *  Create JSON config Object.
     * @return Entry attributes.
     */
	public JSONObject createJSONConfig() throws JSONException;
	
	/**
     * Parse the entry attributes from the JSON config.
     * @param attributes the JSON config
     */
	public void parseJSON(JSONObject attributes) throws JSONException;
}
