/*
 * Turns formula text into a tree of Node objects wrapped in an Expression, in two passes. The
 * constructor first scans the whole string into a list of tokens that always ends with one EOF
 * token. Recursive-descent methods then walk that list through the shared index cursor, one method
 * per precedence level, each calling the next tighter level for its operands. Identifier tokens
 * that cellOf accepts as cells are routed to the range, cell and location methods, which read the
 * bracket and brace suffixes. A fresh Parser is made for each parse call, and any syntax problem
 * surfaces as a RecognitionException carrying the column.
 */
package com.fr.report.script.core.parser;

import antlr.ANTLRException;
import antlr.RecognitionException;
import com.fr.base.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads formula text into an Expression. The language, from the loosest binding to the tightest:
 * <pre>
 * a || b     a &amp;&amp; b
 * a = b   a == b   a != b   a &lt;&gt; b   a &lt; b   a &gt; b   a &lt;= b   a &gt;= b
 * a &amp; b (join texts)
 * a + b   a - b
 * a * b   a / b   a % b
 * a ^ b
 * -a   +a   !a
 * </pre>
 * Operands: numbers, "text" (backslash escapes), TRUE, FALSE, NULL, (expr), [array, ...],
 * FUNC(args), ds1.fn(args), $name, bare names, cells A1 and ranges A1:B3 with locations
 * A1[B1:2; C1:+1], A1[!0], conditions A1{expr} and start/end A1{expr}[1, 2], sheet references
 * Sheet1!A1 and 'Sheet 1'!A1:B2, block references block~A1, and addresses &amp;A1.
 * Errors are reported as ANTLRException.
 */
public class Parser {

    /**
     * Token type codes; an EOF token is appended at the end of every token list, so lookahead
     * reads EOF at the end of input.
     */
    private static final int EOF = 0;
    private static final int NUM = 1;
    private static final int STR = 2;
    private static final int QNAME = 3;
    private static final int IDENT = 4;
    private static final int VAR = 5;
    private static final int OP = 6;

    /**
     * Matched in array order and the first hit wins, so each two-character operator sits before
     * its one-character prefix: "<=" is taken before "<" and "&&" before "&", and "a<=b" yields a
     * single "<=" token.
     */
    private static final String[] OPERATORS = {
            "&&", "||", "==", "!=", "<>", "<=", ">=",
            "+", "-", "*", "/", "%", "^", "&", "=", "<", ">", "!",
            "(", ")", "[", "]", "{", "}", ",", ":", ";", ".", "~"
    };

    /**
     * text is the raw source slice; value holds the parsed Integer, Long or Double for numbers and
     * the unescaped contents for strings and quoted names; pos is the start offset used for error
     * columns.
     */
    private static class Token {
        int type;
        String text;
        Object value;
        int pos;

        Token(int type, String text, Object value, int pos) {
            this.type = type;
            this.text = text;
            this.value = value;
            this.pos = pos;
        }

        public String toString() {
            return type == EOF ? "end of formula" : "\"" + text + "\"";
        }
    }

    /**
     * source is kept only for error messages; index is the cursor into tokens that every grammar
     * method reads and advances.
     */
    private String source;
    private List tokens;
    private int index;

    /**
     * Tokenizing runs here, eagerly, so lexical errors such as an unterminated string are thrown
     * before any grammar method runs.
     */
    private Parser(String source) throws ANTLRException {
        this.source = source;
        this.tokens = tokenize(source);
        this.index = 0;
    }

    /**
     * Parses a formula; a leading "=" is skipped. Blank text gives null.
     */
    public static Expression parse(String text) throws ANTLRException {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // Only one leading "=" is dropped: " = 1+2 " becomes "1+2", while "==1" becomes "=1" and
        // then fails because a bare "=" cannot start an operand.
        if (s.startsWith("=")) {
            s = s.substring(1).trim();
        }
        if (s.length() == 0) {
            return null;
        }
        Parser parser = new Parser(s);
        Node root = parser.parseExpression();
        // Leftover tokens mean trailing input the grammar did not use; in "1 2" the parse stops
        // after 1 and the NUM 2 is reported as unexpected.
        if (parser.peek().type != EOF) {
            throw parser.error("Unexpected " + parser.peek());
        }
        return new Expression(root);
    }

    // ------------------------------------------------------------------ lexer

    private static boolean isNameStart(char c) {
        // Character.isLetter also admits non-ASCII letters, so names are not limited to A-Z.
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private List tokenize(String s) throws ANTLRException {
        List list = new ArrayList();
        int i = 0;
        int len = s.length();
        while (i < len) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            // A number may also start with a dot followed by a digit, as in ".5"; a dot followed
            // by anything else becomes the "." operator.
            if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(s.charAt(i + 1)))) {
                boolean decimal = false;
                while (i < len && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                // Fraction part, as in "1.25"; the decimal flag makes numberOf return a Double.
                if (i < len && s.charAt(i) == '.' && i + 1 < len && Character.isDigit(s.charAt(i + 1))) {
                    decimal = true;
                    i++;
                    while (i < len && Character.isDigit(s.charAt(i))) {
                        i++;
                    }
                } else if (i < len && s.charAt(i) == '.' && (i + 1 == len || !isNameStart(s.charAt(i + 1)))) {
                    decimal = true;
                    i++;
                }
                // The exponent is consumed only if digits follow the optional sign: "1e3" gives
                // the Double 1000.0, while in "2e" the "e" is left to become a name token.
                if (i < len && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < len && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < len && Character.isDigit(s.charAt(j))) {
                        decimal = true;
                        i = j;
                        while (i < len && Character.isDigit(s.charAt(i))) {
                            i++;
                        }
                    }
                }
                String text = s.substring(start, i);
                list.add(new Token(NUM, text, numberOf(text, decimal), start));
            } else if (c == '"') {
                StringBuffer sb = new StringBuffer();
                i++;
                boolean closed = false;
                while (i < len) {
                    char d = s.charAt(i);
                    // \n, \t and \r are translated and any other escaped character is kept as is,
                    // so \" gives a quote and \\ a backslash; a backslash as the last character is
                    // appended as text and the string then fails as unterminated.
                    if (d == '\\' && i + 1 < len) {
                        char e = s.charAt(i + 1);
                        if (e == 'n') {
                            sb.append('\n');
                        } else if (e == 't') {
                            sb.append('\t');
                        } else if (e == 'r') {
                            sb.append('\r');
                        } else {
                            sb.append(e);
                        }
                        i += 2;
                    } else if (d == '"') {
                        i++;
                        closed = true;
                        break;
                    } else {
                        sb.append(d);
                        i++;
                    }
                }
                if (!closed) {
                    throw errorAt("Unterminated string", start);
                }
                // The token text keeps the quotes and escapes as written, while value holds the
                // unescaped contents.
                list.add(new Token(STR, s.substring(start, i), sb.toString(), start));
            } else if (c == '\'') {
                StringBuffer sb = new StringBuffer();
                i++;
                boolean closed = false;
                while (i < len) {
                    char d = s.charAt(i);
                    if (d == '\'') {
                        // Inside a quoted name a doubled quote stands for one quote, so 'it''s'
                        // yields it's.
                        if (i + 1 < len && s.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        closed = true;
                        break;
                    }
                    sb.append(d);
                    i++;
                }
                if (!closed) {
                    throw errorAt("Unterminated quoted name", start);
                }
                list.add(new Token(QNAME, s.substring(start, i), sb.toString(), start));
            } else if (c == '$') {
                // All leading dollar signs and the following name characters form one token, so
                // "$$x" is a single variable and a lone "$" is one too.
                i++;
                while (i < len && s.charAt(i) == '$') {
                    i++;
                }
                while (i < len && isNamePart(s.charAt(i))) {
                    i++;
                }
                list.add(new Token(VAR, s.substring(start, i), null, start));
            } else if (isNameStart(c)) {
                while (i < len && isNamePart(s.charAt(i))) {
                    i++;
                }
                list.add(new Token(IDENT, s.substring(start, i), null, start));
            } else {
                String op = null;
                // The longest operator is found by order, not by length, which is why OPERATORS
                // lists the two-character forms first.
                for (int k = 0; k < OPERATORS.length; k++) {
                    if (s.startsWith(OPERATORS[k], i)) {
                        op = OPERATORS[k];
                        break;
                    }
                }
                if (op == null) {
                    // Any character that is not whitespace, digit, quote, dollar, name start or a
                    // listed operator, such as "#" or a single "|", stops tokenizing here.
                    throw errorAt("Unexpected character '" + c + "'", i);
                }
                i += op.length();
                list.add(new Token(OP, op, null, start));
            }
        }
        list.add(new Token(EOF, "", null, len));
        return list;
    }

    /**
     * Without the decimal flag the text is tried as a long and narrowed to Integer when it fits:
     * "42" gives Integer, "3000000000" gives Long, and a digit string too long for a long falls
     * through to Double.
     */
    private static Object numberOf(String text, boolean decimal) {
        if (!decimal) {
            try {
                long l = Long.parseLong(text);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return new Integer((int) l);
                }
                return new Long(l);
            } catch (NumberFormatException e) {
                // too long for a long
            }
        }
        return new Double(Double.parseDouble(text));
    }

    // ------------------------------------------------------------------ helpers

    private Token peek() {
        return (Token) tokens.get(index);
    }

    private Token peek(int ahead) {
        // Lookahead past the end is clamped to the last token, which is EOF, so peek(2) near the
        // end never goes out of range.
        int i = Math.min(index + ahead, tokens.size() - 1);
        return (Token) tokens.get(i);
    }

    private Token next() {
        Token t = (Token) tokens.get(index);
        // The cursor never moves past EOF, so reading at the end keeps returning EOF and error
        // messages name "end of formula".
        if (t.type != EOF) {
            index++;
        }
        return t;
    }

    private boolean isOp(Token t, String op) {
        return t.type == OP && t.text.equals(op);
    }

    /**
     * Advances only on a match, so callers can test for an optional operator without consuming
     * anything else.
     */
    private boolean accept(String op) {
        if (isOp(peek(), op)) {
            index++;
            return true;
        }
        return false;
    }

    private void expect(String op) throws ANTLRException {
        if (!accept(op)) {
            throw error("Expected \"" + op + "\" but found " + peek());
        }
    }

    private ANTLRException error(String message) {
        return errorAt(message, peek().pos);
    }

    private ANTLRException errorAt(String message, int pos) {
        // The line is always 1 and the column is the zero-based offset plus one, with the whole
        // formula appended to the message.
        return new RecognitionException(message + " in formula: " + source, null, 1, pos + 1);
    }

    /**
     * The cell a name stands for (A1, ab12: one to three letters and a row from 1), or null.
     */
    private static ColumnRow cellOf(String name) {
        // Accepts one to three ASCII letters followed by at least one digit and nothing else:
        // "AB12" passes this scan, while "ABCD1", "A" and "A1B" return null before ColumnRow is
        // asked.
        int i = 0;
        while (i < name.length() && ((name.charAt(i) >= 'A' && name.charAt(i) <= 'Z')
                || (name.charAt(i) >= 'a' && name.charAt(i) <= 'z'))) {
            i++;
        }
        if (i == 0 || i > 3 || i == name.length()) {
            return null;
        }
        for (int j = i; j < name.length(); j++) {
            if (name.charAt(j) < '0' || name.charAt(j) > '9') {
                return null;
            }
        }
        ColumnRow cr = ColumnRow.valueOf(name);
        // Even a name of the right shape returns null when ColumnRow.validate rejects it, in which
        // case the name is not treated as a cell anywhere in the parser.
        return ColumnRow.validate(cr) ? cr : null;
    }

    // ------------------------------------------------------------------ grammar

    private Node parseExpression() throws ANTLRException {
        return parseOr();
    }

    /**
     * Each binary level loops to build left-associative trees, so "1-2-3" becomes ((1-2)-3).
     */
    private Node parseOr() throws ANTLRException {
        Node left = parseAnd();
        while (isOp(peek(), "||")) {
            next();
            left = new BinaryExpression("||", left, parseAnd());
        }
        return left;
    }

    private Node parseAnd() throws ANTLRException {
        Node left = parseComparison();
        while (isOp(peek(), "&&")) {
            next();
            left = new BinaryExpression("&&", left, parseComparison());
        }
        return left;
    }

    /**
     * Comparisons also chain left to right: "a<b<c" parses as (a<b)<c.
     */
    private Node parseComparison() throws ANTLRException {
        Node left = parseConcat();
        while (true) {
            Token t = peek();
            if (t.type == OP && (t.text.equals("=") || t.text.equals("==") || t.text.equals("!=")
                    || t.text.equals("<>") || t.text.equals("<") || t.text.equals(">")
                    || t.text.equals("<=") || t.text.equals(">="))) {
                next();
                left = new BinaryExpression(t.text, left, parseConcat());
            } else {
                return left;
            }
        }
    }

    /**
     * Joining binds looser than arithmetic, so "1+2&3" parses as (1+2)&3.
     */
    private Node parseConcat() throws ANTLRException {
        Node left = parseAdditive();
        while (isOp(peek(), "&")) {
            next();
            left = new BinaryExpression("&", left, parseAdditive());
        }
        return left;
    }

    private Node parseAdditive() throws ANTLRException {
        Node left = parseMultiplicative();
        while (isOp(peek(), "+") || isOp(peek(), "-")) {
            String op = next().text;
            left = new BinaryExpression(op, left, parseMultiplicative());
        }
        return left;
    }

    private Node parseMultiplicative() throws ANTLRException {
        Node left = parsePower();
        while (isOp(peek(), "*") || isOp(peek(), "/") || isOp(peek(), "%")) {
            String op = next().text;
            left = new BinaryExpression(op, left, parsePower());
        }
        return left;
    }

    /**
     * Operands come from parseUnary, so a sign binds tighter than power: "-2^2" is (-2)^2, and
     * "2^3^2" is (2^3)^2.
     */
    private Node parsePower() throws ANTLRException {
        Node left = parseUnary();
        while (isOp(peek(), "^")) {
            next();
            left = new BinaryExpression("^", left, parseUnary());
        }
        return left;
    }

    private Node parseUnary() throws ANTLRException {
        Token t = peek();
        // The sign recurses, so "--1" and "!-x" nest one UnaryExpression per operator.
        if (isOp(t, "-") || isOp(t, "+") || isOp(t, "!")) {
            next();
            return new UnaryExpression(t.text, parseUnary());
        }
        // A leading "&" means an address, while "&" between two operands is the join handled in
        // parseConcat; only a single plain cell may follow, with no range or suffixes.
        if (isOp(t, "&")) {
            next();
            Token cell = next();
            ColumnRow cr = cell.type == IDENT ? cellOf(cell.text) : null;
            if (cr == null) {
                throw errorAt("Expected a cell after \"&\" but found " + cell, cell.pos);
            }
            return new CRAddress(cr);
        }
        return parsePrimary();
    }

    private Node parsePrimary() throws ANTLRException {
        // The first token is consumed unconditionally, so a failure here is reported at that
        // token's position.
        Token t = next();
        switch (t.type) {
            case NUM:
                return new Literal(t.value, t.text);
            case STR:
                return new Literal(t.value, t.text);
            case VAR:
                return new Variable(t.text);
            case QNAME:
                // A quoted name followed by "!" is a sheet reference and one followed by "~" is a
                // block reference; otherwise it stands as a text literal of its unquoted contents.
                if (isOp(peek(), "!")) {
                    next();
                    return new SheetIntervalLiteral((String) t.value, parseRange());
                } else if (isOp(peek(), "~")) {
                    next();
                    return new BlockIntervalLiteral((String) t.value, parseRange());
                }
                return new Literal(t.value, Literal.quote((String) t.value));
            case IDENT:
                return parseName(t);
            case OP:
                if (t.text.equals("(")) {
                    Node inner = parseExpression();
                    expect(")");
                    return new Parenthesis(inner);
                } else if (t.text.equals("[")) {
                    // "[]" gives an empty array, because parseList accepts the closing bracket at
                    // once.
                    Node[] elements = parseList("]");
                    return new ArrayExpression(elements);
                }
                // Other operators, such as ")" or "=", cannot open an operand and fall through to
                // the error below.
                break;
            default:
                break;
        }
        throw errorAt("Unexpected " + t, t.pos);
    }

    /**
     * Comma separated expressions up to the closing token, which is consumed.
     */
    private Node[] parseList(String close) throws ANTLRException {
        // A trailing comma fails: in "f(1,)" the second parseExpression meets ")" and reports it
        // as unexpected.
        List list = new ArrayList();
        if (!accept(close)) {
            do {
                list.add(parseExpression());
            } while (accept(","));
            expect(close);
        }
        return (Node[]) list.toArray(new Node[list.size()]);
    }

    private Node parseName(Token t) throws ANTLRException {
        String name = t.text;
        Token n = peek();
        // The checks run in order, so a call wins first: even a cell-shaped name such as "A1("
        // becomes a function call.
        if (isOp(n, "(")) {
            next();
            return new FunctionCall(name, parseList(")"));
        }
        // Three tokens of lookahead are needed; a name followed by "." without the
        // name-and-parenthesis shape falls through to the remaining checks.
        if (isOp(n, ".") && peek(1).type == IDENT && isOp(peek(2), "(")) {
            next();
            String fn = next().text;
            next();
            return new DatasetFunctionCall(name, fn, parseList(")"));
        }
        // Here "!" after a bare name means a sheet, as in "Sheet1!A1", not logical not.
        if (isOp(n, "!")) {
            next();
            return new SheetIntervalLiteral(name, parseRange());
        }
        if (isOp(n, "~")) {
            next();
            return new BlockIntervalLiteral(name, parseRange());
        }
        if (cellOf(name) != null) {
            // Steps the cursor back onto the name token so parseRange rereads it through
            // parseCellLiteral; this works because parsePrimary just advanced past that non-EOF
            // token.
            index--;
            return parseRange();
        }
        // TRUE, FALSE and NULL are matched ignoring case and keep their written form as the
        // literal text.
        if ("TRUE".equalsIgnoreCase(name)) {
            return new Literal(Boolean.TRUE, name);
        }
        if ("FALSE".equalsIgnoreCase(name)) {
            return new Literal(Boolean.FALSE, name);
        }
        if ("NULL".equalsIgnoreCase(name)) {
            return new Literal(com.fr.report.script.Primitive.NULL, name);
        }
        // Any other bare name is left unresolved as an Ambiguity node.
        return new Ambiguity(name);
    }

    /**
     * A cell or a range of two cells, each with its location, condition and start/end.
     */
    private ColumnRowRange parseRange() throws ANTLRException {
        ColumnRowLiteral from = parseCellLiteral();
        ColumnRowLiteral to = null;
        // The colon joins two cells only when a cell name follows it: "A1:B3" is a range, while in
        // "A1:3" the colon is left unread for the caller.
        if (isOp(peek(), ":") && peek(1).type == IDENT && cellOf(peek(1).text) != null) {
            next();
            to = parseCellLiteral();
        }
        return new ColumnRowRange(from, to);
    }

    private ColumnRowLiteral parseCellLiteral() throws ANTLRException {
        Token t = next();
        ColumnRow cr = t.type == IDENT ? cellOf(t.text) : null;
        if (cr == null) {
            throw errorAt("Expected a cell but found " + t, t.pos);
        }
        ColumnRowLocation left = null;
        ColumnRowLocation up = null;
        Node condition = null;
        Node start = null;
        Node end = null;
        // A bracket right after a cell can open either a location or start/end indexes, and
        // startsLocation decides by lookahead: "A1[B1:2]" and "A1[B1]" are locations, "A1[1,2]"
        // and "A1[B1+1]" are start/end.
        if (isOp(peek(), "[") && startsLocation()) {
            next();
            // Either side of the semicolon may be empty: "A1[;B1:1]" sets only the upward
            // location, "A1[B1:2]" only the left one.
            if (!isOp(peek(), ";")) {
                left = parseLocation();
            }
            if (accept(";")) {
                if (!isOp(peek(), "]")) {
                    up = parseLocation();
                }
            }
            expect("]");
        }
        if (isOp(peek(), "{")) {
            next();
            condition = parseExpression();
            expect("}");
        }
        // Suffixes are read in a fixed order of location, condition, then start/end, as in
        // "A1[B1:2]{x>0}[1,3]"; a different order is not recognized here.
        if (isOp(peek(), "[")) {
            next();
            start = parseExpression();
            if (accept(",")) {
                end = parseExpression();
            }
            expect("]");
        }
        return new ColumnRowLiteral(cr, left, up, condition, start, end);
    }

    /**
     * Whether the "[" ahead opens a location: "!0", ";", or a cell followed by ":", ",", ";" or
     * "]".
     */
    private boolean startsLocation() {
        // Reads one and two tokens ahead without consuming, so the opening bracket is still unread
        // when this returns.
        Token a = peek(1);
        if (isOp(a, "!") || isOp(a, ";")) {
            return true;
        }
        if (a.type == IDENT && cellOf(a.text) != null) {
            Token b = peek(2);
            return isOp(b, ":") || isOp(b, ",") || isOp(b, ";") || isOp(b, "]");
        }
        return false;
    }

    private ColumnRowLocation parseLocation() throws ANTLRException {
        if (isOp(peek(), "!")) {
            next();
            Token zero = next();
            // Only the literal text "0" is accepted, so "!00" or "!1" is an error even though the
            // number would parse.
            if (zero.type != NUM || !"0".equals(zero.text)) {
                throw errorAt("Expected \"!0\"", zero.pos);
            }
            return ColumnRowLocation.ALL;
        }
        List dims = new ArrayList();
        do {
            Token t = next();
            ColumnRow cr = t.type == IDENT ? cellOf(t.text) : null;
            if (cr == null) {
                throw errorAt("Expected a cell but found " + t, t.pos);
            }
            // A dimension without ":" is absolute with value 0; "B1:2" is absolute 2, "B1:+1" is
            // plus 1 and "B1:-1" is minus 1.
            int op = LocationDim.ABSOLUTE;
            int value = 0;
            if (accept(":")) {
                if (accept("+")) {
                    op = LocationDim.PLUS;
                } else if (accept("-")) {
                    op = LocationDim.MINUS;
                }
                Token num = next();
                // The index must have parsed as an Integer, so "B1:1.5" or a value beyond the int
                // range is rejected.
                if (num.type != NUM || !(num.value instanceof Integer)) {
                    throw errorAt("Expected an index but found " + num, num.pos);
                }
                value = ((Integer) num.value).intValue();
            }
            dims.add(new LocationDim(cr, op, value));
        } while (accept(","));
        return new ColumnRowLocation((LocationDim[]) dims.toArray(new LocationDim[dims.size()]));
    }
}
