/*
 * Holds a chart block on the template side: name, bounds, chart collection and optional block
 * attributes, persisted as XML. At execution it hands a clone of itself to a ChartExpander.
 * setBounds notifies the registered property listeners, and setAutoWidth and setAutoHeight grow
 * the current bounds in place before re-setting them. cloneWidthoutCC copies everything except the
 * chart onto a ResultChartBlock.
 */
package com.fr.report.poly;

import com.fr.base.StringUtils;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartCollection;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.core.expand.AbstractExpander;
import com.fr.report.core.A.PolySheetExecuter;
import com.fr.report.core.expand.ChartExpander;
import com.fr.report.web.PropertyChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 此类描述了PolyChart类型的TemplateBlock.
 * 
 */

public class PolyChartBlock implements TemplateBlock {
	private String blockName;

	private UnitRectangle bounds;

	private Report report;
	
	private ChartCollection cc;
	
	private PolyBlockAttr blockAttr;

	private List createListeners = new ArrayList();

	public PolyChartBlock(){
		
	}

	public PolyChartBlock(ChartCollection chart){
		this.cc = chart;
	}

	public ChartCollection getChartCollection(){
		return cc;
	}

	public void setChartCollection(ChartCollection cc){
		this.cc = cc;
	}

	public String getBlockName() {
		return this.blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public boolean isCells() {
		return false;
	}

	public PolyBlockAttr getBlockAttr() {
		// Created lazily, so callers always get a non-null object. writeXML reads the field
		// directly and still skips attributes that were never requested.
		if(this.blockAttr == null){
			this.blockAttr = new PolyBlockAttr();
		}
		return blockAttr;
	}

	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	public UnitRectangle getBounds(){
		return this.bounds;
	}

	public void setBounds(UnitRectangle bounds){
		this.bounds = bounds;
		firePropertyChange();
	}

	/**
	 * Requires non-null bounds. It adds to the existing width, mutating that same rectangle, then
	 * passes it through setBounds to notify listeners; for example, 100 plus 20 gives 120.
	 */
	public void setAutoWidth(UNIT autoWidth){
		UnitRectangle bounds = this.bounds;
		bounds.width = bounds.width.add(autoWidth);
		setBounds(bounds);
	}

	/**
	 * The same as setAutoWidth, but it grows the height.
	 */
	public void setAutoHeight(UNIT autoHeight){
		UnitRectangle bounds = this.bounds;
		bounds.height = bounds.height.add(autoHeight);
		setBounds(bounds);
	}

	public AbstractExpander createExecuter(TemplateReport repl, Map parameters, PolySheetExecuter registry) {
		PolyChartBlock block;
		try {
		    // The expander works on a copy with its own bounds, chart and attributes. A clone
		    // failure is rethrown unchecked.
		    block = (PolyChartBlock) this.clone();
		} catch (CloneNotSupportedException e) {
		    throw new RuntimeException(e);
		}
		if (parameters == null) {
			// A null map becomes the empty map, so the expander is never handed null parameters.
			parameters = Collections.EMPTY_MAP;
		}
		return new ChartExpander(repl,block,parameters,registry);
	}
	
	/**
	 * Copies the name, a clone of the bounds, and the attributes onto the result block, leaving
	 * its chart as it was. A null target is ignored, and bounds must be non-null because they are
	 * cloned unconditionally.
	 */
	public void cloneWidthoutCC(ResultChartBlock rcb) throws CloneNotSupportedException{
		if(rcb == null){
			return;
		}
		rcb.blockName = this.blockName;
		rcb.bounds = (UnitRectangle) this.bounds.clone();
		if(this.blockAttr != null){
			rcb.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
		}
	}
	
	public void firePropertyChange() {
		// Listeners are called in reverse order of registration.
		for(int i=createListeners.size() - 1; i>=0; i--){
			PropertyChangeListener listener = (PropertyChangeListener) createListeners.get(i);
			listener.propertyChange();
		}
	}

	public void addPropertyListener(PropertyChangeListener listener) {
		createListeners.add(listener);
	}

	public void reset() {
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Each child tag fills one part. PCBAttr gives the name and the FU-based bounds, each
			// defaulting to 0; CC gives the chart; the PolyBlockAttr tag gives the attributes.
			// Bounds go through setBounds, so reading them also fires listeners.
			if ("PCBAttr".equals(tagName)) {
				this.setBlockName(reader.getAttrAsString("blockName", ""));
	   			this.setBounds(new UnitRectangle(
	   					FU.getInstance(reader.getAttrAsLong("x", 0)),
	    				FU.getInstance(reader.getAttrAsLong("y", 0)),
	        			FU.getInstance(reader.getAttrAsLong("width", 0)),
	        			FU.getInstance(reader.getAttrAsLong("height", 0))));
	    	} else if ("CC".equals(tagName)) {
	    		this.setChartCollection((ChartCollection)BaseXMLUtils.readXMLable(reader));
	    	} else if (PolyBlockAttr.XML_TAG.equals(tagName)) {
				this.setBlockAttr((PolyBlockAttr)BaseXMLUtils.readXMLable(reader));
	    	}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("PCBAttr");
		if(StringUtils.isNotEmpty(blockName)){
			writer.attr("blockName", blockName);
		}
		if(bounds != null){
			writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).
			       attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
		}
		// PCBAttr is closed before the chart and attributes are written as separate child tags,
		// which is the shape readXML dispatches on.
		writer.end();	
		if(cc != null){
			BaseXMLUtils.writeXMLable(writer, cc, "CC");
		}
		if(blockAttr != null) {
			BaseXMLUtils.writeXMLable(writer, blockAttr, PolyBlockAttr.XML_TAG);
		}
	}


	public Object clone() throws CloneNotSupportedException {
		// Bounds, chart and attributes are deep-copied. The listener list is left as Object.clone
		// copied it, so the clone shares it with this block.
		PolyChartBlock pcb = (PolyChartBlock)super.clone();
		if(bounds != null){
			pcb.bounds = (UnitRectangle)bounds.clone();
		}
		if(StringUtils.isNotEmpty(blockName)){
			pcb.blockName = blockName;
		}
		if(cc != null){
			pcb.cc = (ChartCollection)cc.clone();
		}
		if(blockAttr != null){
			pcb.blockAttr  = (PolyBlockAttr)blockAttr.clone();
		}
		return pcb;
	}
}
