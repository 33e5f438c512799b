/*
 * Handles the attachment requests whose paths begin with "attach_", without needing a session id.
 * Uploads and addAttachment store bytes in AttachmentSource under a new id. Download, image and
 * release look entries up or remove them by that id. Download sends one attachment as-is, or
 * several packed into a zip. Progress reads the upload percentage from the HTTP session attribute
 * "uploadPercentage", and aftersub removes that attribute so later progress polls return nothing.
 */
package com.fr.web.core.service;

import com.fr.base.AttachmentSource;
import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.core.Attachment;
import com.fr.base.core.UUID;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ClusterService;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Base64;
import com.fr.web.Browser;
import com.fr.web.core.WebUtils;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentService extends NoSessionIDService {

    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static AttachmentService ATTACHMENT_SERVICE = new AttachmentService();
    private static final String UPLOAD = "attach_upload";
    private static final String DOWNLOAD = "attach_download";
    private static final String IMAGE = "attach_image";
    private static final String RELEASE = "attach_release";
    private static final String PROGRESS = "attach_progress";
    private static final String AFTERSUB = "attach_aftersub";
    
    private AttachmentService() {}
    
    public static AttachmentService getInstance() {
    	return ATTACHMENT_SERVICE;
    }
    
    public boolean accept(String path) {
    	return path.startsWith("attach_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String path) throws Exception {
    	if (UPLOAD.equals(path)) {
    		dealWithUploadAttachment(req, res);
    	} else if (DOWNLOAD.equals(path)) {
    		dealWithDownloadAttachment(req, res);
    	} else if (IMAGE.equals(path)) {
    		dealWithImageAttachment(req, res);
		} else if (RELEASE.equals(path)) {
	 		dealWithReleaseAttachment(req);
	 	} else if (PROGRESS.equals(path)) {
	 		dealWithProgressAttachment(req, res);
	 	} else if (AFTERSUB.equals(path)) {
	 		dealWithAfterSubAttachment(req);
	 	}
    }
    
	public Attachment addAttachment(Image image) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream();
		BaseUtils.writeImage(image, "png", baops);
		// The image is encoded as PNG in memory and stored with type "image" under the fixed name
		// "attach.png".
		return addAttachment("image", "attach.png", baops.toByteArray());
	}
    
	public Attachment addAttachment(String type, String filename, byte[] bytes){
		// With clustering on and a named self service, the id gets that name as a prefix. A
		// service called "n1" yields "n1_" followed by the random id, which lets ids from
		// different nodes stay distinct.
		String id = UUID.randomUUID().toString();
		if (ClusterConfigManager.getInstance().isUseCluster()) {
			ClusterService cs = ClusterUtilService.getInstance().getSelfService();
			if (cs != null && cs.getServiceName() != null) {
				id = cs.getServiceName() + "_" + id;
			}
		}
		Attachment a = new Attachment(id, type, filename, bytes);
		AttachmentSource.putAttachment(id, a);
		return a;
	}
	
	private static void dealWithUploadAttachment(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletContext sc = req.getSession().getServletContext();
		// 建立SmartUpload对象,上传文件
		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(sc, req, res);
		mySmartUpload.upload();
		
		SmartFiles smartfiles = mySmartUpload.getFiles();
		// With no file in the request the method returns before writing anything, so the client
		// gets an empty body.
		if(smartfiles.getSize() == 0){
			return;
		}
		// Only the first uploaded file is stored; any further files are ignored.
		SmartFile sf = smartfiles.getFile(0);
		// Any content type containing "image", such as "image/jpeg", is stored as "image";
		// everything else is stored as "other".
		String type = sf.getContentType().indexOf("image") >= 0 ? 
				"image" : "other";
		Attachment a = ATTACHMENT_SERVICE.addAttachment(type, CodeUtils.cjkDecode(sf.getFileName()), sf.getBytes());
		
		// The reply is the stored attachment's config text, which the client uses to refer to the
		// new id.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(a.toConfig());
		writer.flush();
		writer.close();
	}
	
	private static void dealWithDownloadAttachment(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String idstr = WebUtils.getHTTPRequestParameter(req, "id");
		// Several ids are sent joined by dots, so "a.b" asks for a zip of two attachments. An id
		// can only be fetched on its own if it contains no dot.
		String[] idlist = idstr.split("\\.");
		if(idlist.length == 1){
			Attachment a = AttachmentSource.getAttachment(idstr);
			// An unknown id writes no headers or body.
			if (a != null){
				byte[] bytes = a.getBytes();
				
				res.setHeader("Pragma", "No-cache");
				res.setHeader("Cache-Control", "max-age=180");
				
				String filename = a.getFilename();
				// The header carries the browser-specific encoded name. The lowercased name is
				// used only to pick the type, so "Report.PDF" still matches ".pdf".
				res.setHeader("Content-disposition", "attachment; filename=" + Browser.resolve(req).getEncodedFileName4Download(filename));
				filename = filename.toLowerCase();
				if(filename.endsWith(".pdf")){
					res.setContentType("application/pdf");
					res.setHeader("extension", "pdf");
				} else if(filename.endsWith(".xls")){
					res.setContentType("application/x-excel");
					res.setHeader("extension", "xls");
				} else if(filename.endsWith(".doc")){
					res.setContentType("application/msword");
					res.setHeader("extension", "doc");
				} else if(filename.endsWith(".svg")){
					res.setContentType("image/svg+xml");
					res.setHeader("extension", "svg");
				} else if(filename.endsWith(".csv")){
					res.setContentType("application/octet-stream");
					res.setHeader("extension", "csv");
				} else if(filename.endsWith(".txt")){
					res.setContentType("application/octet-stream");
					res.setHeader("extension", "txt");
				} else {
					res.setContentType("application/x-msdownload");
				}
				OutputStream out = res.getOutputStream();
				out.write(bytes);
				out.flush();
				out.close();
			}
		}else if(idlist.length > 1){
			res.setHeader("Pragma", "No-cache");
			res.setHeader("Cache-Control", "max-age=180");
			
			res.setHeader("Content-disposition", "attachment; filename=total.zip");
			res.setContentType("application/x-msdownload");
			
			ServletOutputStream sout = res.getOutputStream();
			ZipOutputStream zos = new ZipOutputStream(sout);
			Set entryNames = new HashSet();
			
			for(int i = 0; i < idlist.length; i++){
				Attachment a = AttachmentSource.getAttachment(idlist[i]);
				if (a != null){
					byte[] bytes = a.getBytes();
					String entryName = Browser.resolve(req).getEncodedFileName4Download(a.getFilename());
					// When a name is already taken, the loop index is prefixed until the name is
					// unique. A second "a.txt" at index 1 becomes "1_a.txt", and if that is taken
					// too it becomes "1_1_a.txt". Ids not found are skipped.
					while(!entryNames.add(entryName)){
						entryName = i + "_" + entryName;
					}
					zos.putNextEntry(new ZipEntry(entryName));
					zos.write(bytes);
				}
			}
			
			zos.flush();
			// Closing the zip stream writes the zip's closing records and also closes the servlet
			// output stream.
			zos.close();
		}
	}
	
	private static void dealWithImageAttachment(HttpServletRequest req, HttpServletResponse res) throws Exception{
		//设置浏览器缓存时间
		WebUtils.browserCache(res);
		
		String idstr = WebUtils.getHTTPRequestParameter(req, "id");
		if (idstr != null){
			byte[] result = null;
			// Ids starting with "icon_name_" and the name "toolbar-image.png" are served by the
			// widget icon manager; every other id is looked up in the attachment store.
			if (idstr.startsWith("icon_name_")){
				result = WidgetManager.getInstance().getIconManager().getIconImage4Web(
	            		WebUtils.createServletURL(req), idstr);
			}else if (idstr.equals("toolbar-image.png")){
				result = WidgetManager.getInstance().getIconManager().getAllInOneImageBytes(
						WebUtils.createServletURL(req));
			}else{
				Attachment a = AttachmentSource.getAttachment(idstr);
				if (a != null){
					result = a.getBytes();
				}
			}
			// When nothing is found the body is empty rather than absent, so the write below
			// always runs.
			if (result == null){
				result = new byte[0];
			}
			
			String format = WebUtils.getHTTPRequestParameter(req, "format");
			if ("base64".equals(format)) {
				// In base64 mode the encoded text is sent as ISO-8859-1 bytes and no image content
				// type is set.
				result = Base64.encode(result).getBytes("ISO-8859-1");
			} else {
				res.setContentType("image/png");
			}
			
			OutputStream out = res.getOutputStream();
			try{
				out.write(result);
			}catch(Exception e){
			}
			try{
				out.flush();
				out.close();
			}catch(Exception e){
			}
		}
	}
	
	private static void dealWithReleaseAttachment(HttpServletRequest req) throws Exception{
		String idstr = WebUtils.getHTTPRequestParameter(req, "id");
		if (idstr != null){
			AttachmentSource.removeAttachment(idstr);
		}
	}
	
	private static void dealWithProgressAttachment(HttpServletRequest req, HttpServletResponse res) throws Exception{
		System.out.println("Progress Session Time = " + req.getSession().getCreationTime());
		
		double perCent = 0;
		// The value must be a Double, or the cast below throws. dealWithAfterSubAttachment removes
		// it.
		Object value = req.getSession().getAttribute("uploadPercentage");
		
		// Without a recorded percentage the response stays empty instead of reporting 0.
		if (value == null){
			return;
		}else{
			perCent = ((Double) value).doubleValue();
		}
    	PrintWriter writer = WebUtils.createPrintWriter(res);
    	writer.print(new JSONObject().put("uploadPercentage", perCent));
    	writer.flush();
    	writer.close();
	}
	
	private static void dealWithAfterSubAttachment(HttpServletRequest req) throws Exception{
		// Removing the attribute makes later progress requests return an empty response.
		req.getSession().removeAttribute("uploadPercentage");
	}
}
