/*
 * Builds an extruded 3D polyline from 2D points. moveTo and lineTo each append a point to
 * point_list and a matching command to type_list, so the two lists stay index-aligned.
 * getGeneralPaths turns each drawn segment into a quadrilateral between depth z and depth z minus
 * deep, projected through the Projection. getFrontArea joins every point at depth z into one
 * closed outline. draw fills the segment faces first and then the front outline in a temporarily
 * brightened series color, and getShape returns the outline and the faces as one path.
 */
package com.fr.chart.shape3d;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.ColorInfo;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 3D折线 基于线直线构造
 */
public class FoldLine3D extends SoloGlyph implements Object3D {

	private static final long serialVersionUID = -5271643180557390028L;
	/**
	 * Command markers stored in type_list; they are compared with equals, so any equal string
	 * counts as the same command.
	 */
	private static String MOVE_TO="moveTo";
	private static String LINE_TO="lineTo";
	
	
	/**
	 * Front-face depth; each segment extends from here back to z minus deep, e.g. z 0 and deep 60
	 * put the back face at -60.
	 */
	private float z=0;
	private float deep=60;
	private Projection projection=new Projection();
	/**
	 * Raw Point2D vertices; entry i pairs with command i in type_list, so a caller replacing
	 * either list through its setter must keep both the same length and order.
	 */
	private List point_list=new ArrayList();
	private List type_list=new ArrayList();
	private ColorInfo colorInfo=new ColorInfo();
	
	
	
	public FoldLine3D() {
	}
	/**
	 * Constructor
	 * 
	 * @param z
	 * @param deep
	 */
	public FoldLine3D(float z,float deep){
		setZ(z);
		setDeep(deep);
	}
	
	/**
	 * Constructor
	 * 
	 * @param z
	 * @param deep
	 */
	public FoldLine3D(double z,double deep){
		setZ((float)z);
		setDeep((float)deep);
	}
	
	/**
	 * move到指定点
	 * 
	 * @param x
	 * @param y
	 */
	public void moveTo(float x,float y){
		this.getType_list().add(MOVE_TO);
		this.getPoint_list().add(new Point2D.Float(x,y));
	}

	/**
	 *连接到指定点
	 * 
	 * @param x
	 * @param y
	 */
	public void lineTo(float x,float y){
		this.getType_list().add(LINE_TO);
		this.getPoint_list().add(new Point2D.Float(x,y));
	}
	
	/**
	 * 闭合
	 */
	public void closePath(){
		// Walks backward past the trailing lineTo entries to the last non-lineTo command, which
		// starts the current subpath. E.g. types [moveTo, lineTo, lineTo] stop at index 0, and a
		// copy of point 0 is appended as a final lineTo. With no such command i ends at -1 and
		// nothing is added.
		int i=getType_list().size()-1;
		for(;i>=0;i--){
			if(!getType_list().get(i).equals(LINE_TO)){
				break;
			}
		}
		if(i>=0){
			getType_list().add(LINE_TO);
			getPoint_list().add(getPoint_list().get(i));
		}
	}
	
	/**
	 * @param g 画笔
	 * @param ptype 
	 */
	public void draw(java.awt.Graphics g, int ptype) {
		// Segment faces are painted before the front outline, so the brighter front covers them.
		Graphics2D g2d=(Graphics2D)g;
		GeneralPath[] ms=getGeneralPaths();
		for(int i=0;i<ms.length;i++){
			getColorInfo().paint(g2d,ms[i]);
		}
		Color c=null;
		// The series color is brightened only for the front outline and then restored, because the
		// ColorInfo would otherwise keep the changed color for later draws.
		if(getColorInfo()!=null&&getColorInfo().getSeriesAttrColor().getSeriesColor()!=null){
			c=getColorInfo().getSeriesAttrColor().getSeriesColor();
			getColorInfo().getSeriesAttrColor().setSeriesColor(c.brighter());
		}
		getColorInfo().paint(g,getFrontArea());	
		if(c!=null){
			getColorInfo().getSeriesAttrColor().setSeriesColor(c);
		}
	}

	public Shape getShape() {
		GeneralPath fronArea=getFrontArea(); 
		// connect=false keeps the segment quads as separate subpaths instead of linking them to
		// the front outline.
		fronArea.append(getLineShape(),false);
		return fronArea;
	}

	public Shape getLineShape() {
		GeneralPath m=new GeneralPath();
		GeneralPath[] ms=getGeneralPaths();
		for(int i=0;i<ms.length;i++){
			m.append(ms[i],false);
		}
		return m;
	}

	/**
	 * 构造线
	 */
	private GeneralPath[] getGeneralPaths(){
		List gList=new ArrayList();
		// Loops over consecutive pairs (i, i+1); a pair whose second command is moveTo starts a
		// new subpath, so no face is drawn across that gap.
		for(int i=0;i<getPoint_list().size()-1;i++){
			if(getType_list().get(i+1).equals(MOVE_TO)){
				continue;
			}
			double x0=((Point2D)getPoint_list().get(i)).getX(); 
			double y0=((Point2D)getPoint_list().get(i)).getY();
			double x1=((Point2D)getPoint_list().get(i+1)).getX();
			double y1=((Point2D)getPoint_list().get(i+1)).getY();
			// Corners of one face: the two segment ends at depth z, then the same ends at z minus
			// deep in reverse order, so the quad closes without crossing itself.
			Point2D front_lefttop=getProjection().projectee(x0,y0,getZ());
	        Point2D front_rightbottom=getProjection().projectee(x1,y1,getZ());
	        Point2D back_rightbottom=getProjection().projectee(x1,y1,getZ()-getDeep());
	        Point2D back_lefttop=getProjection().projectee(x0,y0,getZ()-getDeep());
 
	        GeneralPath m=new GeneralPath();
		    m.moveTo((float)front_lefttop.getX(),(float)front_lefttop.getY());
		    m.lineTo((float)front_rightbottom.getX(),(float)front_rightbottom.getY());
		    m.lineTo((float)back_rightbottom.getX(),(float)back_rightbottom.getY());
		    m.lineTo((float)back_lefttop.getX(),(float)back_lefttop.getY());
		    m.closePath();
	        gList.add(m);
		}
		return (GeneralPath[])gList.toArray(new GeneralPath[gList.size()]);
	}
	
	private GeneralPath getFrontArea() {
		GeneralPath m=new GeneralPath();
		// type_list is not read here: every point, moveTo targets included, is joined in order and
		// the path is closed back to the first point.
		for(int i=0;i<getPoint_list().size();i++){
			Point2D p=getProjection().projectee(((Point2D)getPoint_list().get(i)).getX(),((Point2D)getPoint_list().get(i)).getY(),getZ());
			if(i==0){
				m.moveTo((float)p.getX(),(float)p.getY());
			}else{
				m.lineTo((float)p.getX(),(float)p.getY());
			}
		}
		m.closePath();
		return m;
	}

	/**
	 * @param z 3d z坐标
	 */
	public void setZ(float z) {
		this.z=z;
	}

	public float getZ() {
		return this.z;
	}
	
	public void setProjection(Projection projection) {
		this.projection=projection; 
	}
	
	public Projection getProjection() {
		return projection;
	}
	
	/**
	 * @param deep 深度
	 */
	public void setDeep(float deep) {
		this.deep=deep;
	}
	
	public float getDeep() {
		return deep;
	}
	
	/**
	 * @param point_list
	 *            设置point_list。
	 */
	public void setPoint_list(List point_list) {
		this.point_list = point_list;
	}
	
	/**
	 * @return 返回 point_list。
	 */
	public List getPoint_list() {
		return point_list;
	}

	/**
	 * @param type_list 设置type_list
	 */
	public void setType_list(List type_list) {
		this.type_list = type_list;
	}
	
	/**
	 * @return 返回type_list
	 */
	public List getType_list() {
		return type_list;
	}
	
	/**
	 * @param colorInfo 设置colorInfo
	 */
	public void setColorInfo(ColorInfo colorInfo) {
		this.colorInfo=colorInfo;
	}
	
	/**
	 * @return 返回colorInfo
	 */
	public ColorInfo getColorInfo() {
		return colorInfo;
	}
	
	/**
	 * 判断绘图对象是否相等
	 * @return 相等返回true
	 */
	public boolean equals(Object obj){
		if (!(obj instanceof FoldLine3D)){
			return false;
		}
		FoldLine3D fpa = (FoldLine3D)obj;
		
		if(fpa.getZ() != this.getZ()){
			return false;
		}
		if (fpa.getDeep() != this.getDeep()){
			return false;
		}
		if(!ComparatorUtils.equals(fpa.getProjection(), this.getProjection())){
			return false;
		}
		
		if(fpa.getPoint_list().size() != this.getPoint_list().size()){
			return false;
		}
		for(int i = 0 ; i < fpa.getPoint_list().size(); i++){
			if(!ComparatorUtils.equals(fpa.getPoint_list().get(i), this.getPoint_list().get(i))){
				return false;
			}
		}
		for(int i = 0,len = fpa.getType_list().size(); i < len; i++){
			if(!ComparatorUtils.equals(fpa.getType_list().get(i), this.getType_list().get(i))){
				return false;
			}
		}

		return true;
	}
	
    /**
     * Adds depth, z, the raw point list and, when present, the projection and color info to the
     * JSON built by the superclass.
     */
    public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("deep", deep);
		jo.put("z", z);
		jo.put("point_list", point_list);
		if(projection != null){
			jo.put("projection", projection.toJSONObject());		
		}
		if (colorInfo != null){
			jo.put("colorInfo", colorInfo.toJSONObject());
		}
		return jo;
    }
}
