/*
 * Reads an uploaded Excel file from a multipart request and imports it as a TemplateWorkBook. The
 * first uploaded file is checked by content type and name, then parsed with ExcelImporter for
 * ".xls" or, through reflection, with Excel2007Importer for ".xlsx". A rejected file raises
 * ExcelUploadException("typewrong"), and the in-memory stream is closed in every case.
 */
package com.fr.web.core.excel;

import com.fr.base.StringUtils;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.ExcelImporter;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提供预览excel导入方法。方便复用
 *
 */
public class WebExcelUtils {
	/**
	 * 处理上传的Excel文件
	 * @param request Request
	 * @param response Response
	 * @return 导入的模板
	 * @throws ExcelUploadException
	 * @throws Exception
	 */
	public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest request, HttpServletResponse response) throws ExcelUploadException, Exception{
		ServletContext application = request.getSession().getServletContext();

		SmartUpload userUpload = new SmartUpload(  );
		userUpload.initialize( application, request, response );				
		userUpload.upload();			
		//获取上传的文件
		SmartFiles files = userUpload.getFiles();			
		// An upload with no files returns null rather than throwing.
		if(files.getSize() == 0){				
			return null;
		}						
		// Only the first file is processed; any others are ignored.
		SmartFile smartFile = files.getFile( 0 );
					
		//判断上传的是否是Excel文件
		String contentType = smartFile.getContentType();
		InputStream downloadInput = null;
		TemplateWorkBook tbk = null;
		try{
			downloadInput = new ByteArrayInputStream(smartFile.getBytes());
			// The check only requires ".xls" somewhere in the name, so "a.xlsx" passes, and a name
			// like "a.xls.bak" passes but matches neither branch below, leaving the result null.
			if(StringUtils.isBlank(contentType) || smartFile.getFileName().indexOf(".xls") == -1){
				throw new ExcelUploadException("typewrong");
			}
			
			if (smartFile.getFileName().endsWith(".xls")) {
				tbk = new ExcelImporter().generateWorkBookByStream(downloadInput);
			} else if (smartFile.getFileName().endsWith(".xlsx")) {
				// The 2007 importer is looked up by name and invoked reflectively with the
				// InputStream overload.
				Class clzz = Class.forName("com.fr.report.io.Excel2007Importer");
				Method method = clzz.getMethod("generateWorkBookByStream",	inputStreamClass == null ? (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass);
				Object excelImporter = clzz.newInstance();
				tbk = (TemplateWorkBook) method.invoke(excelImporter,downloadInput);
			}
		}finally{
			if(downloadInput !=null){
				downloadInput.close();
			}
		}		
		return tbk;
	}
	
    static Class inputStreamClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	@SuppressWarnings("serial")
	public static class ExcelUploadException extends Exception	{
		/**
		 * The private constructor means only WebExcelUtils can create this exception.
		 */
		private ExcelUploadException(String str){
			super(str);
		}
	}
}
