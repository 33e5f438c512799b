/*
 * Template report base that keeps its TemplateWorkBook in the generic book slot and casts it back
 * when read.
 */
package com.fr.report;

/**
 * 支持减少复用模板的抽象Report，所有模板都基于<code>TemplateReport</code>.
 */
public abstract class AbstractTemplateReport extends AbstractReport implements TemplateReport{

	public TemplateWorkBook getTemplateWorkBook(){
		return (TemplateWorkBook)super.getBook();
	}

	public void setTemplateWorkBook(TemplateWorkBook templateWorkBook){
		super.setBook(templateWorkBook);
	}

}
