package com.fr.base;

/**
 * An immutable cell position: 0-based column and row, written as in a formula, e.g. column 0 row
 * 0 is "A1" and column 27 row 9 is "AB10". A position that could not be read has column and row
 * -1 and does not validate.
 */
public class ColumnRow implements java.io.Serializable, Cloneable, ColumnRowRelated {

    private static final long serialVersionUID = 1L;

    /**
     * The position of an unreadable cell name.
     */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public final int column;
    public final int row;

    /**
     * valueOf(int, int) takes any numbers unchecked, so call validate before relying on a
     * position.
     */
    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * Reads a cell name such as "A1", "b12" or "$A$1" (the absolute marks are ignored); anything
     * else gives ERROR.
     */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return ERROR;
        }
        // Surrounding whitespace is ignored, and "$" may stand once before the letters and once
        // before the digits.
        String s = name.trim();
        int i = 0;
        int len = s.length();
        if (i < len && s.charAt(i) == '$') {
            i++;
        }
        int colStart = i;
        while (i < len && isLetter(s.charAt(i))) {
            i++;
        }
        if (i == colStart) {
            return ERROR;
        }
        int column = columnStringToIndex(s.substring(colStart, i));
        if (i < len && s.charAt(i) == '$') {
            i++;
        }
        int rowStart = i;
        while (i < len && Character.isDigit(s.charAt(i))) {
            i++;
        }
        // The check column < 0 catches a run of letters too long for an int.
        if (i == rowStart || i != len || column < 0) {
            return ERROR;
        }
        int row;
        try {
            // "A0" gives row -1, which is rejected below; a row number past the int range gives
            // ERROR.
            row = Integer.parseInt(s.substring(rowStart)) - 1;
        } catch (NumberFormatException e) {
            return ERROR;
        }
        if (row < 0) {
            return ERROR;
        }
        return new ColumnRow(column, row);
    }

    /**
     * True when the position is not null and both column and row are 0 or more.
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    private static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * "A" is 0, "Z" 25, "AA" 26; letters are read without regard to case. -1 for anything else.
     */
    public static int columnStringToIndex(String letters) {
        if (letters == null || letters.length() == 0) {
            return -1;
        }
        int result = 0;
        for (int i = 0; i < letters.length(); i++) {
            char c = Character.toUpperCase(letters.charAt(i));
            if (c < 'A' || c > 'Z') {
                return -1;
            }
            // Letters act as digits 1..26 with no zero digit: "AB" is 1 * 26 + 2 = 28, and 28
            // minus 1 gives 27.
            result = result * 26 + (c - 'A' + 1);
            // This returns -1 once the running value turns negative.
            if (result < 0) {
                return -1;
            }
        }
        return result - 1;
    }

    /**
     * 0 is "A", 25 "Z", 26 "AA"; an index below 0 gives "".
     */
    public static String columnIndexToString(int column) {
        StringBuffer sb = new StringBuffer();
        int n = column + 1;
        while (n > 0) {
            // This is the inverse of columnStringToIndex. For 27, n = 28 gives 'B' (27 % 26 = 1),
            // then n = 1 gives 'A', so the result is "AB".
            int m = (n - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            n = (n - 1) / 26;
        }
        return sb.toString();
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * A position refers to itself (a submitted column value naming a cell).
     */
    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[] {this};
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column
                && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    /**
     * The cell name, e.g. "A1"; an invalid position gives "" for its missing part.
     */
    public String toString() {
        return columnIndexToString(column) + (row >= 0 ? String.valueOf(row + 1) : "");
    }

    public Object clone() throws CloneNotSupportedException {
        // Both fields are final ints, so the shallow copy is a full one.
        return super.clone();
    }
}
