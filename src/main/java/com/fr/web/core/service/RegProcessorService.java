/*
 * A single shared instance handles requests without a session whose op starts with "reg_". Of
 * those ops, only "reg_intranet" does anything. It returns the client's own JSON parameters, with
 * the product version, the server MAC address and the web app name added, as a downloaded
 * RegistrationInformation.txt.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Consts;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegProcessorService extends NoSessionIDService {

	private static RegProcessorService REGPROCESSOR_SERVICE = new RegProcessorService();

	private RegProcessorService() {
		
	}
	
	public static RegProcessorService getInstance(){
		return REGPROCESSOR_SERVICE;
	}
	
	public boolean accept(String op) {
		// The prefix test is case-sensitive, while process compares the full op without regard to
		// case.
		return op.startsWith("reg_");
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		if (op == null) {
			return;
		}	
		// Lowercasing lets "REG_INTRANET" match. Other reg_ ops fall through with no response
		// written.
		if("reg_intranet".equals(op.toLowerCase())){
			regOnIntranet(req, res);
		}
	}
	
	/**
	 * Writes the registration form built from the request as HTML, when one is returned.
	 */
	private static void loadRegPane(HttpServletRequest req, HttpServletResponse res) throws IOException{
		PrintWriter writer = WebUtils.createPrintWriter(res);
		Tag form = HTMLWriterUtils.writeRegForm(req);
		if(form != null) {
			form.writeHtml(writer);
			writer.flush();
			writer.close();
		}
		writer.flush();
		writer.close();
	}
	
	private static void regOnIntranet(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String paramString = WebUtils.getHTTPRequestParameter(req, "__parameters__");
		// __parameters__ must hold JSON object text. A parse error propagates out of process.
		JSONObject userloginJO = new JSONObject(paramString);
		
		userloginJO.put("version", Consts.VERSION)
                .put("macaddress", BaseCoreUtils.getMacAddress())
                .put("appname", req.getContextPath().replaceAll("/", ""));
		
		res.setHeader("Cache-Control", "public");
		res.setHeader("Cache-Control", "max-age=180");
		res.setContentType("application/octet-stream");
		res.setHeader("extension", "txt");
		res.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");
		// Write failures are logged and not rethrown.
		try {
			OutputStream op = res.getOutputStream();
			op.write(userloginJO.toString().getBytes("UTF-8"));
			op.flush();
			op.close();
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
	}
	
}
