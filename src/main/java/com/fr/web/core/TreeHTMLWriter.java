/*
 * Renders a clipped report region to HTML as its superclass does, then, when the cell writer is a
 * TreeCellWriter, hides the rows and columns listed in that writer's tree_dn sets by giving their
 * tags the classes tntr or tntd and display:none. Row and cell tags are kept in arrays that cover
 * the clip rectangle and are created afresh for each clip.
 */
package com.fr.web.core;

import com.fr.base.core.html.Tag;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 处理树形的htmlwriter.
 * 实现树模式的同时要继承HTMLWriter.
 */

public class TreeHTMLWriter extends HTMLWriter {
	private Tag[] trs;
	private Tag[][] tds;
	
	/**
	 * 构造函数
	 *
	 */
	protected TreeHTMLWriter() {

	}

	/**
	 * 返回实例
	 *
	 * @return htmlwriter
	 *
	 */
	public static HTMLWriter getInstance() {
		return new TreeHTMLWriter();
	}
	
	/**
	 * 将报表转化为html.
	 * 
	 * @param webcase  让报表和响应的像素信息组合
	 * @param rect  范围
	 * @param weber 网页处理器
	 * @param gt 标识,request和session的信息
	 * @return 转化后的HTML标签.
	 */
	protected Tag clipReport2Html(WebReportCase webcase, Rectangle rect, int rintid, CellHtmlWriter weber, Repository gt) {
		// Indexes into trs and tds are relative to rect, so absolute row 12 with rect.y 10 is
		// trs[2].
		trs = new Tag[rect.height];
		tds = new Tag[rect.height][rect.width];
		Tag ret = super.clipReport2Html(webcase, rect, rintid, weber, gt);
		if(weber instanceof TreeCellWriter){
			HashSet tree_dn_rowIndex = ((TreeCellWriter)weber).tree_dn_rowIndex;
			HashSet tree_dn_columnIndex = ((TreeCellWriter)weber).tree_dn_columnIndex;
			if(tree_dn_rowIndex!=null&&tree_dn_rowIndex.size()>0){
				Iterator iter = tree_dn_rowIndex.iterator();
				while(iter.hasNext()){
					int row = ((Integer)iter.next()).intValue();
					if(trs[row - rect.y]!=null&&webcase.getRowPixHeight(row)>0){
						trs[row - rect.y].cls("tntr").css("display", "none");
						if("msie".equals(gt.getBrowser().getBrowser())){
							// For Internet Explorer each visible cell of a hidden row is hidden as
							// well; cells in the column set are left to the column pass below, and
							// tdcol keeps the absolute column number.
							Tag[] tags = tds[row-rect.y];
							if(tags!=null){
								for(int i=0;i<tags.length;i++){
									if(tags[i]!=null&&webcase.getColumnPixWidth(i+rect.x)!=0&&(tree_dn_columnIndex==null||!tree_dn_columnIndex.contains(new Integer(i+rect.x)))){	
										tags[i].cls("tntd").css("display", "none").attr("tdcol",""+(i+rect.x));
									}
								}
							}
						}
					}
				}
			}
			((TreeCellWriter)weber).clearTreeInfo();
			if(tree_dn_columnIndex!=null&&tree_dn_columnIndex.size()>0){
				Iterator notColumns = tree_dn_columnIndex.iterator();
				while(notColumns.hasNext()){
					Integer currColumn = (Integer)notColumns.next();
					int column  = currColumn.intValue();
					// Zero-width columns and zero-height rows are skipped; column 5 with rect.x 3
					// maps to tds[i][2].
					if(webcase.getColumnPixWidth(column)>0){
						for(int i=0;i<tds.length;i++){
							if(tds[i]!=null&&tds[i][column-rect.x]!=null&&webcase.getRowPixHeight(i+rect.y)>0)
								tds[i][column-rect.x].cls("tntd").css("display", "none").attr("tdcol",""+(column));
						}
					}
				}
			}
		}
		return ret;
	}
	
	// 记录行标签
	protected void dealWithTrTag(Tag div, int r) {
		trs[r] = div;
	}
	
	// 记录单元格标签,c为列,r为行
	protected void dealWithTdTag(Tag div,Rectangle rect,  int c, int r) {
		// Positions outside the clip rectangle are ignored, unlike dealWithTrTag, which stores
		// without a range check.
		if(r<rect.height&&r>=0&&c<rect.width&&c>=0){
			tds[r][c] = div;
		}
	}
	
	public void clearTreeInfo(){
		trs = null;
		tds = null;
	}

}
