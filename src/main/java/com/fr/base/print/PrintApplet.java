/*
 * Prints pages of a report fetched from a URL when the applet starts, as an applet embedded in a
 * web page. `init` reads the applet parameters, loads the serialized page list from the `url`
 * parameter and picks the pages to print from `index`: a dash-separated range, a single 1-based
 * page, or everything otherwise. It then builds fresh `SinglePagePrintable`s that share one
 * `SingleReportCache`, clears that cache and hands the pages to `print`. `print` passes them to
 * `PrintUtils` and reports printer errors in a dialog.
 */
package com.fr.base.print;

import com.fr.base.FRContext;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.PaperSetting;
import com.fr.report.SinglePagePrintable;
import com.fr.report.SingleReportCache;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.print.PrinterException;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PrintApplet extends JApplet {
    /**
     * Stays null when the requested range is empty or reversed; `print` then does nothing.
     */
    private SinglePagePrintable[] pages;
    /**
     * Message shown when a requested page number is past the last page.
     */
    private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入";
    /**
     * Static, so it is shared by every applet instance loaded by the same class loader.
     */
    private static boolean initial = false;
    public void init() {
        if(initial) {
            return;
        }
        // The guard only takes effect when the `isIE9` parameter equals "9.0"; in every other case
        // each call to `init` runs in full.
        boolean isIE9 = this.getParameter("isIE9").equals("9.0");
        initial = isIE9;
    	try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
        BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
        BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
        try {
        	boolean isShowDialog = new Boolean(this.getParameter("isShowDialog")).booleanValue();
            String index = this.getParameter("index");
            URL url = new URL(this.getParameter("url"));
            SinglePagePrintable[] printables = SinglePagePrintable.deXmlizable(url.openStream());
            SingleReportCache cache = new SingleReportCache();
            // A dash is tested first, so "3-5" is a range and never reaches `isInteger`.
            if (index != null && index.indexOf("-") != -1) {
                Pattern pattern = Pattern.compile("-");
                String[] strIndex = pattern.split(index);
                // One-based input becomes zero-based: with "2-4" and 5 printables, begin is 1 and
                // end is 3, so 3 pages are built from the paper settings of printables[1] through
                // printables[3].
                int beginPageIndex = Integer.parseInt(strIndex[0]) - 1;
                int endPageIndex = Integer.parseInt(strIndex[1]) - 1;
                if (beginPageIndex <= printables.length - 1
                    && endPageIndex <= printables.length - 1) {
                    if (beginPageIndex >= 0 && endPageIndex >= beginPageIndex) {
                        pages = new SinglePagePrintable[endPageIndex - beginPageIndex + 1];
                        for (int idx = 0; idx < pages.length; idx++) {
                            PaperSetting ps = (printables[(beginPageIndex + idx)]).getPaperSetting();
                            pages[idx] = new SinglePagePrintable(pages.length, url, ps, beginPageIndex, cache);
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                }
            } else if (this.isInteger(index)) {
                // A value of 6 with 5 printables gives idx 5, which is past the end, so a message
                // is shown and nothing is printed.
                int idx = Integer.parseInt(index) - 1;
                if (idx > printables.length - 1) {
                    JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                    return;
                }
                pages = new SinglePagePrintable[1];
                for (int i = 0; i < pages.length; i++) {
                    PaperSetting ps = (printables[(idx + i)]).getPaperSetting();
                    pages[i] = new SinglePagePrintable(pages.length, url, ps, idx, cache);
                }
            } else {
                // This branch covers an absent index and also "0", because `isInteger` rejects
                // zero.
                pages = printables;
                for (int i = 0; i < pages.length; i++) {
                    PaperSetting ps = (pages[i]).getPaperSetting();
                    pages[i] = new SinglePagePrintable(pages.length, url, ps, cache);
                }
            }
            // Cleared after all page objects are built and before printing starts.
            cache.clearReportPageCache();
            print(isShowDialog);
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
    }

    public boolean isInteger(String string) {
        try {
            int score = Integer.parseInt(string);
            // Zero counts as not an integer, so "0" selects printing every page.
            if (score != 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    public void print(boolean isShowDialog) {
        if (pages != null) {
        	try {
				PrintUtils.print(new SinglePageSet(pages), isShowDialog);
			} catch (PrinterException e) {
				FRContext.getLogger().error(e.getMessage(), e);
            	JOptionPane.showMessageDialog(null, e.getMessage()); 
			} catch (SecurityException e) {
				// A security exception with this exact message is treated as the user cancelling;
				// any other security exception is rethrown.
				if("checkPrintJobAccess".equals(e.getMessage())) {
					System.out.println("User cancel.");
				} else {
					throw e;
				}
			}
        }
    }
}
