/*
 * Draws a 3D pie from Cylinder slices in painter's order: all bottoms, then all backs, then every
 * start and end side sorted together, then all fronts, then all tops, so nearer faces cover
 * farther ones. Each face is filled through its slice's own ColorInfo. The series color is
 * darkened twice for bottoms, backs and sides, once for fronts and left unchanged for tops, and is
 * put back after each fill. Slices with zero extent are skipped at every stage, and getShape
 * merges all slice outlines into one path.
 */
package com.fr.chart.shape3d;

import com.fr.base.core.ComparatorUtils;
import com.fr.chart.ColorInfo;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 三维图形基类，由圆柱体组成
 */
public class Pie3D extends SoloGlyph implements Object3D {

	private static final long serialVersionUID = 4123668892673753116L;

	private Projection projection=new Projection();
	private List cylinderList=new ArrayList();  

    /**
     * 绘制
     * @param g 笔
     * @param ptype 面积类型
     */
    public void draw(Graphics g, int ptype){
    	// Each layer loops over all slices before the next layer starts; drawing slice by slice
    	// would let one slice's back paint over a neighbour's front.
    	Graphics2D g2d=(Graphics2D)g;
    	//画下底面
    	for(int i=0;i<getCylinderCount();i++){
    		Cylinder cylinder=(Cylinder)getCylinder(i);
    		if(cylinder.getExtent() != 0){
				ColorInfo ci=cylinder.getColorInfo();
				Color sc=ci.getSeriesAttrColor().getSeriesColor();
				if(sc!=null){
					ci.getSeriesAttrColor().setSeriesColor(sc.darker().darker());
				}
				ci.paint(g2d,cylinder.bottom());
				// Restores the original color, even when it was null, since the ColorInfo keeps
				// any change made to it.
				ci.getSeriesAttrColor().setSeriesColor(sc);
    		}
    	}
    	
    	//画后面
    	for(int i=0;i<getCylinderCount();i++){
    		Cylinder cylinder=(Cylinder)getCylinder(i);
    		if(cylinder.getExtent() != 0){
				ColorInfo ci=cylinder.getColorInfo();
				Color sc=ci.getSeriesAttrColor().getSeriesColor();
				if(sc!=null){
					ci.getSeriesAttrColor().setSeriesColor(sc.darker().darker());
				}
				ci.paint(g2d,cylinder.back());
				ci.getSeriesAttrColor().setSeriesColor(sc);
    		}
    	}
    	
    	//画侧面
    	Cylinder.CylinderSide[] sideArr=new Cylinder.CylinderSide[getCylinderCount()<<1];
    	for(int i=0;i<getCylinderCount();i++){
    		sideArr[i<<1]=new Cylinder.CylinderSide(getCylinder(i),true);
    		sideArr[(i<<1)+1]=new Cylinder.CylinderSide(getCylinder(i),false);
    	}
    	Arrays.sort(sideArr);
    	for(int i=0;i<sideArr.length;i++){
			Cylinder cylinder= sideArr[i].cylinder;
			if(cylinder.getExtent() != 0){
				ColorInfo ci=cylinder.getColorInfo();
				Color sc=ci.getSeriesAttrColor().getSeriesColor();
				if(sc!=null){
					ci.getSeriesAttrColor().setSeriesColor(sc.darker().darker());
				}
				if(sideArr[i].isStart){
					ci.paint(g2d,cylinder.getStartSide());
				}else{
					ci.paint(g2d,cylinder.getEndSide());
				}
				ci.getSeriesAttrColor().setSeriesColor(sc);
			}
    	}
    	
    	// 画前面
    	for(int i=0;i<getCylinderCount();i++){
    		Cylinder cylinder=(Cylinder)getCylinder(i);
    		if(cylinder.getExtent() != 0){
				ColorInfo ci=cylinder.getColorInfo();
				Color sc=ci.getSeriesAttrColor().getSeriesColor();
				if(sc!=null){
					// Fronts get a single darker step, one step lighter than backs and sides.
					ci.getSeriesAttrColor().setSeriesColor(sc.darker());
				}
				ci.paint(g2d,cylinder.front());
				ci.getSeriesAttrColor().setSeriesColor(sc);
    		}
    	}
    	
    	// 画顶面
    	for(int i=0;i<getCylinderCount();i++){
    		Cylinder cylinder=(Cylinder)getCylinder(i);
    		if(cylinder.getExtent() != 0){
				//变成原色
	    		cylinder.getColorInfo().paint(g2d,cylinder.top());
    		}
    	}
    }
    
    public Shape getShape(){
    	GeneralPath m=new GeneralPath();
    	for(int i=0;i<getCylinderCount();i++){
    		Cylinder cylinder=getCylinder(i);
    		// connect=false keeps each slice as its own subpath.
    		m.append(cylinder.getShape(),false);
    	}
    	return m;
    }
    
    /**
     * 压入杯子
     * @param cylinder 杯子
     */
    public void addCylinder(Cylinder cylinder){
    	cylinderList.add(cylinder);
    }

    /**
     * 返回指定杯子
     * @param index i
     * @return
     */
    public Cylinder getCylinder(int index){
    	return (Cylinder)cylinderList.get(index);
    }
    
    /**
     * 返回杯子个数
     * @return
     */
    public int getCylinderCount(){
    	return cylinderList.size();
    }
    
    /**
     * 返回投影系统
     * @return
     */
    public Projection getProjection(){
    	return projection;
    }
    
    /**
     * 设置投影系统
     * @param p 投影系统
     */
    public void setProjection(Projection p){
    	this.projection=p;
    }
    
    /**
     * 清空杯子集合
     */
    public void clearCylinder(){
    	cylinderList.clear();	
    }
    
	/**
	 * Equal when the projections match and the slices match pairwise in order; a null slice in the
	 * other pie is not compared.
	 */
	public boolean equals(Object obj){
		if (!(obj instanceof Pie3D)){
			return false;
		}
		Pie3D pa = (Pie3D)obj;
		
		if(!ComparatorUtils.equals(pa.getProjection(), this.getProjection())){
			return false;
		}
		
		if(pa.getCylinderCount() != this.getCylinderCount()){
			return false;
		}
		for(int i = 0; i < pa.getCylinderCount(); i++){
			if((pa.getCylinder(i) != null) && (!pa.getCylinder(i).equals(this.getCylinder(i)))){
				return false;
			}
		}
		return true;
	}    
}
