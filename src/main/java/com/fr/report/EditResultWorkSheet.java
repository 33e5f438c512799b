/*
 * Builds a worksheet whose default cell records edits read from XML attributes and later applies
 * them to a matching cell of a result report. readXML must run first: it fills the override
 * fields, and each stays null or -1 when its attribute is absent. checkDirtyValueAndStyle then
 * takes the result cell or creates one, copies the value when it is marked dirty, and derives a
 * new Style from the existing one, changing only the properties that have an override.
 */
package com.fr.report;

import com.fr.analysis.core.DefaultViewCellElement;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLableReader;

import java.awt.Color;

public class EditResultWorkSheet extends AbstractResECWorkSheet{
	public EditResultWorkSheet(){
		super();
	}
	protected CellElement createDefaultCellElementCase() {
		return new EditCellELement();
	}
	
	static public class EditCellELement extends DefaultViewCellElement{
		
		private boolean valueDirty = false;
		
		private String fontName = null;
		private int fontSize = -1;
		private Color fontColor = null;
		/**
		 * Bit flags inside fontStyle; for example, 6 means bold and italic, and the bit of value 1
		 * is never tested.
		 */
		private static final int B = 2, I = 4, U = 8, ST = 16;
		private int fontStyle = -1;
		
		private int borderStyle = -1;
		/**
		 * Bit flags inside borderStyle; each side that is set gets a thin black line.
		 */
		private static final int BTOP = 2, BRIGHT = 4, BBOTTOM = 8, BLEFT = 16; 
		
		private Color backgroundColor = null;
		private int horizontal_alignment = - 1;
		private int vertical_alignment = - 1;
		public EditCellELement(){
			super();
		}
		
		public void readXML(XMLableReader reader){
			super.readXML(reader);
			if(reader.isAttr()){
				// Only a vd value of 1 marks the value as edited.
				valueDirty = reader.getAttrAsInt("vd", 0) == 1;
				String  temp = null;
				//font相关属性
				if((temp = reader.getAttrAsString("ff", null)) != null){
					fontName = temp;
				}
				fontSize = reader.getAttrAsInt("fs", -1);
				
				if((temp = reader.getAttrAsString("fc", null)) != null){
					// The first character is skipped and the rest is parsed as hex RGB.
					fontColor = new Color(Integer.parseInt(temp.substring(1), 16));
				}
				
				fontStyle = reader.getAttrAsInt("ft", - 1);
				//border相关属性;
				borderStyle = reader.getAttrAsInt("br", - 1);
				//back相关属性
				if((temp = reader.getAttrAsString("bg", null)) != null){
					backgroundColor = new Color(Integer.parseInt(temp.substring(1), 16));
				}
				
				if((temp = reader.getAttrAsString("ta", null)) != null){
					int t = Integer.parseInt(temp);
					if(t == 0){
						// left
						horizontal_alignment = 2;
					}
					else if(t == 1){
						// center
						horizontal_alignment = 0;
					}
					else{
						// right
						horizontal_alignment = 4;
					}
				}
				
				if((temp = reader.getAttrAsString("va", null)) != null){
					int t = Integer.parseInt(temp);
					if(t == 0){
						// top
						vertical_alignment = 1;
					}
					else if(t == 1){
						// middle
						vertical_alignment = 0;
					}
					else{
						// bottom
						vertical_alignment = 3;
					}
				}
			}
		}
		
		public void checkDirtyValueAndStyle(AnalyCellElement resULC, AnalyECReport result){
			if(result == null){
				return;
			}
			// A new result cell takes this cell's position, spans and value, so the value is
			// copied whether or not it is dirty.
			if(resULC == null){
				resULC = new DefaultViewCellElement(
						getColumn(),
						getRow(),
						getColumnSpan(),
						getRowSpan(),
						getValue()
				);
				result.addCellElement(resULC, false);
			}
			else{
				if(this.valueDirty){
					resULC.setValue(getValue());
				}
			}
			Style sty = resULC.getStyle();
			if(sty == null){
				sty = Style.DEFAULT_STYLE;
				resULC.setStyle(sty);
			}
			// oft keeps the original reference, so the style is derived again only if an apply
			// call returned a different font.
			FRFont oft = sty.getFRFont();
			FRFont ft = oft;
			if(ft == null){
				ft = FRFont.getInstance();
			}
			if(fontName != null){
				ft = ft.applyName(fontName);
			}
			if(fontSize > 0){
				ft = ft.applySize(fontSize);
			}
			if(fontColor != null){
				ft = ft.applyForeground(fontColor);
			}
			
			if(fontStyle > 0){
				// Bold adds 1 and italic adds 2, so fontStyle 6 gives style 3.
				int st = 0;
				if((fontStyle & B) != 0){
					st += 1;
				}
				if((fontStyle & I) != 0){
					st += 2;
				}
				if(st != ft.getStyle()){
					ft = ft.applyStyle(st);
				}
				
				int u = (fontStyle & U) != 0 ? 1 : 0;
				if(u != ft.getUnderline()){
					ft = ft.applyUnderline(u);
				}
				
				boolean s = (fontStyle & ST) != 0;
				if(s != ft.isStrikethrough()){
					ft = ft.applyStrikethrough(s);
				}
			}
			if(ft != oft){
				sty = sty.deriveFRFont(ft);
			}
			
			if(backgroundColor != null){
				sty = sty.deriveBackground(ColorBackground.getInstance(backgroundColor));
			}
			
			if(borderStyle > 0){
				int bt = (borderStyle & BTOP) != 0 ? 1 : 0;
				int br = (borderStyle & BRIGHT) != 0 ? 1 : 0;
				int bb = (borderStyle & BBOTTOM) != 0 ? 1 : 0;
				int bl = (borderStyle & BLEFT) != 0 ? 1 : 0;
				// deriveBorder takes the sides in the order top, bottom, left, right.
				sty = sty.deriveBorder(bt, Color.black, 
						bb, Color.black, bl, Color.black, br, Color.black);
			}
			
			// -1 means no override, and the style is derived only when the value differs.
			if(horizontal_alignment >= 0){
				if(horizontal_alignment != sty.getHorizontalAlignment()){
					sty = sty.deriveHorizontalAlignment(horizontal_alignment);
				}
			}
			
			if(vertical_alignment >= 0){
				if(vertical_alignment != sty.getVerticalAlignment()){
					sty = sty.deriveVerticalAlignment(vertical_alignment);
				}
			}
			
			resULC.setStyle(sty);
		}
	}
}
