/*
 * Defines a submit button whose click script depends on two flags: with verify on it either
 * verifies and writes the report or uses the forcible-verify submit action, and with verify off it
 * submits forcibly. The flags are saved as an optional Verify tag whose presence means verify is
 * on.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class Submit extends ToolBarButton{
    
    /**
     * When false, the click skips verification and failVerifySubmit is ignored.
     */
    protected boolean verify = true;
    /**
     * Chooses the forcible-verify action over verifyAndWriteReport, but only while verify is true.
     */
    protected boolean failVerifySubmit = false;
    
	public Submit() {
		super(TemplateUtils.i18nTpl("Utils-Submit"), IconManager.SUBMIT.getName());
	}
	
	public Submit(String text, String icon) {
		super(text, icon);
	}
	
	/**
	 * verify with failVerifySubmit off gives verifyAndWriteReport(false, this); verify with it on
	 * gives the forcible-verify action; verify off gives the plain forcible action.
	 */
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(this.verify ? 
									(this.failVerifySubmit ? WebContentUtils.getSubmitReportFociblyVerifyAction(data) :
									   WebContentUtils.getContentPanel(data) + ".verifyAndWriteReport(false, this)") :
										WebContentUtils.getSubmitReportFociblyAction(data));
	}

    /**
     * 是否验证
     * @return
     */
    public boolean isVerify() {
        return this.verify;
    }

    /**
     * 设置是否验证
     * @param verify
     */
    public void setVerify(boolean verify) {
        this.verify = verify;
    }
	
	/**
     * 验证不通过是否强制提交
     * @return
     */
    public boolean isFailVerifySubmit() {
        return this.failVerifySubmit;
    }

    /**
     * 设置验证不通过是否强制提交
     * @param failVerifySubmit
     */
    public void setFailVerifySubmit(boolean failVerifySubmit) {
        this.failVerifySubmit = failVerifySubmit;
    }
    
    //把xml信息写到xml流中
	public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	if(!isVerify()){
    		return;
    	}
 	
    	writer.startTAG("Verify");
    	writer.attr("failVerifySubmit", this.isFailVerifySubmit());
    	writer.end();
    }
    
    public void readXML(XMLableReader reader) {
	     super.readXML(reader);
	     if(reader.isAttr()){
			 // Without a Verify tag, verify stays off.
			 this.setVerify(false);
		 }
	     if(reader.isChildNode()){
			 String tagName = reader.getTagName();
			 // Finding the tag turns verify back on after the reset made in the attribute pass; a
			 // missing failVerifySubmit attribute reads as false.
			 if (tagName.equals("Verify")) {
			    this.setVerify(true);
			    this.setFailVerifySubmit(reader.getAttrAsBoolean("failVerifySubmit", false));
			 }
		 }
    }	
}
