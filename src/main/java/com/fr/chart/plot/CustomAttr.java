/*
 * Holds the renderer code a custom chart uses for a series, as a condition attribute.
 * setRenderer(Plot) maps a plot's type to one of CustomPlot's renderer codes. The code is carried
 * through XML, JSON, cloning and equality together with the inherited ConditionAttr state.
 */
package com.fr.chart.plot;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.condition.ConditionAttr;

import java.util.List;

public class CustomAttr extends ConditionAttr {

  private static final long serialVersionUID = 1257022581265772235L;
  public static final String XML_TAG = "CustomAttr";
  /**
   * Starts as CustomPlot.BAR_RENDERER (1), so a new attribute selects bars.
   */
  private int renderer = 1;

  public CustomAttr() {
  }

  public CustomAttr(int renderer) {
    setRenderer(renderer);
  }

  public void setRenderer(int renderer) {
    this.renderer = renderer;
  }

  public int getRenderer() {
    return this.renderer;
  }

  /**
   * Only the plot's class is checked, so a stacked LinePlot or AreaPlot still yields LINE_RENDERER
   * or AREA_RENDERER. Any other plot, null included, falls to BAR_RENDERER.
   */
  public void setRenderer(Plot plot) {
    if (plot instanceof LinePlot) {
      setRenderer(CustomPlot.LINE_RENDERER);
    } else if (plot instanceof AreaPlot) {
      setRenderer(CustomPlot.AREA_RENDERER);
    } else {
      setRenderer(CustomPlot.BAR_RENDERER);
    }
  }

  public void writeXML(XMLPrintWriter writer) {
    writer.startTAG(XML_TAG);
    super.writeXML(writer);
    writer.startTAG("customattr").attr("renderer", renderer).end();
    writer.end();
  }

  public void readXML(XMLableReader reader) {
    super.readXML(reader);
    if (reader.isChildNode()) {
      if (reader.getTagName().equals("customattr")) {
        // A missing renderer attribute reads as 1. An axisPosition attribute, when present,
        // becomes an AttrAxisPosition, though writeXML emits none.
        this.renderer = reader.getAttrAsInt("renderer", 1);
        if (reader.getAttrAsString("axisPosition", null) != null)
          this.addAttr(new AttrAxisPosition(reader.getAttrAsString(
              "axisPosition", CustomPlot.Axis_LEFT)));
      }
    }
  }
  
  public String getConditionAttrType() {
  	return CustomAttr.XML_TAG;
  }
  
	public JSONObject toJSONObject(List parameterList) throws JSONException {
		JSONObject jo = super.toJSONObject(parameterList);
		jo.put("renderer", renderer);
		return jo;
	}

  public Object clone() throws CloneNotSupportedException {
    return (CustomAttr) super.clone();
  }
  
  public boolean equals(Object obj) {
  	if(!(obj instanceof CustomAttr)) {
  		return false;
  	}
  	// The renderer is compared first; the inherited state is checked only when the codes match.
  	if(((CustomAttr)obj).renderer != this.renderer) {
  		return false;
  	}
  	return super.equals(obj);
  }
}
