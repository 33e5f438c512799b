/*
 * Holds four independent lists of file fragments, one each for design, view, form and write
 * rights, and converts them to and from XML. Each right has the same operations: single and array
 * add, count, indexed get, clear, and single and array remove. The add methods skip any fragment
 * the list already reports as contained. readXML empties all four lists on the attribute pass and
 * then fills one list per recognised child section, while writeXML emits only non-empty sections
 * in the order Designs, Views, Forms, Writes. clone builds fresh lists of cloned fragments, so the
 * copy shares no list with the original.
 */
package com.fr.privilege.allocation;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

/**
 * 记录权限分配.可以将设计Design,仅查看View,填报Form和写Write文件分配给用户.
 */
public class Allocation implements XMLable{
	
	private static final long serialVersionUID = -2914825417693733767L;
	/**
	 * Element name that writeXML wraps around the four sections.
	 */
	public static final String XML_TAG = "Allocation";
	
	/**
	 * 设计权限的文件片段,可以是文件或文件夹.
	 */
	private FileFragList designList = new FileFragList();
	
	
	/**
	 * 查看权限的文件片段.
	 */
	private FileFragList viewList = new FileFragList();
	
	
	/**
	 * 填报权限的文件片段.
	 */
	private FileFragList formList = new FileFragList();
	
	/**
	 * 写权限的文件片段.
	 */
	private FileFragList writeList = new FileFragList();
	
	
	/**
	 * All four lists start empty, so every count is 0 until fragments are added or read from XML.
	 */
	public Allocation() {
		super();
	}
	
	
	
	
	
	/**
	 * 将一个Design文件加入到权限分配中. 
	 * @param fileFrag, 设计文件路径片段
	 */
	public void addDesign(FileFrag fileFrag) {
		// A fragment the list already reports as contained is not added again, so adding the same
		// fragment twice leaves getDesignCount unchanged.
		if(!this.designList.contains(fileFrag)) {
			this.designList.addFileFrag(fileFrag);
		}
	}
	
	
	/**
	 * 将多个Design文件加入到权限分配表中.
	 * @param fileFrags, 需要分配的设计文件路径片段集合.
	 */
	public void addDesign(FileFrag[] fileFrags){
		// A null or empty array does nothing, and each element goes through the single add, so the
		// same contains check applies to every element.
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.addDesign(fileFrags[i]);
			}
		}
	}
	
	
	/**
	 * 获取当前分配中具备设计权限的文件个数.
	 * @return 设计权限的文件个数
	 */
	public int getDesignCount() {
		return this.designList.size();
	}
	
	
	/**
	 * The index is passed straight to the list, so the valid range is 0 to getDesignCount() - 1.
	 */
	public FileFrag getDesign(int index) {
		return this.designList.getFileFrag(index);
	}
	
	
	/**
	 * 清空权限分配中Design文件片段.
	 */
	public void clearDesign() {
		this.designList.clear();
	}
	
	
	
	/**
	 * 将设计文件设计权限从分配中去掉.
	 * @param fileFrag
	 */
	public void removeDesign(FileFrag fileFrag) {
		this.designList.remove(fileFrag);
	}



	/**
	 * A null or empty array does nothing; otherwise each element is removed one at a time through
	 * the single remove.
	 */
	public void removeDesign(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.removeDesign(fileFrags[i]);
			}
		}
	}

	
	
	
	
	/**
	 * 将一个View文件加入到权限分配中. 
	 * @param fileFrag, 文件路径片段
	 */
	public void addView(FileFrag fileFrag) {
		// The lists are independent, so the same fragment may sit in the view list and in any of
		// the other three at once.
		if(!this.viewList.contains(fileFrag)) {
			this.viewList.addFileFrag(fileFrag);
		}
	}
	
	
	/**
	 * 将多个View文件加入到权限分配表中.
	 * @param fileFrags, 需要分配的文件路径片段集合.
	 */
	public void addView(FileFrag[] fileFrags){
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.addView(fileFrags[i]);
			}
		}
	}
	
	
	/**
	 * 获取当前分配中仅具备查看权限文件的个数.
	 * @return 查看权限的文件个数
	 */
	public int getViewCount() {
		return this.viewList.size();
	}
	
	
	public FileFrag getView(int index) {
		return this.viewList.getFileFrag(index);
	}
	
	
	/**
	 * 清空权限分配中View文件片段.
	 */
	public void clearView() {
		this.viewList.clear();
	}
	
	
	
	/**
	 * 将文件查看权限从分配中去掉.
	 * @param fileFrag
	 */
	public void removeView(FileFrag fileFrag) {
		this.viewList.remove(fileFrag);
	}



	/**
	 * A null or empty array does nothing; otherwise each element is removed through removeView.
	 */
	public void removeView(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.removeView(fileFrags[i]);
			}
		}
	}



	
	
	
	
	
	/**
	 * 将一个Form文件加入到权限分配中. 
	 * @param fileFrag, 文件路径片段
	 */
	public void addForm(FileFrag fileFrag) {
		// Same contains check as the other adds, applied only to the form list.
		if(!this.formList.contains(fileFrag)) {
			this.formList.addFileFrag(fileFrag);
		}
	}
	
	
	/**
	 * 将多个Form文件加入到权限分配表中.
	 * @param fileFrags, 需要分配的文件路径片段集合.
	 */
	public void addForm(FileFrag[] fileFrags){
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.addForm(fileFrags[i]);
			}
		}
	}
	
	
	/**
	 * 获取当前分配中具备填报权限文件的个数.
	 * @return 填报权限的文件个数
	 */
	public int getFormCount() {
		return this.formList.size();
	}
	
	
	public FileFrag getForm(int index) {
		return this.formList.getFileFrag(index);
	}
	
	
	/**
	 * 清空权限分配中Form文件片段.
	 */
	public void clearForm() {
		this.formList.clear();
	}
	
	
	
	/**
	 * 将文件填报权限从分配中去掉.
	 * @param fileFrag
	 */
	public void removeForm(FileFrag fileFrag) {
		this.formList.remove(fileFrag);
	}



	public void removeForm(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.removeForm(fileFrags[i]);
			}
		}
	}
	
	
	
	
	

	/**
	 * 将一个Write文件加入到权限分配中. 
	 * @param fileFrag, 文件路径片段
	 */
	public void addWrite(FileFrag fileFrag) {
		// Same contains check as the other adds, applied only to the write list.
		if(!this.writeList.contains(fileFrag)) {
			this.writeList.addFileFrag(fileFrag);
		}
	}
	
	
	/**
	 * 将多个Write文件加入到权限分配表中.
	 * @param fileFrags, 需要分配的文件路径片段集合.
	 */
	public void addWrite(FileFrag[] fileFrags){
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.addWrite(fileFrags[i]);
			}
		}
	}
	
	
	/**
	 * 获取当前分配中具备写权限文件的个数.
	 * @return 写权限的文件个数
	 */
	public int getWriteCount() {
		return this.writeList.size();
	}
	
	
	public FileFrag getWrite(int index) {
		return this.writeList.getFileFrag(index);
	}
	
	
	/**
	 * 清空权限分配中Write文件片段.
	 */
	public void clearWrite() {
		this.writeList.clear();
	}
	
	
	
	/**
	 * 将文件写权限从分配中去掉.
	 * @param fileFrag
	 */
	public void removeWrite(FileFrag fileFrag) {
		this.writeList.remove(fileFrag);
	}



	public void removeWrite(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for(int i = 0; i < fileFrags.length; i ++) {
				this.removeWrite(fileFrags[i]);
			}
		}
	}
	
	
	

	@Override
	public void readXML(XMLableReader reader) {
		// Clearing on the attribute pass makes a read replace the current contents instead of
		// merging into them.
		if(reader.isAttr()) {
			this.clearDesign();
			this.clearView();
			this.clearForm();
			this.clearWrite();
		}
		
		if(reader.isChildNode()) {
			// Each recognised section tag fills its own list through the matching add, so the
			// contains check also applies to fragments read from XML. Unknown tags are ignored.
			String tagName = reader.getTagName();
			if("Designs".equals(tagName)) {
				this.addDesign(this.readFileFrags(reader));
			} else if ("Views".equals(tagName)) {
				this.addView(this.readFileFrags(reader));
			} else if ("Forms".equals(tagName)) {
				this.addForm(this.readFileFrags(reader));
			} else if ("Writes".equals(tagName)) {
				this.addWrite(this.readFileFrags(reader));
			}
		}
	}


	
	
	private FileFrag[] readFileFrags(XMLableReader reader){
		// Declared final so the anonymous reader below can add to it. It is only a scratch list,
		// turned into an array and then dropped.
		final FileFragList ffList = new FileFragList();
		reader.readXMLObject(new XMLReadable() {
			
			@Override
			public void readXML(XMLableReader reader) {
				// Only FileFrag children are read. A new fragment is created for each one and
				// filled from its attributes by FileFrag.readXML.
				if("FileFrag".equals(reader.getTagName())) {
					FileFrag ff = new FileFrag();
					reader.readXMLObject(ff);
					ffList.addFileFrag(ff);
				}
			}
		});
		return ffList.toArray();
	}


	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Every startTAG is paired with an end: each section's end closes that section, and the
		// last end closes the Allocation element.
		writer.startTAG(XML_TAG);
		
		// An empty list writes no section, so an allocation with nothing assigned produces an
		// empty Allocation element, and readXML then leaves all lists empty.
		if(this.designList.size() > 0) {
			writer.startTAG("Designs");
			for(int i = 0; i < this.designList.size(); i ++) {
				FileFrag ff = this.designList.getFileFrag(i);
				// Each fragment writes its own FileFrag element using the path returned by
				// getPath, not the raw stored path.
				ff.writeXML(writer);
			}
			writer.end();
		}
		
		if(this.viewList.size() > 0) {
			writer.startTAG("Views");
			for(int i = 0; i < this.viewList.size(); i ++) {
				FileFrag ff = this.viewList.getFileFrag(i);
				ff.writeXML(writer);
			}
			writer.end();
		}
		
		if(this.formList.size() > 0) {
			writer.startTAG("Forms");
			for(int i = 0; i < this.formList.size(); i ++) {
				FileFrag ff = this.formList.getFileFrag(i);
				ff.writeXML(writer);
			}
			writer.end();
		}

		if(this.writeList.size() > 0) {
			writer.startTAG("Writes");
			for(int i = 0; i < this.writeList.size(); i ++) {
				FileFrag ff = this.writeList.getFileFrag(i);
				ff.writeXML(writer);
			}
			writer.end();
		}
		
		writer.end();
	}
	
	
	/**
     * Clone.
     *
     * @return cloned object
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only field references. Without the new lists below, the copy and the
        // original would share and change the same four lists.
        Allocation result = (Allocation) super.clone();
        
        FileFragList designListClone = new FileFragList();
        for(int i = 0; i < this.designList.size(); i ++) {
        	// Each fragment is cloned too, so calling setPath or setDir on a fragment in the copy
        	// does not alter the original's fragment.
        	designListClone.addFileFrag((FileFrag) this.designList.getFileFrag(i).clone());
        }
        result.designList = designListClone;
        
        // The same deep copy is repeated for the view, form and write lists.
        FileFragList viewListClone = new FileFragList();
        for(int i = 0; i < this.viewList.size(); i ++) {
        	viewListClone.addFileFrag((FileFrag) this.viewList.getFileFrag(i).clone());
        }
        result.viewList = viewListClone;
        
        FileFragList formListClone = new FileFragList();
        for(int i = 0; i < this.formList.size(); i ++) {
        	formListClone.addFileFrag((FileFrag) this.formList.getFileFrag(i).clone());
        }
        result.formList = formListClone;
        
        FileFragList writeListClone = new FileFragList();
        for(int i = 0; i < this.writeList.size(); i ++) {
        	writeListClone.addFileFrag((FileFrag) this.writeList.getFileFrag(i).clone());
        }
        result.writeList = writeListClone;
        
        return result;
    }
	

}
