/*
 * Extends iText's RTF writer so that row heights kept by this package's Table reach the output.
 * When a Table is added, its per-row heights are queued in order. Every byte iText writes then
 * passes through a filter stream that splits out RTF control words and, after each \trowd, writes
 * \trrh with the next queued height. The queue is shared by add and the stream, and heights are
 * matched to row definitions purely by order.
 */
package com.fr.report.io.rtf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * iText的RTF输出, 加上本包Table的行高: 表格加入文档时记下各行行高,
 * 输出时在每个行定义(\trowd)后按顺序写上\trrh.
 */
public class RtfWriter2 extends com.lowagie.text.rtf.RtfWriter2 {

    private RowHeightStream heightStream;

    protected RtfWriter2(com.lowagie.text.Document doc, OutputStream os) {
        // Wraps the caller's stream so iText writes into the height-inserting filter, and the
        // private constructor keeps that same filter for add to feed.
        this(doc, new RowHeightStream(os));
    }

    private RtfWriter2(com.lowagie.text.Document doc, RowHeightStream os) {
        super(doc, os);
        this.heightStream = os;
    }

    public static RtfWriter2 getInstance(com.lowagie.text.Document document, OutputStream os) {
        return new RtfWriter2(document, os);
    }

    public boolean add(Element element) throws DocumentException {
        if (element instanceof Table) {
            // Heights are queued before super.add so they are in place whenever this table's
            // \trowd words reach the stream. A null entry for each row without a height keeps the
            // later heights aligned with their rows.
            heightStream.heights.addAll(((Table) element).getRowHeights());
        }
        return super.add(element);
    }

    /**
     * 逐字节转写RTF, 遇到一行的控制字\trowd时在其后插入该行的行高; \binN后的N个字节原样跳过.
     */
    private static class RowHeightStream extends FilterOutputStream {
        private static final int NORMAL = 0;
        private static final int BACKSLASH = 1;
        private static final int WORD = 2;
        private static final int PARAM = 3;

        // 各行的行高(Integer或null), 按行定义出现的顺序
        private LinkedList heights = new LinkedList();
        private int state = NORMAL;
        private StringBuffer word = new StringBuffer();
        private StringBuffer param = new StringBuffer();
        /**
         * Bytes still to copy verbatim after a \binN word. While this is positive the tokenizer is
         * bypassed, so binary data containing a backslash is not parsed.
         */
        private long rawRemaining = 0;
        /**
         * True between the first \trowd of a row and its \row, so repeated \trowd words reuse
         * rowHeight instead of taking another queue entry.
         */
        private boolean inRow = false;
        private Object rowHeight = null;

        RowHeightStream(OutputStream out) {
            super(out);
        }

        public void write(int b) throws IOException {
            // Masks to 0-255 because write(byte[]) passes signed bytes; for example -1 becomes 255
            // and is never mistaken for a character test.
            b &= 0xff;
            if (rawRemaining > 0) {
                rawRemaining--;
                out.write(b);
                return;
            }
            switch (state) {
                case BACKSLASH:
                    // A letter after a backslash starts a control word. Anything else, such as a
                    // control symbol like \\ or \{, is written back unchanged.
                    if (isLetter(b)) {
                        word.setLength(0);
                        word.append((char) b);
                        state = WORD;
                    } else {
                        out.write('\\');
                        out.write(b);
                        state = NORMAL;
                    }
                    return;
                case WORD:
                    if (isLetter(b)) {
                        word.append((char) b);
                        return;
                    }
                    // An optional minus and then digits form the word's parameter; for example
                    // \bin12 gives word bin and parameter 12.
                    if (b == '-' || isDigit(b)) {
                        param.setLength(0);
                        param.append((char) b);
                        state = PARAM;
                        return;
                    }
                    // The delimiter byte ends the word. endWord writes the word out and then
                    // processes the delimiter again as a normal byte.
                    endWord(b);
                    return;
                case PARAM:
                    if (isDigit(b)) {
                        param.append((char) b);
                        return;
                    }
                    endWord(b);
                    return;
                default:
                    if (b == '\\') {
                        state = BACKSLASH;
                    } else {
                        out.write(b);
                    }
            }
        }

        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = 0; i < len; i++) {
                // Sends every byte through write(int), so the tokenizer state carries across
                // buffer boundaries.
                write(b[off + i]);
            }
        }

        /**
         * 控制字结束于字节b: 写出控制字, 需要时插入行高, 再按普通状态处理b.
         */
        private void endWord(int b) throws IOException {
            String w = word.toString();
            String p = state == PARAM ? param.toString() : "";
            out.write('\\');
            writeAscii(w + p);
            state = NORMAL;
            if ("trowd".equals(w)) {
                // 一行的定义在单元格前后可各写一次, 到\row前用同一个行高
                if (!inRow) {
                    // Takes the next queued height, or null once the queue is empty, in which case
                    // nothing is inserted.
                    rowHeight = heights.isEmpty() ? null : heights.removeFirst();
                    inRow = true;
                }
                if (rowHeight != null) {
                    // Written straight after the word and before the delimiter b; with a height of
                    // -300 the output is \trowd\trrh-300 followed by b.
                    writeAscii("\\trrh" + rowHeight);
                }
            } else if ("row".equals(w)) {
                inRow = false;
            }
            // For \binN the parameter is the raw byte count; for example \bin5 followed by a space
            // copies the next 5 bytes untouched.
            if ("bin".equals(w) && p.length() > 0) {
                rawRemaining = Long.parseLong(p);
                if (b == ' ') {
                    // 空格是控制字的分隔符, 二进制数据从下一个字节开始
                    out.write(b);
                    return;
                }
            }
            // After \binN with a non-space delimiter, rawRemaining is already set, so this call
            // counts b as the first binary byte.
            write(b);
        }

        private void writeAscii(String s) throws IOException {
            for (int i = 0; i < s.length(); i++) {
                out.write(s.charAt(i));
            }
        }

        public void flush() throws IOException {
            out.flush();
        }

        public void close() throws IOException {
            // Writes out a lone backslash or control word still pending at the end of the data. No
            // height is inserted here, even for a trailing \trowd.
            if (state == BACKSLASH) {
                out.write('\\');
            } else if (state == WORD || state == PARAM) {
                out.write('\\');
                writeAscii(word.toString() + (state == PARAM ? param.toString() : ""));
            }
            state = NORMAL;
            super.close();
        }

        private static boolean isLetter(int b) {
            return (b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z');
        }

        private static boolean isDigit(int b) {
            return b >= '0' && b <= '9';
        }
    }
}
