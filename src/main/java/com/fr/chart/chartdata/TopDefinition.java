/*
 * Turns top-N settings into a filtered view of chart data, and saves and loads those settings as
 * XML. Two limits are kept: how many series and how many categories to keep, where -1 means no
 * filter. Two flags say whether the rest is dropped or merged into an "other" entry. Optional
 * Presents rename category and series labels. createTopChartData wraps a given ChartData in a
 * TopChartData with these settings and works out the renamed labels up front. writeXML and readXML
 * round-trip the settings under a "Top" element, and equals and clone cover all six fields.
 */
package com.fr.chart.chartdata;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Present;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能说明：它记录保留的top系列数、top分类数以及top之后的部分是否舍弃.
 */
public abstract class TopDefinition implements FilterDefinition {
    
	private static final long serialVersionUID = -5885206855199818370L;
	// 保留的top系列数, -1表示不过滤
    private int topSeries = -1;
    // 保留的top分类数, -1表示不过滤
    private int topCate = -1;
    // 是否舍弃top之后的分类
    private boolean isDiscardOtherCate = false;
    // 是否舍弃top之后的系列
    private boolean isDiscardOtherSeries = false;
    
    // 对于需要起别名的地方,做成Present
    private Present categoryPresent = null;
    /**
     * A null Present here or above leaves those labels as the wrapped data supplies them, because
     * createTopChartData then builds no list for that axis.
     */
    private Present seriesPresent = null;

    
    /**
     * Constructor.
     */
    public TopDefinition() {
        
    }

    /**
     * Sets the top values.
     */
    public void setTopSeries(int topSeries) {
        this.topSeries = topSeries;
    }


    /**
     * Return top values.
     */
    public int getTopSeries() {
        return topSeries;
    }


    /**
     * Sets the top categories.
     */
    public void setTopCate(int topCate) {
        this.topCate = topCate;
    }


    /**
     * Return the top categories.
     */
    public int getTopCate() {
        return topCate;
    }


    /**
     * Sets whether other categories are discarded.
     */
    public void setDiscardOtherCate(boolean discardOtherCate) {
        this.isDiscardOtherCate = discardOtherCate;
    }


    /**
     * Return if other categories are discarded.
     */
    public boolean isDiscardOtherCate() {
        return this.isDiscardOtherCate;
    }
    
    
    
    /**
     * Sets whether other series are discarded.
     */
    public void setDiscardOtherSeries(boolean discardOtherSeries) {
        this.isDiscardOtherSeries = discardOtherSeries;
    }


    /**
     * Return if other series are discarded.
     */
    public boolean isDiscardOtherSeries() {
        return this.isDiscardOtherSeries;
    }
    
    public void setSeriesPresent(Present seriesPresent) {
    	this.seriesPresent = seriesPresent;
    }
    
    public Present getSeriesPresent() {
    	return seriesPresent;
    }
    
    public void setCategoryPresent(Present categoryPresent) {
    	this.categoryPresent = categoryPresent;
    }
    
    public Present getCategoryPresent() {
    	return categoryPresent;
    }

    /**
     * Creates the TopChartData.
     * @param chartData the given ChartData.
     * @param c the calculator used by the presents.
     * @return the TopChartData.
     */
    public ChartData createTopChartData(ChartData chartData, Calculator c) {
    	
    	TopChartData top = new TopChartData();

        top.setTopChartData(chartData);

        // All four settings must be copied before the label lists are built, because the wrapper's
        // counts and labels depend on them. For example, with 5 categories, topCate 3 and discard
        // false, the count is 4, and label 3 is the localized "other" text, which then also passes
        // through the Present.
        top.setTopSeries(this.topSeries);
        top.setTopCate(this.topCate);
        top.setDiscardOtherCate(isDiscardOtherCate);
        top.setDiscardOtherSeries(isDiscardOtherSeries);
        
        // 给ChartData包一层,setPresentList,使用时直接取标签即可
        if(getCategoryPresent() != null) {
        	// The list is still unset on the wrapper while this loop runs, so getCategoryLabel
        	// reads the wrapped data or the "other" text rather than earlier presented values.
        	// Once it is set, the wrapper returns list entries for indices below the list size.
        	List categoryPresentList = new ArrayList();
        	
        	for(int i=0; i<top.getCategoryLabelCount(); i++)
        		categoryPresentList.add(getCategoryPresent().present(top.getCategoryLabel(i), c).toString());
        	
        	top.setCategoryPresentList(categoryPresentList);
        }
        
        if(getSeriesPresent() != null) {
        	List seriesPresentList = new ArrayList();
        	
        	// The series list follows the same rule as the category list. With 4 series, topSeries
        	// 2 and discard false, getSeriesCount gives 3, so three labels are presented and the
        	// last is the "other" text.
        	for(int i=0; i<top.getSeriesCount(); i++)
        		seriesPresentList.add(getSeriesPresent().present(top.getSeriesLabel(i), c).toString());
        	
        	top.setSeriesPresentList(seriesPresentList);
        }

        return top;
    }

    /**
     * Writes main part.
     * @param writer the XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The series limit is stored under the attribute name "topValue", and readXML reads that
        // same name. Renaming it on only one side would break the round trip.
        writer.startTAG("Top").attr("topCate", topCate).attr("topValue", topSeries). //$NON-NLS-2$
            attr("isDiscardOtherCate", isDiscardOtherCate).attr("isDiscardOtherSeries", isDiscardOtherSeries); //$NON-NLS-2$
        
        // A Present is written as a child element only when it is set. On reading, an absent child
        // leaves the matching field as it was.
        if(categoryPresent != null)
        	BaseXMLUtils.writeXMLable(writer, categoryPresent, "CategoryPresent");
        
        if(seriesPresent != null)
        	BaseXMLUtils.writeXMLable(writer, seriesPresent, "SeriesPresent");

        writer.end();
    }


    /**
     * Reads main part.
     * @param reader the XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Only a child node tagged "Top" is handled, and any other tag is ignored. A missing
        // attribute falls back to -1 (no filter) for the limits, or to false for the discard
        // flags.
        if( reader.isChildNode() && reader.getTagName().equals("Top") ) { //$NON-NLS-1$
            topCate = reader.getAttrAsInt("topCate", - 1); //$NON-NLS-1$
            topSeries = reader.getAttrAsInt("topValue", - 1); //$NON-NLS-1$
            isDiscardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate",false);
            isDiscardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries",false);
        
            // The nested reader goes through the children of "Top" and dispatches them by tag
            // name. Tags other than the two Present names are skipped.
            reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					if(reader.isChildNode()) {
						String tagName = reader.getTagName();
						
						if(tagName.equals("CategoryPresent"))
							setCategoryPresent((Present)reader.readXMLObject(BaseXMLUtils.readXMLable(reader)));
						else if(tagName.equals("SeriesPresent"))
							setSeriesPresent((Present)reader.readXMLObject(BaseXMLUtils.readXMLable(reader)));
					}
				}
        	});
        }
    }


    /**
     * Judge whether the two objects are equal.
     * @param obj the comparing object.
     */
    public boolean equals(Object obj) {
        if( !(obj instanceof TopDefinition) ) {
            return false;
        }

        TopDefinition tmp = (TopDefinition)obj;

        // ComparatorUtils.equals is used for the Presents because either side may be null.
        if( tmp.topCate == this.topCate && tmp.topSeries == this.topSeries && 
        	tmp.isDiscardOtherCate == this.isDiscardOtherCate && 
        	tmp.isDiscardOtherSeries == this.isDiscardOtherSeries &&
        	ComparatorUtils.equals(tmp.getCategoryPresent(), this.getCategoryPresent()) &&
        	ComparatorUtils.equals(tmp.getSeriesPresent(), this.getSeriesPresent())){
            return true;
        }

        return false;
    }


    /**
     * Creates a clone of the object.
     * @return a clone of the object.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies the int and boolean fields directly. Each non-null Present is then
        // cloned separately, so the copy and the original can change their Presents without
        // affecting each other.
        TopDefinition tmp = (TopDefinition)super.clone();
        
        if(getCategoryPresent() != null)
        	tmp.setCategoryPresent((Present)this.categoryPresent.clone());
        
        if(getSeriesPresent() != null)
        	tmp.setSeriesPresent((Present)this.seriesPresent.clone());
        
        return tmp;
    }
}
