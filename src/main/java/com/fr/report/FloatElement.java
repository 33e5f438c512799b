package com.fr.report;

import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.unit.FU;
import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.PT;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartPainter;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents a <code>FloatElement</code> which represents an object(image, chart, picture) in the flow
 *
 */


public class FloatElement implements Elem, XMLReadable, Cloneable, Serializable{

    /**
     * Shared counter for default names; it is not synchronized and grows for the whole run.
     */
    private static int index = 0;

    //the name of this element
    private String name = "";

    //the distance between the left corner of the page and the left corner of this element
    private FU leftDistance = FU.ZERO;
    private FU topDistance = FU.ZERO;

    //the width and height of this element;
    private FU width = FU.getInstance(3810000L);
    /**
     * Default size is 3810000 FU on each side, used only when no size is set.
     */
    private FU height = FU.getInstance(3810000L);
    
    private int row = 0;
    private int column = 0;

    //the value of this element;
    transient private Object value = null;
    
    //the style of this element;
    private Style style = null;
    
    private NameJavaScriptGroup nameHyperlinkGroup = null;
    /**
     * Constructor.
     */
    public FloatElement(){
        this("");
    }

    public FloatElement(boolean isStyle){
        this("", isStyle);
    }

    /**
     * Constructor. create a FloatElement having the given value.
     * @param value The value of this element.
     */
    public FloatElement(Object value){
        // Places the element at column 0, row 0 with 100 OLDPIX on each side and the default
        // white, bordered style.
        this(0, 0, FU.getInstance(0), FU.getInstance(0), new OLDPIX(100.0F), new OLDPIX(100.0F), value, true);
    }

    public FloatElement(Object value, boolean isStyle){
        this(0, 0, FU.getInstance(0), FU.getInstance(0), new OLDPIX(100.0F), new OLDPIX(100.0F), value, isStyle);
    }
    
    public FloatElement(int column, int row, Object value) {
	    this(column, row, FU.getInstance(0), FU.getInstance(0), value);
    }

    /**
     * Constructor
     */
    public FloatElement(int column, int row, UNIT leftDis, UNIT topDis, Object o){
        this(column, row, leftDis, topDis, new OLDPIX(100.0F), new OLDPIX(100.0F), o, true);
    }
    /**
     * Constructor. The given param describes the name, value, distances. With
     * a white background and thin borders if isStyle is true.
     *
     * @param leftDis the horizontal distance between the left position of
     *                paper and the left position of this float element
     * @param topDis the vertical distance between the top position of paper and
     *               the top position of this float element
     * @param w the width of this float element
     * @param h the height of this float element
     * @param o the value of this float element, may be a <code>AbstractValue</code>,
     *          a <code>Formula</code> or a <code>Image</code>
     *
     */

    public FloatElement(int column, int row, UNIT leftDis, UNIT topDis, UNIT w, UNIT h, Object o, boolean isStyle){
	    // Each new element takes the next "FloatN" name, even if a name is set later.
	    name = "Float" + index++;
        setRow(row);
        setColumn(column);
        setLeftDistance(leftDis);
        setTopDistance(topDis);
        setWidth(w);
        setHeight(h);

        setValue(o);
        if(isStyle) {
        	// When isStyle is true the style gets a white background and a border of 1 on all four
        	// sides; otherwise style stays null until getStyle is called.
        	this.style = Style.getInstance();
        	
        	this.style = this.style.deriveBackground(ColorBackground.getInstance(Color.WHITE));
			this.style = this.style.deriveBorder(1, Color.black, 1, Color.black, 
					1, Color.black, 1, Color.black);
        }

    }

    /**
     * This method is used to get the name of this float element.
     *
     * @return the name of this float element
     */
    public String getName(){
        return this.name;
    }

    /**
     * This method is used to change the name of this float element.
     *
     * @param name the name of this element
     */
    public void setName(String name){
        this.name = name;
    }
    
    /**
     * Get the row of the float element
     * @return the row;
     */
    public int getRow() {
    	return row;
    }
    /**
     * Set the row of the float element
     * @param row the row
     */
    public void setRow(int row) {
    	this.row = row;
    }
    /**
     * Get the column of the float element
     * @return the column
     */
    public int getColumn() {
    	return column;
    }
    
    /**
     * Set the column of the float element
     * @param column the column
     */
    public void setColumn(int column) {
    	this.column = column;
    }

    /**
     * This method is used to get the horizontal distance between the left
     * post of paper and the left post of this element
     *
     * @return the horizontal distance between the left post of paper and the
     *         left post of this element
     */
    public FU getLeftDistance(){
        return this.leftDistance;
    }

    /**
     * This method is used to change the horizontal distance between the left
     * post of paper and the left post of this element
     *
     * @param ud the horizontal distance between the left post of paper and the
     *           left post of this element
     */
    public void setLeftDistance(UNIT ud){
        if(ud == null) {
	        throw new NullPointerException("leftDistance can not be null!");
        }
        // Stores a fresh FU converted from the unit; the FU overload below keeps the given
        // instance as it is.
        this.leftDistance = FU.getInstance(ud.toFU());
    }

    /**
     * This method is used to change the horizontal distance between the left
     * post of paper and the left post of this element
     *
     * @param ud the horizontal distance between the left post of paper and the
     *           left post of this element
     */
    public void setLeftDistance(FU ud){
        if(ud == null) {
	        throw new NullPointerException("leftDistance can not be null!");
        }
        this.leftDistance = ud;
    }

    /**
     * This method is used to get the vertical distance between the top post
     * of paper and the top post of this element
     *
     * @return the vertical distance between the top post of paper and the
     *         top post of this element
     */
    public FU getTopDistance(){
        return this.topDistance;
    }

    /**
     * This method is used to change the vertical distance between the top post
     * of paper and the top post of this element
     *
     * @param ud the vertical distance between the top post of paper and the
     *           top post of this element
     */
    public void setTopDistance(UNIT ud){
	    if(ud == null) {
		    throw new NullPointerException("topDistance can not be null!");
	    }
        this.topDistance = FU.getInstance(ud.toFU());
    }

    /**
     * This method is used to change the vertical distance between the top post
     * of paper and the top post of this element
     *
     * @param ud the vertical distance between the top post of paper and the
     *           top post of this element
     */
    public void setTopDistance(FU ud){
	    if(ud == null) {
		    throw new NullPointerException("topDistance can not be null!");
	    }
        this.topDistance = ud;
    }
    
    
    /**
     * This method is used to get the width of this element
     *
     * @return the width of this element
     */
    public FU getWidth(){
        return this.width;
    }

    /**
     * This method is used to change the width of this element
     *
     * @param w the width of this element
     */
    public void setWidth(UNIT w){
	    if(w == null) {
		    throw new NullPointerException("width can not be null!");
	    }
        this.width = FU.getInstance(w.toFU());
    }

    /**
     * This method is used to change the width of this element
     *
     * @param w the width of this element
     */
    public void setWidth(FU w){
	    if(w == null) {
		    throw new NullPointerException("width can not be null!");
	    }
        this.width = w;
    }

    /**
     * This method is used to get the height of this element
     *
     * @return the height of this element
     */
    public FU getHeight(){
        return height;
    }

    /**
     * This method is used to change the height of this element
     *
     * @param h the heigth of this element
     */
    public void setHeight(UNIT h){
	    if(h == null) {
		    throw new NullPointerException("height can not be null!");
	    }
        this.height = FU.getInstance(h.toFU());
    }

    /**
     * This method is used to change the height of this element
     *
     * @param h the heigth of this element
     */
    public void setHeight(FU h){
	    if(h == null) {
		    throw new NullPointerException("height can not be null!");
	    }
        this.height = h;
    }


    /**
     * This method is used to get the value of this element
     *
     * @return the value of this element
     */
    public Object getValue(){
        return this.value;
    }

    /**
     * This method is used to change the value of this element
     *
     * @param value the new painter
     */
    public void setValue(Object value){
        this.value = value;
    }

    /**
     * This method is used to get the style of this element
     * @return the style of this element
     */
    public Style getStyle(){
    	// Lazily falls back to DEFAULT_STYLE, so this method never returns null.
    	if(this.style == null){
    		this.style = Style.DEFAULT_STYLE;
    	}
    	return this.style;
    }
    
    /**
     * This method is used to change the style of this element 
     * @param style the new style of this element
     */
    public void setStyle(Style style){
    	this.style = style;
    }
    
    /**
     * The JavaScript group.
     */
    public NameJavaScriptGroup getNameHyperlinkGroup(){
    	return this.nameHyperlinkGroup;
    }
    
    /**
     * 鼠标点击事件
     * @param jsg the hyperlink
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup jsg){
    	this.nameHyperlinkGroup = jsg;
    }
    
    /**
	 * 将自己显示到html标签中。
	 * @param repository 模板
	 * @return html标签
	 */
	public Tag toTag(Repository repository){
		// Pixel size depends on the repository resolution; the same FU size gives more pixels at
		// higher DPI.
		int preResolution = repository.getResolution();
		int width = getWidth().toPixI(preResolution);
		int height = getHeight().toPixI(preResolution);
		
		Tag td = null;
		Tag t = null;
		BufferedImage bi = null;
		// Charts are written as a table cell with background and border drawn as an image; other
		// values are drawn into one image.
		if (getValue() instanceof ChartPainter){
			td = new Tag("td");
			t = new Tag("table")
					.cls("x-chart-table").sub(new Tag("tr").sub(td));
			
			// Passes the raw style field, which may be null, rather than getStyle().
			PaintUtils.paintTag((ChartPainter)getValue(), repository,
													width, height, style, td, this);
        
        	HTMLWriterUtils.writeTagBackground(t, paint4FloatBackBorder(width, height, repository.getResolution()), repository);
		}
		else{
        
			bi = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        	Graphics2D g2d = bi.createGraphics();
        	Color c = Color.white;
			g2d.setPaint(c);
			
			PaintUtils.paintBackground(g2d, getStyle(), width, height);
			// Passes one pixel less on each axis than the image size to the element painter.
			PaintUtils.paintFloatElement(
			        g2d, this,
			        width - 1,
			        height - 1, repository.getResolution()
			);
			PaintUtils.paintBorder(g2d, getStyle(), width, height);
			bi.flush();
			g2d.dispose();
        	
        	t = new Tag("div")
        		.css("width", width + "px")
				.css("height", height + "px")
				.css("border", "0")
				.sub(" ");
			
			HTMLWriterUtils.writeTagBackground(t, bi, repository);
        }
		
		return t;
	}
	
	/**
	 * 单独画出悬浮元素的背景和边框。
	 * @param width 宽度
	 * @param height 高度
	 * @param preResolution 分辨率
	 * @return 画好背景和边框的图片
	 */
	private Image paint4FloatBackBorder(int width, int height, int preResolution){
		Style style = getStyle();
    	double borderLeft = PT.pt2pix(
    			GraphHelper.getLineStyleSize(style.getBorderLeft()), preResolution);
    	double borderRight = PT.pt2pix(
    			GraphHelper.getLineStyleSize(style.getBorderRight()), preResolution);
    	double borderTop = PT.pt2pix(
    			GraphHelper.getLineStyleSize(style.getBorderTop()), preResolution);
    	double borderBottom = PT.pt2pix(
    			GraphHelper.getLineStyleSize(style.getBorderBottom()), preResolution);
    	// The image is widened by the left and right border widths, but its height is not changed.
    	BufferedImage bi = GraphHelper.createBufferedImage((int)(width+ borderLeft + borderRight), height, BufferedImage.TYPE_4BYTE_ABGR);
    	Graphics2D g2d = bi.createGraphics();
    	Color c = Color.white;
		g2d.setPaint(c);
		
		PaintUtils.paintBackground(g2d, getStyle(), width, height);
		
		if (style.getBorderTop() != 0){
			g2d.setPaint(style.getBorderTopColor());
			GraphHelper.drawLine(g2d,
		    		0,
		    		borderTop/2,
					width+borderRight,
					borderTop/2,
					style.getBorderTop());
        }
		if (style.getBorderLeft() != 0){
			g2d.setPaint(style.getBorderLeftColor());
			GraphHelper.drawLine(g2d,
		    		borderLeft/2,
		    		borderLeft,
					borderLeft/2,
					height+borderBottom,
					style.getBorderLeft());
        }
        if (style.getBorderBottom() != 0){
        	g2d.setPaint(style.getBorderBottomColor());
	        GraphHelper.drawLine(g2d,
	        		borderBottom,
	        		height-borderBottom/2,
	        		width+borderRight,
	        		height-borderBottom/2,
					style.getBorderBottom());
        }
        if (style.getBorderRight() != 0){
        	g2d.setPaint(style.getBorderRightColor());
	        GraphHelper.drawLine(g2d,
	        		width-borderRight/2,
	        		borderRight,
					width-borderRight/2,
	                height,
					style.getBorderRight());
        }
        
        g2d.dispose();
        bi.flush();
        return bi;
    }
    
    /**
     * Read xml. 
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
    	if (reader.isChildNode()) {
    		String tagName = reader.getTagName();
    		if ("FloatElementName".equals(tagName)) {
    			// A missing name attribute uses the counter default and advances it.
    			setName(reader.getAttrAsString("name", "Float" + index++));
			} else if ("Location".equals(tagName)) {
				this.column = reader.getAttrAsInt("column", 0);
				this.row = reader.getAttrAsInt("row", 0);
				// Newer files store FU as longs; older files store OLDPIX ints, which are
				// converted here.
				if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()) {
					setLeftDistance(FU.getInstance(reader.getAttrAsLong("leftDistance", 0))); 
					setTopDistance(FU.getInstance(reader.getAttrAsLong("topDistance", 0)));
				    setWidth(FU.getInstance(reader.getAttrAsLong("width", 0))); 
					setHeight(FU.getInstance(reader.getAttrAsLong("height", 0)));
				} else {
					setLeftDistance(new OLDPIX(reader.getAttrAsInt("leftDistance", 0)));
					setTopDistance(new OLDPIX(reader.getAttrAsInt("topDistance", 0)));
					setWidth(new OLDPIX(reader.getAttrAsInt("width", 0)));
					setHeight(new OLDPIX(reader.getAttrAsInt("height", 0)));
				}
			} else if (tagName.equals("Style")) {
				String indexStyle = null;
				if ((indexStyle = reader.getAttrAsString("index",null)) != null) {
					// The style is not read here; the index is registered so the shared style list
					// can set it on this element later.
					SynchronizedStyleList.getSynchronizedStyleList().put(Integer.parseInt(indexStyle),this);
				}
				
			} else if ("NameJavaScriptGroup".equals(tagName)||"NameJavaScriptGroup".equals(tagName)
					||"NameHyperlinks".equals(tagName)||"HyperlinkMap".equals(tagName)) {
				NameJavaScriptGroup nameHyperlinkGroup = new NameJavaScriptGroup();
				reader.readXMLObject(nameHyperlinkGroup);
				this.setNameHyperlinkGroup(nameHyperlinkGroup);
			} else if ("O".equals(tagName) || "Object".equals(tagName)) {
				this.setValue(BaseXMLUtils.readObject(reader, true));
			} else if ("Hyperlink".equals(tagName)) {//兼容老版本
				// Older single "Hyperlink" nodes are wrapped into a group.
				this.setNameHyperlinkGroup(new NameJavaScriptGroup(BaseXMLUtils.readJavaScript(reader)));
			}
        }
    }
    
    /**
     * Write xml. 
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("FloatElementName")
					.attr("name", getName())
					.end();
        writer.startTAG("Location")
					.attr("column", getColumn())
					.attr("row", getRow())
					.attr("leftDistance", getLeftDistance().toFU())
					.attr("topDistance", getTopDistance().toFU())
					.attr("width", getWidth().toFU())
					.attr("height", getHeight().toFU())
                	.end();

		BaseXMLUtils.writeObject(writer, getValue());
		
		// The default style is not written; on reading it back, getStyle falls back to the
		// default.
		if(this.style != null && !ComparatorUtils.equals(this.style, Style.DEFAULT_STYLE)){
        	ReportXMLUtils.writeIndexStyle(writer, this.style);
        }
		
		if (this.getNameHyperlinkGroup()!=null) {
			this.getNameHyperlinkGroup().writeXML(writer);
		}
		
    }

    private void readObject(ObjectInputStream in) 
    	    throws ClassNotFoundException, IOException {
    	    in.defaultReadObject();
    	    // Reads the value written after the default fields; an ImageSerializable is turned
    	    // back into an Image.
    	    Object o = in.readObject();
    	    if (o != null){
    	    	if (o instanceof ImageSerializable){
    	    		this.value = ((ImageSerializable)o).getImage();
    	    	}
    	    	else{
    	    		this.value = o;
    	    	}
    	    }
    }
    
    private void writeObject(ObjectOutputStream out) 
        throws IOException {
        out.defaultWriteObject();
        // An Image is wrapped because java.awt.Image is not Serializable.
        if (value != null && value instanceof Image){
        	out.writeObject(new ImageSerializable((Image)value));
        }
        else{
        	out.writeObject(value);
        }
    }
    
    /**
     * clone a FloatElement.
     * @return clone
     * @throws CloneNotSupportedException clone error
     */
    public Object clone() throws CloneNotSupportedException{
        // Formula and Painter values are cloned in depth; any other value is shared with the copy.
        FloatElement element = (FloatElement)super.clone();

        //name;
        element.name = this.name;

        //value;
        if(getValue() != null){
	        if(getValue() instanceof Formula){
	            element.setValue(((Formula)getValue()).clone());
	        }
	        else if(getValue() instanceof Painter){
	            element.setValue(((Painter)getValue()).clone());
	        }
        }
        //distance;
        element.setLeftDistance((FU)leftDistance.clone());
        element.setTopDistance((FU)topDistance.clone());

        //w h
        element.setWidth((FU)width.clone());
        element.setHeight((FU)height.clone());
        
        
        //NameJavaScript
        if(this.getNameHyperlinkGroup() != null){
        	element.setNameHyperlinkGroup((NameJavaScriptGroup)getNameHyperlinkGroup().clone());
        }
        
        //style
        if(this.style != null){
        	element.setStyle((Style)this.style.clone());
		}

        return element;
    }

    public FloatElement deriveFloatElement(int column, int row, UNIT leftDis, UNIT topDis, UNIT w, UNIT h)
            throws CloneNotSupportedException {
        // Shallow copy: the value, style and hyperlinks are shared with this element, and the name
        // is not changed.
        FloatElement element = (FloatElement)super.clone();
        element.setColumn(column);
        element.setRow(row);
        element.setLeftDistance(leftDis);
        element.setTopDistance(topDis);
        element.setWidth(w);
        element.setHeight(h);

        return element;
    }

}
