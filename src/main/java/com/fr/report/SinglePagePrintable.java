/*
 * Prints report pages that are downloaded one at a time from a servlet. print shifts the printer's
 * page index by startIndex. When the shared cache holds a different index, it fetches that page's
 * XML with a rewritten op parameter, parses it into a ReportPage and caches it; otherwise it
 * reuses the cached page. The page itself then does the drawing. The static xmlizable and
 * deXmlizable write and read a list of printables as PAGES/REPORTPAGE/ReportSettings XML that
 * carries only each printable's paper setting.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Printable class of FR,Used in Applet
 * 
 */
public class SinglePagePrintable implements Printable,
		PaperSettingGetter {

	public static final String XML_TAG = "REPORTPAGE";
	protected int totalPageNumber = 0;
	protected URL servletURL = null;
	protected PaperSetting paperSetting = null;
	protected int currentPageNumber;
	/**
	 * Offset added to the printer's page index in print; it stays 0 with the constructors that do
	 * not take it.
	 */
	protected int startIndex;
	protected int endIndex;
	/**
	 * Holds the last downloaded page, so repeated print calls for the same index, which Java
	 * printing may make, skip the download.
	 */
	protected SingleReportCache spc;

	/**
	 * Used by deXmlizable; the instance holds only a paper setting, with servletURL, cache and
	 * counts left at their defaults.
	 */
	public SinglePagePrintable(PaperSetting paperSetting) {
		this.paperSetting = paperSetting;
	}

	/**
	 * coustructor
	 * @param totalPages 总页数
	 * @param servletURL servlet url
	 * @param paperSetting paperSetting
	 * @param reportpageCache <br>
	 */
	public SinglePagePrintable(int totalPages, URL servletURL,
			PaperSetting paperSetting, SingleReportCache reportpageCache) {
		this.totalPageNumber = totalPages;
		this.servletURL = servletURL;
		this.paperSetting = paperSetting;
		this.spc = reportpageCache;
	}

	/**
	 * coustructor
	 * @param totalPages 总页数
	 * @param servletURL servlet url
	 * @param paperSetting paperSetting
	 * @param startIndex 起始页偏移
	 * @param reportpageCache <br>
	 */
	public SinglePagePrintable(int totalPages, URL servletURL,
			PaperSetting paperSetting, int startIndex,
			SingleReportCache reportpageCache) {
		this.totalPageNumber = totalPages;
		this.servletURL = servletURL;
		this.paperSetting = paperSetting;
		this.startIndex = startIndex;
		this.spc = reportpageCache;
	}

	/**
	 * print
	 * @param g graphics
	 * @param pf pageFormat
	 * @param page  page
	 * @return print result <br>
	 */
	public int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {
		ReportPage ff = null;
		// The offset is applied only when it is not negative; for example, startIndex 5 turns
		// printer page 0 into report page 5.
		if (this.startIndex >= 0) {
			page = page + startIndex;

		}

		// 先判断oldIndex，同页数据从spc里取出
		if (spc.getOldIndex() != page) {
			try {
				// 因为一页一页下载，所以需要将op=fr_applet_print换成op=fr_applet_print_getreportpage
				String url = "op=fr_applet_print_getreportpage" + page;
				// The op value is replaced with one that has the page number appended; for page 3,
				// op=fr_applet_print becomes op=fr_applet_print_getreportpage3.
				URL dataUrl = new URL(servletURL.toString().replaceAll(
						"op=fr_applet_print", url));
				InputStream is = dataUrl.openStream();
				StringBuffer sb = new StringBuffer();
				// The response is read as UTF-8 and its lines are rejoined with '\n' between them,
				// with any final line break dropped, before the XML is parsed.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String str;
				while ((str = in.readLine()) != null) {
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(str);
				}
				ff = ReportPage.deXmlizable(sb.toString());
				// 暂存在cache中
				spc.setOldReportPage(ff, page);
				is.close();
			} catch (IOException e) {
				// An IOException is only logged, and ff then stays null.
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			ff = spc.getOldReportPage();
		}

		// The page is drawn by the report page, and its return value becomes the print result; it
		// is called with the shifted index.
		int result = ff.print(g, pf, page);
		return result;
	}

	/**
	 * xmlizable
	 * @param singlePagePrintables Printable[]
	 * @param out OutputStream
	 */
	public static void xmlizable(SinglePagePrintable[] singlePagePrintables,
			OutputStream out) {
		// Writes one REPORTPAGE element per printable inside a PAGES root. A printable with a null
		// paper setting gives an empty REPORTPAGE, and a new ReportSettings is made only to carry
		// the paper setting.
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		writer.startTAG("PAGES");
		for (int i = 0; i < singlePagePrintables.length; i++) {
			writer.startTAG(XML_TAG);
			PaperSetting ps = singlePagePrintables[i].getPaperSetting();
			if (ps != null) {
				ReportSettings reportSettings = new ReportSettings();
				reportSettings.setPaperSetting(ps);
				reportSettings.writeXML(writer);
			}
			writer.end();
		}
		writer.end();
		writer.flush();
		writer.close();

	}

	/**
	 * getPaperSetting
	 * @return paperSetting <br>
	 */
	public PaperSetting getPaperSetting() {
		return paperSetting;
	}

	public void setTotalPages(int totalPages) {
		this.totalPageNumber = totalPages;
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	/**
	 * deXmlizable
	 * @param ins InputStream
	 * @return 页面容器 <br>
	 */
	public static SinglePagePrintable[] deXmlizable(InputStream ins) {
		// Filled by the nested readers below; final so the anonymous classes can reach it.
		final List pageList = new ArrayList();
		try {
			XMLableReader xmlReader = XMLableReader
					.createXMLableReader(new InputStreamReader(ins, "UTF-8"));
			// Input whose root tag is not PAGES yields an empty array.
			if ("PAGES".equals(xmlReader.getTagName())) {
				xmlReader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()
								&& XML_TAG.equals(reader.getTagName())) {
							xmlReader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()
											&& "ReportSettings".equals(reader
													.getTagName())) {
										// Each ReportSettings child becomes one printable holding
										// only its paper setting; other children are skipped.
										ReportSettings rs = new ReportSettings();
										reader.readXMLObject(rs);
										SinglePagePrintable printable = new SinglePagePrintable(
												rs.getPaperSetting());
										pageList.add(printable);
									}
								}
							});
						}
					}
				});
			}
		} catch (Exception exp) {
			// Any failure is logged, and the printables read so far are still returned.
			FRContext.getLogger().error(exp.getMessage(), exp);
		}
		return (SinglePagePrintable[]) pageList
				.toArray(new SinglePagePrintable[0]);
	}

}
