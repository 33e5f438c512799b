/*
 * Points the url-pattern of the servlet mapping for com.fr.web.ReportServlet in a web.xml file at
 * the pattern held by ConfigManager. saveServletMapping first finds the servlet-name declared with
 * that servlet-class. ModifyServletMapping then loads the whole file and has getUrlPatternPosition
 * locate the url-pattern whose preceding servlet-name matches. It replaces only the text between
 * the tags with "/" plus the new pattern. The file is left untouched when the servlet, its mapping
 * or a differing pattern is not found, and before the first rewrite the file is copied to its name
 * plus ".FR.bak".
 */
package com.fr.base.file;

import com.fr.base.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 修改web.xml中报表servlet的url-pattern, 首次修改前备份web.xml
 * 
 */
public class WebXmlConfigManager {
	private ConfigManager mgr;
	private File webXmlFile;
	private static final String servletClass = "com.fr.web.ReportServlet";
	
	/**
	 * Static, so the backup is made once per loaded class across every instance and file, not once
	 * per file.
	 */
	private static boolean isBackUp = false;
	
	public WebXmlConfigManager(ConfigManager mgr,File webXmlFile) {
		this.mgr = mgr;
		this.webXmlFile = webXmlFile;
	}
	
	private void backUpWebXml() throws IOException {
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			FileInputStream in = new FileInputStream(webXmlFile);
			FileOutputStream out = new FileOutputStream(webXmlFile+".FR.bak");
			byte b[] =new byte[1024]; 
			int len=-1; 
			while((len=in.read(b))>0){
				out.write(b,0,len); 
				 
			} 
			in.close(); 
			out.close();			
	}
	
	/**
	 * 保存servlet mapping 
	 * 
	 */
	public void saveServletMapping() throws IOException {
		// analysisServlet yields the servlet name or null, and a null or empty name makes the
		// modify step return at once.
		ModifyServletMapping(analysisServlet());
	}
	
	/**
	 * 第一次直接备份
	 * 第二次直接修改
	 * @param servletName
	 */
	private void ModifyServletMapping(String servletName) throws IOException {
		/**
		 * 如果没有servletName 直接返回不需要修改
		 */
		if(servletName == null || StringUtils.isEmpty(servletName)){
			return ;
		}
		// Stored without a leading slash; one is prepended when the text is spliced, for example
		// ReportServer becomes /ReportServer.
		String newUrlPattern = mgr.getServletMapping();
		FileReader fr = new FileReader(webXmlFile);
		BufferedReader br = new BufferedReader(fr);
		String line = null;
		String sourcesParagraph = "";
		// Lines are rejoined with "\n", so the rewritten file uses that line ending whatever the
		// original used.
		while(( line  = br.readLine() )!=null) {
			sourcesParagraph += line;
			sourcesParagraph +="\n";
		}

		StartEnd startEnd = new StartEnd(newUrlPattern);

		getUrlPatternPosition(sourcesParagraph,servletName,startEnd,0);

		// Both stay -1 when no mapping matches or the current pattern already equals the new one,
		// and in either case nothing is written.
		if(startEnd.getStart() == -1 || startEnd.getEnd() == -1){

			return ;
		}

		//第一次修改之前需先备份web.xml
		if(!isBackUp){
			backUpWebXml();
			isBackUp = true;
		}
		
		// start points just past "<url-pattern>" and end at "</url-pattern>", so both tags survive
		// and only their content changes.
		String originalParagraph1 = sourcesParagraph.substring(0,startEnd.getStart());
		String originalParagraph2 = sourcesParagraph.substring(startEnd.getEnd(),sourcesParagraph.length());
		String newParagraph = originalParagraph1 + "/"+ newUrlPattern +originalParagraph2;
		br.close();
		fr.close();

		FileOutputStream fos = new FileOutputStream(webXmlFile);
		// getBytes with no argument encodes with the platform default charset.
		fos.write(newParagraph.getBytes());
		fos.close();
	}

	/**
	 * 返回匹配区间
	 * @param sourcesParagraph 源字符串
	 * @param servletName 要匹配的servletName
	 * @param startEnd 要返回的值
	 */
	private void getUrlPatternPosition(String sourcesParagraph,String servletName,StartEnd startEnd,int wrong){

		// Looks at the first <url-pattern> in the remaining text and takes the last <servlet-name>
		// before it. If the trimmed name matches, it records positions and stops; otherwise it
		// cuts off everything through that opening tag and recurses. The parameter wrong carries
		// the count of characters cut so far, so recorded positions are offsets into the full
		// text; for example, after 120 cut characters, a tag body at 30 in the remainder gives
		// start 150.
		if(sourcesParagraph.indexOf("<url-pattern>")!=-1){
			String sp = sourcesParagraph.substring(0,sourcesParagraph.indexOf("<url-pattern>"));
			int nameStart = sp.lastIndexOf("<servlet-name>");
			int nameEnd = sp.indexOf("</servlet-name>", nameStart);
			if(nameStart!=-1 && nameEnd!=-1){
				String servletNameTemp = sp.substring(nameStart+"<servlet-name>".length(),nameEnd);
				if(servletNameTemp.trim().equals(servletName)){
					// The first closing tag in the remainder is taken, which pairs with the first
					// opening tag found above.
					String oldMapWithSlash =sourcesParagraph.substring(sourcesParagraph.indexOf("<url-pattern>")+"<url-pattern>".length(),sourcesParagraph.indexOf("</url-pattern>"));

					// An equal pattern leaves the positions at -1, yet the return below still ends
					// the search.
					if(oldMapWithSlash.trim().equals("/"+startEnd.getNewServletMap())){

					}else{
						startEnd.setStart(wrong+sourcesParagraph.indexOf("<url-pattern>")+"<url-pattern>".length());
						startEnd.setEnd(wrong+sourcesParagraph.indexOf("</url-pattern>"));
					}
					return;
				}
			}
			//截去本次<url-pattern>及之前的内容, 继续匹配下一个
			wrong += sourcesParagraph.substring(0,sourcesParagraph.indexOf("<url-pattern>")+"<url-pattern>".length()).length();
			sourcesParagraph = sourcesParagraph.substring(sourcesParagraph.indexOf("<url-pattern>")+"<url-pattern>".length());
			getUrlPatternPosition(sourcesParagraph,servletName,startEnd,wrong);
		}
	}
	

	
	/**
	 * Result holder for the search; -1 in start or end means no replacement.
	 */
	private class StartEnd {
		private int start;
		private int end;
		private String newServletMap;
		
		public StartEnd(String newServletMap) {
			this.setNewServletMap(newServletMap);
			setStart(-1);
			setEnd(-1);
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getStart() {
			return start;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public int getEnd() {
			return end;
		}
		public void setNewServletMap(String newServletMap) {
			this.newServletMap = newServletMap;
		}
		public String getNewServletMap() {
			return newServletMap;
		}
		
	}

	/**
	 * 分析servlet标签名(<servlet-name>)
	 */
	private String analysisServlet() throws IOException {
		// Reads line by line, joining lines without separators, until it reaches a line holding
		// the class name whose last <servlet-class> content, trimmed, equals it. The servlet name
		// is then the text between the last <servlet-name> and the last </servlet-name> read so
		// far.
		String servletName = null;
		FileReader fr = new FileReader(webXmlFile);
		BufferedReader br = new BufferedReader(fr);
		String line = null;
		boolean isFind = false;
		String sourcesParagraph = "";

		try {
			while (( line = br.readLine() )!=null) {
				sourcesParagraph += line;
				if(line.indexOf(servletClass)!=-1){
					// When no closing tag has been read yet, the slice runs to the end of the
					// text; for example, <servlet-class>com.fr.web.ReportServlet</servlet-class>
					// yields com.fr.web.ReportServlet.
					String temp = sourcesParagraph.substring(sourcesParagraph.lastIndexOf("<servlet-class>")+"<servlet-class>".length(),sourcesParagraph.lastIndexOf("</servlet-class>")==-1? sourcesParagraph.length():sourcesParagraph.lastIndexOf("</servlet-class>"));
					if(temp.trim().equals(servletClass)){
						isFind = true;
						break;
					}
				}
			}
			br.close();
			fr.close();

			if(!isFind){
				return null;
			}

			// If no <servlet-name> was read, or the tags are out of order, substring throws and
			// the catch returns null.
			String tempString = sourcesParagraph.substring(sourcesParagraph.lastIndexOf("<servlet-name>"),sourcesParagraph.lastIndexOf("</servlet-name>"));
			servletName = tempString.substring("<servlet-name>".length());
		} catch (Exception e) {
			servletName = null;
			
			return null;
		}

		return servletName.trim();
	}
}
