/*
 * Turns the text editor into a password field: the client config flags the text as a password.
 * When an encryption setting is present, the config also gets a one-argument client function,
 * passwd, that transforms the entered text. The value md5 (any case) is replaced by a script that
 * loads an md5 library and hashes the argument. Any other value is used as the function body.
 * Either body is rendered as a template against the session's parameter map. Only the encryption
 * string is persisted, in an encryption element.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONFunction;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;

public class Password extends TextEditor{

	public static final String MD5 = "md5";

	public static final String Encrypt_Arg = "passwd";
	private String encryption = null;

    public JSONObject createJSONConfig(final Object model, Repository repository,Calculator ca) throws JSONException {
        JSONObject jo = super.createJSONConfig(model, repository, ca);

        jo.put("passwordText", true);

		if (StringUtils.isNotBlank(this.getEncryption())) {
			// This call is made only for a non-blank setting, so the null branch of
			// createEncryptionFunction is not reached from here.
			jo.put("encryption", new JSONFunction(new String[] { Encrypt_Arg }, createEncryptionFunction(repository)));
		}

       return jo;
    }



	@Override
	public boolean equals(Object obj) {
		// No field of this class is compared; two passwords with different encryption settings are
		// equal when their text-editor state matches.
		return obj instanceof Password && super.equals(obj);
	}

	private String createEncryptionFunction(Repository repository) {
		if(this.getEncryption() == null){
			return "return passwd;";
		}
		String encry = this.getEncryption();
		// The match ignores case, so "MD5" and "md5" both select the built-in hashing body.
		if (MD5.equalsIgnoreCase(this.getEncryption())) {
			StringBuffer md5Text = new StringBuffer();
			md5Text.append("FR.$defaultImport('/com/fr/web/core/js/jquery.md5.js', 'js');");
			md5Text.append("return $.md5(passwd);");
			encry = md5Text.toString();
		}
		// Parameters from the session's execute-time parameter map are substituted into the body,
		// which needs session info for this repository.
		return TemplateUtils.renderTpl(Calculator.createCalculator(), encry,
				ParameterMapNameSpace.create(RepositoryHelper.getSessionIDInfor(repository).getParameterMap4Execute()));
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getEncryption() {
		return this.encryption;
	}

    public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("encryption".equals(tagName)) {
				this.encryption = reader.getElementValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// A blank setting writes no element, so reading back leaves encryption null.
		if(StringUtils.isNotBlank(this.encryption)){
			writer.startTAG("encryption").textNode(encryption).end();
		}
	}
}
