/*
 * Encodes a string into a barcode with ZXing's MultiFormatWriter. The attribute's type picks the
 * format and encoding hints, and may change the contents: a Code 39 check character is added, or
 * Codabar start and stop letters are wrapped around the value. Encoding failures become a
 * BarcodeException. The result is a BarcodeImpl holding the module matrix, the optional caption
 * text and the pixel sizes a painter draws with.
 */
package com.fr.report.core.barcode;

import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.painter.BarcodePainter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes values into barcodes of the BarcodeAttr types, with ZXing.
 */
public class BarCodeUtils {

    /**
     * getBarCodeTypeName looks names up by position, so entry n is the name shown for type number
     * n.
     */
    private static final String[] TYPE_NAMES = {
            "Code39", "Code39Check", "Codabar", "Code128", "Code128A", "Code128B", "Code128C", "EAN128",
            "USPS", "ShipmentID", "SSCC18", "SCC14", "GTIN", "PDF417", "USD4", "NW7", "QRCode", "ITF25"
    };

    /**
     * Indexed by the error-correction setting 0 to 3, from the lowest recovery level (L) to the
     * highest (H).
     */
    private static final ErrorCorrectionLevel[] QR_LEVELS = {
            ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H
    };

    private BarCodeUtils() {
    }

    /**
     * The name of a barcode type; the type number itself when unknown.
     */
    public static String getBarCodeTypeName(int type) {
        // For example, type 3 gives "Code128", while 99 or -1 gives "99" or "-1".
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type);
    }

    public static BarcodeImpl getBarcodeImpl(BarcodePainter painter) throws BarcodeException {
        return getBarcodeImpl(painter.getBarcodeAttr(), painter.getText());
    }

    /**
     * The value encoded as the attribute's type; a null attribute means Code 39, a null value the
     * digits "0123456789".
     */
    public static BarcodeImpl getBarcodeImpl(BarcodeAttr attr, String value) throws BarcodeException {
        if (attr == null) {
            attr = new BarcodeAttr();
        }
        if (value == null || value.length() == 0) {
            value = "0123456789";
        }
        int type = attr.getType();
        String contents = value;
        BarcodeFormat format;
        Map hints = new HashMap();
        // A zero margin keeps quiet-zone modules out of the matrix, so the matrix holds only the
        // code itself.
        hints.put(EncodeHintType.MARGIN, new Integer(0));
        switch (type) {
            case BarcodeAttr.CODE39:
                format = BarcodeFormat.CODE_39;
                break;
            case BarcodeAttr.CODE39CHECK:
                format = BarcodeFormat.CODE_39;
                contents = value + code39CheckChar(value);
                break;
            case BarcodeAttr.CODABAR:
            case BarcodeAttr.NW_7:
                format = BarcodeFormat.CODABAR;
                // Codabar needs letter start and stop characters, so "1234" becomes "A1234A". Only
                // the first character is tested, and the value is never empty here because of the
                // default set above.
                if (!Character.isLetter(value.charAt(0))) {
                    contents = "A" + value + "A";
                }
                break;
            case BarcodeAttr.PDF417:
                format = BarcodeFormat.PDF_417;
                break;
            case BarcodeAttr.QRcode:
                format = BarcodeFormat.QR_CODE;
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                int level = attr.getRCodeErrorCorrect();
                // Out-of-range settings are clamped: 5 gives H and -1 gives L.
                hints.put(EncodeHintType.ERROR_CORRECTION, QR_LEVELS[Math.max(0, Math.min(level, 3))]);
                // A version of 0 or less sets no hint, leaving ZXing to choose the version.
                if (attr.getRCodeVersion() > 0) {
                    hints.put(EncodeHintType.QR_VERSION, new Integer(attr.getRCodeVersion()));
                }
                break;
            case BarcodeAttr.ITF25:
                format = BarcodeFormat.ITF;
                break;
            case BarcodeAttr.GTIN:
            case BarcodeAttr.SCC_14:
            case BarcodeAttr.SSCC_18:
            case BarcodeAttr.EAN128:
            case BarcodeAttr.SHIPMENT_ID:
                format = BarcodeFormat.CODE_128;
                // The GS1 hint makes ZXing encode GS1 Code 128, as these application-identifier
                // types need.
                hints.put(EncodeHintType.GS1_FORMAT, Boolean.TRUE);
                break;
            default:
                format = BarcodeFormat.CODE_128;
                break;
        }
        BitMatrix matrix;
        try {
            // A requested width and height of 0 leave the matrix at its natural size of one cell
            // per module; scaling is left to the painter.
            matrix = new MultiFormatWriter().encode(contents, format, 0, 0, hints);
        } catch (WriterException e) {
            throw new BarcodeException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new BarcodeException(e.getMessage(), e);
        }
        boolean twoD = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.PDF_417;
        if (twoD) {
            // The pixel size is at least 1. For PDF417 each module is drawn three times as tall as
            // it is wide, so pix 2 gives 2 by 6.
            int pix = Math.max(1, attr.getRcodeDrawPix());
            return new BarcodeImpl(matrix, null, false, pix, format == BarcodeFormat.PDF_417 ? pix * 3 : pix);
        }
        // a linear code comes back as one row of modules; its height is the bar height
        BitMatrix row = new BitMatrix(matrix.getWidth(), 1);
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0)) {
                row.set(x, 0);
            }
        }
        // The bar width is rounded and kept at least 1, so 0.4 becomes 1. Only linear codes carry
        // caption text.
        return new BarcodeImpl(row, value, attr.isDrawingText(), (int) Math.max(1, Math.round(attr.getBarWidth())),
                Math.max(1, attr.getBarHeight()));
    }

    /**
     * The check character is the sum of each character's index in the 43-character set, mod 43.
     * For "AB": 10+11=21, which gives 'L'. Lowercase is upper-cased first, and any character
     * outside the set throws.
     */
    private static char code39CheckChar(String value) throws BarcodeException {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
        int sum = 0;
        String upper = value.toUpperCase();
        for (int i = 0; i < upper.length(); i++) {
            int index = chars.indexOf(upper.charAt(i));
            if (index < 0) {
                throw new BarcodeException("Not a Code 39 character: " + upper.charAt(i));
            }
            sum += index;
        }
        return chars.charAt(sum % 43);
    }
}
