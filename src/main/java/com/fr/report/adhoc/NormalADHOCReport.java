package com.fr.report.adhoc;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.DataXMLUtils;

/**
 * 表示快速定义时候某个ADHOCReport是需要依赖于某种ADHOC数据。
 */
public abstract class NormalADHOCReport implements ADHOCReport, XMLable {
	
    private String viewName;
    private String title;
    private String subtitle;
    private ADHOCSummaryColumn[] summaryColumns;
    private Condition condition;
    

    
    public TableData getADHOCData() {
    	// A null or empty view name yields null without a lookup.
    	if (StringUtils.isEmpty(this.getViewName())) {
    		return null;
    	}
        return DatasourceManager.getInstance().getADHOC(this.getViewName());
    }
    
    
	/**
	 * Returns the viewName.
	 * @return String
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * Sets the viewName.
	 * @param viewName The viewName to set
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * Returns the title.
	 * @return String
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * @param title The title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the subtitle.
	 * @return String
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Sets the subtitle.
	 * @param subtitle The subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	/**
	 * Returns the summaryColumns.
	 * @return ADHOCSummaryColumn[]
	 */
	public ADHOCSummaryColumn[] getSummaryColumns() {
		return summaryColumns;
	}

	/**
	 * Sets the summaryColumns.
	 * @param summaryColumns The summaryColumns to set
	 */
	public void setSummaryColumns(ADHOCSummaryColumn[] summaryColumns) {
		this.summaryColumns = summaryColumns;
	}


	/**
	 * Return the user condition which is used to search the data.
	 * @return the condition.
	 */
	public Condition getCondition() {
		return condition;
	}
	
	
	/**
	 * Set the condition which is used to search the data.
	 * @param condition the condition.
	 */	
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 转化成json.
	 * @return json.
	 */
	public JSONObject createJSON() throws Exception {
		
		JSONObject jo = new JSONObject();
		if (viewName != null) {
			jo.put("viewname", viewName);
		}
	
		if (title != null) {
			jo.put("title", title);
		}
		if (subtitle != null) {
			jo.put("subtitle", subtitle);
		}

		// An empty or null summaryColumns array writes no key at all. parseJSON then leaves the
		// field untouched, so after a round trip it stays null rather than becoming an empty
		// array.
		if (!ArrayUtils.isEmpty(summaryColumns)) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < summaryColumns.length; i++) {
				ja.put(summaryColumns[i].createJSON());
			}
			jo.put("summaryColumn", ja);
		}
		if (condition != null) {
			jo.put("condition", condition.createJSON());			
		}

		
		return jo;
	}
	
	
	/**
	 * 从json初始化.
	 * @param jo JSONObject
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("title")) {
			this.setTitle(jo.getString("title"));
		}
		if (jo.has("subtitle")) {
			this.setSubtitle(jo.getString("subtitle"));
		}
        // "viewname" is read only when present, like the other keys. A JSON object made by
        // createJSON while viewName was null leaves the view name untouched here.
        if (jo.has("viewname")) {
            this.setViewName(jo.getString("viewname"));
        }
		if (jo.has("summaryColumn")) {
			JSONArray ja = jo.getJSONArray("summaryColumn");
			int length = ja.length();
			ADHOCSummaryColumn[] summaryColumns = new ADHOCSummaryColumn[length];
			for (int i = 0; i < length; i++) {
				ADHOCSummaryColumn sc = new ADHOCSummaryColumn();
				sc.parseJSON(ja.getJSONObject(i));
                summaryColumns[i] = sc;
			}
			this.setSummaryColumns(summaryColumns);
		}
		
		if (jo.has("condition")) {
			// Whatever Condition type was serialized, it is always read back as a ListCondition.
			ListCondition lc = new ListCondition();
			lc.parseJSON(jo.getJSONObject("condition"));
			this.setCondition(lc);			
		}
		
	}
	
	
	/**
	 * Clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		NormalADHOCReport nar = (NormalADHOCReport)super.clone();
		// Each summary column is cloned so the copy can be edited on its own. The condition is not
		// cloned, so the copy and the original share that object.
		if (!ArrayUtils.isEmpty(this.summaryColumns)) {
            nar.summaryColumns = new ADHOCSummaryColumn[this.summaryColumns.length];
            for (int i = 0; i < this.summaryColumns.length; i++) {
                nar.summaryColumns[i] = (ADHOCSummaryColumn) this.summaryColumns[i].clone();
            }
		}
		return nar;
	}	
	
	
    /**
     * Read the xml data
     * @param reader the reader of xmlstreamreader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("VN".equals(tagName)) {
                this.viewName = reader.getElementValue();
            } else if ("Title".equals(tagName)) {
                this.title = reader.getElementValue();
            } else if ("SubTitle".equals(tagName)) {
                this.subtitle = reader.getElementValue();
            } else if ("SCArray".equals(tagName)) {
                // The array is sized from the "len" attribute and filled in order by the SC
                // children. Having more SC children than len throws an index exception. Having
                // fewer leaves null slots at the end.
                final int len = reader.getAttrAsInt("len", 0);
                this.summaryColumns = new ADHOCSummaryColumn[len];
                reader.readXMLObject(new XMLReadable() {
                    private int size = 0;

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String sonTagName = reader.getTagName();
                            if("SC".equals(sonTagName)) {
                                ADHOCSummaryColumn prc = new ADHOCSummaryColumn();
                                reader.readXMLObject(prc);
                                NormalADHOCReport.this.summaryColumns[size] = prc;
                                size++;
                            }
                        }
                    }
                });
            } else if ("Condition".equals(tagName)) {
    			this.condition = DataXMLUtils.readCondition(reader);            	
            }
        }
    }
    
	
	/**
	 * 将本析配置信息输出成xml结构.
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (viewName != null) {
			writer.startTAG("VN").textNode(viewName).end();
		}			
		if (title != null) {
			writer.startTAG("Title").textNode(title).end();
		}
		if (subtitle != null) {
			writer.startTAG("SubTitle").textNode(subtitle).end();
		}
		if (!ArrayUtils.isEmpty(summaryColumns)) {
			// The "len" attribute written here must match the number of SC children, because
			// readXML sizes its array from it.
			writer.startTAG("SCArray").attr("len", summaryColumns.length);
			for (int i = 0; i < summaryColumns.length; i++) {
				writer.startTAG("SC");
				summaryColumns[i].writeXML(writer);
				writer.end();
			}			
			writer.end();	
		}
        if (condition != null) {
            // The condition is written through DataXMLUtils and read back by
            // DataXMLUtils.readCondition under the "Condition" tag.
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
	}	
	
}
