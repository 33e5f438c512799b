package com.fr.chart.chartdata;

import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.util.function.SumFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能说明：对TopDefinition过滤后的ChartData，对需要的数据进行判断后得到真正的数据。
 */
public class TopChartData implements ChartData {
	
	private static final long serialVersionUID = -897581037476181780L;
	/* 图表过滤器名字。 */
    public static final String XML_TAG = "TopChartData"; //$NON-NLS-1$
    // ChartData
    private ChartData topChartData;
    // 保留的top系列数, -1表示不过滤
    private int topSeries = -1;
    // 保留的top分类数, -1表示不过滤
    private int topCate = -1;
    // 是否舍弃top之后的分类
    private boolean isDiscardOtherCate = true;
    // 是否舍弃top之后的系列
    private boolean isDiscardOtherSeries = true;
    
    // 经过Present处理后的分类和系列标签
    private List   categoryPresentList = null;
    /**
     * Both present lists are indexed by filtered position, including the "Other" slot when it is
     * kept.
     */
    private List   seriesPresentList  = null;
    
    
    public TopChartData() {

    }
    
    /**
     * Return the category label at the given index.
     * @param index the index into the categories of desired category.
     * @return the category.
     */
    public Object getCategoryLabel(int index) {
        // The "Other" check runs before the present list, so at index topCate the localized
        // "Other" text is returned even if the list holds an entry for that slot. With topCate at
        // -1 no real index matches.
        if( index == getTopCate() && !isDiscardOtherCate ) {
            return Inter.getLocText("ParameterD-The_Other");
        }else if(categoryPresentList != null && index < categoryPresentList.size()) {
            return categoryPresentList.get(index);
        }

        // With no present list, or an index past its end, the label comes from the wrapped data at
        // the same index. Kept categories stay at their original positions.
        return getTopChartData().getCategoryLabel(index);
    }


    /**
     * Return the top category count.
     * @return the count of categories.
     */
    public int getCategoryLabelCount() {
    	 if(getTopChartData() == null) {
             return 0;
         }

         int cateCount = getTopChartData().getCategoryLabelCount();

         // Example: with 5 categories and topCate 3, the count is 3 when the others are discarded
         // and 4 otherwise, the extra slot being "Other". When topCate is not below the real
         // count, nothing is cut and no "Other" slot appears.
         if( getTopCate() < cateCount && getTopCate() != -1 ) {
             if( isDiscardOtherCate ) {
                 return getTopCate();
             }

             return getTopCate() + 1;
         }

         return cateCount;
    }


    /**
     * Return all series.
     * @return the count of series.
     */
    public int getSeriesCount() {
    	// 跟top含义是一样. topSeries = 0 表示top 0.
        // 比如有4个series, 只取前两个, 则topSeries = 2, isDiscardOtherSeries = true.
        ChartData chartData = getTopChartData();
        // Unlike the category count, there is no null guard here, so the wrapped data must be set
        // before this is called.
        int series = chartData.getSeriesCount();

        if( getTopSeries() < series && getTopSeries() != -1 ) {
            // discardOtherSeries 是指,其它的数据不放入图表(即top之后的数据都舍弃).
        	// 改变的是图表行为.
            if( isDiscardOtherSeries ) {
                return getTopSeries();
            }

            return getTopSeries() + 1;	//多了一个'其它'
        }

        return series;
    }


    /**
     * Return the name of an indexed series.  Series names
     * are used as tool tips in charts.
     * @param index the index of the series whose name is requested.
     * @return the name of the series.
     */
    public Object getSeriesLabel(int index) {
    	if( index == getTopSeries() && !isDiscardOtherSeries ) {
            return Inter.getLocText("ParameterD-The_Other");
        } else if(seriesPresentList != null && index < seriesPresentList.size()) {
            return seriesPresentList.get(index);
        }

        return getTopChartData().getSeriesLabel(index);
    }


    /**
     * Return the number stored at the requested location.
     * The '其它' series or category sums up all values beyond the top.
     * @param seriesIndex the index of the series.
     * @param categoryIndex the index of the category.
     * @return the value.
     */
    public Number getValueAt(int seriesIndex, int categoryIndex) {
        SumFunction fun = new SumFunction();

        // Only the aggregated "Other" cells are computed here, each by summing wrapped values from
        // the top index to the end. Example: with topCate 2 and a series whose categories hold 4,
        // 2, 1, 3, its "Other" category is 1 + 3 = 4.
        if(getTopCate() == -1 && getTopSeries() != -1) {
	        if(seriesIndex == getTopSeries() && !isDiscardOtherSeries) {
	            int count = getTopChartData().getSeriesCount();
	            for(int i= getTopSeries(); i < count; i++) {
	                fun.addData(getTopChartData().getValueAt(i, categoryIndex));
	            }
	            // The sum is turned into a Double through its string form.
	            return Double.valueOf(fun.getResult().toString());
	        }
        } else if(getTopCate() != -1 && getTopSeries() == -1) {
	        if(categoryIndex == getTopCate() && !isDiscardOtherCate) {
	            int count = getTopChartData().getCategoryLabelCount();
	            for(int i= getTopCate(); i < count; i++) {
	                fun.addData(getTopChartData().getValueAt(seriesIndex, i));
	            }
	            return Double.valueOf(fun.getResult().toString());
	        }
        }
        else if(getTopCate() != -1 && getTopSeries() != -1){
        	fun.reset();

        	// The corner cell, where the "Other" series meets the "Other" category, sums the whole
        	// block of dropped series by dropped categories.
        	if(seriesIndex == getTopSeries() && categoryIndex == getTopCate() && !isDiscardOtherSeries && !isDiscardOtherCate) {
        		int sCount = getTopChartData().getSeriesCount();
        		int cCount = getTopChartData().getCategoryLabelCount();

        		for(int si= getTopSeries(); si < sCount; si++) {
            		for(int ci=getTopCate(); ci < cCount; ci++) {
                		fun.addData(getTopChartData().getValueAt(si, ci));
                	}
            	}
        		return Double.valueOf(fun.getResult().toString());
        	}
        	else if(seriesIndex == getTopSeries() && categoryIndex < getTopCate() && !isDiscardOtherSeries){
        		int count = getTopChartData().getSeriesCount();
	            for(int i= getTopSeries(); i < count; i++) {
	                fun.addData(getTopChartData().getValueAt(i, categoryIndex));
	            }
	            return Double.valueOf(fun.getResult().toString());
        	}
        	else if(seriesIndex < getTopSeries() && categoryIndex == getTopCate() && !isDiscardOtherCate){
        		int count = getTopChartData().getCategoryLabelCount();
	            for(int i= getTopCate(); i < count; i++) {
	                fun.addData(getTopChartData().getValueAt(seriesIndex, i));
	            }
	            return Double.valueOf(fun.getResult().toString());
        	}
        }

        // Every other cell reads the wrapped data unchanged at the same indices. This covers kept
        // cells and cells whose aggregation is turned off.
        return getTopChartData().getValueAt(seriesIndex, categoryIndex);
    }


    /**
     * Sets the top series.
     * @param tNumber the top series.
     */
    public void setTopSeries(int tNumber) {
        topSeries = tNumber;
    }


    /**
     * Sets the filtered ChartData.
     * @param tData will be filtered data.
     */
    public void setTopChartData(ChartData tData) {
        this.topChartData = tData;
    }


    /**
     * Return the filtered ChartData.
     * @return the filtered ChartData.
     */
    public ChartData getTopChartData() {
        return this.topChartData;
    }


    /**
     * Return the top series.
     * @return series.
     */
    public int getTopSeries() {
        return this.topSeries;
    }


    /**
     * Sets the top category.
     * @param cNumber the top category.
     */
    public void setTopCate(int cNumber) {
        topCate = cNumber;
    }


    /**
     * Return the top cate.
     * @return cate.
     */
    public int getTopCate() {
        return this.topCate;
    }


    public void setDiscardOtherCate(boolean discardOtherCate) {
        isDiscardOtherCate = discardOtherCate;
    }


    public boolean isDiscardOtherCate() {
        return isDiscardOtherCate;
    }


    public void setDiscardOtherSeries(boolean discardOtherSeries) {
        isDiscardOtherSeries = discardOtherSeries;
    }


    public boolean isDiscardOtherSeries() {
        return isDiscardOtherSeries;
    }

    public void setSeriesPresentList(List presentList) {
    	this.seriesPresentList  = presentList;
    }
    
    public List getSeriesPresentList() {
    	return this.seriesPresentList;
    }
    
    
    public void setCategoryPresentList(List presentList) {
    	this.categoryPresentList  = presentList;
    }
    
    public List getCategoryPresentList() {
    	return this.categoryPresentList;
    }
    

    /**
     * Equals.
     *
     */
    public boolean equals(Object obj) {
        if( !(obj instanceof TopChartData)) {
            return false;
        }

        TopChartData tmp = (TopChartData)obj;

        // Present lists are compared null-safely, but the wrapped data is not, so both sides need
        // it set.
        if( tmp.getTopCate() == getTopCate() &&
                tmp.getTopSeries() == getTopSeries() &&
                tmp.isDiscardOtherSeries == isDiscardOtherSeries &&
                tmp.isDiscardOtherCate == isDiscardOtherCate &&
                tmp.getTopChartData().equals(getTopChartData()) &&
                ComparatorUtils.equals(tmp.categoryPresentList,this.categoryPresentList) &&
                ComparatorUtils.equals(tmp.seriesPresentList,this.seriesPresentList) ){
            return true;
        }

        return false;
    }


    /**
     * Return a clone of the object.
     * @return a clone of the object.
     */
    public Object clone() throws CloneNotSupportedException {
    	
        TopChartData data = new TopChartData();
        data.setDiscardOtherCate(isDiscardOtherCate);
        data.setDiscardOtherSeries(isDiscardOtherSeries);
        data.setTopCate(topCate);
        data.setTopSeries(topSeries);
        // The wrapped ChartData is shared with the clone, not copied.
        data.setTopChartData(this.topChartData);
        // Present lists go into new ArrayLists so later changes to one list do not show in the
        // other; the elements themselves are shared.
        if(categoryPresentList != null) {
            List cloneCategoryPresentList = new ArrayList();
            for(int i=0;i<categoryPresentList.size();i++){
                cloneCategoryPresentList.add(categoryPresentList.get(i));
            }
            data.setCategoryPresentList(cloneCategoryPresentList);
        }
        if(seriesPresentList != null) {
            List clonseSeriesPresentList = new ArrayList();
            for(int i=0;i<seriesPresentList.size();i++){
                clonseSeriesPresentList.add(seriesPresentList.get(i));
            }
            data.setSeriesPresentList(clonseSeriesPresentList);
        }
        return data;
    }

}
