/*
 * Sends report pages to a printer through the Java print APIs. The main `print` method picks a
 * printer by name or falls back to the default. It derives the base page format and the media and
 * printable-area attributes from the first page's paper setting, and it can show the print dialog.
 * It then adds each page to a `Book`, skipping a number of leading pages and giving any page whose
 * orientation differs a rotated format. `getPageFormat` turns a print attribute set into a
 * validated `PageFormat`, `getPaperAttribute` turns a paper setting into media attributes, and the
 * remaining helpers list printer names, compute the paintable area in FU, and load the attribute
 * classes that are cached in shared static fields.
 */
package com.fr.base.print;

import com.fr.base.FRContext;
import com.fr.base.unit.FU;
import com.fr.base.unit.INCH;
import com.fr.base.unit.UNIT;
import com.fr.report.Margin;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSettingGetter;
import com.fr.report.PaperSize;
import com.fr.report.ReportSettings;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.TemplateWorkBookIO;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * This class Print Utils.
 */
public class PrintUtils {
	/**
	 * Only static helpers live here, so no instances are made.
	 */
	private PrintUtils() {
	}

    /**
     * Print work book
     * @param path path
     * @return true if sucess
     */
	public static boolean printWorkBook(String path) {
		return printWorkBook(path, false);
	}

    /**
     * Print work book
     * @param path path
     * @param isShowDialog true if show dialog
     * @return true if sucess
     */
	public static boolean printWorkBook(String path, boolean isShowDialog) {
		return printWorkBook(path, new HashMap(), isShowDialog);
	}

	/**
	 * The public overloads pass an empty parameter map. The template is read from the current
	 * environment and executed, and its pages are laid out with the workbook's paper settings. Any
	 * exception is logged and turns into a false result instead of being thrown.
	 */
	private static boolean printWorkBook(String path, Map parameters,
			boolean isShowDialog) {
		try {
			TemplateWorkBook wb = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path);
			PrintableSet pageSet = wb.execute(parameters)
					.generateReportPageSet(
							ReportUtils.getPaperSettingListFromWorkBook(wb))
					.getTraversingCase();
			print(pageSet, isShowDialog);
			return true;
		} catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Prints the set, optionally showing the print dialog.
	 * 
	 * @param set
	 *            set
	 * @param isShowDialog
	 *            isShowDialog
	 */
	public static void print(PrintableSet set, boolean isShowDialog)
			throws PrinterException {
		print(set, isShowDialog, null);
	}

	/**
	 * Print
	 * 
	 * @param set
	 *            set
	 */
	public static void print(PrintableSet set) throws PrinterException {
		print(set, false, null);
	}

	/**
	 * Print
	 * 
	 * @param set
	 *            set
	 * @param isShowDialog
	 *            isShowDialog
	 * @param printerName
	 *            printerName
	 */
	public static void print(PrintableSet set, boolean isShowDialog,
			String printerName) throws PrinterException {
		// Each shorter overload ends here: a null printer name means the default printer, and a
		// skip count of 0 prints every page.
		print(set, isShowDialog, printerName, 0);
	}
	
	/**
	 * Cached attribute category classes.
	 */
	static Class mediaPrintableAreaClass;
	/**
	 * Each of these starts as null and is filled on first use through `loadClass`; `print` and
	 * `getPageFormat` share them.
	 */
	static Class mediaClass;
	static Class orientationRequestedClass; 
	
	/**
	 * Print
	 * 
	 * @param set
	 *            set
	 * @param isShowDialog
	 *            isShowDialog
	 * @param printerName
	 *            printerName
	 * @param skipPageCount
	 *            number of leading pages not to print
	 */
	public static void print(PrintableSet set, boolean isShowDialog,
			String printerName, int skipPageCount) throws PrinterException {
		PrintService defaultPrinter = null;
		// Only services that accept auto-sensed input streams are searched; the first service
		// whose name matches exactly is used.
		if (printerName != null) {
			PrintService printService[] = PrintServiceLookup
					.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE,
							null);
			for (int i = 0; i < printService.length; i++) {
				String printerService = printService[i].getName();
				if (printerName.equals(printerService)) { // 判断是否存在该打印名
					defaultPrinter = printService[i]; // 取得指定名称的打印服务PrintService
					break;
				}
			}
		}
		// When no name was given or none matched, the system default is used. If even that is
		// null, the job keeps whatever service it already has.
		if (defaultPrinter == null) {
			defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
		}

		PrinterJob printJob = PrinterJob.getPrinterJob();
		if (defaultPrinter != null) {
			printJob.setPrintService(defaultPrinter);
		}

		PrintRequestAttributeSet pra = new HashPrintRequestAttributeSet();
		// --如果需要求得打印的区域,但是貌似这里得到的还是默认的
		PrintService jobService = printJob.getPrintService();
		// The origin of the printer's default printable area, in inches, is passed to
		// `modifyPageFormat` as an offset. It becomes 0 when there is no service or no default
		// value.
		MediaPrintableArea printerArea = jobService == null ? null : (MediaPrintableArea) jobService
				.getDefaultAttributeValue(
						mediaPrintableAreaClass == null ? (mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")) : mediaPrintableAreaClass);
		INCH printerx = new INCH(printerArea == null ? 0f : printerArea.getX(MediaPrintableArea.INCH));
		INCH printery = new INCH(printerArea == null ? 0f : printerArea.getY(MediaPrintableArea.INCH));

		// An empty set returns quietly, after the printer lookup but before any dialog.
		if (set.size() == 0) {
			return;
		}

		// Only the first printable sets the base page format and the paper and media attributes.
		// Later pages can only change orientation in the loop below.
		Printable printable = set.getPrintable(0);
		PaperSetting ps = null;
		PageFormat pageFormat = printJob.defaultPage();
		if (printable instanceof PaperSettingGetter) {
			ps = ((PaperSettingGetter) printable).getPaperSetting();
			pageFormat = ps.modifyPageFormat(pageFormat, printerx, printery);
			pra = getPaperAttribute(pra, ps.getPaperSize(), ps);
		}

		// The orientation attribute copies the page format, so a dialog opens with it already
		// selected.
		if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
			pra.add(OrientationRequested.LANDSCAPE);
		} else {
			pra.add(OrientationRequested.PORTRAIT);
		}

		// Without a dialog the job prints at once. With one, cancelling skips printing entirely,
		// and choices made in the dialog are written back into `pra`.
		if (!isShowDialog || printJob.printDialog(pra)) {
			// Orientation and media come from the attributes, which the user may have changed,
			// while the paper and its imageable area are taken from the first page's own format.
			PageFormat format = getPageFormat(pra, defaultPrinter, printJob);
			format.setPaper(pageFormat.getPaper());

			// according to javadocs, this method returns a
			// "cloned copy" of the argument.
			// so it seems to copy the values of the provided argument and not
			// get a reference to it.
			PageFormat printerFormat = printJob.validatePage(format);

			Book book = new Book();
			int count = 0;
			PageFormat landscapePageFormat = null;
			int orientation = PageFormat.PORTRAIT;
			// A null entry ends the loop. The first `skipPageCount` non-null pages are counted but
			// not added: with a skip of 2 and five pages, only pages 3 to 5 go into the book.
			for (int i = 0; i < set.size(); i++) {
				Printable pt = set.getPrintable(i);
				if (pt == null) {
					break;
				}
				if (count < skipPageCount) {
					count++;
					continue;
				}
				PageFormat pageFormatToAdd = printerFormat;
				// pages whose orientation differs from the printer format share one rotated copy
				if (pt instanceof PaperSettingGetter) {
					ps = ((PaperSettingGetter) pt).getPaperSetting();
					// Both getters return PageFormat codes (LANDSCAPE is 0, PORTRAIT is 1). A page
					// whose setting is 1 needs a new format unless the printer format is 0, and a
					// setting of 0 needs one unless the printer format is 1.
					if ((ps.getOrientation() == 1 && printerFormat
							.getOrientation() != 0)
							|| (ps.getOrientation() == 0 && printerFormat
									.getOrientation() != 1)) {
						// The copy is made from the first mismatching page only. For example, a
						// setting of 1 against a portrait printer format gives a clone with
						// orientation 0, and later mismatching pages reuse that same clone.
						if (landscapePageFormat == null) {
							landscapePageFormat = (PageFormat) printerFormat
									.clone();
							if (ps.getOrientation() == 1) {
								orientation = 0;
							} else {
								orientation = 1;
							}
							landscapePageFormat.setOrientation(orientation);
						}
						pageFormatToAdd = landscapePageFormat;
					}
				}
				book.append(pt, pageFormatToAdd);
			}
			// The book supplies the page count and each page's format, so the job prints exactly
			// the pages that were appended.
			printJob.setPageable(book);
			printJob.print();
		}
	}

	public static PrintRequestAttributeSet getPaperAttribute(
			PrintRequestAttributeSet pra, PaperSize paperSize,
			PaperSetting paperSetting) {
		// All values are in millimetres. The local names do not match their sources: `rightMargin`
		// holds the left margin, `bottomMargin` the right, `leftMargin` the top and `topMargin`
		// the bottom.
		float paperWidth = paperSize.getWidth().toMMValue4Scale2();
		float paperHeight = paperSize.getHeight().toMMValue4Scale2();
		float rightMargin = paperSetting.getMargin().getLeft()
				.toMMValue4Scale2();// 其实这个变量名不应该为right,应该为起始
		float bottomMargin = paperSetting.getMargin().getRight()
				.toMMValue4Scale2();
		float leftMargin = paperSetting.getMargin().getTop().toMMValue4Scale2();
		float topMargin = paperSetting.getMargin().getBottom()
				.toMMValue4Scale2();
		// Example: a 210 by 297 page with left and right margins of 10 and top and bottom margins
		// of 20 gives a printable area of 190 by 257 placed at (10, 20).
		float printableWidth = paperWidth - rightMargin - bottomMargin;
		float printableHeight = paperHeight - leftMargin - topMargin;
		// A media size is added only when one matches these dimensions; the printable area is
		// added in every case.
		if (MediaSize.findMedia(paperWidth, paperHeight,
				MediaSize.MM) != null) {
			pra.add(MediaSize.findMedia(paperWidth, paperHeight,
					MediaSize.MM));
		}
		pra.add(new MediaPrintableArea(rightMargin, leftMargin, printableWidth,
				printableHeight, MediaPrintableArea.MM));
		return pra;
	}

	// 利用set的属性获得PageFormat
	public static PageFormat getPageFormat(PrintRequestAttributeSet set,
			PrintService printService, PrinterJob pj) {
		// The job's default page is returned unchanged when the service or the set is null, or
		// when the set holds none of the three attributes.
		PageFormat pageFormat = pj.defaultPage();
		if (printService != null && set != null) {
			Media media = (Media) set.get(mediaClass == null ? (mediaClass = loadClass("javax.print.attribute.standard.Media")) : mediaClass);
			MediaPrintableArea mediaPrintableArea = (MediaPrintableArea) set
					.get(mediaPrintableAreaClass == null ? (mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")) : mediaPrintableAreaClass);

			OrientationRequested orient = (OrientationRequested) set
					.get(orientationRequestedClass == null ? (orientationRequestedClass = loadClass("javax.print.attribute.standard.OrientationRequested")) : orientationRequestedClass);

			if ((media == null) && (mediaPrintableArea == null)
					&& (orient == null)) {
				return pageFormat;
			} else {
				Paper paper = pageFormat.getPaper();

				// If there is media but no printable area, the first printable area the service
				// supports for this set is used, when the service offers any.
				if ((mediaPrintableArea == null) && (media != null)
						&& printService
								.isAttributeCategorySupported(mediaPrintableAreaClass == null ? (mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")) : mediaPrintableAreaClass)) {
					Object value = printService.getSupportedAttributeValues(
							mediaPrintableAreaClass == null ? (mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")) : mediaPrintableAreaClass, null, set);
					if (value instanceof MediaPrintableArea[]) {
						MediaPrintableArea[] areas = (MediaPrintableArea[]) value;
						
						if (areas.length > 0) {
							mediaPrintableArea = areas[0];
						}
					}
				}

				if ((media != null)
						&& printService.isAttributeValueSupported(media, null,
								set)) {
					// Only named media sizes resize the paper. Inches are converted to points at
					// 72 per inch, so an 8.5-inch width becomes 612.
					if (media instanceof MediaSizeName) {
						MediaSizeName msn = (MediaSizeName) media;
						MediaSize msize = MediaSize.getMediaSizeForName(msn);
						if (msize != null) {
							double x = msize.getX(MediaSize.INCH) * 72.0;
							double y = msize.getY(MediaSize.INCH) * 72.0;
							paper.setSize(x, y);
							// With no printable area, a one-inch margin is used on every side: a
							// 612-point width gives an imageable width of 468.
							if (mediaPrintableArea == null) {
								paper.setImageableArea(72.0, 72.0, x - 72.0 * 2,
										y - 72.0 * 2);
							}
						}
					}
				}

				if ((mediaPrintableArea != null)
						&& printService.isAttributeValueSupported(
								mediaPrintableArea, null, set)) {
					// The area comes back in inches as x, y, width and height, and each value is
					// scaled to points before it is applied.
					float[] pa = mediaPrintableArea
							.getPrintableArea(MediaPrintableArea.INCH);
					for (int i = 0; i < pa.length; i++) {
						pa[i] = pa[i] * 72.0F;
					}
					paper.setImageableArea(pa[0], pa[1], pa[2], pa[3]);
				}

				if ((orient != null)
						&& printService.isAttributeValueSupported(orient, null,
								set)) {
					int pageFormatOrient;
					// Any value other than the two landscape kinds, including portrait, becomes
					// PORTRAIT.
					if (orient.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
						pageFormatOrient = PageFormat.REVERSE_LANDSCAPE;
					} else if (orient.equals(OrientationRequested.LANDSCAPE)) {
						pageFormatOrient = PageFormat.LANDSCAPE;
					} else {
						pageFormatOrient = PageFormat.PORTRAIT;
					}
					pageFormat.setOrientation(pageFormatOrient);
				}
				pageFormat.setPaper(paper);
				// The format is validated against the job's printer, which may adjust it to what
				// the device can print.
				return pj.validatePage(pageFormat);
			}
		} else {
			return pageFormat;
		}
	}

	/**
	 * The lookup uses an empty attribute set. Names are returned in lookup order, and the array is
	 * empty when no service is found.
	 */
	public static String[] getSystemPrinterNameArray() {
		List<String> printerNameList = new ArrayList<String>();
		PrintRequestAttributeSet postScriptarset = new HashPrintRequestAttributeSet();
		PrintService pservices[] = PrintServiceLookup.lookupPrintServices(
				DocFlavor.INPUT_STREAM.AUTOSENSE, postScriptarset);

		for (int i = 0; i < pservices.length; i++) {
			printerNameList.add(pservices[i].getName());
		}
		String[] s = printerNameList.toArray(new String[printerNameList.size()]);
		return s;
	}

	/**
	 * 获取纸张可绘制的宽度和高度.
	 * 
	 * @param paperSetting
	 *            纸张尺寸
	 * @param settings
	 *            报表设置
	 * @return 可绘制的宽度和高度（FU）
	 */
	public static UNIT[] getPaperPaintWidthAndHeight(PaperSetting paperSetting,
			ReportSettings settings) {
		// The values are long because they are differences of FU amounts. A null paper setting
		// gives `Integer.MAX_VALUE` for both values.
		long maxWidthValue, maxHeightValue;
		if (paperSetting == null) {
			maxWidthValue = Integer.MAX_VALUE;
			maxHeightValue = Integer.MAX_VALUE;
		} else {
			PaperSize paperSize = paperSetting.getPaperSize();
			Margin paperMargin = paperSetting.getMargin();
			UNIT paperWidth = paperSize.getWidth();
			UNIT paperHeight = paperSize.getHeight();
			// landscape swaps width and height
			if (paperSetting.getOrientation() == 1) {
				paperWidth = paperSize.getHeight();
				paperHeight = paperSize.getWidth();
			}

			// The width loses the left and right margins. The height loses the top and bottom
			// margins plus the report's header and footer heights.
			maxWidthValue = paperWidth.toFU() - paperMargin.getLeft().toFU()
					- paperMargin.getRight().toFU();
			maxHeightValue = paperHeight.toFU() - paperMargin.getTop().toFU()
					- paperMargin.getBottom().toFU()
					- settings.getHeaderHeight().toFU()
					- settings.getFooterHeight().toFU();
		}
		return new UNIT[] { FU.getInstance(maxWidthValue),
				FU.getInstance(maxHeightValue) };
	}

	/**
	 * A missing class is rethrown as the unchecked `NoClassDefFoundError`, so the callers above
	 * need no `catch`.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
